package es.zensavia.transport.a;

// Switches read by d when it writes the PKCS#11 configuration.
public class b {
    // Use the other library file name in the configuration.
    public static boolean a_2 = false;
    // Keep the native path given through d.a(String).
    public static boolean b_2 = false;
}
