// Stand-in for the token device's JNI library (a device driver that no registry serves).
// It knows no slot, so Pkcs11Store uses slot 0, and it has nothing to release.
package ru.centerinform.transporter.pki.jni;

public class PKCS11JNI {

    public PKCS11JNI(final String libraryPath) {
    }

    public PKCS11JNI(final String libraryPath, final long flags) {
    }

    public PKCS11JNI(final String tokenName, final String libraryPath, final long flags) {
    }

    public int slot(final String label) {
        return -1;
    }

    public void close() {
    }
}
