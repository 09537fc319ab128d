/*
 * Encrypts and decrypts strings with AES under a key derived by PBKDF2 from the fixed PASS and
 * keyValue constants, and represents ciphertext as uppercase hex. The public encrypt and decrypt
 * wrap private byte-level overloads, converting through toHex and toByte, and catch every
 * exception so that a failure returns null. getDirecion decrypts the stored PREFIX_URL and appends
 * a relative path to it. The random and generator key helpers take their own algorithm and bit
 * size and do not touch the fixed key.
 */
package welnelio.lae.util;

import android.util.Log;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * Indexed by a nibble value from 0 to 15, so every hex string produced here is uppercase.
     */
    private final static String HEX = "0123456789ABCDEF";
    public static final String TAG = "#AES";

    /**
     * Only a non-null url that does not start with "http" gets the decrypted prefix prepended; a
     * null url, an "http..." url or any exception gives the empty string.
     */
    public static String getDirecion(String url){
        String respuesta = "";
        try {
            if (url != null) {
                if (!url.startsWith("http")){
                    // If decrypt fails it returns null, and the concat then throws a
                    // NullPointerException, which the catch below turns into "".
                    respuesta = AESUtils.decrypt(PREFIX_URL).concat(url);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error en getDireccion");
        }
        return respuesta;
    }

    public static String encrypt(String text) {
        String result = null;
        try {
            // text.getBytes() uses the platform default charset, and a null text throws inside the
            // try, so the result is null rather than an exception.
            result = toHex(encrypt(getRawKey(), text.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String decrypt(String text) {
        String result = null;
        try {
            // The hex is turned back into bytes, and the plain bytes are decoded with the default
            // charset, matching the getBytes() in encrypt.
            byte[] dec = decrypt(toByte(text));
            result = new String(dec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Exposes the bytes of the PBKDF2 key from getPasswordBasedKey; if that key is null,
     * key.getEncoded() throws and the public encrypt returns null.
     */
    private static byte[] getRawKey() throws Exception {
        SecretKey key = (SecretKey)getPasswordBasedKey();
        byte[] raw = key.getEncoded();
        return raw;
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, CIPHER);
        // The bare "AES" name lets the provider choose its default mode and padding, so encrypt
        // and decrypt must keep using the same CIPHER string.
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] encrypted) throws Exception {
        // The key comes from getPBEKey, which runs the same derivation as getPasswordBasedKey, so
        // both directions use identical key bytes.
        SecretKeySpec skeySpec = new SecretKeySpec(getPBEKey(), CIPHER);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Each pair of hex digits becomes one byte, for example "FF" gives 255 and byteValue() turns
     * it into -1; an odd trailing digit is dropped, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The mask undoes sign extension: for b = -1, b >> 4 is -1 and & 0x0f gives 15, so the
        // byte prints as "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    private static final String CIPHER = "AES";

    /**
     * Hex ciphertext read by getDirecion through decrypt; changing PASS, keyValue, the iteration
     * count or the key size changes the key, so this value would no longer decrypt to the same
     * text.
     */
    public static final String PREFIX_URL = "F013EEFC496FF3B7DBFBBA9DD733CDF24246C565971A93CA24F268B02345D9E9";

    public static Key getRandomKey(String algorithm, int tamano) {
        // The size is in bits and is divided down to bytes with truncation, so 256 gives 32 bytes
        // and 130 gives 16.
        byte[] raw = new byte[tamano / 8];
        SecureRandom r = new SecureRandom();
        r.nextBytes(raw);
        return new SecretKeySpec(raw, algorithm);
    }

    public static Key getSecureRandomKey(String algorithm, int tamano) {
        byte[] raw = new byte[tamano / 8];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(raw);
        return new SecretKeySpec(raw, algorithm);
    }

    public static Key getKeyFromKeyGenerator(String algorithm, int tamano) {
        KeyGenerator keyGenerator = null;
        Key key = null;
        try {
            keyGenerator = KeyGenerator.getInstance(algorithm);
            // An unknown algorithm is caught and gives a null key, but a size the generator
            // rejects throws an unchecked exception that is not caught here.
            keyGenerator.init(tamano);
            key = keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return key;
    }

    private static final char[] PASS = "PASSWORD_PLACEHOLDER".toCharArray();
    /**
     * Used as the PBKDF2 salt alongside PASS.
     */
    private static final byte[] keyValue = "SALT_PLACEHOLDER".getBytes();

    public static Key getPasswordBasedKey() {
        PBEKeySpec pbeKeySpec;
        SecretKey secret;
        SecretKey tmpKey = null;
        int iterations = 1000;
        int tamano = 256;
        try {
            // 1000 iterations of HMAC-SHA256 produce 256 bits, so the result is a 32-byte AES key;
            // it is null if the factory or spec fails.
            pbeKeySpec = new PBEKeySpec(PASS, keyValue, iterations, tamano);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            secret = secretKeyFactory.generateSecret(pbeKeySpec);
            tmpKey = new SecretKeySpec(secret.getEncoded(), "AES");

        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return tmpKey;
    }

    /**
     * Same inputs and parameters as getPasswordBasedKey but returns the raw bytes, which decrypt
     * needs; any change here must be mirrored there.
     */
    public static byte[] getPBEKey() {
        PBEKeySpec pbeKeySpec;
        int iterations = 1000;
        int tamano = 256;
        try {
            pbeKeySpec = new PBEKeySpec(PASS, keyValue, iterations, tamano);
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            SecretKey secret = secretKeyFactory.generateSecret(pbeKeySpec);
            return secret.getEncoded();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
