/*
 * Builds a TLS context and makes it the process default: it creates an SSLContext, loads a
 * KeyStore from a class-path resource, initialises a TrustManagerFactory from that store,
 * initialises the context with the caller's key managers and the resulting trust managers, then
 * installs the context's socket factory and, when enabled is true, a hostname verifier. Each
 * library call goes through a private helper that links a call site on first use by invoking
 * resolveCallSite, which decodes an owner class, member name and descriptor from encoded text.
 * Linked sites and linkage failures are cached per helper in a fixed slot of the shared
 * Linkage.cells array, so later calls reuse the same target or rethrow the same error.
 */
package es.zensavia.transport.a;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import kfr.emv.x;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SslSetup {
    private static final Logger LOG = LoggerFactory.getLogger(SslSetup.class);
    /**
     * Read only by setup: when true, a new f is handed to installHostnameVerifier after the
     * default socket factory is set.
     */
    public static boolean enabled = true;
    public static boolean disabled = false;

    /**
     * Holds the store from the last successful load in setup; it stays null until then, and is
     * left unchanged when loading throws, because the assignment follows the load.
     */
    private static KeyStore keyStore;

    private static boolean started = false;

    /**
     * The steps depend on their order: keyStore must be assigned before trustManagerFactoryInit
     * reads that field, and contextInit runs before the context is passed to getSocketFactory and
     * applySettings. The caller's key managers go straight to contextInit, with null as the last
     * argument.
     */
    public static void setup(KeyManager[] keyManagers) {
        try {
            LOG.debug(f$e.x(""));
            SSLContext ctx = createSslContext(f$e.x(""));
            LOG.debug(f$e.x(""));
            LOG.debug(f$e.x(""));

            KeyStore store = createKeyStore(getKeyStoreType());
            // The try-with-resources closes the resource stream even when the load throws; the
            // cast to char[] fails with an uncaught ClassCastException if passwordChars returns
            // anything else.
            try (InputStream in = openResource(SslSetup.class, f$e.x(""))) {
                keyStoreLoad(store, in, (char[]) passwordChars(f$e.x("")));
            }
            keyStore = store;

            LOG.debug(f$e.x(""));
            TrustManagerFactory tmf = getTrustManagerFactory(getTrustAlgorithm());
            trustManagerFactoryInit(tmf, keyStore);
            contextInit(ctx, keyManagers, (TrustManager[]) getTrustManagers(tmf), null);

            LOG.debug(f$e.x(""));
            setDefaultSocketFactory(getSocketFactory(ctx));
            if (enabled)
                installHostnameVerifier(new f());

            applySettings(ctx);
            LOG.debug(f$e.x(""));
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException | CertificateException
                | IOException e) {
            // Only these checked types are wrapped; they arrive here unchanged because
            // Linkage.rethrow lets call-site targets throw checked exceptions without declaring
            // them. Runtime exceptions and errors, including cached linkage errors, pass out of
            // setup as they are.
            LOG.debug(f$e.x(""));
            throw new IllegalStateException(e);
        }
    }

    public static KeyStore getKeyStore() {
        return keyStore;
    }

    /**
     * The stream from the call site in slot 15 is wrapped in x before the caller receives it, so
     * closing it goes through that wrapper.
     */
    static InputStream openResource(final Class type, final String name) throws IOException {
        return new x(openResourceSite(type, name));
    }

    // Bootstrap for the call sites below: decodes the owner class, member name and descriptor from the encoded text.
    private static Object resolveCallSite(final Object lookup, final Object key, final Object type,
            final Object encoded) {
        try {
            // Eight key chars form four ints, odd index in the high half: chars 0x0001, 0x0002
            // give k[0] = 0x00020001. A key shorter than eight chars throws inside the try and
            // ends as BootstrapMethodError.
            char[] keyChars = key instanceof char[] ? (char[]) key : ((String) key).toCharArray();
            int[] k = new int[4];
            for (int i = 0; i < k.length; i++)
                k[i] = keyChars[(i << 1) + 1] << 16 | keyChars[i << 1];
            // A String is copied by toCharArray, but a char[] argument is decoded in place, so the
            // caller's array is changed.
            char[] text = encoded instanceof char[] ? (char[]) encoded : ((String) encoded).toCharArray();
            int m = 0, n = 0, i2 = 0, j2 = 0;
            // Before every block of eight chars the four state words are stirred through 48 rounds
            // mixed with the key. Positions 0 and 4 use the high 16 bits of n, 1 and 5 the low 16
            // bits of m (the compound XOR narrows to char), 2 and 6 the high bits of i2, 3 and 7
            // the low bits of j2.
            for (int i = 0; i < text.length; i++) {
                if (i % 8 == 0)
                    for (int k3 = 0; k3 < 48; k3++) {
                        m += n + ((n << 6) ^ (n >> 8)) + (k[k3 % 4] + k3);
                        n += m + ((m << 6) ^ (m >> 8)) + (k[k3 % 4] + k3);
                        j2 += i2 + ((i2 << 6) ^ (i2 >> 8)) + (k[k3 % 4] + k3);
                        i2 += j2 + ((j2 << 6) ^ (j2 >> 8)) + (k[k3 % 4] + k3);
                    }
                switch (i % 8) {
                case 0:
                    text[i] ^= n >> 16;
                    break;
                case 1:
                    text[i] ^= m;
                    break;
                case 2:
                    text[i] ^= i2 >> 16;
                    break;
                case 3:
                    text[i] ^= j2;
                    break;
                case 4:
                    text[i] ^= n >> 16;
                    break;
                case 5:
                    text[i] ^= m;
                    break;
                case 6:
                    text[i] ^= i2 >> 16;
                    break;
                case 7:
                    text[i] ^= j2;
                    break;
                }
            }
            MethodHandle mh;
            // Decoded layout: text[0] selects the lookup kind, text[1] is the class-name length
            // with the name from index 2, the next char is the member-name length, and the
            // descriptor fills the rest. For text[1] = 5 the class name is at 2..6, text[7] = L
            // gives the member name at 8..7+L, and the descriptor starts at 8+L.
            Class<?> clazz = Class.forName(new String(text, 2, text[1]));
            // Value 184 selects findStatic; any other value uses findVirtual, whose handle takes
            // the receiver as its first parameter.
            switch (text[0]) {
            case 184:
                mh = ((MethodHandles.Lookup) lookup).findStatic(clazz, new String(text, text[1] + 3, text[text[1] + 2]),
                        MethodType.fromMethodDescriptorString(
                                new String(text, text[1] + text[text[1] + 2] + 3,
                                        text.length - (text[1] + text[text[1] + 2] + 3)),
                                SslSetup.class.getClassLoader()));
                break;
            default:
                mh = ((MethodHandles.Lookup) lookup).findVirtual(clazz, new String(text, text[1] + 3, text[text[1] + 2]),
                        MethodType.fromMethodDescriptorString(
                                new String(text, text[1] + text[text[1] + 2] + 3,
                                        text.length - (text[1] + text[text[1] + 2] + 3)),
                                SslSetup.class.getClassLoader()));
                break;
            }
            // asType adapts the found handle to the exact type the helper requested, and the
            // constant site never retargets, so caching it per slot is consistent.
            return new java.lang.invoke.ConstantCallSite(mh.asType((MethodType) type));
        } catch (Exception e) {
            // Any failure, from a bad layout to a missing class or member, becomes a
            // BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
    }

    /**
     * Uses slot 0. Two racing threads may both link, but store keeps only the first result and
     * both use it. invokeExact needs the call shape (Object)SSLContext to equal contextType
     * exactly, so the parameter type and cast must stay in step with it.
     */
    private static SSLContext createSslContext(final Object protocol) throws NoSuchAlgorithmException {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.store(0,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", contextType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(0, null, e);
            }
        }
        try {
            return (SSLContext) ((CallSite) linked.get()).getTarget().invokeExact(protocol);
        } catch (Throwable t) {
            // rethrow always throws; the throw keyword only tells the compiler the method ends
            // here, and checked exceptions from the target pass through unwrapped.
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    /**
     * Slot 1 caches the handle to resolveCallSite shared by every other helper; reflective
     * failures are turned into a matching LinkageError by toError before caching.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.store(1, MethodHandles.lookup().findStatic(SslSetup.class, "resolveCallSite", bootstrapType()), null);
            } catch (final ReflectiveOperationException e) {
                linked = Linkage.store(1, null, Linkage.toError(e));
            } catch (final LinkageError e) {
                linked = Linkage.store(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match resolveCallSite's signature exactly, four Object parameters and an Object result,
     * or findStatic fails.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                new Class<?>[] { Object.class, Object.class, Object.class, Object.class });
    }

    private static MethodType contextType() {
        return MethodType.methodType(SSLContext.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 2; the call shape (Object)KeyStore must equal keyStoreType.
     */
    private static KeyStore createKeyStore(final Object type) throws KeyStoreException {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.store(2,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", keyStoreType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(2, null, e);
            }
        }
        try {
            return (KeyStore) ((CallSite) linked.get()).getTarget().invokeExact(type);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    private static MethodType keyStoreType() {
        return MethodType.methodType(KeyStore.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 3; takes no arguments and its shape must equal noArgStringType.
     */
    private static String getKeyStoreType() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.store(3,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    private static MethodType noArgStringType() {
        return MethodType.methodType(String.class, new Class<?>[] {});
    }

    /**
     * Slot 4; the password stays typed as char[] so the call shape matches keyStoreLoadType, whose
     * third parameter is char[].
     */
    private static void keyStoreLoad(final Object store, final Object stream, final char[] password)
            throws IOException, NoSuchAlgorithmException, CertificateException {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.store(4,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", keyStoreLoadType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(4, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(store, stream, password);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    private static MethodType keyStoreLoadType() {
        return MethodType.methodType(void.class, new Class<?>[] { Object.class, Object.class, char[].class });
    }

    /**
     * Slot 5; shares objectType with slot 10, but each slot links its own site from its own
     * encoded text.
     */
    private static Object passwordChars(final Object text) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.store(5,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(5, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    private static MethodType objectType() {
        return MethodType.methodType(Object.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 6; both arguments stay typed as Object to match voidTwoArgType.
     */
    private static void trustManagerFactoryInit(final Object factory, final Object store) throws KeyStoreException {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.store(6,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidTwoArgType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(6, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(factory, store);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    private static MethodType voidTwoArgType() {
        return MethodType.methodType(void.class, new Class<?>[] { Object.class, Object.class });
    }

    /**
     * Slot 7; the call shape (Object)TrustManagerFactory must equal trustManagerFactoryType.
     */
    private static TrustManagerFactory getTrustManagerFactory(final Object algorithm) throws NoSuchAlgorithmException {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.store(7,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", trustManagerFactoryType(), ""),
                        null);
            } catch (final LinkageError e) {
                linked = Linkage.store(7, null, e);
            }
        }
        try {
            return (TrustManagerFactory) ((CallSite) linked.get()).getTarget().invokeExact(algorithm);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    private static MethodType trustManagerFactoryType() {
        return MethodType.methodType(TrustManagerFactory.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 8; same type as slot 3, linked separately.
     */
    private static String getTrustAlgorithm() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.store(8,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    /**
     * Slot 9; the key and trust manager arrays keep their array types in contextInitType, so
     * callers must pass those exact static types.
     */
    private static void contextInit(final Object context, final KeyManager[] keyManagers,
            final TrustManager[] trustManagers, final Object random) throws KeyManagementException {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.store(9,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", contextInitType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(9, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(context, keyManagers, trustManagers, random);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    private static MethodType contextInitType() {
        return MethodType.methodType(void.class,
                new Class<?>[] { Object.class, KeyManager[].class, TrustManager[].class, Object.class });
    }

    /**
     * Slot 10; the result is an Object and setup casts it to TrustManager[].
     */
    private static Object getTrustManagers(final Object factory) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.store(10,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(10, null, e);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(factory);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    /**
     * Slot 11; voidOneArgType is shared with slots 13 and 14.
     */
    private static void setDefaultSocketFactory(final Object factory) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.store(11,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidOneArgType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(11, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(factory);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    private static MethodType voidOneArgType() {
        return MethodType.methodType(void.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 12; the call shape (Object)SSLSocketFactory must equal socketFactoryType.
     */
    private static SSLSocketFactory getSocketFactory(final Object context) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.store(12,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", socketFactoryType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(12, null, e);
            }
        }
        try {
            return (SSLSocketFactory) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    private static MethodType socketFactoryType() {
        return MethodType.methodType(SSLSocketFactory.class, new Class<?>[] { Object.class });
    }

    /**
     * Slot 13; in the shown code it is reached only when enabled is true.
     */
    private static void installHostnameVerifier(final Object verifier) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.store(13,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidOneArgType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(13, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(verifier);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    /**
     * Slot 14; called last in setup, after the socket factory and verifier steps.
     */
    private static void applySettings(final Object context) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.store(14,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", voidOneArgType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(14, null, e);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    /**
     * Slot 15, the highest index that cells can hold.
     */
    private static InputStream openResourceSite(final Object type, final Object name) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.store(15,
                        Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", openResourceType(), ""), null);
            } catch (final LinkageError e) {
                linked = Linkage.store(15, null, e);
            }
        }
        try {
            return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(type, name);
        } catch (Throwable t) {
            throw Linkage.<RuntimeException>rethrow(t);
        }
    }

    private static MethodType openResourceType() {
        return MethodType.methodType(InputStream.class, new Class<?>[] { Object.class, Object.class });
    }

    /**
     * Immutable record of one slot's outcome: either a linked value or the LinkageError raised
     * while linking.
     */
    private static final class Linkage {
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Sixteen cells cover slots 0 to 15; a new helper needs both a free index and a larger
         * array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(16);

        /**
         * Rethrows the same cached error object on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * compareAndSet writes only into an empty cell, so the first stored outcome wins and the
         * value read back may be another thread's.
         */
        static Linkage store(final int index, final Object value, final LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * args are passed to the bootstrap in order: lookup, name, requested MethodType, encoded
         * text; args[2] is the type the result must match.
         */
        static Object link(final MethodHandle mh, final Object... args) {
            try {
                final Object o = mh.invokeWithArguments(args);
                if (!(o instanceof CallSite))
                    throw new ClassCastException();
                // The site's target type must equal the requested type exactly, otherwise the
                // cached site would fail at invokeExact.
                if (!((CallSite) o).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return o;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Accepts only a handle with at least two parameters whose first is a Lookup; its result
         * passes through an identity handle for the class in args[2], which casts it to that
         * class.
         */
        static Object constant(final MethodHandle mh, final Object... args) {
            try {
                if ((mh.type().parameterCount() < 2) || (mh.type().parameterType(0) != MethodHandles.Lookup.class))
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the error kind follows the exception
         * type, IncompatibleClassChangeError by default. The new error's cause is the original
         * cause, or the exception itself when there is none.
         */
        static LinkageError toError(final ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError e2 = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                e2 = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                e2 = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                e2 = new NoSuchFieldError(e.getMessage());
            e2.initCause(e.getCause() == null ? e : e.getCause());
            return e2;
        }

        /**
         * The cast to T is erased, so any throwable, checked or not, leaves here unchanged while
         * callers declare nothing extra.
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
