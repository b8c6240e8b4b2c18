// Stand-in for the Aliyun OSS server and its STS credential server (data/oss/OSSConfig), which
// cannot be had here. It runs on this machine, on the loopback port of the settings oss.endpoint
// and oss.sts.server (see OSSConfig and the README): /sts/ answers a credential request; any other
// path names an object, which PUT stores and GET returns, or OSS's NoSuchKey error for a missing
// one. Objects are kept in the folder of the setting oss.store (default: oss-store in the
// temporary folder).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.UUID;

public class OssServer {
    private static HttpServer server;

    /** Starts the server on the port of the setting oss.endpoint, once. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI endpoint = URI.create(System.getProperty("oss.endpoint"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", endpoint.getPort()), 0);
        server.createContext("/", OssServer::handle);
        server.start();
    }

    private static File store() {
        return new File(System.getProperty("oss.store", new File(System.getProperty("java.io.tmpdir"), "oss-store").getPath()));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8.name());
        if (path.startsWith("/sts")) {
            send(exchange, 200, "application/json", ("{\"StatusCode\":200,\"AccessKeyId\":\"STS.standin\",\"AccessKeySecret\":\"standin\","
                    + "\"SecurityToken\":\"standin\",\"Expiration\":\"2099-01-01T00:00:00Z\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        File object = new File(store(), path.substring(1));
        if (!object.getCanonicalPath().startsWith(store().getCanonicalPath())) {
            send(exchange, 403, "application/xml", error("AccessDenied", "Access denied."));
            return;
        }
        switch (exchange.getRequestMethod()) {
            case "PUT":
                object.getParentFile().mkdirs();
                try (InputStream in = exchange.getRequestBody()) {
                    Files.copy(in, object.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                exchange.getResponseHeaders().add("ETag", "\"" + md5(object) + "\"");
                send(exchange, 200, "application/xml", new byte[0]);
                break;
            case "GET":
            case "HEAD":
                if (!object.isFile()) {
                    send(exchange, 404, "application/xml", error("NoSuchKey", "The specified key does not exist."));
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(object.toPath()));
                }
                break;
            default:
                send(exchange, 405, "application/xml", error("MethodNotAllowed", "The specified method is not allowed."));
        }
    }

    private static byte[] error(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>127.0.0.1</HostId></Error>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
