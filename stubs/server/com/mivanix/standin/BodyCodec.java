/*
 * Stand-in for the API server's request decoding: turns a POST/PUT body back into its JSON
 * object of strings. The app's eputils RESTHttp sends SecurityUtil.desEncode(eKey, json), i.e.
 * DES/CBC/PKCS5Padding with key and IV = the first 8 UTF-8 bytes of eKey, as Base64, where
 * eKey = RESTHttpConfig.encodeKey(ctx, <CLIENT-UUID header>). The legacy client sends plain JSON.
 */
package com.mivanix.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;

public final class BodyCodec {

    /**
     * The app's encodeKey, if a test wants to name it exactly. Without it the keys tried are
     * -Dstandin.desKey, DefaultRESTHttpConfig's "KEY_HERE", and the CLIENT-UUID GUID itself.
     */
    public static Function<String, String> encodeKey;

    private BodyCodec() {
    }

    static JsonObject decode(byte[] body, String uuid) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        if (text.startsWith("{")) return ApiServer.parse(text).getAsJsonObject();
        for (String key : keys(uuid)) {
            try {
                String plain = new String(desDecode(key, text), StandardCharsets.UTF_8).trim();
                if (plain.startsWith("{")) {
                    JsonElement e = ApiServer.parse(plain);
                    if (e.isJsonObject()) return e.getAsJsonObject();
                }
            } catch (Exception ignored) {
                // wrong key: try the next one
            }
        }
        ApiServer.log("body could not be decoded (CLIENT-UUID " + uuid + "); parameters left empty");
        return new JsonObject();
    }

    private static List<String> keys(String uuid) {
        List<String> keys = new ArrayList<String>();
        if (encodeKey != null && uuid != null) keys.add(encodeKey.apply(uuid));
        if (System.getProperty("standin.desKey") != null) keys.add(System.getProperty("standin.desKey"));
        keys.add("KEY_HERE");
        if (uuid != null) {
            keys.add(uuid);
            keys.add(uuid.toUpperCase());
        }
        return keys;
    }

    static byte[] desDecode(String key, String base64) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(base64));
    }

    /** The same transform as the app's encoder; used by tests to build request bodies. */
    public static String desEncode(String key, String json) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)), new IvParameterSpec(k, 0, 8));
        return c;
    }
}
