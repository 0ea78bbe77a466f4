/*
 * Loads one shared PKCS#11 key store through the SunPKCS11 provider, picks a key alias with its
 * certificate and chain, and installs them as the JVM-wide default TLS client identity. load reads
 * the provider configuration from configFile and may append a slot number found through the native
 * PKCS11JNI helper. It then registers the provider and fills the key, certificate, chain and
 * fingerprint fields. isValid probes the key, reloading at most once on failure. close logs out,
 * removes the provider and may release the token. The config file, token name, alias and store
 * password are read by load, so set them before calling it.
 */
package es.zensavia.transport.a;

import es.zensavia.transport.util.h;

import java.io.File;
import java.io.IOException;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.security.auth.login.LoginException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.centerinform.transporter.pki.jni.PKCS11JNI;

public class Pkcs11Store {
	private static final Logger log = LoggerFactory.getLogger(Pkcs11Store.class);

	private File configFile = new File(d$a.f(""));
	private KeyStore keyStore;
	private char[] storePassword = d$a.f("").toCharArray();
	/**
	 * Starts as the same array as storePassword, so until setKeyPassword is called the key is read
	 * with the store password.
	 */
	private char[] keyPassword = storePassword;
	private String alias = null;
	private PrivateKey privateKey;
	private X509Certificate certificate;
	private String fingerprint;
	private X509Certificate[] chain;

	private Provider provider;
	private boolean useKeyManagers = true;

	private String libraryPath;
	private String tokenName;

	/**
	 * Public and mutable: when true, load appends a slot number and close releases the token on
	 * Windows.
	 */
	public static boolean transformEnabled = true;
	private static boolean initialized = false;
	public static boolean enabled = true;
	
	private Pkcs11Store() {
	}
	
	/**
	 * Holder is initialised only on the first call, so JVM class-initialisation rules create
	 * exactly one instance without explicit locking.
	 */
	public static Pkcs11Store getInstance() {
		return Holder.INSTANCE;
	}

	private static final class Holder {
		static final Pkcs11Store INSTANCE = new Pkcs11Store();
	}
	
	public final void load() {
		log.debug(d$a.f(""));

		try {
			log.debug(d$a.f(""), configFile.getAbsolutePath());

			String configuration = FileUtils.readFileToString(configFile);

			log.trace(configuration);

			Pattern pattern = Pattern.compile(d$a.f(""));
			Matcher matcher = pattern.matcher(configuration);

			// Only group 1 of the first match is kept; with no match libraryPath keeps its
			// previous value (null on a first load), and slotIndex then throws.
			if (matcher.find()) {
				libraryPath = matcher.group(1);

				log.debug(d$a.f(""), libraryPath);
			} else {
				log.warn(d$a.f(""));
			}

			if (Pkcs11Store.transformEnabled) {
				// Append the token slot to the configuration, negative slots become 0
				long slot = this.slotIndex();
				if (slot < 0L) {
					slot = 0L;
				}
				configuration = new StringBuilder(configuration).append(d$a.f("")).append(slot).toString();
			}

			log.debug(d$a.f(""), configuration);

			// The "--" prefix makes configure read the argument as inline configuration text
			// rather than a file path; the resulting provider is registered globally.
			Provider pkcs11 = Security.getProvider("SunPKCS11").configure("--" + configuration);
			Security.addProvider(pkcs11);
			provider = pkcs11;
			keyStore = KeyStore.getInstance(d$a.f(""));
			// With a null stream, the PKCS#11 key store logs into the token using storePassword.
			keyStore.load(null, storePassword);

			List<String> aliases = listAliases();

			// Runs only when no alias is preset, so a preset alias is used as is; the chosen alias
			// persists for later reloads and for validate.
			if (alias == null && aliases.size() > 0) {
				alias = chooseAlias(aliases);
			}

			log.debug(d$a.f(""), alias);

			privateKey = (PrivateKey) keyStore.getKey(alias, keyPassword);
			certificate = (X509Certificate) keyStore.getCertificate(alias);
			// IllegalArgumentException is not caught below, so it leaves load unwrapped; reload
			// still catches it as a RuntimeException.
			if (certificate == null) {
				throw new IllegalArgumentException(d$a.f(""));
			}
			chain = (X509Certificate[]) keyStore.getCertificateChain(alias);

			log.debug(d$a.f(""), certificate);

			KeyManager[] keyManagers = { new a(this) };

			if (useKeyManagers) {
				initKeyManagers(keyManagers);
			}

			// Computed only once; later reloads keep the first fingerprint even if the certificate
			// changes.
			if (fingerprint == null) {
				fingerprint = es.zensavia.transport.util.b.a(certificate, d$a.f(""));
			}

			log.debug(d$a.f(""));
		} catch (GeneralSecurityException | IOException e) {
			log.debug(d$a.f(""));
			throw new IllegalStateException(e);
		}
	}

	public final boolean isValid() {
		return validate(true);
	}

