/*
 * Runs the core service facades against a throwaway in-process HTTP server that answers by request
 * path. The class setup starts the server on a free port. Before each test, the services URL
 * setting is pointed at it and the facades' base URL is refreshed. The tests check that a call
 * travels there and back, that data-contract dates are read, and which caller's message key a
 * failure carries. The class teardown stops the server and clears the setting.
 */
package com.ixleria.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ixleria.common.rest.DataContractDateDeserializer;
import com.ixleria.common.rest.RestClient;
import com.ixleria.common.rest.RestException;
import com.ixleria.core.facade.CoreServiceFacade;
import com.ixleria.core.facade.TagFacade;
import com.ixleria.core.facade.UserFacade;
import com.ixleria.core.user.User;
import com.sun.net.httpserver.HttpServer;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CoreRestClientTest {

    private static HttpServer server;

    private static String serverUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // One context covers every path under /v1/, and the handler picks its answer from the path
        // alone.
        server.createContext("/v1/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 200;
            String answer = "";
            // The body must match exactly, with the backslash escaped once in JSON. The wrong
            // password misses this branch and falls through to 404, which the test expects
            // authenticate to turn into null.
            if (path.equals("/v1/Users/Authenticate") && body.equals("{\"UserName\":\"DOMAIN\\\\alice\",\"Password\":\"secret\"}")) {
                // NotKnownHere has no field in User, so this also checks that an unknown property
                // does not break reading.
                answer = "{\"Id\":7,\"UserName\":\"DOMAIN\\\\alice\",\"Enabled\":true,\"NotKnownHere\":1}";
            } else if (path.equals("/v1/Dated")) {
                // The same millisecond value, once plain and once with an offset. The test expects
                // both to give 1400000000000, so the offset does not shift the instant.
                answer = "{\"Plain\":\"/Date(1400000000000)/\",\"Zoned\":\"/Date(1400000000000+0200)/\"}";
            } else if (path.equals("/v1/Tags/GetTags")) {
                code = 500;
            } else {
                code = 404;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body at all, whereas 0 would announce a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Read after binding, because only now is the port chosen by the system known.
        serverUrl = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // Cleared so that later tests in the same JVM do not inherit the setting.
        System.clearProperty(CoreRestClient.SERVICES_URL_SETTING);
    }

    @Before
    public void pointAtServer() throws Exception {
        System.setProperty(CoreRestClient.SERVICES_URL_SETTING, serverUrl);
        // Runs before every test, so the port changed by the unreachable-server test does not
        // carry over into the next one.
        CoreServiceFacade.refreshServiceBaseUrl();
    }

    @Test
    public void facadeCallTravelsToTheServerAndBack() throws Exception {
        User user = UserFacade.authenticate("DOMAIN\\alice", "secret");
        assertEquals(7, user.getId());
        assertEquals("DOMAIN\\alice", user.getUsername());
        assertTrue(user.isEnabled());
        assertNull(UserFacade.authenticate("DOMAIN\\alice", "wrong"));
    }

    @Test
    public void dataContractDatesAreRead() throws Exception {
        Dated dated = new DatedClient().getDated();
        assertEquals(1400000000000L, dated.plain.getTime());
        assertEquals(1400000000000L, dated.zoned.getTime());
    }

    @Test
    public void errorAnswerGivesTheCallersKey() {
        try {
            TagFacade.getTags();
            fail();
        } catch (RestException e) {
            // The 500 answer surfaces as the key of the call that failed (getting tags), not as a
            // generic HTTP error.
            assertEquals("Messages.exception-occurred-getting-tags", e.getMsgKey());
        }
    }

    @Test
    public void unreachableServerGivesTheCallersKey() throws Exception {
        int freePort;
        // A socket bound and closed at once leaves a port with nothing listening, so connecting to
        // it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        System.setProperty(CoreRestClient.SERVICES_URL_SETTING, "http://localhost:" + freePort);
        CoreServiceFacade.refreshServiceBaseUrl();
        try {
            UserFacade.getUsers();
            fail();
        } catch (RestException e) {
            assertEquals("Messages.exception-occurred-getting-users", e.getMsgKey());
            // The refused connection stays reachable as the root of the cause chain.
            assertTrue(RestException.getRootException(e) instanceof ConnectException);
        }
    }

    public static class Dated {
        @JsonProperty("Plain")
        @JsonDeserialize(using = DataContractDateDeserializer.class)
        Date plain;

        @JsonProperty("Zoned")
        @JsonDeserialize(using = DataContractDateDeserializer.class)
        Date zoned;
    }

    private static class DatedClient extends RestClient {
        @Override
        public String getServiceBaseUrl() {
            // Builds its base URL straight from the server address rather than from the setting.
            return serverUrl + "/v1";
        }

        Dated getDated() throws RestException {
            return (Dated) get("/Dated", new TypeReference<Dated>() {
            }).getResultObject();
        }
    }
}
