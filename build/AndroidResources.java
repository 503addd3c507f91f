/*
 * Build step run by exec-maven-plugin at generate-sources (`java build/AndroidResources.java BASEDIR`).
 * Maven has no Android plugin here, so this does what the Android build would:
 *  1. unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
 *     target/test-classes);
 *  2. copies each AAR's res/ to target/aar-res/, mending what Debian's aapt (aapt1) rejects;
 *  3. runs aapt over src/main/res and the libraries' res: the app's R.java and target/resources.ap_;
 *  4. writes one R.java per library package: the symbols of its R.txt with the merged ids;
 *  5. writes Robolectric's com/android/tools/test_config.properties.
 * The AARs come from maven-dependency-plugin: target/aars/main (runtime) and target/aars/all (test).
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All helpers are static and main runs the steps in a fixed order: step 2 collects the res dirs
 * and library symbols that steps 3 and 4 use, and step 4 reads the R.txt that aapt writes in step
 * 3.
 */
public class AndroidResources {
    /**
     * Libraries declaring this package get no generated R class, and the value is written as
     * android_custom_package in the test config.
     */
    static final String APP_PACKAGE = "com.xh.lkrdstu";
    /**
     * Passed to aapt with -I so that references to android: attributes and resources resolve
     * against the platform's resources.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // With no argument the current directory is used; the path is made absolute and normalized
        // so the containment check in unpackClasses compares normalized paths.
        Path base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path gen = target.resolve("generated-sources/r");
        Path aarRes = target.resolve("aar-res");
        Path symbols = target.resolve("r-txt");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");

        List<Path> mainAars = list(target.resolve("aars/main"));
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // aars/all also holds the runtime AARs, so matching by file name keeps an AAR found in
        // both only in the main set, unpacked once into classes.
        List<Path> testAars = list(target.resolve("aars/all")).stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());

        // Generated sources, copied res and symbols are cleared so a dropped dependency leaves
        // nothing stale; classes and test-classes are kept and only overwritten.
        deleteTree(gen);
        deleteTree(aarRes);
        deleteTree(symbols);
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        Files.createDirectories(gen);
        Files.createDirectories(symbols);

        // 1. classes
        for (Path aar : mainAars) unpackClasses(aar, classes);
        for (Path aar : testAars) unpackClasses(aar, testClasses);

        // 2. resources and each library's package and R.txt
        List<Path> resDirs = new ArrayList<>();
        Map<String, List<String>> libSymbols = new LinkedHashMap<>(); // package -> R.txt lines
        for (Path aar : mainAars) {
            String name = stripExt(aar.getFileName().toString());
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                String pkg = manifestPackage(zip);
                List<String> rtxt = readLines(zip, "R.txt");
                // A library is skipped when it has no manifest package, no non-blank R.txt lines,
                // or the app's package; for the app's package aapt writes R.java into gen itself,
                // and writeLibraryR would overwrite it.
                if (pkg != null && !rtxt.isEmpty() && !pkg.equals(APP_PACKAGE)) {
                    // AARs that declare the same package share one R class: their lines are
                    // concatenated, and writeLibraryR keeps the first declaration of each name.
                    libSymbols.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(rtxt);
                }
                // Each AAR gets its own directory, named after its file without the extension, so
                // same-named resources from different libraries stay apart until aapt merges them.
                Path out = aarRes.resolve(name);
                boolean any = false;
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    String n = entry.getName();
                    if (entry.isDirectory() || !n.startsWith("res/")) continue;
                    Path dest = out.resolve(n.substring(4));
                    Files.createDirectories(dest.getParent());
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    // Only XML goes through mendForAapt1; other files, such as images, are copied
                    // byte for byte.
                    if (n.endsWith(".xml")) data = mendForAapt1(n, data);
                    Files.write(dest, data);
                    any = true;
                }
                if (any) resDirs.add(out);
            }
        }

        // 3. aapt
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK_RES, "-J", gen.toString(), "-F", apk.toString(),
                "--output-text-symbols", symbols.toString()));
        Path appRes = base.resolve("src/main/res");
        // The app's res is listed before the libraries', so under aapt's left-to-right precedence
        // for repeated -S directories the app's definition of a shared name wins.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // inheritIO sends aapt's output straight to this process's console, so it appears in the
        // build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        // A failing aapt ends the program with aapt's own exit code after printing the full
        // command, and no later step runs.
        if (rc != 0) {
            System.err.println("aapt failed (exit " + rc + "): " + String.join(" ", cmd));
            System.exit(rc);
        }

        // 4. library R classes with the merged ids
        Map<String, String> merged = new HashMap<>(); // "type name" -> "javaType value"
        // aapt's R.txt holds the final ids: "int attr foo 0x7f010000" is stored under the key
        // "attr foo" with the value 0x7f010000.
        for (String line : Files.readAllLines(symbols.resolve("R.txt"), StandardCharsets.UTF_8)) {
            Symbol s = Symbol.parse(line);
            if (s != null) merged.put(s.type + " " + s.name, s.value);
        }
        for (Map.Entry<String, List<String>> lib : libSymbols.entrySet()) {
            writeLibraryR(gen, lib.getKey(), lib.getValue(), merged);
        }

        // 5. Robolectric's test config
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        String props = "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n";
        Files.write(config, props.getBytes(StandardCharsets.UTF_8));
        System.out.println("AndroidResources: " + mainAars.size() + " AARs (+" + testAars.size() + " test-only), "
                + resDirs.size() + " library res dirs, " + libSymbols.size() + " library R packages");
    }

    static final class Symbol {
        String javaType, type, name, value;
        static Symbol parse(String line) {
            // "int attr foo 0x7f010000" or "int[] styleable Foo { 0x..., 0x... }"
            String[] parts = line.trim().split(" ", 4);
            // Blank or malformed lines with fewer than four fields give null, and both callers
            // skip them.
            if (parts.length < 4) return null;
            Symbol s = new Symbol();
            s.javaType = parts[0];
            s.type = parts[1];
            s.name = parts[2];
            // The split limit of 4 keeps the rest of the line together, so a styleable value stays
            // whole as "{ 0x7f010000, 0x7f010001 }".
            s.value = parts[3].trim();
            return s;
        }
    }

    static void writeLibraryR(Path gen, String pkg, List<String> lines, Map<String, String> merged) throws IOException {
        Map<String, Map<String, String>> byType = new TreeMap<>();
        for (String line : lines) {
            Symbol s = Symbol.parse(line);
            if (s == null) continue;
            // The id assigned in the merged build replaces the library's own value; a symbol
            // missing from the merged R.txt keeps the library's value.
            String value = merged.getOrDefault(s.type + " " + s.name, s.value);
            String decl = "        public static final " + s.javaType + " " + s.name + " = "
                    + (s.javaType.equals("int[]") ? value.replace("{", "{").replace("}", "}") : value) + ";\n";
            // TreeMap sorts the nested classes by type, LinkedHashMap keeps R.txt order within a
            // type, and putIfAbsent drops later duplicate names, such as those from a second AAR
            // with the same package.
            byType.computeIfAbsent(s.type, k -> new LinkedHashMap<>()).putIfAbsent(s.name, decl);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("/* Written by build/AndroidResources.java: the ").append(pkg)
          .append(" library's resource ids, as merged into the app. */\n");
        sb.append("package ").append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
        for (Map.Entry<String, Map<String, String>> t : byType.entrySet()) {
            sb.append("    public static final class ").append(t.getKey()).append(" {\n        private ")
              .append(t.getKey()).append("() {}\n");
            for (String d : t.getValue().values()) sb.append(d);
            sb.append("    }\n");
        }
        sb.append("}\n");
        // Package a.b.c is written to gen/a/b/c/R.java, replacing any file already there.
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.write(out, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // aapt1 rejects three aapt2-isms of library resources: mend them on the copy.
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Matches one attr tag whose name starts with android:, such as <attr name="android:textColor"
     * format="color"/>.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\s[^>]*name=\"android:[^\"]*\"[^>]*>");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");

