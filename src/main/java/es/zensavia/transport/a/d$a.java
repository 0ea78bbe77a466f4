/*
 * Returns its argument unchanged, so a null argument gives null and a call never fails.
 */
package es.zensavia.transport.a;

// String decoder called by d and Pkcs11Store. The strings are hidden and blank in this source,
// so it decodes nothing: it returns the string it is given.
public class d$a {

    public static String f(final String text) {
        return text;
    }
}
