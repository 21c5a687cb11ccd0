// Stand-in for the two back-end services of the SQL Elements web console (the core services and the
// SQL Elements collection service): one small HTTP server per service on localhost, answering every
// call of CoreRestClient and SQLelementsRestClient from state kept in memory. Not the real services.
package com.ixleria.stubs;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Starts and stops the stand-in services. The core services answer under {@link #getCoreUrl()}/v1;
 * their list of registered applications gives the SQL Elements service's address on localhost.
 */
public class StubServices {

    /** An account of the seed data that is a console user. */
    public static final String ADMIN_USER = "CORP\\admin";

    public static final String ADMIN_PASSWORD = "admin";

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final StubState state = new StubState();

    private HttpServer coreServer;

    private HttpServer sqlServer;

    public static StubServices start(int corePort, int sqlElementsPort) throws IOException {
        StubServices services = new StubServices();
        services.sqlServer = services.serve(sqlElementsPort, new SqlElementsStub(services.state).routes());
        services.coreServer = services.serve(corePort, new CoreStub(services.state, services.getSqlElementsUrl()).routes());
        return services;
    }

    public String getCoreUrl() {
        return "http://localhost:" + coreServer.getAddress().getPort();
    }

    String getSqlElementsUrl() {
        return "http://localhost:" + sqlServer.getAddress().getPort();
    }

    /**
     * Puts the state back to the seed data file.
     */
    public void reset() {
        state.reset();
    }

    /**
     * @return what the services were asked to do but only record: jobs, scans, refreshes, test e-mails
     */
    public List<String> getRequests() {
        synchronized (state) {
            return new ArrayList<String>(state.requests);
        }
    }

    public void stop() {
        coreServer.stop(0);
        sqlServer.stop(0);
    }

    /**
     * Runs the stand-in until the process is killed; the ports are the arguments (core, then SQL
     * Elements) or 9280 and 9281.
     */
    public static void main(String[] args) {
        try {
            StubServices services = start(args.length > 0 ? Integer.parseInt(args[0]) : 9280,
                    args.length > 1 ? Integer.parseInt(args[1]) : 9281);
            System.out.println("Stand-in core services: " + services.getCoreUrl()
                    + " (core.services.url), SQL Elements service: " + services.getSqlElementsUrl());
            new CountDownLatch(1).await();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private HttpServer serve(int port, Map<String, Route> routes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v1/", exchange -> handle(exchange, routes));
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange, Map<String, Route> routes) throws IOException {
        int code = 200;
        String answer = "";
        try {
            Call call = new Call(exchange);
            Route route = routes.get(call.method + " " + call.path);
            if (route == null) {
                code = 404;
                answer = "The stand-in has no call " + call.method + " " + call.path;
                System.err.println(answer);
            } else {
                synchronized (state) {
                    Object result = route.answer(call);
                    if (result instanceof Answer) {
                        code = ((Answer) result).code;
                        answer = ((Answer) result).text;
                    } else if (result != null) {
                        answer = MAPPER.writeValueAsString(result);
                    }
                }
            }
        } catch (Exception e) {
            code = 500;
            answer = String.valueOf(e);
            e.printStackTrace();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Answers one call; a null answer is an empty 200.
     */
    interface Route {
        Object answer(Call call) throws Exception;
    }

    /**
     * An answer other than 200 with JSON, e.g. 404 for something not known.
     */
    static class Answer {
        final int code;
        final String text;

        Answer(int code, String text) {
            this.code = code;
            this.text = text;
        }

        static Answer notFound(String what) {
            return new Answer(404, what + " is not known");
        }
    }

    /**
     * One request: its method, its path under /v1, its query parameters and its JSON body.
     */
    static class Call {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<String, String>();
        final JsonNode body;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().substring("/v1".length());
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0) {
                        query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            byte[] content = exchange.getRequestBody().readAllBytes();
            body = content.length == 0 ? NullNode.getInstance() : MAPPER.readTree(content);
        }

        String text(String name) {
            return query.get(name);
        }

        Integer number(String name) {
            String value = query.get(name);
            return value == null || value.isEmpty() || "null".equals(value) ? null : Integer.valueOf(value);
        }

        boolean flag(String name) {
            return Boolean.parseBoolean(query.get(name));
        }

        <T> T body(Class<T> type) throws IOException {
            return body.isNull() ? null : MAPPER.treeToValue(body, type);
        }
    }
}
