// Stand-in for the push server, which is not had here: an in-process HTTP server on this machine
// (the address is the setting R.string.push_server) that issues access tokens, registers users
// and push ids, and answers each request with one line from its own state.
package com.solsatra.android.ANMP.GloftAQHM.PushNotification;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushServer {
    static HttpServer server;
    /** Passwords by provider and user, users by token, registered users, push ids by user. */
    public static final Map<String, String> accounts = new HashMap<String, String>();
    public static final Map<String, String> tokens = new HashMap<String, String>();
    public static final Set<String> registered = new HashSet<String>();
    public static final Map<String, String> pushIds = new HashMap<String, String>();

    public static synchronized void start(String address) throws Exception {
        if (server != null) {
            return;
        }
        URI uri = URI.create(address);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", PushServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String answer = answer(exchange.getRequestURI().getPath(), q);
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static synchronized String answer(String path, Map<String, String> q) {
        String user = q.containsKey("token") ? tokens.get(q.get("token")) : q.get("user");
        if (user == null || user.length() == 0) {
            return path.equals("/token") ? "1000" : "3001";
        }
        if (path.equals("/token")) {
            String key = q.get("provider") + ":" + user;
            String password = accounts.get(key);
            if (password != null && !password.equals(q.get("pass"))) {
                return "2002";
            }
            accounts.put(key, q.get("pass"));
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            return (password == null ? "2001 " : "0 ") + token;
        }
        if (path.equals("/register")) {
            if (!user.equals(q.get("user"))) {
                return "3001";
            }
            registered.add(user);
            return "0";
        }
        if (!registered.contains(user)) {
            return "3001";
        }
        if (path.equals("/pushid")) {
            if (q.get("id").length() == 0) {
                return "1000";
            }
            pushIds.put(user, q.get("id"));
            return "0";
        }
        return pushIds.containsKey(user) ? "0" : "1";
    }
}
