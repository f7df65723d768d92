/*
 * Stand-in for the game's session server: an HTTP server on 127.0.0.1 that knows the accounts the
 * host gives it. GET <path>/<uuid without dashes> answers that account's profile, with a textures
 * property whose value is the Base64 of a textures JSON (profile id, name, skin address) and whose
 * signature is the Base64 SHA-256 of that value; an unknown id gets 204 and no body.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SessionServer {
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final HttpServer http;

    public SessionServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::answer);
        http.start();
    }

    public void addAccount(UUID id, String name, String skinUrl) {
        accounts.put(id.toString().replace("-", ""), new String[] { name, skinUrl });
    }

    /** The profile address, to which the uuid without dashes is appended. */
    public String getAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/session/minecraft/profile/";
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = path.substring(path.lastIndexOf('/') + 1);
        String[] account = accounts.get(id);
        if (account == null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        JsonObject skin = new JsonObject();
        skin.addProperty("url", account[1]);
        JsonObject skins = new JsonObject();
        skins.add("SKIN", skin);
        JsonObject textures = new JsonObject();
        textures.addProperty("profileId", id);
        textures.addProperty("profileName", account[0]);
        textures.add("textures", skins);
        String value = Base64.getEncoder().encodeToString(textures.toString().getBytes(StandardCharsets.UTF_8));

        JsonObject property = new JsonObject();
        property.addProperty("name", "textures");
        property.addProperty("value", value);
        property.addProperty("signature", sign(value));
        JsonArray properties = new JsonArray();
        properties.add(property);
        JsonObject profile = new JsonObject();
        profile.addProperty("id", id);
        profile.addProperty("name", account[0]);
        profile.add("properties", properties);

        byte[] body = profile.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sign(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
