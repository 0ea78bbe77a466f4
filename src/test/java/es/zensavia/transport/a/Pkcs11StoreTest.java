/*
 * Checks two failure paths of the Pkcs11Store instance from getInstance: isValid before any load,
 * and load of a configuration file that does not exist. Both tests use the same instance, so state
 * left by one can reach the other.
 */
package es.zensavia.transport.a;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Pkcs11StoreTest {

    @Test
    void isValidBeforeAnyLoadIsRefused() {
        assertThrows(IllegalStateException.class, () -> Pkcs11Store.getInstance().isValid());
    }

    @Test
    void loadOfAMissingConfigurationFileWrapsTheIOException(@TempDir final File folder) {
        Pkcs11Store store = Pkcs11Store.getInstance();
        // TempDir gives a fresh empty folder, so this file is sure not to exist.
        store.setConfigFile(new File(folder, "missing.cfg"));

        IllegalStateException e = assertThrows(IllegalStateException.class, store::load);
        assertInstanceOf(IOException.class, e.getCause());
    }
}
