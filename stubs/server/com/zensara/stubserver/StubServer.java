// Replacement for the app's REST backend (which can't be had): an in-memory server on 127.0.0.1.
package com.zensara.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Starts the server and routes each request, by method and path template, to an area's handler. */
public class StubServer {

    public interface Handler {
        Object handle(Req q) throws Exception;
    }

    /** A request: the decoded path parameters in template order and the parsed body. */
    public static class Req {
        final String[] p;
        final JsonNode b;

        Req(String[] p, JsonNode b) {
            this.p = p;
            this.b = b;
        }

        String s(int i) {
            return p[i];
        }

        long l(int i) {
            try {
                return Long.parseLong(p[i]);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String t(String field) {
            return Store.text(b, field);
        }

        JsonNode a(String field) {
            JsonNode n = b.get(field);
            return n == null || n.isNull() ? Store.arr() : n;
        }
    }

    /** Ends a request with an HTTP status other than 200. */
    public static class HttpError extends RuntimeException {
        final int status;
        final Object body;

        public HttpError(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.parts = split(template);
            this.handler = handler;
        }
    }

    final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("stub server on http://127.0.0.1:" + server.port());
    }

    /** Starts on 127.0.0.1 at the port (0 = a free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        AccountRoutes.register(this, store);
        PatientRoutes.register(this, store);
        NoticeRoutes.register(this, store);
        MedicalRoutes.register(this, store);
        DepartRoutes.register(this, store);
        WorkplanRoutes.register(this, store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void get(String t, Handler h) {
        routes.add(new Route("GET", t, h));
    }

    void post(String t, Handler h) {
        routes.add(new Route("POST", t, h));
    }

    void put(String t, Handler h) {
        routes.add(new Route("PUT", t, h));
    }

    void delete(String t, Handler h) {
        routes.add(new Route("DELETE", t, h));
    }

    /** Splits a raw path on '/', ignoring one trailing slash, and decodes each segment ('+' stays). */
    static String[] split(String path) {
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (path.startsWith("/")) path = path.substring(1);
        String[] parts = path.split("/", -1);
        for (int i = 0; i < parts.length; i++) parts[i] = decode(parts[i]);
        return parts;
    }

    static String decode(String s) {
        if (s.indexOf('%') < 0) return s;
        byte[] src = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < src.length; i++) {
            if (src[i] == '%' && i + 2 < src.length) {
                out.write(Integer.parseInt(new String(src, i + 1, 2, StandardCharsets.ISO_8859_1), 16));
                i += 2;
            } else {
                out.write(src[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object result;
        try {
            String[] path = split(ex.getRequestURI().getRawPath());
            Route route = null;
            List<String> params = new ArrayList<>();
            for (Route r : routes) {
                if (!r.method.equals(ex.getRequestMethod()) || r.parts.length != path.length) continue;
                params.clear();
                boolean match = true;
                for (int i = 0; i < path.length && match; i++) {
                    if (r.parts[i].startsWith("{")) params.add(path[i]);
                    else match = r.parts[i].equals(path[i]);
                }
                if (match) {
                    route = r;
                    break;
                }
            }
            if (route == null) throw new HttpError(404, Store.err("not found"));
            JsonNode body = readBody(ex);
            synchronized (store) {
                result = route.handler.handle(new Req(params.toArray(new String[0]), body));
            }
        } catch (HttpError e) {
            status = e.status;
            result = e.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            result = Store.err(String.valueOf(e));
        }
        byte[] out = Store.M.writeValueAsBytes(result);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonNode readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String text = buf.toString("UTF-8");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            ObjectNode form = Store.M.createObjectNode();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1).replace('+', ' ')));
            }
            return form;
        }
        return text.trim().isEmpty() ? Store.M.createObjectNode() : Store.M.readTree(text);
    }
}
