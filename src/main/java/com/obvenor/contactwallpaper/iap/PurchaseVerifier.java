/*
 * Checks a purchase signature through static calls only. Empty inputs return false before any
 * crypto work is done. Otherwise the Base64 key is decoded into an X.509 RSA public key, and the
 * Base64 signature is verified over the UTF-8 bytes of the signed data.
 */
package com.obvenor.contactwallpaper.iap;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Play purchase's signature (SHA1withRSA over its original JSON) against the app's
 * licence key from the Play Console. The app ships no key, so no purchase passes.
 */
final class PurchaseVerifier {
    private static final String BASE64_PUBLIC_KEY = "";

    private PurchaseVerifier() {
    }

    static boolean verify(String signedData, String signature) {
        if (TextUtils.isEmpty(BASE64_PUBLIC_KEY) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A malformed key or signature ends here and yields false, not an exception: bad
            // Base64 throws IllegalArgumentException, and a bad key spec or a missing algorithm
            // throws GeneralSecurityException.
            return false;
        }
    }
}