    static byte[] mendForAapt1(String entry, byte[] data) {
        // The resource folder name: "res/values-v21/values.xml" gives "values-v21", which the
        // startsWith checks below also accept.
        String dir = entry.substring(4, entry.lastIndexOf('/'));
        String text = new String(data, StandardCharsets.UTF_8);
        String mended = text;
        if (dir.startsWith("values")) {
            // Rewrites <id name="foo"/> and <id name="foo"></id> as <item type="id" name="foo"/>.
            mended = ID_TAG.matcher(mended).replaceAll("<item type=\"id\" name=\"$1\"/>");
            // Only the matched android: attr tags lose their format attribute; appendReplacement
            // and appendTail copy all other text unchanged.
            Matcher m = ANDROID_ATTR.matcher(mended);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(FORMAT.matcher(m.group()).replaceAll("")));
            m.appendTail(sb);
            mended = sb.toString();
        } else if (dir.startsWith("layout") || dir.startsWith("xml")) {
            // In layout and xml resources each "@id/ reference becomes "@+id/, so the id is
            // declared where it is used instead of having to exist already.
            mended = mended.replace("\"@id/", "\"@+id/");
        }
        // An unchanged file returns its original bytes, so it is never re-encoded.
        return mended.equals(text) ? data : mended.getBytes(StandardCharsets.UTF_8);
    }

    static void unpackClasses(Path aar, Path dest) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String n = entry.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        for (ZipEntry je; (je = jar.getNextEntry()) != null; ) {
                            String jn = je.getName();
                            // Skips directories, module-info.class at any depth, and the META-INF
                            // signature files and MANIFEST.MF; other META-INF content is copied.
                            if (je.isDirectory() || jn.equals("module-info.class") || jn.endsWith("/module-info.class")
                                    || jn.startsWith("META-INF/") && (jn.endsWith(".SF") || jn.endsWith(".RSA")
                                    || jn.endsWith(".DSA") || jn.equals("META-INF/MANIFEST.MF"))) continue;
                            Path out = dest.resolve(jn).normalize();
                            // An entry whose normalized path would leave dest, such as
                            // "../x.class", is skipped.
                            if (!out.startsWith(dest)) continue;
                            Files.createDirectories(out.getParent());
                            // Files.copy reads only the current entry; REPLACE_EXISTING lets a
                            // later jar, or a later AAR in sorted order, overwrite an earlier copy
                            // of the same path.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    static String manifestPackage(ZipFile zip) throws IOException {
        ZipEntry m = zip.getEntry("AndroidManifest.xml");
        // With no manifest or no package attribute the result is null, and main then generates no
        // R class for that AAR.
        if (m == null) return null;
        Matcher matcher = PACKAGE.matcher(new String(zip.getInputStream(m).readAllBytes(), StandardCharsets.UTF_8));
        return matcher.find() ? matcher.group(1) : null;
    }

    static List<String> readLines(ZipFile zip, String name) throws IOException {
        ZipEntry e = zip.getEntry(name);
        if (e == null) return List.of();
        String text = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
        // Splits on LF or CRLF and drops blank lines; a missing entry gives an empty list.
        return Arrays.stream(text.split("\r?\n")).filter(l -> !l.isBlank()).collect(Collectors.toList());
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Only .aar files are taken, sorted by path so that the unpack and -S order stays the
            // same between runs; a missing directory gives an empty list.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static String stripExt(String n) {
        int i = n.lastIndexOf('.');
        // Cuts at the last dot: "lib-1.2.aar" gives "lib-1.2"; a name without a dot is returned
        // unchanged.
        return i < 0 ? n : n.substring(0, i);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts each entry before its parent directory, so every directory
            // is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
