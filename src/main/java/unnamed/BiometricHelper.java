/*
 * Manages one EC key named BiometricKey in the Android key store, whose use needs biometric
 * authentication. getKey creates it on first call and returns the encoded public key for the page
 * to register. authenticate prepares a SHA256withECDSA signature with the private key and shows a
 * strong-biometric prompt bound to it. On success it signs the UTF-8 data and hands the Base64
 * signature to the callback. After deleteKey, isBiometricEnabled reads false until getKey runs
 * again.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * Biometric signing: a key pair in the Android key store that only a successful biometric
 * prompt unlocks. The page registers the public key and gets messages signed with the private one.
 */
public final class BiometricHelper {
    public static final String KEY_NAME = "BiometricKey";
    /**
     * The prompt shown most recently, kept so that cancel can dismiss it; each authenticate call
     * replaces it.
     */
    public static BiometricPrompt prompt;

    public interface Callback {
        void onSigned(String data, String signature);
    }

    private BiometricHelper() {
    }

    public static boolean isAvailable(Context context) {
        // Only strong biometrics count, which matches the authenticators the prompt allows.
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static String isSupported(Context context) {
        // "true" or "false" as text, for the page.
        return String.valueOf(isAvailable(context));
    }

    /** Biometric login is set up: the device can authenticate and the key exists. */
    public static boolean isBiometricEnabled(Context context) {
        return isAvailable(context) && isKeyReady();
    }

    public static KeyStore keyStore() throws GeneralSecurityException, java.io.IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android key store must be loaded with null before it can be used.
        keyStore.load(null);
        return keyStore;
    }

    public static boolean isKeyReady() {
        try {
            return keyStore().containsAlias(KEY_NAME);
        } catch (Exception e) {
            // Any key store failure reads as no key.
            return false;
        }
    }

    /** The public key, made on first use. */
    public static byte[] getKey() {
        try {
            if (!isKeyReady()) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
                // Because user authentication is required, the private key cannot sign until a
                // biometric prompt succeeds.
                generator.initialize(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_SIGN)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setUserAuthenticationRequired(true)
                        .build());
                generator.generateKeyPair();
            }
            return keyStore().getCertificate(KEY_NAME).getPublicKey().getEncoded();
        } catch (Exception e) {
            // Any failure gives an empty array, so callers must treat length 0 as no key.
            return new byte[0];
        }
    }

    public static void deleteKey() {
        try {
            // Stays silent when the key is absent or the store fails.
            keyStore().deleteEntry(KEY_NAME);
        } catch (Exception ignored) {
        }
    }

    public static void authenticate(FragmentActivity activity, String data, Callback callback, String title, String subtitle) {
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // initSign works before authentication; the key is unlocked for this Signature only
            // when the prompt succeeds. With no key, getKey returns null and this throws.
            signature.initSign((PrivateKey) keyStore().getKey(KEY_NAME, null));
            // Only success is handled, so errors, failed attempts and cancels never reach the
            // callback.
            prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    try {
                        // The signature has to come from the result's crypto object, the instance
                        // the prompt unlocked.
                        Signature unlocked = result.getCryptoObject().getSignature();
                        unlocked.update(data.getBytes(StandardCharsets.UTF_8));
                        callback.onSigned(data, Base64Util.encode(unlocked.sign()));
                    } catch (GeneralSecurityException ignored) {
                    }
                }
            });
            prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                            .setTitle(title)
                            .setSubtitle(subtitle)
                            .setNegativeButtonText(activity.getString(android.R.string.cancel))
                            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                            .build(),
                    new BiometricPrompt.CryptoObject(signature));
        } catch (Exception ignored) {
        }
    }

    public static void cancel() {
        // Does nothing before the first authenticate call.
        if (prompt != null) {
            prompt.cancelAuthentication();
        }
    }
}
