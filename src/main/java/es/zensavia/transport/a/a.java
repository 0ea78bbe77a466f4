/*
 * Gives a TLS client one fixed identity: every client alias query returns the store's alias,
 * whatever key types or issuers the server lists. The server-side queries return null, so this
 * manager never offers a server identity.
 */
package es.zensavia.transport.a;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

// Client key manager made by Pkcs11Store.load: offers the store's one alias, its chain and its private key.
public class a extends X509ExtendedKeyManager {
    /**
     * Queried on every call rather than copied at construction, so each handshake reads what the
     * store holds at that moment.
     */
    private final Pkcs11Store store;

    public a(final Pkcs11Store store) {
        this.store = store;
    }

    @Override
    public String[] getClientAliases(final String keyType, final Principal[] issuers) {
        return new String[] { store.getAlias() };
    }

    @Override
    public String chooseClientAlias(final String[] keyType, final Principal[] issuers, final Socket socket) {
        return store.getAlias();
    }

    @Override
    public String chooseEngineClientAlias(final String[] keyType, final Principal[] issuers, final SSLEngine engine) {
        return store.getAlias();
    }

    @Override
    public String[] getServerAliases(final String keyType, final Principal[] issuers) {
        return null;
    }

    @Override
    public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(final String alias) {
        // The alias argument is never compared with the store's alias, so any name, even null,
        // yields the same chain.
        return store.getChain();
    }

    @Override
    public PrivateKey getPrivateKey(final String alias) {
        return store.getPrivateKey();
    }
}
