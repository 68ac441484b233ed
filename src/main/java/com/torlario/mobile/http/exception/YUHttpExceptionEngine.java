/*
 * Maps a VolleyError to a YUHttpException, and a server answer wins over the error's type: a 500
 * with a body yields code "500" with the body as message. Without an answer, the type picks one of
 * the five-digit client codes below, which cannot clash with three-digit HTTP statuses.
 */
package com.torlario.mobile.http.exception;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

/**
 * Turns a Volley failure into a YUHttpException: the HTTP status and headers when the server
 * answered, otherwise a client code for the kind of failure.
 */
public class YUHttpExceptionEngine {

    public static final String TIMEOUT = "50001";
    public static final String NO_CONNECTION = "50002";
    public static final String PARSE = "50003";
    public static final String UNKNOWN = "50000";

    public static YUHttpException handlerException(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            String body = error.networkResponse.data == null ? "" : new String(error.networkResponse.data, StandardCharsets.UTF_8);
            // An empty body falls back to the error's message, which String.valueOf turns into
            // "null" when it is absent.
            String message = body.isEmpty() ? String.valueOf(error.getMessage()) : body;
            return new YUHttpException(String.valueOf(error.networkResponse.statusCode), message, error.networkResponse.headers);
        }
        if (error instanceof TimeoutError) {
            return new YUHttpException(TIMEOUT, "request timed out", null);
        }
        // Volley's NoConnectionError is a NetworkError subclass, so both land here.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return new YUHttpException(NO_CONNECTION, "no connection to the server", null);
        }
        if (error instanceof ParseError) {
            return new YUHttpException(PARSE, "response is not a JSON object", null);
        }
        // Reached only when there is no response, so no status is known.
        if (error instanceof ServerError || error instanceof AuthFailureError) {
            return new YUHttpException(UNKNOWN, "server error", null);
        }
        return new YUHttpException(UNKNOWN, error == null ? "unknown error" : String.valueOf(error.getMessage()), null);
    }
}
