/*
 * Both methods take parallel arrays in which aliases[i] names certificates[i]. Both loop over the
 * alias count, so the certificate array must be at least as long. The fingerprint method reads the
 * certificate's encoded bytes and nothing else.
 */
package es.zensavia.transport.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

// Certificate helpers of Pkcs11Store: fingerprint and alias choice.
public class b {

    // The digest of the certificate's DER encoding under the algorithm, as upper-case hex pairs joined by ':'.
    public static String a(final X509Certificate certificate, final String algorithm) throws GeneralSecurityException {
        // The digest covers the DER bytes returned by getEncoded. A SHA-256 digest is 32 bytes, so
        // the result has 32 pairs and 31 colons, 95 characters in all.
        byte[] digest = MessageDigest.getInstance(algorithm).digest(certificate.getEncoded());
        StringBuilder builder = new StringBuilder();
        for (byte value : digest) {
            // The colon goes before every pair except the first, so there is no leading or
            // trailing separator.
            if (builder.length() > 0) {
                builder.append(':');
            }
            // Formatter treats a Byte as 8 bits for %X, so -1 prints as FF and 15 as 0F.
            builder.append(String.format("%02X", value));
        }
        return builder.toString();
    }

    // The aliases, in their order, whose certificate is present and valid now.
    public static String[] b(final String[] aliases, final X509Certificate[] certificates) {
        List<String> valid = new ArrayList<>();
        for (int i = 0; i < aliases.length; i++) {
            if (certificates[i] == null) {
                continue;
            }
            try {
                // This checks against the current clock and throws CertificateExpiredException or
                // CertificateNotYetValidException, both caught below, so such aliases are dropped
                // silently.
                certificates[i].checkValidity();
                valid.add(aliases[i]);
            } catch (CertificateException e) {
                // expired or not yet valid
            }
        }
        return valid.toArray(new String[0]);
    }

    // The alias whose certificate ends last, null when there is none.
    public static String a(final String[] aliases, final X509Certificate[] certificates) {
        String selected = null;
        X509Certificate latest = null;
        for (int i = 0; i < aliases.length; i++) {
            // Index 0 is always taken first because latest starts null. The test is strictly
            // after, so on equal end dates the earlier alias wins. No certificate in the array may
            // be null. Empty arrays never enter the loop and give null.
            if (latest == null || certificates[i].getNotAfter().after(latest.getNotAfter())) {
                latest = certificates[i];
                selected = aliases[i];
            }
        }
        return selected;
    }
}
