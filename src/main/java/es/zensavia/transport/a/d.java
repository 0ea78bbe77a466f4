/*
 * Unpacks native libraries bundled as classpath resources into a directory tree under a
 * caller-supplied base directory. It then adds a platform-specific subdirectory to the class
 * loader's native library search paths through reflection, and on some runtime identifiers writes
 * a configuration file that names the native library. A caller constructs the object, which
 * captures platform and runtime identifiers, and must call a(File) before a(); otherwise a()
 * throws IllegalStateException. Many of the calls inside go through the linkN helpers. Each helper
 * resolves its target once through bootstrap, which decodes a descriptor into a static or virtual
 * method handle, and caches the resulting call site, or the linkage error, in one slot of
 * Linkage.cells.
 */
package es.zensavia.transport.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import kfr.emv.Handler;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Suppresses every compiler warning for the class, so unchecked casts such as those in rethrow and
 * Linkage.pass produce no diagnostics.
 */
@SuppressWarnings({ "all", "warnings" })
public class d {
    
    private static final Logger LOG = LoggerFactory.getLogger(d.class);
    // Shared by all instances: the file name that a() joins to the platform directory to form
    // nativePath. Any constructor call may replace it when b.a_2 is set.
    private static String libraryName = d$a.f("");
    // Written into the configuration file as a boxed Boolean beside nativePath. No code in this
    // class changes it from true.
    private static boolean enabled = true;
    // Library file names that a() copies into each directory of copyNames. It starts empty, and
    // with no entries the copy loop does nothing for any directory.
    private final List<String> libNames;
    // Four subdirectory names. a() creates each one under the install directory and fills it with
    // the entries of libNames.
    private String[] copyNames;
    // Root of the install tree. It stays null until a(File) is called, and a() refuses to run
    // while it is null.
    private File baseDir;
    // Computed once in the constructor by link1. a() uses it to choose the platform subdirectory;
    // a null value takes the same branch as a match with the constant.
    private final String platform;
    // Set directly by a(String) and overwritten by a() when it writes the configuration. If b.b_2
    // is true, a() keeps whatever value was here before.
    private String nativePath;
    // Static gate for addLibraryPath in a(). It is true and nothing in this class changes it, so
    // every a() run that reaches that point edits the search paths.
    private static boolean addToLibPath = true;
    // String form of the platform directory, produced by link26 in a() and then passed to
    // addLibraryPath.
    private String libPath;
    // Copy of SystemUtils.IS_OS_LINUX taken at construction. a() reads it in the copy loop and
    // reads SystemUtils directly later, and both hold the same value.
    private final boolean isLinux;
    // Derived in the constructor by link0. a() tests it with link29, link31 and link32 to decide
    // whether the configuration file is written.
    private final String runtimeId;
    
    // Builds the fixed parts of the state and logs platform details. It does no file work; that is
    // deferred to a(), so constructing an instance has no effect on disk.
    public d() {
        this.libNames = new ArrayList<>();
        // There are exactly four entries, so a() creates four copy directories and repeats the
        // whole libNames loop four times.
        this.copyNames = new String[] { d$a.f(""), d$a.f(""), d$a.f(""), d$a.f("") };
        this.baseDir = null;
        // link0 and link1 are the first calls to resolve cells 0 and 2. Constructing the first
        // instance therefore also runs bootstrap for them, and a linkage failure here surfaces
        // from the constructor.
        this.runtimeId = link0(d$a.f(""), d$a.f(""));
        this.platform = link1(d$a.f(""));
        d.LOG.debug(d$a.f(""), this.platform);
        d.LOG.debug(d$a.f(""), SystemUtils.OS_NAME);
        // link2 and link3 only box the two OS flags so that they can be passed as logger
        // arguments.
        d.LOG.debug(d$a.f(""), link2(SystemUtils.IS_OS_WINDOWS));
        d.LOG.debug(d$a.f(""), link3(SystemUtils.IS_OS_LINUX));
        this.isLinux = SystemUtils.IS_OS_LINUX;
        // Writes a static field from an instance constructor, so after one construction with b.a_2
        // true, every instance uses the replaced libraryName.
        if (b.a_2) {
            d.libraryName = d$a.f("");
        }
    }
    
