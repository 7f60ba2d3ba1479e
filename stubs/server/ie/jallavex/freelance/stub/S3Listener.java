/*
 * STAND-IN: the S3 object store the app uploads profile photos to, for the stub server (StubServer).
 * Path-style PUT /<bucket>/<key...> stores the object, GET returns it. Written on raw sockets
 * because the AWS client reads the "ETag" header case-sensitively and checks it is the MD5 of the
 * payload, while the JDK HttpServer would send it as "Etag". It answers "Expect: 100-continue" and
 * decodes aws-chunked (and HTTP chunked) bodies.
 */
package ie.jallavex.freelance.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class S3Listener {

    private final ServerSocket socket;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    S3Listener(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread t = new Thread(() -> serve(client), "stub-s3-connection");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "stub-s3-accept");
        accept.setDaemon(true);
        accept.start();
    }

    int port() { return socket.getLocalPort(); }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** One request per connection; the answer says "Connection: close". */
    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String[] requestLine = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = line(in)).isEmpty(); ) {
                int colon = h.indexOf(':');
                headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            String method = requestLine[0];
            // Any bucket named in the path is accepted and simply becomes part of the key; S3
            // answers NoSuchBucket for a bucket that does not exist.
            String key = URLDecoder.decode(requestLine[1].split("\\?")[0], "UTF-8");
            // No signature or Authorization header is checked, whereas S3 refuses a request whose
            // signature does not match.
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            byte[] body = new byte[0];
            if (headers.containsKey("content-length")) {
                body = new byte[Integer.parseInt(headers.get("content-length"))];
                int read = 0;
                for (int n; read < body.length && (n = in.read(body, read, body.length - read)) > 0; ) read += n;
            } else if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                body = dechunk(in);
            }
            // Chunk signatures are dropped unchecked; S3 verifies each one and rejects a mismatch.
            if (headers.getOrDefault("content-encoding", "").contains("aws-chunked")
                    || headers.getOrDefault("x-amz-content-sha256", "").startsWith("STREAMING-")) {
                body = dechunk(new java.io.ByteArrayInputStream(body));
            }
            if (method.equals("PUT")) {
                objects.put(key, body);
                respond(out, "200 OK", "ETag: \"" + md5Hex(body) + "\"\r\n", new byte[0]);
            } else if (method.equals("GET") && objects.containsKey(key)) {
                byte[] data = objects.get(key);
                // The upload's Content-Type is not kept, so every object comes back as
                // application/octet-stream; S3 returns the type given at upload.
                respond(out, "200 OK", "Content-Type: application/octet-stream\r\nETag: \"" + md5Hex(data) + "\"\r\n", data);
            } else {
                // HEAD and DELETE also land here as NoSuchKey, while S3 serves both.
                respond(out, "404 Not Found", "Content-Type: application/xml\r\n",
                        "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent something this stand-in does not read; drop the connection
        }
    }

    private static void respond(OutputStream out, String status, String headers, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** Chunks of "hex-size[;extension]\r\n<data>\r\n", ending with a 0-size chunk (aws-chunked and HTTP chunked alike). */
    private static byte[] dechunk(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            String size = line(in).split(";")[0].trim();
            int n = Integer.parseInt(size, 16);
            if (n == 0) return out.toByteArray();
            byte[] chunk = new byte[n];
            int read = 0;
            for (int r; read < n && (r = in.read(chunk, read, n - read)) > 0; ) read += r;
            out.write(chunk, 0, read);
            line(in);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != -1 && ch != '\n'; ) if (ch != '\r') b.write(ch);
        return new String(b.toByteArray(), StandardCharsets.US_ASCII);
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
