// Stand-in for the Dropbox API server, which can't be had here: a small http server on loopback that
// serves a local folder. It answers only what this app asks, each reply computed from the folder and
// the request: files/list_folder (recursive or not), files/search (names that contain the query,
// case-insensitive), files/get_thumbnail (a JPEG or PNG thumbnail of an image), sharing/
// create_shared_link (a link under /s/ that it then serves) and users/get_current_account (the
// folder's name is the account's name). A request without a bearer token is refused. On start it
// puts its address in the system property ADDRESS_PROPERTY, where DropboxApiHttpsProvider sends the
// https requests for the Dropbox API hosts.
package standin;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Routes each request by its URI path: /s/ links are served straight from the folder with no
 * token, and every other route is checked for a bearer token, reads its arguments from the
 * Dropbox-API-Arg header or else the body, and maps the "path" argument to a file through resolve.
 * JSON replies are built by reply, which wraps each body in one object, and file and folder
 * entries by writeMetadata.
 */
public class DropboxApiServer {

    public static final String ADDRESS_PROPERTY = "dropbox.api.address";

    private static final JsonFactory JSON = new JsonFactory();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern SIZE = Pattern.compile("w(\\d+)h(\\d+)");

    private final File mRoot;
    private final HttpServer mServer;

    private interface Body {
        void write(JsonGenerator pJson) throws IOException;
    }

    private DropboxApiServer(File pRoot) throws IOException {
        mRoot = pRoot.getCanonicalFile();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        System.setProperty(ADDRESS_PROPERTY, InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort());
    }

    public static DropboxApiServer start(File pRoot) throws IOException {
        if (!pRoot.isDirectory()) {
            throw new IOException("Not a folder: " + pRoot);
        }
        return new DropboxApiServer(pRoot);
    }

    public void stop() {
        mServer.stop(0);
        System.clearProperty(ADDRESS_PROPERTY);
    }

    private void handle(HttpExchange pExchange) throws IOException {
        try {
            String lRoute = pExchange.getRequestURI().getPath();
            if (lRoute.startsWith("/s/")) {
                serveLink(pExchange, resolve(lRoute.substring(2)));
                return;
            }
            String lAuthorization = pExchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token is let through, whereas the real Dropbox API checks the
            // token and answers 401 for one it does not know.
            if (lAuthorization == null || !lAuthorization.startsWith("Bearer ") || lAuthorization.trim().length() == "Bearer".length()) {
                reply(pExchange, 401, json -> error(json, "invalid_access_token", null));
                return;
            }
            Map<String, String> lArgs;
            try (InputStream lIn = pExchange.getRequestBody()) {
                String lArgHeader = pExchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
                lArgs = readArgs(lArgHeader != null ? lArgHeader : new String(lIn.readAllBytes(), StandardCharsets.UTF_8));
            }
            File lFile = resolve(lArgs.get("path"));
            switch (lRoute) {
                case "/2/files/list_folder":
                    if (lFile == null || !lFile.isDirectory()) {
                        reply(pExchange, 409, json -> error(json, "path", "not_found"));
                    } else {
                        replyEntries(pExchange, "entries", list(lFile, "true".equals(lArgs.get("recursive"))), null);
                    }
                    break;
                case "/2/files/search":
                    if (lFile == null || !lFile.isDirectory()) {
                        reply(pExchange, 409, json -> error(json, "path", "not_found"));
                    } else {
                        String lQuery = lArgs.get("query").toLowerCase(Locale.ROOT);
                        List<File> lMatches = new ArrayList<>();
                        for (File lEntry : list(lFile, true)) {
                            if (lEntry.getName().toLowerCase(Locale.ROOT).contains(lQuery)) {
                                lMatches.add(lEntry);
                            }
                        }
                        replyEntries(pExchange, "matches", lMatches, "filename");
                    }
                    break;
                case "/2/files/get_thumbnail":
                    thumbnail(pExchange, lFile, lArgs);
                    break;
                case "/2/sharing/create_shared_link":
                    if (lFile == null) {
                        reply(pExchange, 409, json -> error(json, "path", "not_found"));
                    } else {
                        String lUrl = link(pExchange, lFile);
                        reply(pExchange, 200, json -> {
                            json.writeStringField("url", lUrl);
                            json.writeStringField("path", displayPath(lFile).toLowerCase(Locale.ROOT));
                            json.writeObjectFieldStart("visibility");
                            json.writeStringField(".tag", "public");
                            json.writeEndObject();
                        });
                    }
                    break;
                case "/2/users/get_current_account":
                    // Only name.display_name is sent, unlike the real reply, which also carries
                    // fields such as account_id and email.
                    reply(pExchange, 200, json -> {
                        json.writeObjectFieldStart("name");
                        json.writeStringField("display_name", mRoot.getName());
                        json.writeEndObject();
                    });
                    break;
                default:
                    pExchange.sendResponseHeaders(404, -1);
            }
        } finally {
            pExchange.close();
        }
    }

