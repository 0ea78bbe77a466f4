/*
 * One shared instance, reached through a(), holds the failing flag and the last message. Both
 * fields are volatile, so a state set on one thread is seen by later readers. b(String) logs at
 * error with the stored message while failing is true, and logs only the label at info otherwise.
 * Setting the flag does not clear the message.
 */
package es.zensavia.transport.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Health monitor of the token: Pkcs11Store.validate marks it failing or recovered and reports the state.
public class h {
    private static final Logger LOG = LoggerFactory.getLogger(h.class);
    private static final h INSTANCE = new h();

    private volatile boolean failing = false;
    private volatile String message;

    public static h a() {
        return INSTANCE;
    }

    public boolean b() {
        return failing;
    }

    public void a(final boolean failing) {
        this.failing = failing;
    }

    public void a(final String message) {
        this.message = message;
    }

    public void b(final String label) {
        if (failing) {
            LOG.error("{}: failing: {}", label, message);
        } else {
            LOG.info("{}: recovered", label);
        }
    }
}
