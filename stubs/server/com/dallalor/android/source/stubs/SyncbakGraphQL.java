package com.dallalor.android.source.stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for Syncbak's GraphQL API (POST https://graphql-api.aws.syncbak.com/graphql). Checks the
 * two HS256 tokens the app sends (api-token; query-signature-token, whose "hash" claim is the MD5 of
 * the body) with the app's key id and secret, read from the app's strings (syncBakApiKey,
 * syncBakBase64Secret; file: system property stub.appStrings, default
 * src/main/res/values/strings_video.xml). Answers the two operations the app sends: the query
 * liveChannels, from the data file ROOT/graphql-api.aws.syncbak.com/liveChannels.json (a JSON
 * array of channels), and the mutation updateLiveChannelAdContext(liveChannelId: ...), which
 * succeeds for a channel in that file. 401 with a GraphQL error when a token is refused. Plain JDK
 * (HMAC-SHA256 and MD5 from javax.crypto / java.security), not the app's JWT library.
 */
final class SyncbakGraphQL {
    static final String HOST = "graphql-api.aws.syncbak.com";
    static final String AUDIENCE = "https://syncbak-api.aws.syncbak.com";

    private SyncbakGraphQL() {
    }

    // Answers POST graphql-api.aws.syncbak.com/graphql; false for any other request
    static boolean handles(HttpExchange ex, Path root) throws IOException {
        // Unlike StubServer.handle, case is ignored here; any port is dropped. Longer paths such
        // as /graphql/x return false.
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        if (!host.equalsIgnoreCase(HOST) || !ex.getRequestURI().getPath().equals("/graphql")) {
            return false;
        }
        // Read only once the request is known to be ours; on false the body stays unread for
        // StubServer.handle.
        byte[] body = ex.getRequestBody().readAllBytes();
        String error = checkTokens(ex.getRequestHeaders().getFirst("api-token"),
                ex.getRequestHeaders().getFirst("query-signature-token"), body);
        // Read before the token verdict is used, so this file must exist for every request
        // answered here, refused ones included.
        String channels = Files.readString(root.resolve(HOST).resolve("liveChannels.json")).trim();
        String query = new String(body, StandardCharsets.UTF_8);
        String answer;
        int status = 200;
        // A refused token gives 401 before the operation is looked at.
        if (error != null) {
            status = 401;
            answer = errors(error);
        } else if (query.contains("updateLiveChannelAdContext")) {
            // The query arrives inside a JSON string, so its quotes come as \": liveChannelId:
            // \"42\" gives 42, known when "id":"42" appears anywhere in the channels file. The
            // HTTP status stays 200; 404 is only the code field.
            Matcher id = Pattern.compile("liveChannelId:\\s*\\\\\"([^\\\\\"]*)\\\\\"").matcher(query);
            boolean known = id.find() && Pattern.compile("\"id\"\\s*:\\s*\"" + Pattern.quote(id.group(1)) + "\"").matcher(channels).find();
            answer = "{\"data\":{\"updateLiveChannelAdContext\":{\"code\":" + (known ? 200 : 404)
                    + ",\"success\":" + known + ",\"message\":\"" + (known ? "ad context updated" : "no such live channel")
                    + "\"}}}";
        } else if (query.contains("liveChannels")) {
            // Embedded as written, so the file must hold exactly one JSON value.
            answer = "{\"data\":{\"liveChannels\":" + channels + "}}";
        } else {
            status = 400;
            answer = errors("unknown operation");
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        return true;
    }

    private static String errors(String message) {
        return "{\"errors\":[{\"message\":\"" + message + "\"}],\"data\":null}";
    }

    // null when both tokens are good; else why not
    static String checkTokens(String apiToken, String signatureToken, byte[] body) {
        try {
            // The strings file is read on every call, so key edits apply without a restart. The
            // api-token is checked first, so its error is the one reported when both are refused.
            String[] key = appKey();
            String apiClaims = verify(apiToken, key, "api-token");
            String sigClaims = verify(signatureToken, key, "query-signature-token");
            // Lowercase hex MD5 of the raw body bytes, compared as text with the "hash" claim.
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(body));
            if (!md5.equals(claim(sigClaims, "hash"))) {
                return "query-signature-token: hash does not match the query";
            }
            // claim returns numbers and strings alike as text, so a deviceId of 123 in one token
            // and "123" in the other still match.
            if (claim(apiClaims, "deviceId") == null || !claim(apiClaims, "deviceId").equals(claim(sigClaims, "deviceId"))) {
                return "tokens name different devices";
            }
            return null;
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        } catch (Exception e) {
            return "bad token: " + e;
        }
    }

    // The token's claims JSON; IllegalArgumentException(why) when the key id, signature, audience or expiry is wrong
    private static String verify(String token, String[] key, String name) throws Exception {
        if (token == null) {
            throw new IllegalArgumentException(name + " missing");
        }
        // split drops trailing empty strings, so a token ending in "." (no signature) has 2 parts
        // and is refused here.
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException(name + " is not a JWS");
        }
        Base64.Decoder b64 = Base64.getUrlDecoder();
        String header = new String(b64.decode(parts[0]), StandardCharsets.UTF_8);
        String claims = new String(b64.decode(parts[1]), StandardCharsets.UTF_8);
        // kid must equal syncBakApiKey; both header checks come before the signature.
        if (!"HS256".equals(claim(header, "alg")) || !key[0].equals(claim(header, "kid"))) {
            throw new IllegalArgumentException(name + ": unknown key");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key is the secret string's UTF-8 bytes as written, not Base64-decoded.
        mac.init(new SecretKeySpec(key[1].getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] signature = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!MessageDigest.isEqual(signature, b64.decode(parts[2]))) {
            throw new IllegalArgumentException(name + ": bad signature");
        }
        // aud must be this one string; an array audience gives null from claim and is refused.
        if (!AUDIENCE.equals(claim(claims, "aud"))) {
            throw new IllegalArgumentException(name + ": wrong audience");
        }
        String exp = claim(claims, "exp");
        // exp is in seconds; a token whose exp equals the current second still passes.
        if (exp == null || Long.parseLong(exp) < System.currentTimeMillis() / 1000) {
            throw new IllegalArgumentException(name + ": expired");
        }
        return claims;
    }

    // A top-level string or number member of a flat JSON object
    private static String claim(String json, String name) {
        // First match anywhere in the text; true, false, null and decimals give null, and a string
        // value ends at its first quote, escaped or not.
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"([^\"]*)\"|(-?\\d+))").matcher(json);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    // {syncBakApiKey, syncBakBase64Secret} from the app's strings file
    private static String[] appKey() throws IOException {
        // A relative path, resolved against the working directory.
        String strings = Files.readString(Paths.get(System.getProperty("stub.appStrings",
                "src/main/res/values/strings_video.xml")));
        return new String[] {string(strings, "syncBakApiKey"), string(strings, "syncBakBase64Secret")};
    }

    private static String string(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("no string " + name);
        }
        // Returned raw, so XML entities such as &amp; are not decoded.
        return m.group(1);
    }
}