	/**
	 * A null keyStore throws before the try, so it is never retried. resetContext true allows one
	 * reload followed by validate(false), so each isValid call reloads at most once.
	 */
	private synchronized boolean validate(boolean resetContext) {
		if (keyStore == null) {
			throw new IllegalStateException(d$a.f(""));
		}

		h healthMonitor = h.a();
		String healthMonitorLabel = d$a.f("").concat(d$a.f(""));

		try {
			log.debug(d$a.f(""), alias);
			Key key = keyStore.getKey(alias, keyPassword);
			if (key == null) {
				throw new IllegalStateException(d$a.f(""));
			}
			// The result is discarded; any exception here is handled like a missing key.
			key.getAlgorithm();
			if (healthMonitor.b()) {
				healthMonitor.a(false);
				healthMonitor.b(healthMonitorLabel);
			}
			return true;
		} catch (Exception e) {
			log.error(d$a.f(""), e);

			if (resetContext) {
				if (reload()) {
					return validate(false);
				}
			}

			if (!healthMonitor.b()) {
				healthMonitor.a(true);
				healthMonitor.a(e.getMessage());
				healthMonitor.b(healthMonitorLabel);
			}

			return false;
		}
	}

	private boolean reload() {
		try {
			// load registers a new provider, so the old one is removed by name first.
			Security.removeProvider(d$a.f(""));
			load();
		} catch (RuntimeException rtex) {
			log.error(d$a.f(""), rtex);
			return false;
		}
		return true;
	}

	public final X509Certificate[] getChain() {
		return chain;
	}

	public final PrivateKey getPrivateKey() {
		return privateKey;
	}

	public final void setStorePassword(char[] password) {
		storePassword = password;
	}

	public final void setKeyPassword(char[] password) {
		keyPassword = password;
	}

	private List<String> listAliases() throws KeyStoreException {
		Enumeration<String> aliases = keyStore.aliases();
		List<String> result = new ArrayList<>();

		while (aliases.hasMoreElements()) {
			result.add(aliases.nextElement());
		}

		return result;
	}

	public final String getAlias() {
		return alias;
	}

	/**
	 * load never passes an empty list, but the guard keeps direct callers from building empty
	 * arrays.
	 */
	private String chooseAlias(List<String> aliases) throws KeyStoreException {
		if (aliases.isEmpty()) {
			throw new IllegalStateException(d$a.f(""));
		}

		X509Certificate[] certs = new X509Certificate[aliases.size()];
		String[] keys = new String[aliases.size()];

		for (int i = 0; i < aliases.size(); i++) {
			String alias = aliases.get(i);

			keys[i] = alias;
			certs[i] = (X509Certificate) keyStore.getCertificate(alias);
		}

		keys = es.zensavia.transport.util.b.b(keys, certs);
		// The array returned by b.b may differ in length or order, so certificates are fetched
		// again by alias to keep both arrays index-aligned for b.a.
		certs = new X509Certificate[keys.length];

		for (int i = 0; i < keys.length; i++) {
			String alias = keys[i];

			certs[i] = (X509Certificate) keyStore.getCertificate(alias);
		}

		String selected = es.zensavia.transport.util.b.a(keys, certs);

		if (selected == null) {
			throw new IllegalStateException(d$a.f(""));
		}

		return selected;
	}

	public final void setAlias(String alias) {
		this.alias = alias;
	}

	public final void setConfigFile(File configFile) {
		this.configFile = configFile;
	}

	public final void setTokenName(String tokenName) {
		this.tokenName = tokenName;
	}

	public final void close() {
		try {
			try {
				// A logout failure is only logged, so removal still runs, and the finally block
				// releases the token even if removal throws.
				AuthProvider authProvider = (AuthProvider) provider;
				if (authProvider != null) {
					authProvider.logout();
				}
			} catch (LoginException ex) {
				log.info(d$a.f(""), ex);
			}

			Security.removeProvider(d$a.f(""));

			provider = null;
		} finally {
			if (Pkcs11Store.transformEnabled && SystemUtils.IS_OS_WINDOWS) {
				releaseToken();
			}
		}
	}

	/**
	 * Depends on libraryPath set by load's regex; the constructor used depends on whether
	 * tokenName was set, and any failure is wrapped in IllegalStateException.
	 */
	private int slotIndex() {
		log.debug(f$e.x(""));
		if (libraryPath == null) {
			throw new IllegalStateException(f$e.x(""));
		}
		try {
			PKCS11JNI jni;
			if (tokenName == null) {
				jni = new PKCS11JNI(libraryPath);
			} else {
				jni = new PKCS11JNI(tokenName, libraryPath, 1L);
			}
			return jni.slot(f$e.x(""));
		} catch (Exception ex) {
			throw new IllegalStateException(f$e.x(""), ex);
		}
	}

	/**
	 * Errors are logged, never thrown, so close cannot fail here.
	 */
	private void releaseToken() {
		log.info(d$a.f(""));
		if (libraryPath == null) {
			log.error(d$a.f(""));
			return;
		}
		try {
			log.info(d$a.f(""));
			PKCS11JNI jni;
			if (tokenName == null) {
				jni = new PKCS11JNI(libraryPath, 0L);
			} else {
				jni = new PKCS11JNI(tokenName, libraryPath, 0L);
			}
			jni.close();
			log.info(d$a.f(""));
		} catch (Exception ex) {
			log.error(d$a.f(""), ex);
		}
	}

	// Installs the given key managers in the default SSL context
	private static void initKeyManagers(KeyManager[] keyManagers) throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null trust managers and random make init use the platform defaults; setDefault then
		// affects every later SSLContext.getDefault caller in the JVM.
		context.init(keyManagers, null, null);
		SSLContext.setDefault(context);
	}

}