    // Installs the libraries and configures the search path, in four steps: copy resources into
    // each copy directory, pick the platform directory, register it with addLibraryPath, and
    // possibly write the configuration file and return. Checked failures are logged and rethrown
    // as IllegalStateException. Anything else thrown passes through rethrow unchanged. Calling it
    // again recopies every resource and, because addLibraryPath skips paths already present, adds
    // no second search-path entry.
    public final void a() {
        try {
            // Precondition check: a(File) must have supplied the root, or every File below would
            // be built against a null parent.
            if (this.baseDir == null) {
                throw new IllegalStateException(d$a.f(""));
            }
            try {
                // The install directory, one level under baseDir. It is the parent of the copy
                // directories, the platform directory and the configuration file.
                final File dir = new File(this.baseDir, d$a.f(""));
                // The boolean from link4 is ignored, so a false result does not stop the install;
                // a later copy or write would then fail with an IOException instead.
                link4(dir);
                for (final String copyName : this.copyNames) {
                    final File copyDir = new File(dir, copyName);
                    // link5 and link6 run as a pair: link6 is called only when link5 returns false
                    // for the copy directory, and its result is also ignored.
                    final boolean exists = link5(copyDir);
                    if (!exists) {
                        link6(copyDir);
                    }
                    // Logged once per copy directory, before its libraries are copied, and only on
                    // Linux.
                    if (this.isLinux) {
                        d.LOG.info(d$a.f(""));
                    }
                    // Each library is searched for under its copy directory's resource prefix.
                    // With four copy names and, for example, three libraries, up to twelve
                    // resources are looked up and copied.
                    for (final String libName : this.libNames) {
                        // The resource name is built inside out: link10 appends copyName to a
                        // builder seeded with a prefix, link9 appends a separator, link8 appends
                        // libName, and link7 turns the builder into the String.
                        final String resourceName = link7(link8(link9(link10(new StringBuilder(d$a.f("")), copyName), d$a.f("")), libName));
                        final URL resource = resource(d.class, resourceName);
                        // A missing resource is not an error; it is logged at debug level and
                        // skipped, so a copy directory may end up holding only some of the
                        // libraries.
                        if (resource == null) {
                            d.LOG.debug(d$a.f(""), resourceName);
                        }
                        else {
                            // The destination keeps the library's own file name inside the copy
                            // directory.
                            final File libFile = new File(copyDir, libName);
                            d.LOG.debug(d$a.f(""), libName, copyDir);
                            // copyURLToFile creates missing parent directories and overwrites any
                            // existing file. An IOException here aborts the whole run through the
                            // catch below.
                            FileUtils.copyURLToFile(resource, libFile);
                            // Extra step only on Linux, and only when link11 accepts the copied
                            // file and link12 accepts the library name against a constant.
                            if (this.isLinux && link11(libFile) && link12(libName, d$a.f(""))) {
                                final Path source = link13(libFile);
                                // The second name keeps the part of libName before a separator,
                                // found by StringUtils.substringBefore, and adds a constant
                                // suffix. When the separator is absent, substringBefore returns
                                // the whole name, so the suffix is added to the full libName.
                                final String suffix = link14(link15(link16(new StringBuilder(), StringUtils.substringBefore(libName, d$a.f(""))), d$a.f("")));
                                final Path target = link17(new File(copyDir, suffix));
                                d.LOG.debug(link18(link19(new StringBuilder(d$a.f("")), target)));
                                // link20 is applied to the target path before link21. link21
                                // receives the target, the copied file's path and an empty
                                // FileAttribute array, and its returned Path is ignored.
                                link20(target);
                                link21(target, source, new FileAttribute[0]);
                            }
                        }
                    }
                }
                d.LOG.debug(d$a.f(""), this.platform);
                String qualifier;
                // A null platform falls through to the else branch, just like a platform equal to
                // the constant, so only a non-null platform that link22 rejects gets the first
                // qualifier.
                if (this.platform != null && !link22(this.platform, d$a.f(""))) {
                    qualifier = d$a.f("");
                }
                else {
                    qualifier = d$a.f("");
                }
                // On Linux a constant is appended to whichever qualifier was chosen, so the
                // platform directory differs from the non-Linux one.
                if (SystemUtils.IS_OS_LINUX) {
                    qualifier = link23(link24(link25(new StringBuilder(), qualifier), d$a.f("")));
                }
                final File platformDir = new File(dir, qualifier);
                // libPath keeps the String form of the platform directory for logging, for
                // addLibraryPath, and for later use through the field.
                this.libPath = link26(platformDir);
                d.LOG.debug(d$a.f(""), this.libPath);
                if (d.addToLibPath) {
                    addLibraryPath(this.libPath);
                }
                // The configuration file sits directly in the install directory, next to the copy
                // and platform directories.
                final File configFile = new File(dir, d$a.f(""));
                d.LOG.debug(link27(link28(new StringBuilder(d$a.f("")), this.runtimeId)));
                // The file is written when link29 accepts runtimeId, or when link30 rejects the
                // file and link31 accepts runtimeId. The `||` short-circuits, so link30 and link31
                // are not called at all once link29 is true.
                if (link29(d$a.f(""), this.runtimeId) || (!link30(configFile) && link31(d$a.f(""), this.runtimeId))) {
                    // When b.b_2 is set, neither assignment runs and nativePath keeps its earlier
                    // value, which may be null if a(String) was never called.
                    if (!b.b_2) {
                        this.nativePath = link33(new File(platformDir, d.libraryName));
                    }
                    // On Linux this assignment comes second and replaces the libraryName-based
                    // path with a different file in the same platform directory.
                    if (SystemUtils.IS_OS_LINUX && !b.b_2) {
                        this.nativePath = link34(new File(platformDir, d$a.f("")));
                    }
                    // Replaces backslashes with forward slashes, so a path such as C:\x\y becomes
                    // C:/x/y. StringUtils.replaceChars returns null for a null input, so a null
                    // nativePath stays null.
                    this.nativePath = StringUtils.replaceChars(this.nativePath, '\\', '/');
                    // SystemUtils.JAVA_VERSION_INT gives the running version as an integer, and
                    // the wrapping is applied when it is 180 or more. The nativePath is then
                    // surrounded by a constant prefix and suffix.
                    if (SystemUtils.JAVA_VERSION_INT >= 180) {
                        this.nativePath = link35(link36(link37(new StringBuilder(d$a.f("")), this.nativePath), d$a.f("")));
                    }
                    // link38 receives a template and a two-element array: the adjusted nativePath
                    // and the boxed enabled flag.
                    final String content = link38(d$a.f(""), new Object[] { this.nativePath, link39(d.enabled) });
                    d.LOG.debug(d$a.f(""), link40(platformDir));
                    // The writer is opened before the try, so a failure to open the file goes
                    // straight to the IOException handler below without any cleanup call.
                    final FileWriter writer = new FileWriter(configFile);
                    Throwable e = null;
                    // This nesting gives try-with-resources behaviour. A failure in the write is
                    // recorded in e and rethrown. The outer handler then passes the writer to
                    // link42 and joins any failure from that call to the first one through link43.
                    // If nothing was recorded, it uses link44 instead. The original throwable is
                    // always rethrown.
                    try {
                        try {
                            // link41 turns the content into the byte array that IOUtils.write
                            // expects. That overload decodes the bytes with the named encoding
                            // before writing them to the writer.
                            IOUtils.write((byte[]) link41(content, d$a.f("")), writer, d$a.f(""));
                        }
                        catch (Throwable t) {
                            e = t;
                            throw t;
                        }
                    }
                    catch (Throwable t) {
                        if (e != null) {
                            try {
                                link42(writer);
                            }
                            catch (Throwable exception) {
                                link43(e, exception);
                            }
                        }
                        else {
                            link44(writer);
                        }
                        throw t;
                    }
                    // Reached only when the write succeeded. The writer goes to link45 and the
                    // method returns, so the link32 check below never runs once the file was
                    // written.
                    link45(writer);
                    return;
                }
                // Reached only when the file was not written, and it only logs; no state changes
                // on this path.
                if (link32(d$a.f(""), this.runtimeId)) {
                    d.LOG.debug(d$a.f(""));
                }
            }
            catch (IOException | ReflectiveOperationException ex) {
                d.LOG.error(d$a.f(""), ex);
                throw new IllegalStateException(ex);
            }
        }
        catch (Throwable undeclared) {
            // rethrow never returns. The `throw` keyword lets the compiler accept that the method
            // ends here even though it declares no checked exceptions.
            throw rethrow(undeclared);
        }
    }
    
