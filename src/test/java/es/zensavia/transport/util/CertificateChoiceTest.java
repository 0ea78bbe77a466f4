/*
 * Loads PEM certificates from the test resources under /certs and checks the three helpers in b:
 * the validity filter, the latest-expiry choice and the fingerprint format.
 */
package es.zensavia.transport.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class CertificateChoiceTest {
    // SHA-256 line printed by `keytool -printcert -file src/test/resources/certs/valid-long.pem`
    private static final String VALID_LONG_SHA256 =
            "C2:85:B5:38:D0:3D:27:41:DE:D1:F6:5C:3C:CB:B9:52:81:33:1B:72:47:6E:B3:96:E9:1B:84:F5:33:46:C1:1F";

    /**
     * This reads the first certificate in the named resource and closes the stream whether parsing
     * succeeds or not.
     */
    private static X509Certificate certificate(final String name) throws Exception {
        try (InputStream in = CertificateChoiceTest.class.getResourceAsStream("/certs/" + name + ".pem")) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    void keepsOnlyAliasesWhoseCertificateIsValidNowInTheirOrder() throws Exception {
        // The five entries cover each branch of the filter: valid, expired, valid, not yet valid
        // and a null certificate. Only indices 0 and 2 survive, in input order.
        String[] aliases = { "short", "expired", "long", "future", "missing" };
        X509Certificate[] certificates = { certificate("valid-short"), certificate("expired"),
                certificate("valid-long"), certificate("future"), null };

        // The result depends on the clock, since it holds only while the resource certificates'
        // validity windows still surround the current time.
        assertArrayEquals(new String[] { "short", "long" }, b.b(aliases, certificates));
    }

    @Test
    void choosesTheAliasWhoseCertificateEndsLast() throws Exception {
        X509Certificate shorter = certificate("valid-short");
        X509Certificate longer = certificate("valid-long");

        // Both orders give "long", which shows the choice follows the end date and not the
        // position.
        assertEquals("long", b.a(new String[] { "short", "long" }, new X509Certificate[] { shorter, longer }));
        assertEquals("long", b.a(new String[] { "long", "short" }, new X509Certificate[] { longer, shorter }));
        // Empty arrays never enter the loop, so the starting null comes back.
        assertNull(b.a(new String[0], new X509Certificate[0]));
    }

    @Test
    void fingerprintMatchesKeytool() throws Exception {
        // The expected string uses the same form the helper produces: upper-case hex pairs joined
        // by colons, 32 pairs for SHA-256.
        assertEquals(VALID_LONG_SHA256, b.a(certificate("valid-long"), "SHA-256"));
    }
}
