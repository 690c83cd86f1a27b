/*
 * Pairs a Retrofit failure with a parsed ErrorResponse, so a handler can read both the raw error
 * message and the structured detail.
 */
package com.pellarel.genifejden.events;

import com.pellarel.genifejden.core.models.ErrorResponse;

import retrofit.RetrofitError;

public class ApiErrorEvent {
    private ErrorResponse detailedError;
    private RetrofitError error;

    public ApiErrorEvent(RetrofitError error, ErrorResponse detailedError) {
        this.error = error;
        this.detailedError = detailedError;
    }

    /**
     * Returns only the RetrofitError's own message; anything the server sent in its body is
     * available through getDetailedError.
     */
    public String getMessages() {
        return error.getMessage();
    }

    public ErrorResponse getDetailedError() {
        return detailedError;
    }
}
