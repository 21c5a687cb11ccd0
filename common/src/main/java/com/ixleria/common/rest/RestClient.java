/*
 * Subclasses supply the base URL and use the protected verb helpers, which all go through one
 * private call method. That method opens a connection, sends a JSON body for POST and PUT, reads
 * the answer as UTF-8 text and maps it to the requested type. Failures leave as a RestException
 * with an i18n key and its arguments. A 404 comes back as a response with a null result, so
 * callers can tell "not there" from an error.
 */
package com.ixleria.common.rest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Base of the REST service clients: sends and receives JSON over HTTP against the base URL
 * of the service. A 2xx or 404 answer is returned; any other answer, an unreachable service or
 * an unreadable answer becomes a RestException.
 */
public abstract class RestClient {

    /**
     * Shared by all clients; unknown JSON properties are skipped, so fields the service sends that
     * the classes lack do not fail a read.
     */
    protected static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * @return the URL the paths of the calls are appended to
     */
    public abstract String getServiceBaseUrl() throws RestException;

    protected RestResponse get(String path, TypeReference<?> resultType) throws RestException {
        return call("GET", path, null, resultType);
    }

    protected RestResponse post(String path) throws RestException {
        return call("POST", path, null, null);
    }

    protected RestResponse post(String path, Object body, TypeReference<?> resultType) throws RestException {
        return call("POST", path, body, resultType);
    }

    protected RestResponse put(String path) throws RestException {
        return call("PUT", path, null, null);
    }

    protected RestResponse put(String path, Object body) throws RestException {
        return call("PUT", path, body, null);
    }

    protected RestResponse put(String path, TypeReference<?> resultType) throws RestException {
        return call("PUT", path, null, resultType);
    }

    protected RestResponse delete(String path) throws RestException {
        return call("DELETE", path, null, null);
    }

    protected RestException getRestException(String msgKey) {
        return new RestException(msgKey);
    }

    protected RestException getRestException(String msgKey, Throwable cause) {
        return new RestException(cause, msgKey);
    }

    /**
     * The base URL is asked for on every call, so a subclass that caches it decides when it
     * changes.
     */
    private RestResponse call(String method, String path, Object body, TypeReference<?> resultType) throws RestException {
        String url = getServiceBaseUrl() + path;
        String answer;
        int code;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // Only POST and PUT send a body; with no body object an empty body of length 0 is
            // still sent with the JSON content type.
            if (!"GET".equals(method) && !"DELETE".equals(method)) {
                byte[] content = body == null ? new byte[0] : MAPPER.writeValueAsBytes(body);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                // The length is known up front, so the request goes out with a Content-Length
                // instead of being buffered.
                connection.setFixedLengthStreamingMode(content.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(content);
                }
            }
            code = connection.getResponseCode();
            // Codes of 400 and up carry their text in the error stream, which may be null; read
            // then gives "" so the error message still builds.
            answer = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException e) {
            throw new RestException(e, "Messages.rest-service-not-reachable", method, url);
        }
        // A 404 skips the error check and returns a null result; 3xx and every other non-2xx code
        // throws with the answer text.
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            return new RestResponse(code, null);
        }
        if (code < 200 || code >= 300) {
            throw new RestException("Messages.rest-service-returned-error", method, url, code, answer);
        }
        try {
            // An empty body, such as a 204 answer, or a call without a type gives a null result
            // instead of a parse failure.
            Object result = resultType == null || answer.isEmpty() ? null : MAPPER.readValue(answer, resultType);
            return new RestResponse(code, result);
        } catch (IOException e) {
            throw new RestException(e, "Messages.rest-service-returned-invalid-answer", method, url);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            input.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8).trim();
        }
    }
}
