/*
 * Returns its argument unchanged, so a null argument gives null and a call never fails.
 */
package es.zensavia.transport.a;

// String decoder called by SslSetup, Pkcs11Store and d. The strings are hidden and blank in this source,
// so it decodes nothing: it returns the string it is given.
public class f$e {

    public static String x(final String text) {
        return text;
    }
}