    // Appends the directory to the class loader's native library search paths unless already present.
    private static void addLibraryPath(final String libPath) throws ReflectiveOperationException {
        // The field name comes from f$e.x, and the field is looked up on ClassLoader itself rather
        // than on any instance.
        final Field usrPathsField = link47(ClassLoader.class, f$e.x(""));
        // link46 receives the field and true before the field is read; the read and the write
        // below rely on it.
        link46(usrPathsField, true);
        // The null receiver means the field is read as a static field. The cast assumes it holds a
        // String array.
        final String[] oldPaths = (String[])link48(usrPathsField, null);
        // Each existing entry is compared with libPath through link49. The first match returns
        // without changing anything, so repeated calls add at most one entry.
        for (final String path : oldPaths) {
            if (link49(path, libPath)) {
                return;
            }
        }
        // link50 receives the old array and a length one larger, and its result is cast to a
        // String array. For example, ["a","b"] with libPath "c" becomes ["a","b",null] and then
        // ["a","b","c"].
        final String[] newPaths = (String[])link50(oldPaths, oldPaths.length + 1);
        newPaths[newPaths.length - 1] = libPath;
        // The enlarged array is stored back into the same static field, and it replaces the old
        // array for every later reader of that field.
        link51(usrPathsField, null, newPaths);
    }
    
    // Sets the install root that a() and b() build every path from. It must be called before a().
    public final void a(final File baseDir) {
        this.baseDir = baseDir;
    }
    
    // Sets nativePath directly. a() overwrites it whenever it writes the configuration file with
    // b.b_2 false.
    public final void a(final String nativePath) {
        this.nativePath = nativePath;
    }
    
    // Builds a path two levels under baseDir using the same first-level constant as a(). It
    // touches no file. With baseDir null, the File(File, String) constructor treats the child name
    // as a plain relative path.
    public final File b() {
        final File dir = new File(this.baseDir, d$a.f(""));
        return new File(dir, d$a.f(""));
    }
    
