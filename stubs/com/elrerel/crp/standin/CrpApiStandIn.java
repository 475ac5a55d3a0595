/*
 * One synchronized handler routes each request by method and path to authorize, join or getUser,
 * so requests are handled one at a time over the in-memory users and tokens maps. A token issued
 * by authorize is what getUser looks up from the Authorization header. Any RuntimeException while
 * handling becomes a 400 error body. start must be called before stop, since stop uses the server
 * that start creates.
 */
package com.elrerel.crp.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the CRP REST API, which can't be had here: an in-memory HTTP server on 127.0.0.1
 * that registers users, checks passwords, issues tokens and serves profiles with their wallet.
 * Categories and seeded users come from stubs/crp-api-data.json; errors answer as ErrorModel JSON.
 */
public class CrpApiStandIn {
    public static final String DATA_FILE = "stubs/crp-api-data.json";

    static class WalletHistory {
        float amount;
        String type;
        String createdAt;
    }

    public static class User {
        int id;
        String email;
        String password;
        String name;
        String phone;
        public String category;
        String createdAt;
        float walletAmount;
        List<WalletHistory> walletHistories = new ArrayList<>();
    }

    static class Data {
        List<String> categories;
        List<User> users;
    }

    private final Gson gson = new Gson();
    private final List<String> categories;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    private HttpServer server;

    public CrpApiStandIn() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            Data data = gson.fromJson(reader, Data.class);
            categories = data.categories;
            for (User user : data.users) {
                add(user);
            }
        }
    }

    /** Starts on the given port, 0 for a free one, and returns the port it listens on. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        int bound = server.getAddress().getPort();
        System.out.println("CRP API stand-in on 127.0.0.1:" + bound);
        return bound;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User findUser(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    private void add(User user) {
        user.id = users.size() + 1;
        users.put(user.id, user);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(method) && "/api/auth/authorize/".equals(path)) {
                authorize(exchange);
            } else if ("GET".equals(method) && "/api/meta/categories".equals(path)) {
                JsonObject body = new JsonObject();
                body.add("data", gson.toJsonTree(categories));
                send(exchange, 200, body);
            } else if ("POST".equals(method) && "/api/users/".equals(path)) {
                join(exchange);
            } else if ("GET".equals(method) && path.matches("/api/users/\\d+")) {
                getUser(exchange, Integer.parseInt(path.substring("/api/users/".length())));
            } else {
                error(exchange, 404, "Not found");
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    private void authorize(HttpExchange exchange) throws IOException {
        User request = read(exchange);
        User user = request == null || request.email == null ? null : findUser(request.email);
        if (user == null || !user.password.equals(request.password)) {
            error(exchange, 401, "Wrong email or password");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.id);
        JsonObject body = new JsonObject();
        body.addProperty("userId", user.id);
        body.addProperty("token", token);
        body.addProperty("createdAt", Instant.now().toString());
        send(exchange, 200, body);
    }

    private void join(HttpExchange exchange) throws IOException {
        User user = read(exchange);
        if (user == null || isBlank(user.name) || isBlank(user.email) || isBlank(user.password)) {
            error(exchange, 400, "Name, email and password are required");
        } else if (findUser(user.email) != null) {
            error(exchange, 409, "This email is already registered");
        } else {
            user.createdAt = LocalDate.now().toString();
            user.walletAmount = 0;
            user.walletHistories = new ArrayList<>();
            add(user);
            send(exchange, 200, toJson(user));
        }
    }

    private void getUser(HttpExchange exchange, int id) throws IOException {
        Integer owner = tokens.get(exchange.getRequestHeaders().getFirst("Authorization"));
        if (owner == null) {
            error(exchange, 401, "UNAUTHORIZED");
        } else if (!users.containsKey(id)) {
            error(exchange, 404, "No user " + id);
        } else if (owner != id) {
            error(exchange, 401, "UNAUTHORIZED");
        } else {
            send(exchange, 200, toJson(users.get(id)));
        }
    }

    private JsonObject toJson(User user) {
        JsonObject json = gson.toJsonTree(user).getAsJsonObject();
        json.remove("password");
        return json;
    }

    private User read(HttpExchange exchange) throws IOException {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), User.class);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("path", exchange.getRequestURI().getPath());
        body.addProperty("message", message);
        send(exchange, status, body);
    }

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
