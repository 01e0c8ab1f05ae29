/*
 * Keeps uploaded objects in memory and serves them over HTTP: a PUT stores its body under the path
 * key if BackendServer gives a token for the Authorization key id that matches the request's
 * token; a GET or HEAD returns the stored object, or an XML listing of all keys at the bucket
 * root; other requests get OSS-style XML errors.
 */
package com.quamevex.zhadui.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the OSS object storage the app uploads to: bucket "zhadui" on 127.0.0.1:18081,
 * path-style, and at / as the bucket's own domain (localhost:18081, the app's endpoint). PUT needs
 * the "OSS keyId:signature" header and security token that app/oss/token issued; GET and HEAD are
 * public, so uploaded files load through imgUrl.
 */
public class StorageServer {
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final Map<String, byte[]> OBJECTS = new TreeMap<>();

    /** Starts the storage on 127.0.0.1:18081 (idempotent). */
    public static synchronized void start() {
        BackendServer.serve(18081, StorageServer::handle, StorageServer.class);
    }

    /** The stored objects by key (e.g. "type-image/a.jpg"). */
    public static synchronized Map<String, byte[]> objects() {
        return OBJECTS;
    }

    static synchronized void load(JsonObject seed) {
        OBJECTS.clear();
        for (String key : seed.keySet()) {
            OBJECTS.put(key, Base64.getDecoder().decode(BackendServer.s(seed, key)));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        ex.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        // Path-style /zhadui/<key>, or /<key> through the bucket's own domain (the app's endpoint).
        String key = path.startsWith("/zhadui/") ? path.substring(8) : path.equals("/zhadui") ? "" : path.substring(1);
        if (BackendServer.FAILING.stream().anyMatch(key::startsWith)) {
            ex.close();
            return;
        }
        if (method.equals("PUT") && !key.isEmpty()) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Only the key id and the token are checked, and the signature after the colon is
            // never verified, unlike OSS, which rejects a signature that does not match.
            String token = auth != null && auth.matches("OSS [^:]+:.+")
                    ? BackendServer.securityToken(auth.substring(4, auth.indexOf(':'))) : "";
            if (token.isEmpty() || !token.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
                error(ex, 403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist.");
                return;
            }
            byte[] body = read(ex.getRequestBody());
            synchronized (StorageServer.class) {
                OBJECTS.put(key, body);
            }
            ex.getResponseHeaders().set("ETag", etag(body));
            BackendServer.send(ex, 200, "application/xml", new byte[0]);
            return;
        }
        byte[] body;
        synchronized (StorageServer.class) {
            body = key.isEmpty() ? listing() : OBJECTS.get(key);
        }
        if (!method.equals("GET") && !method.equals("HEAD")) {
            error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        } else if (body == null) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist.");
        } else {
            String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
            // The type comes from the key's extension, unlike OSS, which returns the Content-Type
            // that was sent with the PUT.
            String type = key.isEmpty() ? "application/xml" : ext.matches("png|gif|webp") ? "image/" + ext
                    : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("mp3") ? "audio/mpeg"
                    : ext.matches("amr|aac|wav") ? "audio/" + ext : ext.equals("m4a") ? "audio/mp4"
                    : "application/octet-stream";
            ex.getResponseHeaders().set("ETag", etag(body));
            BackendServer.send(ex, 200, type, body);
        }
    }

    private static byte[] listing() {
        StringBuilder xml = new StringBuilder(XML + "<ListBucketResult><Name>zhadui</Name><Prefix></Prefix>"
                + "<Marker></Marker><MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated>");
        for (Map.Entry<String, byte[]> e : OBJECTS.entrySet()) {
            xml.append("<Contents><Key>").append(e.getKey()).append("</Key><ETag>").append(etag(e.getValue()))
                    .append("</ETag><Size>").append(e.getValue().length).append("</Size></Contents>");
        }
        return xml.append("</ListBucketResult>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        String id = ex.getResponseHeaders().getFirst("x-oss-request-id");
        BackendServer.send(ex, status, "application/xml", (XML + "<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + id + "</RequestId><HostId>127.0.0.1</HostId></Error>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private static String etag(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            return "\"" + String.format("%032X", new BigInteger(1, md5)) + "\"";
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
