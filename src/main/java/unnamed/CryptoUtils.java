/*
 * Static helpers for AES in CBC mode with PKCS5 padding and random 16-byte IVs, RSA with PKCS#1
 * v1.5 padding, SHA-1 hashing of text, and SHA256withRSA signature checks. Signature checks use
 * the key bytes held in the static publicKey field. verifyFileSignature looks up a file's Base64
 * signature by name in a JSON object, reads the file, and hands both to verifySignature.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CryptoUtils {
    /**
     * Holds an X.509-encoded RSA public key that verifySignature decodes afresh on every call, so
     * a new assignment takes effect on the next check.
     */
    public static byte[] publicKey = {};

    /**
     * Sixteen bytes is the AES block size, which is the IV length CBC mode requires. Each call
     * creates a new SecureRandom to fill the IV.
     */
    public static byte[] generateIv()
    {
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        return b;
    }

    /**
     * The key must be 16, 24 or 32 bytes, or init throws InvalidKeyException. PKCS5 padding always
     * adds 1 to 16 bytes, so output grows to the next multiple of 16: 20 bytes become 32, and 16
     * bytes also become 32.
     */
    public static byte[] aesEncrypt(byte[] plain, byte[] key, byte[] iv) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
        return cipher.doFinal(plain);
    }

    /**
     * Needs the same key and IV that were used to encrypt. A wrong key or corrupted input usually
     * fails the padding check with BadPaddingException.
     */
    public static byte[] aesDecrypt(byte[] cipher, byte[] key, byte[] iv) throws
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aesCipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
        return aesCipher.doFinal(cipher);
    }

    /**
     * publicKeyBytes must be X.509 encoded. PKCS#1 v1.5 padding uses 11 bytes of the modulus, so a
     * 2048-bit key accepts at most 256 − 11 = 245 plain bytes before IllegalBlockSizeException.
     */
    public static byte[] rsaEncrypt(byte[] plain, byte[] publicKeyBytes) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(plain);
    }

    public static byte[] rsaDecrypt(byte[] cipher, PrivateKey privateKey) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE, privateKey);
        return rsaCipher.doFinal(cipher);
    }

    /**
     * Returns the 20-byte SHA-1 of the UTF-8 bytes. Any exception, including the
     * NullPointerException from a null str, becomes a null result.
     */
    public static byte[] sha1Digest(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(str.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean verifySignature(byte[] bytes, byte[] signature) throws
            InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(CryptoUtils.publicKey));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        verifier.update(bytes);
        return verifier.verify(signature);
    }

    /**
     * Only the file's bare name serves as the JSON key, so files with the same name in different
     * directories share one signature entry. A missing entry returns false before the file is
     * opened.
     */
    public static boolean verifyFileSignature(File file, JSONObject jsonObject) throws
            IOException, JSONException, InvalidKeyException, NoSuchAlgorithmException,
            SignatureException, InvalidKeySpecException {
        String filename = file.getName();
        if (!jsonObject.has(filename)) {
            return false;
        }
        byte[] signature = Base64Util.decode(jsonObject.getString(filename));
        // The file is read into one buffer sized from its length, and the stream is closed before
        // verification runs.
        int fileLength = (int) file.length();
        byte[] fileData = new byte[fileLength];
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
        bufferedInputStream.read(fileData, 0, fileLength);
        bufferedInputStream.close();
        return verifySignature(fileData, signature);
    }
}
