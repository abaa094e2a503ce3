/*
 * Stub server: a stand-in for the two backends the app talks to, which can't be had here - the
 * club's recipe API (/api/v1/..., see RecipeApi) and the tracking backend of the embedded marketing
 * SDK (/tracking/... and the push deep links, see TrackingApi). Both work on the data of
 * seed.json, keep what the app changes in memory, and this class prints one line per request.
 * Start: mvn -q -f stubs/server/pom.xml compile exec:java -Dexec.args=8080
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Starts the HTTP server on the port given as the first argument and hands each request to the
 * recipe API, then to the tracking backend. Requests are handled one at a time (no executor), so
 * the in-memory data needs no locking.
 */
public class StubServer implements HttpHandler {

    private final RecipeApi recipeApi;
    private final TrackingApi trackingApi;

    StubServer(JsonObject seed) {
        recipeApi = new RecipeApi(seed);
        trackingApi = new TrackingApi(seed.getAsJsonObject("push_links"));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Uso: StubServer <porta>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0].trim());
        System.setProperty("java.awt.headless", "true");
        JsonObject seed = new JsonParser().parse(new InputStreamReader(
                StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new StubServer(seed));
        server.start();
        System.out.println("Stub server in ascolto su http://127.0.0.1:" + port);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            if (!recipeApi.handle(call) && !trackingApi.handle(call)) {
                call.error(404, "Risorsa non trovata");
            }
        } catch (JsonParseException e) {
            call.error(400, "Richiesta non valida: " + e.getMessage());
        } catch (RuntimeException e) {
            call.error(500, "Errore del server: " + e);
        }
        call.send();
    }
}
