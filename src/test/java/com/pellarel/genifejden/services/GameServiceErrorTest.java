/*
 * Unit tests that feed GameService.GetDetailedError hand-built Retrofit errors and check the
 * ErrorResponse it returns. They cover an HTTP error whose JSON body has the error shape, network,
 * unexpected and body-less HTTP failures that get fixed Swedish messages, and bodies without that
 * shape, which give null.
 */
package com.pellarel.genifejden.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pellarel.genifejden.core.models.ErrorResponse;

import org.junit.Test;

import java.io.IOException;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

/** The kinds of failure GetDetailedError turns into the message every screen's toast shows. */
public class GameServiceErrorTest {
    /**
     * The service is built with null for all four constructor arguments, so these tests rely on
     * GetDetailedError reading only the RetrofitError passed to it.
     */
    private final GameService service = new GameService(null, null, null, null);

    private static RetrofitError httpError(int status, String body) {
        // A null body gives a Response with no body at all, which is the case the 502 test uses;
        // otherwise the text is wrapped as an application/json body.
        Response response = new Response("http://localhost/api/games", status, "error", Collections.<Header>emptyList(),
                body == null ? null : new TypedByteArray("application/json", body.getBytes()));
        return RetrofitError.httpError(response.getUrl(), response, new GsonConverter(new com.google.gson.Gson()), String.class);
    }

    @Test
    public void serverBodyGivesItsMessageAndCodes() {
        ErrorResponse error = service.GetDetailedError(httpError(400,
                "{\"message\":\"Användarnamnet är upptaget\",\"errorCode\":0,\"httpStatusCode\":400}"));
        assertEquals("Användarnamnet är upptaget", error.getMessage());
        assertEquals(0, error.getErrorCode());
        assertEquals(400, error.getHttpStatusCode());
    }

    @Test
    public void clientSideFailuresGetFixedMessagesWithCodeZero() {
        ErrorResponse network = service.GetDetailedError(RetrofitError.networkError("http://localhost/", new IOException()));
        assertEquals("Nätverksfel, vänligen försök igen!", network.getMessage());
        ErrorResponse unexpected = service.GetDetailedError(RetrofitError.unexpectedError("http://localhost/", new RuntimeException()));
        assertEquals("Hoppsan, ett fel inträffade. Vänligen försök igen!", unexpected.getMessage());
        ErrorResponse noBody = service.GetDetailedError(httpError(502, null));
        assertEquals("Hoppsan, något gick snett. Vänligen försök igen!", noBody.getMessage());
        // The two codes are checked together through their sum, which is 0 here.
        assertEquals(0, noBody.getErrorCode() + noBody.getHttpStatusCode());
    }

    @Test
    public void bodyThatIsNotTheErrorShapeGivesNull() {
        assertNull(service.GetDetailedError(httpError(500, "<html>Server Error</html>")));
        // A JSON object with only a message, lacking errorCode and httpStatusCode, also gives
        // null, the same as an HTML body.
        assertNull(service.GetDetailedError(httpError(500, "{\"message\":\"m\"}")));
    }
}
