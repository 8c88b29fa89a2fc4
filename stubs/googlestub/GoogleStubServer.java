// A stand-in for Gmail and Google sign-in, for running this project without them.
package googlestub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Answers the sign-in endpoints (/o/oauth2/auth, /token) and the Gmail API v1 calls this project
 * makes (gmail/v1/users/..., upload/gmail/v1/users/.../messages, batch) from what it holds in
 * memory. The data file (Java properties) names the signed-in account ("account") and may list
 * labels ("labels", comma separated, nested with "/"); labels added to the file later are picked
 * up on the next label list.
 * <p>
 * Usage: java googlestub.GoogleStubServer PORT DATA_FILE
 */
public final class GoogleStubServer {
    /**
     * Only these four system labels exist here, while Gmail also lists others such as SPAM, DRAFT,
     * STARRED and IMPORTANT.
     */
    private static final String[] SYSTEM_LABELS = {"INBOX", "SENT", "TRASH", "UNREAD"};

    private final File dataFile;
    private final HttpServer server;
    private String account;
    private long dataFileModified = -1;

    private final Map<String, JsonObject> labels = new LinkedHashMap<>();
    private final Map<String, Msg> messages = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new LinkedHashMap<>();   // code -> client id, redirect uri
    private final List<String> accessTokens = new ArrayList<>();
    private final List<String> refreshTokens = new ArrayList<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private int labelCounter = 0;
    private long idCounter = 0x18c0000000000000L;
    private long historyId = 1000;

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("Usage: java googlestub.GoogleStubServer PORT DATA_FILE");
            System.exit(2);
        }
        GoogleStubServer stub = new GoogleStubServer(Integer.parseInt(args[0]), new File(args[1]));
        stub.start();
        System.out.println("Google stand-in on http://127.0.0.1:" + stub.getPort() + "/ signing in " + stub.account);
    }

    public GoogleStubServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        for (String name : SYSTEM_LABELS) {
            JsonObject label = new JsonObject();
            label.addProperty("id", name);
            label.addProperty("name", name);
            label.addProperty("type", "system");
            labels.put(name, label);
        }
        readDataFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Reads the account and adds the file's labels that are not held yet. */
    private void readDataFile() throws IOException {
        if (dataFile.lastModified() == dataFileModified) {
            return;
        }
        dataFileModified = dataFile.lastModified();
        Properties data = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        account = data.getProperty("account", "").trim();
        for (String name : data.getProperty("labels", "").split(",")) {
            if (!name.trim().isEmpty() && findLabelByName(name.trim()) == null) {
                addLabel(name.trim());
            }
        }
    }

    // ---- HTTP plumbing ----

    private static final class Request {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();   // lower-case names
        byte[] body;
        String host;
    }

    private static final class Response {
        int status;
        String contentType;
        byte[] body = new byte[0];
        Map<String, String> headers = new LinkedHashMap<>();

        Response(int status) {
            this.status = status;
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            request.path = uri.getRawPath();
            request.query = parseForm(uri.getRawQuery());
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
            request.host = request.headers.getOrDefault("host", "127.0.0.1:" + getPort());
            request.body = decode(request.headers.get("content-encoding"), exchange.getRequestBody().readAllBytes());
            response = handle(request);
        } catch (Exception e) {
            response = error(500, e.toString(), "INTERNAL");
        }
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        boolean empty = response.body.length == 0;
        exchange.sendResponseHeaders(response.status, empty ? -1 : response.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private static byte[] decode(String encoding, byte[] body) throws IOException {
        if (encoding != null && encoding.toLowerCase(Locale.ROOT).contains("gzip") && body.length > 0) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                return in.readAllBytes();
            }
        }
        return body;
    }

    private synchronized Response handle(Request request) throws IOException {
        String path = request.path;
        if (path.equals("/o/oauth2/auth")) {
            return authorize(request);
        }
        if (path.equals("/token")) {
            return token(request);
        }
        if (path.startsWith("/batch") && request.method.equals("POST")) {
            return batch(request);
        }
        if (path.startsWith("/gmail/v1/users/") || path.startsWith("/upload/gmail/v1/users/")) {
            String auth = request.headers.getOrDefault("authorization", "");
            if (!auth.startsWith("Bearer ") || !accessTokens.contains(auth.substring(7).trim())) {
                Response response = error(401, "Request had invalid authentication credentials.", "UNAUTHENTICATED");
                response.headers.put("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"");
                return response;
            }
            boolean upload = path.startsWith("/upload/");
            String[] parts = path.substring(upload ? "/upload/gmail/v1/users/".length() : "/gmail/v1/users/".length()).split("/");
            if (upload) {
                return upload(request);
            }
            return gmail(request, parts);
        }
        return error(404, "Not found: " + path, "NOT_FOUND");
    }

    // ---- sign-in ----

    private Response authorize(Request request) {
        String redirect = request.query.get("redirect_uri");
        String code = "code-" + UUID.randomUUID();
        codes.put(code, new String[] {request.query.get("client_id"), redirect});
        // Redirects at once with a code and shows no consent page, unlike Google sign-in. It also
        // drops any state parameter, which OAuth 2.0 requires the server to echo back in the
        // redirect.
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + enc(code);
        Response response = new Response(302);
        response.headers.put("Location", location);
        return response;
    }

    private Response token(Request request) {
        Map<String, String> form = parseForm(new String(request.body, StandardCharsets.UTF_8));
        String grant = form.getOrDefault("grant_type", "");
        JsonObject result = new JsonObject();
        if (grant.equals("authorization_code")) {
            String[] issued = codes.remove(form.getOrDefault("code", ""));
            // The client secret is never checked. The client id is compared only when both the
            // code and the form carry one, where Google always checks both.
            if (issued == null || !issued[1].equals(form.get("redirect_uri"))
                    || (issued[0] != null && form.get("client_id") != null && !issued[0].equals(form.get("client_id")))) {
                return tokenError("invalid_grant", "Malformed auth code.");
            }
            String refresh = "refresh-" + UUID.randomUUID();
            refreshTokens.add(refresh);
            result.addProperty("refresh_token", refresh);
        } else if (grant.equals("refresh_token")) {
            // Any refresh token issued earlier is accepted without checking the client id or
            // secret, and refresh tokens are never revoked here.
            if (!refreshTokens.contains(form.getOrDefault("refresh_token", ""))) {
                return tokenError("invalid_grant", "Token has been expired or revoked.");
            }
        } else {
            return tokenError("unsupported_grant_type", "Invalid grant_type: " + grant);
        }
        String access = "access-" + UUID.randomUUID();
        accessTokens.add(access);
        result.addProperty("access_token", access);
        result.addProperty("token_type", "Bearer");
        // The expires_in value is fixed and not enforced: access tokens stay in accessTokens and
        // remain valid for the server's lifetime. The scope is always the full-mail scope,
        // whatever was requested.
        result.addProperty("expires_in", 3599);
        result.addProperty("scope", "https://mail.google.com/");
        return json(200, result);
    }

    private Response tokenError(String code, String description) {
        JsonObject result = new JsonObject();
        result.addProperty("error", code);
        result.addProperty("error_description", description);
        return json(400, result);
    }

    // ---- Gmail API ----

    private Response gmail(Request request, String[] parts) throws IOException {
        String method = request.method;
        // The userId segment, parts[0], is ignored, so any value is served as the one signed-in
        // account, where Gmail accepts only "me" or that account's address.
        String collection = parts.length > 1 ? parts[1] : "";
        String id = parts.length > 2 ? URLDecoder.decode(parts[2], StandardCharsets.UTF_8) : null;
        if (collection.equals("profile") && method.equals("GET")) {
            JsonObject profile = new JsonObject();
            // Gmail's profile also gives messagesTotal, threadsTotal and historyId. Only
            // emailAddress is returned here.
            profile.addProperty("emailAddress", account);
            return json(200, profile);
        }
        if (collection.equals("labels")) {
            if (id == null && method.equals("GET")) {
                readDataFile();
                JsonArray list = new JsonArray();
                labels.values().forEach(list::add);
                JsonObject result = new JsonObject();
                result.add("labels", list);
                return json(200, result);
            }
            if (id == null && method.equals("POST")) {
                JsonObject body = parseJson(request.body);
                String name = body.has("name") ? body.get("name").getAsString().trim() : "";
                if (name.isEmpty()) {
                    return error(400, "Invalid label name", "INVALID_ARGUMENT");
                }
                if (findLabelByName(name) != null) {
                    return error(409, "Label name exists or conflicts", "ALREADY_EXISTS");
                }
                JsonObject label = addLabel(name);
                for (String key : new String[] {"labelListVisibility", "messageListVisibility"}) {
                    if (body.has(key)) {
                        label.add(key, body.get(key));
                    }
                }
                return json(200, label);
            }
        }
        if (collection.equals("messages")) {
            if (id == null && method.equals("GET")) {
                return listMessages(request);
            }
            Msg message = id == null ? null : messages.get(id);
            if (id != null && message == null) {
                return error(404, "Requested entity was not found.", "NOT_FOUND");
            }
            if (parts.length == 3 && method.equals("GET")) {
                return json(200, message.toJson(request.query.getOrDefault("format", "full")));
            }
            if (parts.length == 3 && method.equals("DELETE")) {
                messages.remove(id);
                historyId++;
                return new Response(204);
            }
            if (parts.length == 4 && parts[3].equals("modify") && method.equals("POST")) {
                JsonObject body = parseJson(request.body);
                List<String> add = strings(body.get("addLabelIds"));
                List<String> remove = strings(body.get("removeLabelIds"));
                for (String labelId : concat(add, remove)) {
                    if (!labels.containsKey(labelId)) {
                        return error(400, "Invalid label: " + labelId, "INVALID_ARGUMENT");
                    }
                }
                message.labelIds.removeAll(remove);
                for (String labelId : add) {
                    if (!message.labelIds.contains(labelId)) {
                        message.labelIds.add(labelId);
                    }
                }
                message.historyId = ++historyId;
                return json(200, message.toJson("minimal"));
            }
        }
        return error(404, "Not found: " + request.path, "NOT_FOUND");
    }

    private Response listMessages(Request request) {
        // Of the list parameters, only a q of the form rfc822msgid: is understood, and any other q
        // matches everything. labelIds, maxResults, pageToken and includeSpamTrash are ignored,
        // and no nextPageToken is returned, so every non-trash match comes back in one page.
        String q = request.query.getOrDefault("q", "").trim();
        String wanted = null;
        if (q.startsWith("rfc822msgid:")) {
            wanted = stripBrackets(q.substring("rfc822msgid:".length()).replace("\"", "").trim());
        }
        List<Msg> found = new ArrayList<>();
        for (Msg message : messages.values()) {
            if (message.labelIds.contains("TRASH")) {
                continue;
            }
            if (wanted != null && !wanted.equalsIgnoreCase(stripBrackets(message.header("Message-ID")))) {
                continue;
            }
            found.add(message);
        }
        found.sort((a, b) -> Long.compare(b.internalDate, a.internalDate));
        JsonObject result = new JsonObject();
        if (!found.isEmpty()) {
            JsonArray list = new JsonArray();
            for (Msg message : found) {
                JsonObject item = new JsonObject();
                item.addProperty("id", message.id);
                item.addProperty("threadId", message.threadId);
                list.add(item);
            }
            result.add("messages", list);
        }
        result.addProperty("resultSizeEstimate", found.size());
        return json(200, result);
    }

    /**
     * messages.insert as the client library sends it: one resumable upload, the metadata first,
     * then the whole message in one request.
     */
    private Response upload(Request request) throws IOException {
        String uploadId = request.query.get("upload_id");
        // Every upload without an upload_id opens a resumable session, whatever its uploadType. A
        // single multipart or media upload, which Gmail would insert directly, is therefore not
        // stored here.
        if (uploadId == null) {
            Upload session = new Upload();
            session.metadata = parseJson(request.body);
            session.query = request.query;
            uploadId = "u" + uploads.size() + "-" + UUID.randomUUID();
            uploads.put(uploadId, session);
            Response response = new Response(200);
            response.headers.put("Location", "http://" + request.host + request.path + "?uploadType=resumable&upload_id=" + uploadId);
            return response;
        }
        Upload session = uploads.remove(uploadId);
        if (session == null) {
            return error(404, "No upload session " + uploadId, "NOT_FOUND");
        }
        return insert(session.metadata, request.body, session.query);
    }

    private Response insert(JsonObject metadata, byte[] raw, Map<String, String> query) {
        Msg message = new Msg();
        message.raw = raw;
        message.parseHeaders();
        message.id = Long.toHexString(++idCounter);
        List<String> labelIds = strings(metadata.get("labelIds"));
        for (String labelId : labelIds) {
            if (!labels.containsKey(labelId)) {
                return error(400, "Invalid label: " + labelId, "INVALID_ARGUMENT");
            }
        }
        message.labelIds.addAll(labelIds);
        message.internalDate = System.currentTimeMillis();
        if ("dateHeader".equals(query.get("internalDateSource"))) {
            Date date = parseDate(message.header("Date"));
            if (date != null) {
                message.internalDate = date.getTime();
            }
        }
        message.threadId = findThread(metadata.has("threadId") && !metadata.get("threadId").isJsonNull()
                ? metadata.get("threadId").getAsString() : null, message);
        message.historyId = ++historyId;
        messages.put(message.id, message);
        return json(200, message.toJson("minimal"));
    }

    /** The given thread if held, else a new thread of the message's own. */
    private String findThread(String given, Msg message) {
        for (Msg other : messages.values()) {
            if (other.threadId.equals(given)) {
                return given;
            }
        }
        return message.id;
    }

    // ---- batch ----

    /** Answers each application/http part of a multipart/mixed batch as its own request would be. */
    private Response batch(Request request) throws IOException {
        List<byte[][]> parts = splitMultipart(request.headers.get("content-type"), request.body);
        String boundary = "batch_" + UUID.randomUUID().toString().replace("-", "");
        StringBuilder out = new StringBuilder();
        for (byte[][] part : parts) {
            String partHeaders = new String(part[0], StandardCharsets.ISO_8859_1);
            String contentId = headerOf(partHeaders, "Content-ID");
            String text = new String(part[1], StandardCharsets.ISO_8859_1);
            int headerEnd = text.indexOf("\r\n\r\n");
            int skip = 4;
            if (headerEnd < 0) {
                headerEnd = text.indexOf("\n\n");
                skip = 2;
            }
            String head = headerEnd < 0 ? text : text.substring(0, headerEnd);
            String[] lines = head.split("\r?\n");
            String[] requestLine = lines[0].trim().split(" ");
            Request inner = new Request();
            inner.method = requestLine[0];
            URI uri = URI.create(requestLine[1]);
            inner.path = uri.getRawPath();
            inner.query = parseForm(uri.getRawQuery());
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    inner.headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
                }
            }
            inner.host = request.host;
            byte[] body = headerEnd < 0 ? new byte[0] : text.substring(headerEnd + skip).getBytes(StandardCharsets.ISO_8859_1);
            inner.body = decode(inner.headers.get("content-encoding"), body);
            Response answer = handle(inner);
            out.append("--").append(boundary).append("\r\n");
            out.append("Content-Type: application/http\r\n");
            if (contentId != null) {
                out.append("Content-ID: ").append(contentId.replace("<", "<response-")).append("\r\n");
            }
            out.append("\r\n");
            // An empty reason phrase: the client reads only the status code.
            out.append("HTTP/1.1 ").append(answer.status).append(" \r\n");
            if (answer.contentType != null) {
                out.append("Content-Type: ").append(answer.contentType).append("\r\n");
            }
            out.append("Content-Length: ").append(answer.body.length).append("\r\n\r\n");
            out.append(new String(answer.body, StandardCharsets.ISO_8859_1)).append("\r\n");
        }
        out.append("--").append(boundary).append("--\r\n");
        Response response = new Response(200);
        response.contentType = "multipart/mixed; boundary=" + boundary;
        response.body = out.toString().getBytes(StandardCharsets.ISO_8859_1);
        return response;
    }

    /** Splits a multipart body into [headers, content] pairs. */
    private static List<byte[][]> splitMultipart(String contentType, byte[] body) {
        List<byte[][]> result = new ArrayList<>();
        String boundary = null;
        for (String param : (contentType == null ? "" : contentType).split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = param.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return result;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, start);
            int nextBare = text.indexOf("\n" + delimiter, start);
            if (next < 0 || (nextBare >= 0 && nextBare < next - 1)) {
                next = nextBare;
            }
            if (next < 0) {
                break;
            }
            String part = text.substring(start, next).replaceFirst("^[ \t]*\r?\n", "");
            int headerEnd = part.indexOf("\r\n\r\n");
            int skip = 4;
            if (headerEnd < 0 || (part.indexOf("\n\n") >= 0 && part.indexOf("\n\n") < headerEnd)) {
                headerEnd = part.indexOf("\n\n");
                skip = 2;
            }
            if (part.startsWith("\r\n") || part.startsWith("\n")) {
                headerEnd = 0;
                skip = part.startsWith("\r\n") ? 2 : 1;
            }
            String headers = headerEnd < 0 ? "" : part.substring(0, headerEnd);
            String content = headerEnd < 0 ? part : part.substring(headerEnd + skip);
            result.add(new byte[][] {headers.getBytes(StandardCharsets.ISO_8859_1), content.getBytes(StandardCharsets.ISO_8859_1)});
            pos = text.indexOf(delimiter, next);
        }
        return result;
    }

    // ---- state ----

    private JsonObject addLabel(String name) {
        JsonObject label = new JsonObject();
        label.addProperty("id", "Label_" + (++labelCounter));
        label.addProperty("name", name);
        label.addProperty("type", "user");
        label.addProperty("messageListVisibility", "show");
        label.addProperty("labelListVisibility", "labelShow");
        labels.put(label.get("id").getAsString(), label);
        historyId++;
        return label;
    }

    private JsonObject findLabelByName(String name) {
        for (JsonObject label : labels.values()) {
            if (label.get("name").getAsString().equalsIgnoreCase(name)) {
                return label;
            }
        }
        return null;
    }

    private static final class Upload {
        JsonObject metadata;
        Map<String, String> query;
    }

    /** One held message: the uploaded RFC 822 text, its top-level headers and Gmail's fields. */
    private static final class Msg {
        String id;
        String threadId;
        long historyId;
        long internalDate;
        List<String> labelIds = new ArrayList<>();
        byte[] raw;
        List<String[]> headers = new ArrayList<>();

        void parseHeaders() {
            String text = new String(raw, StandardCharsets.UTF_8);
            int end = text.indexOf("\r\n\r\n");
            if (end < 0 || (text.indexOf("\n\n") >= 0 && text.indexOf("\n\n") < end)) {
                end = text.indexOf("\n\n");
            }
            String head = end < 0 ? text : text.substring(0, end);
            for (String line : head.split("\r?\n")) {
                if ((line.startsWith(" ") || line.startsWith("\t")) && !headers.isEmpty()) {
                    String[] last = headers.get(headers.size() - 1);
                    last[1] = last[1] + " " + line.trim();
                } else if (line.indexOf(':') > 0) {
                    headers.add(new String[] {line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim()});
                }
            }
        }

        String header(String name) {
            for (String[] header : headers) {
                if (header[0].equalsIgnoreCase(name)) {
                    return header[1];
                }
            }
            return "";
        }

        JsonObject toJson(String format) {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("threadId", threadId);
            JsonArray labelList = new JsonArray();
            labelIds.forEach(labelList::add);
            json.add("labelIds", labelList);
            json.addProperty("historyId", String.valueOf(historyId));
            json.addProperty("internalDate", String.valueOf(internalDate));
            // Every format other than minimal, including raw and metadata, gets the same payload
            // of top-level headers only. There is no raw field, mimeType, body, parts, snippet or
            // sizeEstimate, and metadataHeaders is ignored.
            if (format.equals("minimal")) {
                return json;
            }
            JsonObject payload = new JsonObject();
            payload.addProperty("partId", "");
            payload.addProperty("filename", "");
            JsonArray headerList = new JsonArray();
            for (String[] header : headers) {
                JsonObject item = new JsonObject();
                item.addProperty("name", header[0]);
                item.addProperty("value", header[1]);
                headerList.add(item);
            }
            payload.add("headers", headerList);
            json.add("payload", payload);
            return json;
        }
    }

    // ---- helpers ----

    private static Date parseDate(String value) {
        return new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).parse(value, new ParsePosition(0));
    }

    private static String stripBrackets(String id) {
        String value = id == null ? "" : id.trim();
        if (value.startsWith("<")) {
            value = value.substring(1);
        }
        if (value.endsWith(">")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    private static String headerOf(String headers, String name) {
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static List<String> strings(JsonElement element) {
        List<String> result = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                result.add(item.getAsString());
            }
        }
        return result;
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> result = new ArrayList<>(a);
        result.addAll(b);
        return result;
    }

    private static JsonObject parseJson(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> result = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return result;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            result.put(key, value);
        }
        return result;
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static Response json(int status, JsonObject body) {
        Response response = new Response(status);
        response.contentType = "application/json; charset=UTF-8";
        response.body = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        return response;
    }

    private static Response error(int status, String message, String statusName) {
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        detail.addProperty("domain", "global");
        detail.addProperty("reason", status == 404 ? "notFound" : status == 401 ? "authError" : status == 409 ? "duplicate" : "invalid");
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        error.add("errors", errors);
        error.addProperty("status", statusName);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return json(status, body);
    }
}
