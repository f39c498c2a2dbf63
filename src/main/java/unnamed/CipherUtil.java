/*
 * Encrypts and decrypts short strings with one fixed key. Every call builds a new Cipher, so the
 * methods keep no state between calls and can be called from any thread. Text from encrypt always
 * decrypts with decrypt.
 */
package unnamed;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The portal's payload cipher: the server configuration ("data" of get_config) comes encrypted with
 * it, and the app-lock password sent with retrive_password goes out encrypted with it. AES-128/CBC
 * with PKCS5 padding; the text is Base64 (no line breaks) of a fresh 16-byte IV followed by the
 * cipher text.
 */
public final class CipherUtil {

    /**
     * These 16 bytes select AES-128. encrypt and decrypt must share them; changing them makes
     * earlier cipher texts unreadable.
     */
    private static final byte[] KEY = "fdx-portal-key-1".getBytes();

    public static String encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        // A new random IV on each call means the same text encrypts differently every time.
        // decrypt reads the IV back from the first 16 bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        // Padding rounds the body up to whole 16-byte blocks. A 5-byte text gives a 16-byte body
        // and 32 bytes in total, which is 44 Base64 characters.
        byte[] body = cipher.doFinal(text.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Throws on text that is not Base64, too short, or not encrypted with this key.
     */
    public static String decrypt(String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Input shorter than 16 bytes fails here, before any decryption.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
    }
}
