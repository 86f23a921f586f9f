package com.dallalor.android.source.stubs;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The station's "report a problem" endpoint (POST data.newsapp.example/AppMessages/receiveMessage.php):
 * answers {"success": "true"} when the form has every field, a message, and today's token
 * (MD5 hex of station + dd-MM-yyyy + "SUPPORT_TOKEN_SALT"), else {"success": "false", "error": ...}.
 */
public final class SupportMessages {
    private static final List<String> FIELDS = List.of("station", "osv", "appv", "buildv", "an", "net", "dm",
            "psub", "puid", "ppt", "gps", "zip", "token", "msg", "deviceType");

    private SupportMessages() {
    }

    public static String answer(String form) {
        Map<String, String> fields = new HashMap<>();
        // Names are kept as sent and values URL-decoded; a repeated name keeps its last value,
        // unlike StubServer's query, which keeps the first.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // Checked in FIELDS order, naming only the first one missing; empty values count as
        // present, except msg.
        for (String field : FIELDS) {
            if (!fields.containsKey(field)) {
                return "{\"success\": \"false\", \"error\": \"missing " + field + "\"}";
            }
        }
        if (fields.get("msg").isEmpty()) {
            return "{\"success\": \"false\", \"error\": \"empty message\"}";
        }
        // Today in the JVM's default time zone, so a token made for another day in the sender's
        // zone fails.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        if (!md5(fields.get("station") + today + "SUPPORT_TOKEN_SALT").equals(fields.get("token"))) {
            return "{\"success\": \"false\", \"error\": \"invalid token\"}";
        }
        return "{\"success\": \"true\"}";
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zeros and %032x restores them: a digest starting with byte
            // 0x0a gives "0a…", always 32 lowercase digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