    /**
     * The folder's entries, by name, and with recursion those of every folder below it.
     */
    private List<File> list(File pFolder, boolean pRecursive) {
        List<File> lEntries = new ArrayList<>();
        File[] lFiles = pFolder.listFiles();
        if (lFiles != null) {
            Arrays.sort(lFiles, Comparator.comparing(File::getName));
            for (File lFile : lFiles) {
                lEntries.add(lFile);
                if (pRecursive && lFile.isDirectory()) {
                    lEntries.addAll(list(lFile, true));
                }
            }
        }
        return lEntries;
    }

    /**
     * Finds the file at a Dropbox path, whose names match case-insensitively; "" and "/" are the
     * folder served. Only names that the folders hold are followed, so no path leads out of it.
     */
    private File resolve(String pPath) {
        File lFile = mRoot;
        if (pPath == null) {
            return null;
        }
        for (String lName : pPath.split("/")) {
            if (lName.isEmpty()) {
                continue;
            }
            File lFound = null;
            File[] lChildren = lFile.listFiles();
            for (int i = 0; lChildren != null && i < lChildren.length && lFound == null; i++) {
                if (lChildren[i].getName().equalsIgnoreCase(lName)) {
                    lFound = lChildren[i];
                }
            }
            if (lFound == null) {
                return null;
            }
            lFile = lFound;
        }
        return lFile;
    }

    private String displayPath(File pFile) {
        return "/" + mRoot.toPath().relativize(pFile.toPath()).toString().replace(File.separatorChar, '/');
    }

    private void writeMetadata(JsonGenerator pJson, File pFile) throws IOException {
        String lPath = displayPath(pFile);
        pJson.writeStartObject();
        pJson.writeStringField(".tag", pFile.isDirectory() ? "folder" : "file");
        pJson.writeStringField("name", pFile.getName());
        // The id is built from the lower-case path, so here it changes when a file is renamed or
        // moved, unlike real Dropbox ids, which stay the same across such changes.
        pJson.writeStringField("id", "id:" + lPath.toLowerCase(Locale.ROOT));
        pJson.writeStringField("path_lower", lPath.toLowerCase(Locale.ROOT));
        pJson.writeStringField("path_display", lPath);
        if (!pFile.isDirectory()) {
            String lTime = TIME.format(Instant.ofEpochMilli(pFile.lastModified()));
            pJson.writeStringField("client_modified", lTime);
            pJson.writeStringField("server_modified", lTime);
            pJson.writeStringField("rev", String.format("%016x", pFile.lastModified()));
            pJson.writeNumberField("size", pFile.length());
        }
        pJson.writeEndObject();
    }

    /**
     * A list_folder reply, or with a match type a search reply.
     */
    private void replyEntries(HttpExchange pExchange, String pField, List<File> pFiles, String pMatchType) throws IOException {
        reply(pExchange, 200, json -> {
            json.writeArrayFieldStart(pField);
            for (File lFile : pFiles) {
                if (pMatchType != null) {
                    json.writeStartObject();
                    json.writeObjectFieldStart("match_type");
                    json.writeStringField(".tag", pMatchType);
                    json.writeEndObject();
                    json.writeFieldName("metadata");
                }
                writeMetadata(json, lFile);
                if (pMatchType != null) {
                    json.writeEndObject();
                }
            }
            json.writeEndArray();
            if (pMatchType != null) {
                json.writeBooleanField("more", false);
                json.writeNumberField("start", pFiles.size());
            } else {
                // The cursor is only a clock value and no list_folder/continue route exists;
                // has_more is always false, so every entry comes in one reply, whereas the real
                // API can split a large listing across pages.
                json.writeStringField("cursor", Long.toHexString(System.nanoTime()));
                json.writeBooleanField("has_more", false);
            }
        });
    }

