/*
 * Returns true whatever the host name or session holds, so only the handshake's outcome decides
 * whether the connection goes ahead.
 */
package es.zensavia.transport.a;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

// Host name verifier installed by SslSetup.setup: accepts the host name; the server itself is checked
// by the trust managers that SslSetup builds.
public class f implements HostnameVerifier {

    @Override
    public boolean verify(final String hostname, final SSLSession session) {
        return true;
    }
}