    // Finds a classpath resource relative to type and returns null when there is none. A found
    // resource comes back as a new URL whose stream handler is a kfr.emv.Handler and whose spec is
    // a constant prefix plus the original URL's text from link56.
    static URL resource(final Class type, final String name) {
        try {
            // prepare runs on every lookup, not just the first, so its check is repeated each time
            // a resource is requested.
            prepare();
            final URL url = link52(type, name);
            if (url == null) {
                return null;
            }
            // A null context URL means the spec alone must be a complete URL. If the prefix does
            // not produce a valid protocol, the MalformedURLException escapes through rethrow.
            return new URL(null, link53(link54(link55(new StringBuilder(), d$a.f("")), link56(url))), new Handler());
        }
        catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
    
    // Ensures that a keyed value is present before resource lookups. When link57 returns null for
    // the key, link58 stores an initial value. Otherwise, when link59 rejects the current value
    // read by link60, link61 stores a new value built from link66's result followed by two
    // constants.
    private static void prepare() {
        if (link57(d$a.f("")) == null) {
            link58(d$a.f(""), d$a.f(""));
        }
        else if (!link59(link60(d$a.f("")), d$a.f(""))) {
            link61(d$a.f(""), link62(link63(link64(link65(new StringBuilder(), link66(d$a.f(""))), d$a.f("")), d$a.f(""))));
        }
    }
    
    // Decodes the call-site descriptor and resolves the static or virtual target it names.
    private static Object bootstrap(final Object lookup, final Object name, final Object type, final Object info) {
        CallSite is = null;
        int timeout = 0;
        // timeout becomes 2 before anything can throw, so the body runs once. The continue in the
        // catch re-tests the condition, leaves the loop, and reaches the BootstrapMethodError at
        // the end.
        while (timeout == 0) {
            try {
                timeout += 2;
                int v_3 = 0;
                int v_4 = 0;
                int v_5 = 0;
                int v_6 = 0;
                // Four 32-bit keys, each packing two consecutive characters of the name, so the
                // name must have at least eight characters.
                final int[] keys = new int[4];
                int test_id2 = 0;
                char[] chars2;
                // Accepts the name as a char[] or as a String. The first pass tries the char[]
                // cast; a ClassCastException sends control to the second pass, which converts via
                // String. If the object is neither type, the String cast fails and ends in
                // BootstrapMethodError.
                while (true) {
                    if (test_id2 != 0) {
                        chars2 = ((String)name).toCharArray();
                        break;
                    }
                    try {
                        test_id2 += 2;
                        chars2 = (char[])name;
                    }
                    catch (Exception te) {
                        continue;
                    }
                    break;
                }
                // The higher-indexed character goes in the upper 16 bits. For example, the
                // characters 0x41 and 0x42 at positions 0 and 1 give keys[0] = 0x00420041.
                keys[0] = (chars2[1] << 16 | chars2[0]);
                keys[1] = (chars2[3] << 16 | chars2[2]);
                keys[2] = (chars2[5] << 16 | chars2[4]);
                keys[3] = (chars2[7] << 16 | chars2[6]);
                int test_id3 = 0;
                char[] info2;
                // Same dual handling for the descriptor. When it arrives as a char[], the decoding
                // below overwrites that array in place; when it is a String, toCharArray works on
                // a new array.
                while (true) {
                    if (test_id3 != 0) {
                        info2 = ((String)info).toCharArray();
                        break;
                    }
                    try {
                        test_id3 += 2;
                        info2 = (char[])info;
                    }
                    catch (Exception te3) {
                        continue;
                    }
                    break;
                }
                final int entryPointsLen = info2.length;
                // Every descriptor character is XORed with 16 bits of running state. The state is
                // refreshed at the start of each block of eight characters, so a 10-character
                // descriptor runs the mixing loop twice, at index 0 and at index 8.
                for (int bsi = 0; bsi < entryPointsLen; ++bsi) {
                    if (bsi % 8 == 0) {
                        // Forty-eight rounds update the four accumulators, cycling through
                        // keys[0..3] and adding the round number. The accumulators are never
                        // reset, so later blocks depend on all earlier rounds.
                        for (int z = 0; z <= 47; ++z) {
                            v_4 += (v_3 + (v_3 << 6 ^ v_3 >> 8) + (keys[z % 4] + z));
                            v_3 += (v_4 + (v_4 << 6 ^ v_4 >> 8) + (keys[z % 4] + z));
                            v_6 += (v_5 + (v_5 << 6 ^ v_5 >> 8) + (keys[z % 4] + z));
                            v_5 += (v_6 + (v_6 << 6 ^ v_6 >> 8) + (keys[z % 4] + z));
                        }
                    }
                    // The position within the block picks which accumulator bits are used.
                    // Positions 0 and 4 take bits 16 to 31 of v_3, positions 1 and 5 the low 16
                    // bits of v_4, positions 2 and 6 bits 16 to 31 of v_5, and positions 3 and 7
                    // the low 16 bits of v_6. The char cast keeps just those 16 bits.
                    switch (bsi % 8) {
                        case 0: {
                            info2[bsi] = (char)(v_3 >> 16 ^ info2[bsi]);
                            break;
                        }
                        case 1: {
                            info2[bsi] = (char)(v_4 ^ info2[bsi]);
                            break;
                        }
                        case 2: {
                            info2[bsi] = (char)(v_5 >> 16 ^ info2[bsi]);
                            break;
                        }
                        case 3: {
                            info2[bsi] = (char)(v_6 ^ info2[bsi]);
                            break;
                        }
                        case 4: {
                            info2[bsi] = (char)(v_3 >> 16 ^ info2[bsi]);
                            break;
                        }
                        case 5: {
                            info2[bsi] = (char)(v_4 ^ info2[bsi]);
                            break;
                        }
                        case 6: {
                            info2[bsi] = (char)(v_5 >> 16 ^ info2[bsi]);
                            break;
                        }
                        case 7: {
                            info2[bsi] = (char)(v_6 ^ info2[bsi]);
                            break;
                        }
                    }
                }
                // The decoded layout starts with a tag at index 0 and the owner class name's
                // length at index 1, followed by the name itself from index 2. The class is loaded
                // with Class.forName, so it is initialised.
                final Class owner = Class.forName(new String(info2, 2, info2[1]));
                MethodHandle mh = null;
                // Tag 184 selects findStatic and any other tag selects findVirtual. The method
                // name's length sits right after the owner name, and the descriptor fills the
                // rest. For example, with owner length 5 the name length is at index 7 and the
                // name starts at 8; with name length 3 the descriptor starts at 11.
                switch (info2[0]) {
                    case 184: {
                        // The descriptor is parsed with d's class loader, so types named in it
                        // must be visible to that loader.
                        mh = ((MethodHandles.Lookup)lookup).findStatic(owner, new String(info2, info2[1] + 3, info2[info2[1] + 2]), MethodType.fromMethodDescriptorString(new String(info2, info2[1] + info2[info2[1] + 2] + 3, info2.length - (info2[1] + info2[info2[1] + 2] + 3)), d.class.getClassLoader()));
                        break;
                    }
                    default: {
                        mh = ((MethodHandles.Lookup)lookup).findVirtual(owner, new String(info2, info2[1] + 3, info2[info2[1] + 2]), MethodType.fromMethodDescriptorString(new String(info2, info2[1] + info2[info2[1] + 2] + 3, info2.length - (info2[1] + info2[info2[1] + 2] + 3)), d.class.getClassLoader()));
                        break;
                    }
                }
                // asType adapts the handle to the call site's declared type, such as
                // (Object,Object)String. This is what lets the linkN wrappers call invokeExact
                // with Object-typed arguments; an incompatible handle fails here and ends in
                // BootstrapMethodError.
                mh = mh.asType((MethodType)type);
                is = new ConstantCallSite(mh);
            }
            catch (Exception ex) {
                continue;
            }
            return is;
        }
        throw new BootstrapMethodError();
    }
    
    // Throws any Throwable unchanged while the compiler treats it as unchecked, through the
    // unchecked cast to T. It never returns normally; the RuntimeException return type only lets
    // callers write `throw rethrow(t)`.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T)t;
    }
    
