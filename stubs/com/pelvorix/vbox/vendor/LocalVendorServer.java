// Stand-in for the vendor's servers (the cloud config, the update APK download and the crash upload): a small
// HTTP server on loopback over one folder. GET /config answers the folder's config.json, GET /<name> any other
// file of the folder, and POST /upload (TraceHelper.uploadFile's multipart form) stores the sent file in the
// folder under the name it was sent with. Run: java -cp target/classes com.pelvorix.vbox.vendor.LocalVendorServer
// <folder> [port], port 8765 by default.
package com.pelvorix.vbox.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LocalVendorServer implements HttpHandler {

    private final File folder;
    private final HttpServer server;

    /** Binds 127.0.0.1 on the port (0 for a free one) and starts serving the folder. */
    public LocalVendorServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The server's base address, e.g. http://127.0.0.1:8765 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && "/upload".equals(path)) {
                String name = store(exchange.getRequestHeaders().getFirst("Content-Type"),
                        readAll(exchange.getRequestBody()));
                send(exchange, name != null ? 200 : 400, (name != null ? "ok " + name : "no file").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = "/config".equals(path) ? "config.json" : path.substring(1);
            File file = new File(folder, name);
            if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || name.contains("/")
                    || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, readAll(new FileInputStream(file)));
        } finally {
            exchange.close();
        }
    }

    /** Stores the file part of a multipart/form-data body; returns its name, or null without one. */
    private String store(String contentType, byte[] body) throws IOException {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int n = text.indexOf("filename=\"");
        int start = text.indexOf("\r\n\r\n", n);
        int end = text.indexOf("\r\n--" + contentType.substring(b + 9).trim(), start);
        if (n < 0 || start < 0 || end < 0) {
            return null;
        }
        String name = new File(text.substring(n + 10, text.indexOf('"', n + 10))).getName();
        if (name.isEmpty() || name.startsWith(".")) {
            return null;
        }
        OutputStream out = new FileOutputStream(new File(folder, name));
        try {
            out.write(body, start + 4, end - start - 4);
        } finally {
            out.close();
        }
        return name;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: LocalVendorServer <folder> [port]");
            System.exit(2);
        }
        LocalVendorServer server = new LocalVendorServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("serving " + args[0] + " at " + server.url());
    }
}
