/*
 * Stand-in for the two cloud storage servers the app talks to: the Dropbox API (api.dropboxapi.com and
 * content.dropboxapi.com) and the Google Drive API (www.googleapis.com, oauth2.googleapis.com), which cannot be
 * reached here. It serves exactly the HTTP endpoints that DropboxService and GoogleDriveService call, on 127.0.0.1,
 * keeping the files in a folder. The browser sign-in of both services is not rebuilt: a plain token endpoint hands
 * out a token to anyone who asks, and every other endpoint wants that token as "Authorization: Bearer <token>".
 *
 * Dropbox:  POST /oauth2/token, POST /2/files/upload, POST /2/files/download, POST /2/files/delete_v2
 *           (the file's path in the Dropbox-API-Arg header, or for delete_v2 in the JSON body).
 * Drive:    POST /token, POST /upload/drive/v3/files?uploadType=multipart, GET /drive/v3/files?q=name='...',
 *           GET /drive/v3/files/{id}?alt=media, DELETE /drive/v3/files/{id}.
 *
 * Run: java cloudstandin.CloudStandInServer [port [folder]]; the app's base URL settings ("dropbox_base_url",
 * "gdrive_base_url") then point at http://127.0.0.1:port.
 */
package cloudstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class CloudStandInServer {
    private final HttpServer server;
    private final File dropboxDir;
    private final File driveDir;
    private final Set<String> tokens = new HashSet<>();

    public CloudStandInServer(int port, File folder) throws IOException {
        dropboxDir = new File(folder, "dropbox");
        driveDir = new File(folder, "gdrive");
        dropboxDir.mkdirs();
        driveDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to put into the app's "dropbox_base_url" and "gdrive_base_url" settings. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File getDropboxDir() {
        return dropboxDir;
    }

    public File getDriveDir() {
        return driveDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("cloudstandin").toFile();
        CloudStandInServer standIn = new CloudStandInServer(port, folder);
        standIn.start();
        System.out.println("Cloud stand-in on " + standIn.getBaseUrl() + ", files in " + folder.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/oauth2/token") || path.equals("/token")) {
                // Each call gets a fresh token that never expires and lives only in memory, so a
                // restart voids every token, while real tokens expire.
                String token = UUID.randomUUID().toString();
                synchronized (tokens) {
                    tokens.add(token);
                }
                JSONObject reply = new JSONObject();
                reply.put("access_token", token);
                reply.put("token_type", "bearer");
                sendJson(exchange, 200, reply);
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (tokens) {
                if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                    send(exchange, 401, "text/plain", "invalid_access_token".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            if (path.startsWith("/2/files/")) {
                handleDropbox(exchange, path, body);
            } else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
                handleDriveUpload(exchange, body);
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                handleDriveList(exchange);
            } else if (path.startsWith("/drive/v3/files/")) {
                handleDriveFile(exchange, method, path.substring("/drive/v3/files/".length()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleDropbox(HttpExchange exchange, String path, byte[] body) throws Exception {
        JSONParser parser = new JSONParser();
        String arg = path.equals("/2/files/delete_v2") ? new String(body, StandardCharsets.UTF_8)
                : exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        String filePath = (String) ((JSONObject) parser.parse(arg)).get("path");
        File file = new File(dropboxDir, filePath.toLowerCase());
        if (!file.getCanonicalPath().startsWith(dropboxDir.getCanonicalPath())) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        JSONObject metadata = new JSONObject();
        metadata.put("name", file.getName());
        metadata.put("path_display", filePath);
        switch (path) {
            case "/2/files/upload":
                file.getParentFile().mkdirs();
                // Always overwrites and ignores any mode in Dropbox-API-Arg, whereas real
                // Dropbox's default add mode answers a conflict error when the path already
                // exists.
                Files.write(file.toPath(), body);
                // The reply carries only name, path_display and size, while a real upload reply
                // also has id, rev and timestamps.
                metadata.put("size", (long) body.length);
                sendJson(exchange, 200, metadata);
                break;
            case "/2/files/download":
                if (!file.isFile()) {
                    sendNotFound(exchange);
                    return;
                }
                metadata.put("size", file.length());
                exchange.getResponseHeaders().add("Dropbox-API-Result", metadata.toJSONString());
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                break;
            case "/2/files/delete_v2":
                if (!file.delete()) {
                    sendNotFound(exchange);
                    return;
                }
                JSONObject reply = new JSONObject();
                reply.put("metadata", metadata);
                sendJson(exchange, 200, reply);
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /**
     * Only error_summary is sent, while real Dropbox errors also carry a structured error object.
     */
    private void sendNotFound(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        reply.put("error_summary", "path/not_found/");
        sendJson(exchange, 409, reply);
    }

    /** multipart/related: first part the JSON metadata ({"name": ...}), second part the file's bytes. */
    private void handleDriveUpload(HttpExchange exchange, byte[] body) throws Exception {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        int first = indexOf(body, boundary, 0);
        int second = indexOf(body, boundary, first + boundary.length);
        int end = indexOf(body, boundary, second + boundary.length);
        String metaPart = new String(partBody(body, first + boundary.length, second), StandardCharsets.UTF_8);
        JSONObject meta = (JSONObject) new JSONParser().parse(metaPart);
        String id = UUID.randomUUID().toString().replace("-", "");
        Files.write(new File(driveDir, id).toPath(), partBody(body, second + boundary.length, end));
        Files.write(new File(driveDir, id + ".name").toPath(), ((String) meta.get("name")).getBytes(StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject();
        reply.put("id", id);
        reply.put("name", meta.get("name"));
        sendJson(exchange, 200, reply);
    }

    /** Only the q=name='...' query the app sends. */
    private void handleDriveList(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = null;
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("q=")) {
                String q = URLDecoder.decode(param.substring(2), "UTF-8");
                // Takes the text between the first and last quote as the name and drops any other
                // clause, unlike Drive's query language, so "name='a' and trashed=false" yields a
                // name of a' and trashed=false.
                name = q.substring(q.indexOf('\'') + 1, q.lastIndexOf('\''));
            }
        }
        JSONArray files = new JSONArray();
        File[] children = driveDir.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.getName().endsWith(".name")) {
                String childName = new String(Files.readAllBytes(child.toPath()), StandardCharsets.UTF_8);
                if (name == null || name.equals(childName)) {
                    // Entries hold only id and name, while a real Drive listing by default also
                    // gives kind and mimeType.
                    JSONObject entry = new JSONObject();
                    entry.put("id", child.getName().substring(0, child.getName().length() - 5));
                    entry.put("name", childName);
                    files.add(entry);
                }
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("files", files);
        sendJson(exchange, 200, reply);
    }

    private void handleDriveFile(HttpExchange exchange, String method, String id) throws IOException {
        File file = new File(driveDir, id);
        if (id.contains("/") || id.contains("..") || !file.isFile()) {
            send(exchange, 404, "application/json", "{\"error\":{\"code\":404}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (method.equals("DELETE")) {
            file.delete();
            new File(driveDir, id + ".name").delete();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else {
            // Sends the bytes whether or not alt=media is given, while real Drive returns the
            // file's JSON metadata without it.
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    /** The bytes between the header block (ending in an empty line) after start and the CRLF before end. */
    private static byte[] partBody(byte[] body, int start, int end) {
        int from = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 4;
        return Arrays.copyOfRange(body, from, end - 2);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int code, JSONObject json) throws IOException {
        send(exchange, code, "application/json", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
        }
        exchange.close();
    }
}