    // Cell 0. Like every linkN helper, it resolves its call site on first use, through handle()
    // and Linkage.site, and stores it with Linkage.keep. Later calls reuse that stored site, and a
    // stored LinkageError is rethrown on every call with no second attempt. The constructor uses
    // the result as runtimeId.
    private static String link0(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(0);
        if (ha == null) {
            try {
                // The arguments after the handle are passed on as bootstrap's lookup, name, type
                // and descriptor. Linkage.site then checks the returned target's type against
                // stringTwoArgType().
                ha = Linkage.keep(0, Linkage.site(handle(), MethodHandles.lookup(), "", stringTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(0, null, exc);
            }
        }
        try {
            // invokeExact needs the static argument and return types to match the target type
            // exactly. The Object parameters and the String cast match the (Object,Object)String
            // type given to bootstrap.
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            // Throwables from the target leave unchanged through Linkage.pass, so a checked
            // exception raised by the linked method reaches the caller of this helper as it is.
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 1 holds the bootstrap method handle itself, shared by every linkN helper. A lookup
    // failure is turned into a LinkageError by Linkage.failure and kept, so every helper resolved
    // afterwards fails the same way.
    private static MethodHandle handle() {
        Linkage ha = Linkage.cells.get(1);
        if (ha == null) {
            try {
                // Looks up the private static bootstrap method of this class using a lookup
                // created here, so the private access is allowed.
                ha = Linkage.keep(1, MethodHandles.lookup().findStatic(d.class, "bootstrap", bootstrapType()), null);
            }
            catch (ReflectiveOperationException exc2) {
                ha = Linkage.keep(1, null, Linkage.failure(exc2));
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(1, null, exc);
            }
        }
        return (MethodHandle)ha.get();
    }
    
    // The type of bootstrap: four Object parameters and an Object result, matching its declaration
    // exactly as findStatic requires.
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class, Object.class });
    }
    
    private static MethodType stringTwoArgType() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class, Object.class });
    }
    
    // Cell 2, with a (Object)String target. The constructor stores the result as platform.
    private static String link1(final Object o0) {
        Linkage ha = Linkage.cells.get(2);
        if (ha == null) {
            try {
                ha = Linkage.keep(2, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(2, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType stringOneArgType() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class });
    }
    
    // Cell 3. It takes a primitive boolean and returns a Boolean; the constructor uses it to box
    // IS_OS_WINDOWS for logging.
    private static Boolean link2(final boolean o0) {
        Linkage ha = Linkage.cells.get(3);
        if (ha == null) {
            try {
                ha = Linkage.keep(3, Linkage.site(handle(), MethodHandles.lookup(), "", boxBooleanType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(3, null, exc);
            }
        }
        try {
            return (Boolean)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // A primitive boolean parameter, written Boolean.TYPE, so the wrapper's boolean argument
    // matches under invokeExact without boxing.
    private static MethodType boxBooleanType() {
        return MethodType.methodType(Boolean.class, new Class<?>[] { Boolean.TYPE });
    }
    
    // Cell 4, the same shape as link2. It boxes IS_OS_LINUX for the constructor's log line.
    private static Boolean link3(final boolean o0) {
        Linkage ha = Linkage.cells.get(4);
        if (ha == null) {
            try {
                ha = Linkage.keep(4, Linkage.site(handle(), MethodHandles.lookup(), "", boxBooleanType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(4, null, exc);
            }
        }
        try {
            return (Boolean)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 5, with a (Object)boolean target. a() applies it to the install directory and ignores
    // the result.
    private static boolean link4(final Object o0) {
        Linkage ha = Linkage.cells.get(5);
        if (ha == null) {
            try {
                ha = Linkage.keep(5, Linkage.site(handle(), MethodHandles.lookup(), "", booleanOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(5, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType booleanOneArgType() {
        return MethodType.methodType(Boolean.TYPE, new Class<?>[] { Object.class });
    }
    
    // Cell 6. a() uses its result to decide whether a copy directory needs link6.
    private static boolean link5(final Object o0) {
        Linkage ha = Linkage.cells.get(6);
        if (ha == null) {
            try {
                ha = Linkage.keep(6, Linkage.site(handle(), MethodHandles.lookup(), "", booleanOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(6, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 7. It is called only when link5 returned false for the same copy directory; its result
    // is ignored.
    private static boolean link6(final Object o0) {
        Linkage ha = Linkage.cells.get(7);
        if (ha == null) {
            try {
                ha = Linkage.keep(7, Linkage.site(handle(), MethodHandles.lookup(), "", booleanOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(7, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 8. It is the last step of the resource-name chain in a() and turns the builder into the
    // name String.
    private static String link7(final Object o0) {
        Linkage ha = Linkage.cells.get(8);
        if (ha == null) {
            try {
                ha = Linkage.keep(8, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(8, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 9, with a (Object,Object)StringBuilder target. In a() it receives the builder after the
    // separator and appends libName.
    private static StringBuilder link8(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(9);
        if (ha == null) {
            try {
                ha = Linkage.keep(9, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(9, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType builderTwoArgType() {
        return MethodType.methodType(StringBuilder.class, new Class<?>[] { Object.class, Object.class });
    }
    
    // Cell 10. It receives the builder holding copyName and adds the separator constant.
    private static StringBuilder link9(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(10);
        if (ha == null) {
            try {
                ha = Linkage.keep(10, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(10, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 11. It is the first append of the resource-name chain, adding copyName to the builder
    // seeded with the prefix.
    private static StringBuilder link10(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(11);
        if (ha == null) {
            try {
                ha = Linkage.keep(11, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(11, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 12. It is the first condition of the Linux extra step and is applied to the copied
    // library file.
    private static boolean link11(final Object o0) {
        Linkage ha = Linkage.cells.get(12);
        if (ha == null) {
            try {
                ha = Linkage.keep(12, Linkage.site(handle(), MethodHandles.lookup(), "", booleanOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(12, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 13, with a (Object,Object)boolean target. It tests libName against a constant, and is
    // called only on Linux after link11 succeeds.
    private static boolean link12(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(13);
        if (ha == null) {
            try {
                ha = Linkage.keep(13, Linkage.site(handle(), MethodHandles.lookup(), "", booleanTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(13, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType booleanTwoArgType() {
        return MethodType.methodType(Boolean.TYPE, new Class<?>[] { Object.class, Object.class });
    }
    
    // Cell 14. It turns the copied library file into the source Path that is later passed to
    // link21.
    private static Path link13(final Object o0) {
        Linkage ha = Linkage.cells.get(14);
        if (ha == null) {
            try {
                ha = Linkage.keep(14, Linkage.site(handle(), MethodHandles.lookup(), "", pathOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(14, null, exc);
            }
        }
        try {
            return (Path)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType pathOneArgType() {
        return MethodType.methodType(Path.class, new Class<?>[] { Object.class });
    }
    
    // Cell 15. It turns the builder for the second file name into a String.
    private static String link14(final Object o0) {
        Linkage ha = Linkage.cells.get(15);
        if (ha == null) {
            try {
                ha = Linkage.keep(15, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(15, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 16. It appends the constant suffix after the part of libName taken by substringBefore.
    private static StringBuilder link15(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(16);
        if (ha == null) {
            try {
                ha = Linkage.keep(16, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(16, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 17. It is the first append of that chain and starts from an empty StringBuilder.
    private static StringBuilder link16(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(17);
        if (ha == null) {
            try {
                ha = Linkage.keep(17, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(17, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 18. It turns the second file in the copy directory into the target Path.
    private static Path link17(final Object o0) {
        Linkage ha = Linkage.cells.get(18);
        if (ha == null) {
            try {
                ha = Linkage.keep(18, Linkage.site(handle(), MethodHandles.lookup(), "", pathOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(18, null, exc);
            }
        }
        try {
            return (Path)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 19. It turns the debug message that names the target into a String.
    private static String link18(final Object o0) {
        Linkage ha = Linkage.cells.get(19);
        if (ha == null) {
            try {
                ha = Linkage.keep(19, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(19, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 20. It appends the target Path to the message prefix.
    private static StringBuilder link19(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(20);
        if (ha == null) {
            try {
                ha = Linkage.keep(20, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(20, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 21. a() applies it to the target before link21, and the result is ignored.
    private static boolean link20(final Object o0) {
        Linkage ha = Linkage.cells.get(21);
        if (ha == null) {
            try {
                ha = Linkage.keep(21, Linkage.site(handle(), MethodHandles.lookup(), "", booleanOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(21, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 22, the one helper that takes three arguments. The FileAttribute[] parameter keeps its
    // real array type in the call-site type, so the empty array from a() matches it exactly.
    private static Path link21(final Object o0, final Object o1, final FileAttribute[] o2) {
        Linkage ha = Linkage.cells.get(22);
        if (ha == null) {
            try {
                ha = Linkage.keep(22, Linkage.site(handle(), MethodHandles.lookup(), "", pathThreeArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(22, null, exc);
            }
        }
        try {
            return (Path)((CallSite)ha.get()).getTarget().invokeExact(o0, o1, o2);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType pathThreeArgType() {
        return MethodType.methodType(Path.class, new Class<?>[] { Object.class, Object.class, FileAttribute[].class });
    }
    
    // Cell 23. It tests platform against a constant, and only after a() has checked that platform
    // is non-null.
    private static boolean link22(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(23);
        if (ha == null) {
            try {
                ha = Linkage.keep(23, Linkage.site(handle(), MethodHandles.lookup(), "", booleanTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(23, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 24. It produces the Linux qualifier String.
    private static String link23(final Object o0) {
        Linkage ha = Linkage.cells.get(24);
        if (ha == null) {
            try {
                ha = Linkage.keep(24, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(24, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 25. It appends the Linux constant to the qualifier.
    private static StringBuilder link24(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(25);
        if (ha == null) {
            try {
                ha = Linkage.keep(25, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(25, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 26. It puts the chosen qualifier into an empty builder.
    private static StringBuilder link25(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(26);
        if (ha == null) {
            try {
                ha = Linkage.keep(26, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(26, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 27. It turns the platform directory into the String stored in libPath.
    private static String link26(final Object o0) {
        Linkage ha = Linkage.cells.get(27);
        if (ha == null) {
            try {
                ha = Linkage.keep(27, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(27, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 28. It produces the debug message about runtimeId.
    private static String link27(final Object o0) {
        Linkage ha = Linkage.cells.get(28);
        if (ha == null) {
            try {
                ha = Linkage.keep(28, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(28, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 29. It appends runtimeId to the message prefix.
    private static StringBuilder link28(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(29);
        if (ha == null) {
            try {
                ha = Linkage.keep(29, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(29, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 30. It is the first runtimeId test in a(), and when it returns true the configuration
    // file is written regardless of link30.
    private static boolean link29(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(30);
        if (ha == null) {
            try {
                ha = Linkage.keep(30, Linkage.site(handle(), MethodHandles.lookup(), "", booleanTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(30, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 31. It is applied to the configuration file, and a false result allows writing when
    // link31 also accepts runtimeId.
    private static boolean link30(final Object o0) {
        Linkage ha = Linkage.cells.get(31);
        if (ha == null) {
            try {
                ha = Linkage.keep(31, Linkage.site(handle(), MethodHandles.lookup(), "", booleanOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(31, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 32. It is the second runtimeId test, consulted only when link29 was false and link30
    // was false.
    private static boolean link31(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(32);
        if (ha == null) {
            try {
                ha = Linkage.keep(32, Linkage.site(handle(), MethodHandles.lookup(), "", booleanTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(32, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 33. It is tested only on the path where no file was written, and it only decides
    // whether a debug line is logged.
    private static boolean link32(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(33);
        if (ha == null) {
            try {
                ha = Linkage.keep(33, Linkage.site(handle(), MethodHandles.lookup(), "", booleanTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(33, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 34. It turns the libraryName file in the platform directory into the nativePath String.
    private static String link33(final Object o0) {
        Linkage ha = Linkage.cells.get(34);
        if (ha == null) {
            try {
                ha = Linkage.keep(34, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(34, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 35. It produces the Linux replacement for nativePath.
    private static String link34(final Object o0) {
        Linkage ha = Linkage.cells.get(35);
        if (ha == null) {
            try {
                ha = Linkage.keep(35, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(35, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 36. It finishes the wrapped nativePath for runtimes where JAVA_VERSION_INT is 180 or
    // more.
    private static String link35(final Object o0) {
        Linkage ha = Linkage.cells.get(36);
        if (ha == null) {
            try {
                ha = Linkage.keep(36, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(36, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 37. It appends the closing constant after nativePath.
    private static StringBuilder link36(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(37);
        if (ha == null) {
            try {
                ha = Linkage.keep(37, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(37, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 38. It appends nativePath to the opening constant.
    private static StringBuilder link37(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(38);
        if (ha == null) {
            try {
                ha = Linkage.keep(38, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(38, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 39, with a (Object,Object[])String target. It receives the template and the values
    // array built in a().
    private static String link38(final Object o0, final Object[] o1) {
        Linkage ha = Linkage.cells.get(39);
        if (ha == null) {
            try {
                ha = Linkage.keep(39, Linkage.site(handle(), MethodHandles.lookup(), "", stringArgsType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(39, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // The second parameter is declared Object[], matching the array that a() creates, so no
    // varargs adaptation happens under invokeExact.
    private static MethodType stringArgsType() {
        return MethodType.methodType(String.class, new Class<?>[] { Object.class, Object[].class });
    }
    
    // Cell 40. It boxes the enabled flag for the content values array.
    private static Boolean link39(final boolean o0) {
        Linkage ha = Linkage.cells.get(40);
        if (ha == null) {
            try {
                ha = Linkage.keep(40, Linkage.site(handle(), MethodHandles.lookup(), "", boxBooleanType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(40, null, exc);
            }
        }
        try {
            return (Boolean)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 41. It turns the platform directory into a String for the debug log.
    private static String link40(final Object o0) {
        Linkage ha = Linkage.cells.get(41);
        if (ha == null) {
            try {
                ha = Linkage.keep(41, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(41, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 42, with a (Object,Object)Object target. It receives the content and an encoding
    // constant, and a() casts the result to byte[].
    private static Object link41(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(42);
        if (ha == null) {
            try {
                ha = Linkage.keep(42, Linkage.site(handle(), MethodHandles.lookup(), "", objectTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(42, null, exc);
            }
        }
        try {
            return (Object)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType objectTwoArgType() {
        return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class });
    }
    
    // Cell 43, with a (Object)void target. The writer is passed to it when the write failed.
    private static void link42(final Object o0) {
        Linkage ha = Linkage.cells.get(43);
        if (ha == null) {
            try {
                ha = Linkage.keep(43, Linkage.site(handle(), MethodHandles.lookup(), "", voidOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(43, null, exc);
            }
        }
        try {
            ((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType voidOneArgType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[] { Object.class });
    }
    
    // Cell 44. It receives the first failure and the failure from link42, and is called only when
    // link42 itself throws.
    private static void link43(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(44);
        if (ha == null) {
            try {
                ha = Linkage.keep(44, Linkage.site(handle(), MethodHandles.lookup(), "", voidTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(44, null, exc);
            }
        }
        try {
            ((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType voidTwoArgType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[] { Object.class, Object.class });
    }
    
    // Cell 45. The writer is passed to it when something was thrown outside the inner try, so no
    // first failure was recorded.
    private static void link44(final Object o0) {
        Linkage ha = Linkage.cells.get(45);
        if (ha == null) {
            try {
                ha = Linkage.keep(45, Linkage.site(handle(), MethodHandles.lookup(), "", voidOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(45, null, exc);
            }
        }
        try {
            ((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 46. The writer is passed to it after a successful write, just before a() returns.
    private static void link45(final Object o0) {
        Linkage ha = Linkage.cells.get(46);
        if (ha == null) {
            try {
                ha = Linkage.keep(46, Linkage.site(handle(), MethodHandles.lookup(), "", voidOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(46, null, exc);
            }
        }
        try {
            ((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 47, with an (Object,boolean)void target. addLibraryPath calls it with the reflected
    // field and true.
    private static void link46(final Object o0, final boolean o1) {
        Linkage ha = Linkage.cells.get(47);
        if (ha == null) {
            try {
                ha = Linkage.keep(47, Linkage.site(handle(), MethodHandles.lookup(), "", voidBooleanArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(47, null, exc);
            }
        }
        try {
            ((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType voidBooleanArgType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[] { Object.class, Boolean.TYPE });
    }
    
    // Cell 48. It receives ClassLoader.class and a field name, and returns the Field used by
    // addLibraryPath.
    private static Field link47(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(48);
        if (ha == null) {
            try {
                ha = Linkage.keep(48, Linkage.site(handle(), MethodHandles.lookup(), "", fieldTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(48, null, exc);
            }
        }
        try {
            return (Field)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType fieldTwoArgType() {
        return MethodType.methodType(Field.class, new Class<?>[] { Object.class, Object.class });
    }
    
    // Cell 49. addLibraryPath calls it with the field and a null receiver, and casts the result to
    // String[].
    private static Object link48(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(49);
        if (ha == null) {
            try {
                ha = Linkage.keep(49, Linkage.site(handle(), MethodHandles.lookup(), "", objectTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(49, null, exc);
            }
        }
        try {
            return (Object)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 50. It compares one existing search path with libPath; true stops addLibraryPath early.
    private static boolean link49(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(50);
        if (ha == null) {
            try {
                ha = Linkage.keep(50, Linkage.site(handle(), MethodHandles.lookup(), "", booleanTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(50, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 51, with an (Object[],int)Object target. It receives the old paths and the new length,
    // and returns the enlarged array.
    private static Object link50(final Object[] o0, final int o1) {
        Linkage ha = Linkage.cells.get(51);
        if (ha == null) {
            try {
                ha = Linkage.keep(51, Linkage.site(handle(), MethodHandles.lookup(), "", objectArrayIntType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(51, null, exc);
            }
        }
        try {
            return (Object)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // The int parameter is primitive, written Integer.TYPE, so oldPaths.length + 1 is passed
    // without boxing.
    private static MethodType objectArrayIntType() {
        return MethodType.methodType(Object.class, new Class<?>[] { Object[].class, Integer.TYPE });
    }
    
    // Cell 52, with an (Object,Object,Object)void target. It stores the enlarged array through the
    // field with a null receiver.
    private static void link51(final Object o0, final Object o1, final Object o2) {
        Linkage ha = Linkage.cells.get(52);
        if (ha == null) {
            try {
                ha = Linkage.keep(52, Linkage.site(handle(), MethodHandles.lookup(), "", voidThreeArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(52, null, exc);
            }
        }
        try {
            ((CallSite)ha.get()).getTarget().invokeExact(o0, o1, o2);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType voidThreeArgType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[] { Object.class, Object.class, Object.class });
    }
    
    // Cell 53. It receives the class and the resource name, and may return null, which resource()
    // passes back to its caller.
    private static URL link52(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(53);
        if (ha == null) {
            try {
                ha = Linkage.keep(53, Linkage.site(handle(), MethodHandles.lookup(), "", urlTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(53, null, exc);
            }
        }
        try {
            return (URL)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    private static MethodType urlTwoArgType() {
        return MethodType.methodType(URL.class, new Class<?>[] { Object.class, Object.class });
    }
    
    // Cell 54. It turns the builder into the spec String for the new URL.
    private static String link53(final Object o0) {
        Linkage ha = Linkage.cells.get(54);
        if (ha == null) {
            try {
                ha = Linkage.keep(54, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(54, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 55. It appends the original URL's text after the prefix.
    private static StringBuilder link54(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(55);
        if (ha == null) {
            try {
                ha = Linkage.keep(55, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(55, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 56. It puts the prefix constant into an empty builder.
    private static StringBuilder link55(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(56);
        if (ha == null) {
            try {
                ha = Linkage.keep(56, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(56, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 57. It produces the text of the found URL.
    private static String link56(final Object o0) {
        Linkage ha = Linkage.cells.get(57);
        if (ha == null) {
            try {
                ha = Linkage.keep(57, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(57, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 58. It reads the value for prepare's key; a null result leads to link58.
    private static String link57(final Object o0) {
        Linkage ha = Linkage.cells.get(58);
        if (ha == null) {
            try {
                ha = Linkage.keep(58, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(58, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 59. It stores the initial value under the key; the returned String is ignored.
    private static String link58(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(59);
        if (ha == null) {
            try {
                ha = Linkage.keep(59, Linkage.site(handle(), MethodHandles.lookup(), "", stringTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(59, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 60. It tests the current value against a constant, and a false result leads to link61.
    private static boolean link59(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(60);
        if (ha == null) {
            try {
                ha = Linkage.keep(60, Linkage.site(handle(), MethodHandles.lookup(), "", booleanTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(60, null, exc);
            }
        }
        try {
            return (boolean)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 61. It reads the current value again for link59; it is separate from the read in
    // link57.
    private static String link60(final Object o0) {
        Linkage ha = Linkage.cells.get(61);
        if (ha == null) {
            try {
                ha = Linkage.keep(61, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(61, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 62. It stores the newly built value under the key.
    private static String link61(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(62);
        if (ha == null) {
            try {
                ha = Linkage.keep(62, Linkage.site(handle(), MethodHandles.lookup(), "", stringTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(62, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 63. It turns the builder for the new value into a String.
    private static String link62(final Object o0) {
        Linkage ha = Linkage.cells.get(63);
        if (ha == null) {
            try {
                ha = Linkage.keep(63, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(63, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 64. It appends the last constant of the new value.
    private static StringBuilder link63(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(64);
        if (ha == null) {
            try {
                ha = Linkage.keep(64, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(64, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 65. It appends the middle constant.
    private static StringBuilder link64(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(65);
        if (ha == null) {
            try {
                ha = Linkage.keep(65, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(65, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 66. It puts link66's result into an empty builder.
    private static StringBuilder link65(final Object o0, final Object o1) {
        Linkage ha = Linkage.cells.get(66);
        if (ha == null) {
            try {
                ha = Linkage.keep(66, Linkage.site(handle(), MethodHandles.lookup(), "", builderTwoArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(66, null, exc);
            }
        }
        try {
            return (StringBuilder)((CallSite)ha.get()).getTarget().invokeExact(o0, o1);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // Cell 67, the highest slot. It supplies the first part of the value built in prepare.
    private static String link66(final Object o0) {
        Linkage ha = Linkage.cells.get(67);
        if (ha == null) {
            try {
                ha = Linkage.keep(67, Linkage.site(handle(), MethodHandles.lookup(), "", stringOneArgType(), ""), null);
            }
            catch (LinkageError exc) {
                ha = Linkage.keep(67, null, exc);
            }
        }
        try {
            return (String)((CallSite)ha.get()).getTarget().invokeExact(o0);
        }
        catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    
    // An immutable record holding either a resolved value or the LinkageError from resolving it.
    // The static cells array shares one record per call site across all threads and instances.
    private static final class Linkage
    {
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet installs a record only in an empty slot, so when two threads resolve the
         * same slot at once, the first stored record wins and both return it. A failure stored
         * first is likewise never replaced by a later success.
         */
        static Linkage keep(final int i, final Object value, final LinkageError error) {
            Linkage.cells.compareAndSet(i, null, new Linkage(value, error));
            return Linkage.cells.get(i);
        }
        
        /**
         * A stored error is thrown on every call, so one failed resolution permanently disables
         * that helper for the life of the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap handle with the given arguments, then requires a CallSite whose
         * target type equals args[2], the expected MethodType. Errors such as BootstrapMethodError
         * pass through unchanged, and any other throwable is wrapped in a new
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle ha, final Object... args) {
            try {
                final Object out = ha.invokeWithArguments(args);
                if (!(out instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // This check guarantees that the later invokeExact in each wrapper sees exactly
                // the type it was written for, so a mismatch fails here at link time rather than
                // at call time.
                if (!((CallSite)out).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return out;
            }
            catch (Error exc) {
                throw exc;
            }
            catch (Throwable exc2) {
                throw new BootstrapMethodError(exc2);
            }
        }
        
        /**
         * Requires a handle with at least two parameters whose first is MethodHandles.Lookup,
         * invokes it, and passes the result through an identity handle of the class in args[2], so
         * a value of the wrong class is rejected by a ClassCastException, wrapped as
         * BootstrapMethodError.
         */
        static Object constant(final MethodHandle ha, final Object... args) {
            try {
                if (ha.type().parameterCount() < 2 || ha.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class)args[2]).invoke(ha.invokeWithArguments(args));
            }
            catch (Error exc) {
                throw exc;
            }
            catch (Throwable exc2) {
                throw new BootstrapMethodError(exc2);
            }
        }
        
        /**
         * Turns a reflective exception into the matching LinkageError: an existing LinkageError
         * cause is returned as it is. Otherwise IllegalAccessException maps to IllegalAccessError,
         * NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to NoSuchFieldError,
         * and anything else to IncompatibleClassChangeError. The new error's cause is the original
         * cause when there is one, else the exception itself.
         */
        static LinkageError failure(final ReflectiveOperationException exc) {
            if (exc.getCause() instanceof LinkageError) {
                return (LinkageError)exc.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(exc.getMessage());
            if (exc instanceof IllegalAccessException) {
                err = new IllegalAccessError(exc.getMessage());
            }
            if (exc instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(exc.getMessage());
            }
            if (exc instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(exc.getMessage());
            }
            err.initCause((exc.getCause() == null) ? exc : exc.getCause());
            return err;
        }
        
        /**
         * The same unchecked rethrow as d.rethrow: the cast to CHV lets checked throwables leave
         * the wrapper methods without declaration or wrapping.
         */
        static <CHV extends Throwable> RuntimeException pass(final Throwable err) throws CHV {
            throw (CHV)err;
        }
        
        static {
            // There are 68 slots: slot 1 holds the bootstrap handle, and the 67 helpers link0 to
            // link66 use slots 0 and 2 to 67, so every index used in this class lies in range.
            cells = new AtomicReferenceArray<Linkage>(68);
        }
    }
}