    private void thumbnail(HttpExchange pExchange, File pFile, Map<String, String> pArgs) throws IOException {
        BufferedImage lImage = pFile != null && pFile.isFile() ? ImageIO.read(pFile) : null;
        if (lImage == null) {
            reply(pExchange, 409, json -> error(json, pFile == null ? "path" : "unsupported_image", pFile == null ? "not_found" : null));
            return;
        }
        Matcher lSize = SIZE.matcher(pArgs.getOrDefault("size", "w64h64"));
        double lScale = lSize.matches() ? Math.min(1, Math.min(Double.parseDouble(lSize.group(1)) / lImage.getWidth(),
                Double.parseDouble(lSize.group(2)) / lImage.getHeight())) : 1;
        BufferedImage lThumbnail = new BufferedImage(Math.max(1, (int) (lImage.getWidth() * lScale)),
                Math.max(1, (int) (lImage.getHeight() * lScale)), BufferedImage.TYPE_INT_RGB);
        lThumbnail.createGraphics().drawImage(lImage, 0, 0, lThumbnail.getWidth(), lThumbnail.getHeight(), null);
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        ImageIO.write(lThumbnail, "png".equals(pArgs.get("format")) ? "png" : "jpeg", lOut);

        ByteArrayOutputStream lResult = new ByteArrayOutputStream();
        try (JsonGenerator lJson = JSON.createGenerator(lResult).enable(JsonGenerator.Feature.ESCAPE_NON_ASCII)) {
            writeMetadata(lJson, pFile);
        }
        pExchange.getResponseHeaders().add("Dropbox-API-Result", lResult.toString("US-ASCII"));
        pExchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        send(pExchange, 200, lOut.toByteArray());
    }

    private String link(HttpExchange pExchange, File pFile) throws IOException {
        try {
            InetSocketAddress lAddress = pExchange.getLocalAddress();
            return new URI("http", null, lAddress.getAddress().getHostAddress(), lAddress.getPort(), "/s" + displayPath(pFile), null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * A shared link gives the file itself, or a folder's names, one a line.
     */
    private void serveLink(HttpExchange pExchange, File pFile) throws IOException {
        if (pFile == null) {
            pExchange.sendResponseHeaders(404, -1);
        } else if (pFile.isDirectory()) {
            StringBuilder lNames = new StringBuilder();
            for (File lChild : list(pFile, false)) {
                lNames.append(lChild.getName()).append('\n');
            }
            pExchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            send(pExchange, 200, lNames.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(pExchange, 200, Files.readAllBytes(pFile.toPath()));
        }
    }

    private static void error(JsonGenerator pJson, String pTag, String pInnerTag) throws IOException {
        pJson.writeStringField("error_summary", pTag + "/" + (pInnerTag != null ? pInnerTag + "/" : ""));
        pJson.writeObjectFieldStart("error");
        pJson.writeStringField(".tag", pTag);
        if (pInnerTag != null) {
            pJson.writeObjectFieldStart(pTag);
            pJson.writeStringField(".tag", pInnerTag);
            pJson.writeEndObject();
        }
        pJson.writeEndObject();
    }

    private static void reply(HttpExchange pExchange, int pCode, Body pBody) throws IOException {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        try (JsonGenerator lJson = JSON.createGenerator(lOut)) {
            lJson.writeStartObject();
            pBody.write(lJson);
            lJson.writeEndObject();
        }
        pExchange.getResponseHeaders().add("Content-Type", "application/json");
        send(pExchange, pCode, lOut.toByteArray());
    }

    private static void send(HttpExchange pExchange, int pCode, byte[] pBody) throws IOException {
        pExchange.sendResponseHeaders(pCode, pBody.length);
        try (OutputStream lOut = pExchange.getResponseBody()) {
            lOut.write(pBody);
        }
    }

    /**
     * The request's top-level fields; a union such as {".tag": "w64h64"} gives its tag.
     */
    private static Map<String, String> readArgs(String pJson) throws IOException {
        Map<String, String> lArgs = new HashMap<>();
        if (pJson.trim().isEmpty()) {
            return lArgs;
        }
        try (JsonParser lParser = JSON.createParser(pJson)) {
            lParser.nextToken();
            while (lParser.nextToken() == JsonToken.FIELD_NAME) {
                String lName = lParser.getCurrentName();
                JsonToken lValue = lParser.nextToken();
                if (lValue == JsonToken.START_OBJECT) {
                    while (lParser.nextToken() == JsonToken.FIELD_NAME) {
                        boolean lTag = ".tag".equals(lParser.getCurrentName());
                        lParser.nextToken();
                        if (lTag) {
                            lArgs.put(lName, lParser.getText());
                        } else {
                            lParser.skipChildren();
                        }
                    }
                } else if (lValue == JsonToken.START_ARRAY) {
                    lParser.skipChildren();
                } else if (lValue != JsonToken.VALUE_NULL) {
                    lArgs.put(lName, lParser.getText());
                }
            }
        }
        return lArgs;
    }
}
