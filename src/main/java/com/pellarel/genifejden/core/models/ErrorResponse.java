package com.pellarel.genifejden.core.models;

/**
 * The server's error body: a message, the server's own error code (0 marks a message meant for the
 * user) and the HTTP status.
 */
public class ErrorResponse {
    private String message;
    private int errorCode;
    private int httpStatusCode;

    public ErrorResponse(String aMessage, int anErrorCode, int aHttpStatusCode) {
        message = aMessage;
        errorCode = anErrorCode;
        httpStatusCode = aHttpStatusCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
