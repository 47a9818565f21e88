/*
 * Build step (run by Maven in generate-sources): puts the AAR classes on the class path, packs the
 * app's and the AARs' resources with Debian's aapt v1, pins the app's resources to the numbers of
 * the hand-written R classes and writes one R.java per AAR package.
 *
 * java build/AndroidResources.java <basedir> <target dir> <framework-res.apk> <resources.ap_>
 */

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AndroidResources {

    /** The app's packages whose R classes are written by hand and must not be generated. */
    static final String[] HAND_WRITTEN_R = {
            "src/main/java/pl/com/rennemex/android/mobile/ksef/R.java",
            "src/main/java/pl/com/rennemex/android/mobile/library/R.java",
            "src/main/java/pl/com/rennemex/android/R.java"
    };

    /**
     * These paths are shared and set at the start of main. unpackClasses, handWrittenIds and aapt
     * read them, so those methods work only after main has assigned them.
     */
    static Path base, target, work;

    /**
     * Runs in a fixed order: unpack the AAR classes, gather the resource directories, declare ids,
     * run aapt twice, check the pins, then write the AAR R classes. Any failure ends the run with
     * an exception.
     */
    public static void main(String[] args) throws Exception {
        base = Path.of(args[0]);
        target = Path.of(args[1]);
        String framework = args[2];
        Path apk = Path.of(args[3]);
        work = target.resolve("android");
        // Only the copied resources and the generated R sources are cleared. copyTree and unzip
        // never remove files, so without this step a resource deleted from src/main/res or from an
        // AAR would still be packed. It also means pass1 never sees a public.xml left over from an
        // earlier run.
        deleteTree(work.resolve("res"));
        deleteTree(target.resolve("generated-sources/aar-r"));
        // work must exist before unpackClasses runs, because unpackClasses creates its temporary
        // jars there.
        Files.createDirectories(work);

        List<Path> runtimeAars = aars(work.resolve("aar-runtime.txt"));
        List<Path> testAars = new ArrayList<>(aars(work.resolve("aar-test.txt")));
        // An AAR that appears on both lists is unpacked only into classes, not again into
        // test-classes.
        testAars.removeAll(runtimeAars);
        for (Path aar : runtimeAars) unpackClasses(aar, target.resolve("classes"));
        for (Path aar : testAars) unpackClasses(aar, target.resolve("test-classes"));

        // The app's resources come first: the first -S wins.
        List<Path> resDirs = new ArrayList<>();
        Path appRes = work.resolve("res/app");
        // The app's resources are copied so that public.xml can be added under values without
        // touching src/main/res.
        copyTree(base.resolve("src/main/res"), appRes);
        resDirs.add(appRes);
        Map<Path, String> aarPackages = new LinkedHashMap<>();
        // n counts every runtime AAR, including skipped ones, so the second AAR always uses
        // res/aar1.
        int n = 0;
        for (Path aar : runtimeAars) {
            Path dir = work.resolve("res/aar" + (n++));
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                String pkg = manifestPackage(zip);
                ZipEntry rtxt = zip.getEntry("R.txt");
                // An AAR without a manifest package adds neither resources nor an R class. The
                // continue also skips the isDirectory check below.
                if (pkg == null) continue;
                unzip(zip, "res/", dir);
                // An AAR that has resources but no R.txt still has its resources packed, but it
                // never enters aarPackages and so gets no generated R class.
                if (rtxt != null) {
                    Files.createDirectories(dir);
                    Files.write(dir.resolve("R.txt.symbols"), zip.getInputStream(rtxt).readAllBytes());
                    aarPackages.put(dir, pkg);
                }
            }
            // AARs with no res/ entries add no -S directory.
            if (Files.isDirectory(dir.resolve("res"))) {
                Path res = dir.resolve("res");
                // The fixes run before writeIds and aapt, so both of them see the rewritten files.
                fixForAapt1(res);
                resDirs.add(res);
            }
        }
        Path idsDir = work.resolve("res/ids");
        // ids.xml is written before its directory joins resDirs, so it is not scanned itself. It
        // goes last, so any other definition of the same id takes precedence.
        writeIds(resDirs, idsDir.resolve("values/ids.xml"));
        resDirs.add(idsDir);

        // First pass finds which hand-written resources are defined; the second pins them.
        Map<String, Long> handWritten = handWrittenIds();
        Map<String, String> symbols = aapt(framework, apk, resDirs, work.resolve("pass1"));
        // public.xml goes into the copy in res/app, so it becomes part of the first -S directory.
        writePublic(handWritten, symbols, appRes.resolve("values/public.xml"));
        // Because aapt gets -f, this run overwrites pass1's APK. Only this run's R.txt is used
        // afterwards.
        symbols = aapt(framework, apk, resDirs, work.resolve("symbols"));

        List<String> drift = new ArrayList<>();
        for (Map.Entry<String, Long> e : handWritten.entrySet()) {
            String value = symbols.get(e.getKey());
            // Ids that aapt does not define are not checked. Long.decode reads both forms, so an
            // R.txt value of 0x7f0e0001 equals a hand-written 2131623937.
            if (value != null && Long.decode(value).longValue() != e.getValue()) {
                drift.add(e.getKey() + " is " + value + ", R.java says 0x" + Long.toHexString(e.getValue()));
            }
        }
        // All mismatches are collected first, so one failure lists every id that differs.
        if (!drift.isEmpty()) {
            throw new IllegalStateException("resource ids differ from the hand-written R classes: " + drift);
        }
        writeAarR(aarPackages, symbols, target.resolve("generated-sources/aar-r"));
    }

    /**
     * Reads one line of paths joined by the platform separator and keeps the .aar entries in
     * order. A missing file gives an empty list, and so does an empty file, because its single
     * empty entry does not end in .aar.
     */
    static List<Path> aars(Path classpathFile) throws IOException {
        List<Path> result = new ArrayList<>();
        if (!Files.exists(classpathFile)) return result;
        for (String p : Files.readString(classpathFile).trim().split(java.io.File.pathSeparator)) {
            if (p.endsWith(".aar")) result.add(Path.of(p));
        }
        return result;
    }

    static void unpackClasses(Path aar, Path into) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String name = e.getName();
                // Takes classes.jar and every jar under libs/. A nested jar is copied to a
                // temporary file first, because ZipFile opens only files on disk.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    Path tmp = Files.createTempFile(work, "classes", ".jar");
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, tmp, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    }
                    try (ZipFile jar = new ZipFile(tmp.toFile())) {
                        // With an empty prefix, unzip keeps existing files, so a class already
                        // unpacked from an earlier jar or AAR is not replaced.
                        unzip(jar, "", into);
                    }
                    // The temporary jar is deleted only after its ZipFile has been closed.
                    Files.delete(tmp);
                }
            }
        }
    }

    /**
     * Copies entries under prefix into into, skipping directories and META-INF. A non-empty prefix
     * is replaced by res/ and existing files are overwritten: with prefix res/, entry
     * res/values/values.xml goes to into/res/values/values.xml. An empty prefix keeps full names
     * and keeps the first copy of each file.
     */
    static void unzip(ZipFile zip, String prefix, Path into) throws IOException {
        for (ZipEntry e : java.util.Collections.list(zip.entries())) {
            String name = e.getName();
            if (e.isDirectory() || !name.startsWith(prefix) || name.startsWith("META-INF/")) continue;
            Path out = into.resolve(prefix.isEmpty() ? name : "res/" + name.substring(prefix.length()));
            if (!prefix.isEmpty() || !Files.exists(out)) {
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Reads the manifest as UTF-8 text and returns the first package attribute value. It returns
     * null when there is no manifest or no such attribute.
     */
    static String manifestPackage(ZipFile zip) throws IOException {
        ZipEntry m = zip.getEntry("AndroidManifest.xml");
        if (m == null) return null;
        Matcher matcher = Pattern.compile("package=\"([^\"]+)\"")
                .matcher(new String(zip.getInputStream(m).readAllBytes(), StandardCharsets.UTF_8));
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Rewrites what aapt v1 and the API 29 framework reject. */
    static void fixForAapt1(Path res) throws IOException {
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : dirs.toList()) {
                // Drops resource directories whose version qualifier is above 29: values-v31 and
                // drawable-night-v30 are deleted, values-v29 stays. The -v must be followed by
                // digits and then by - or the end of the name.
                Matcher v = Pattern.compile("-v(\\d+)(-|$)").matcher(dir.getFileName().toString());
                if (v.find() && Integer.parseInt(v.group(1)) > 29) deleteTree(dir);
            }
        }
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".xml")).toList()) {
                String text = Files.readString(f);
                // Four rewrites are applied to every XML file. <id name="x"/> becomes <item
                // type="id" name="x"/>. A format placed before name is removed from an attr that
                // names an android: attribute. A dimen whose value ends in % becomes an item of
                // type dimen. Every <attr name="android:lStar"/> is removed.
                String fixed = text
                        .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>")
                        .replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
                // A file is rewritten only when one of the rules changed it.
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
    }

    /** Declares every id that the resources name, so that forward references and pins resolve. */
    static void writeIds(List<Path> resDirs, Path out) throws IOException {
        // Collects names from both @id/ and @+id/ references in every directory; the TreeSet
        // removes duplicates and sorts them. References such as @android:id/list do not match the
        // pattern, so no framework id is redeclared.
        TreeSet<String> ids = new TreeSet<>();
        Pattern id = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)");
        for (Path res : resDirs) {
            try (Stream<Path> files = Files.walk(res)) {
                for (Path f : files.filter(p -> p.toString().endsWith(".xml")).toList()) {
                    Matcher m = id.matcher(Files.readString(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String name : ids) xml.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
        Files.createDirectories(out.getParent());
        Files.writeString(out, xml.append("</resources>\n"));
    }

    /** type/name to id, from the hand-written R classes. */
    static Map<String, Long> handWrittenIds() throws IOException {
        // Each class line sets the current type until the next class line, and each int field line
        // below it becomes type/name. Inside class id, public static final int ok = 0x7f0a0001;
        // gives id/ok. The outer class R line also sets a type. A name found in several files
        // keeps the last value read.
        Map<String, Long> ids = new TreeMap<>();
        Pattern type = Pattern.compile("class (\\w+) \\{");
        Pattern field = Pattern.compile("public static (?:final )?int (\\w+) = (0x[0-9a-fA-F]+|\\d+);");
        for (String file : HAND_WRITTEN_R) {
            String current = null;
            for (String line : Files.readAllLines(base.resolve(file))) {
                Matcher t = type.matcher(line);
                if (t.find()) current = t.group(1);
                Matcher f = field.matcher(line);
                if (f.find() && current != null) ids.put(current + "/" + f.group(1), Long.decode(f.group(2)));
            }
        }
        return ids;
    }

    /**
     * Only entries present in defined are pinned. Each key is split at / into type and name, and
     * the id is printed as eight hex digits, so string/app_name with 2131623937 gives <public
     * type="string" name="app_name" id="0x7f0e0001"/>.
     */
    static void writePublic(Map<String, Long> handWritten, Map<String, String> defined, Path out) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Long> e : handWritten.entrySet()) {
            if (!defined.containsKey(e.getKey())) continue;
            String[] tn = e.getKey().split("/");
            xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", tn[0], tn[1], e.getValue()));
        }
        Files.createDirectories(out.getParent());
        Files.writeString(out, xml.append("</resources>\n"));
    }

    /** Runs aapt and returns its symbols as "type/name" to value (ints and int arrays). */
    static Map<String, String> aapt(String framework, Path apk, List<Path> resDirs, Path symbolsDir) throws Exception {
        // The directory is cleared so that the R.txt read at the end comes from this run only.
        deleteTree(symbolsDir);
        Files.createDirectories(symbolsDir);
        Files.createDirectories(apk.getParent());
        // -m creates package directories under -J, --auto-add-overlay lets later -S directories
        // add resources not found in earlier ones, and --output-text-symbols writes the R.txt that
        // readSymbols parses.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-F", apk.toString(), "-J", symbolsDir.resolve("java").toString(),
                "--output-text-symbols", symbolsDir.toString()));
        Files.createDirectories(symbolsDir.resolve("java"));
        // The -S order follows resDirs: the app first, then the AARs in class-path order, then the
        // ids.
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // aapt's output goes straight to this process's console. A non-zero exit stops the step
        // before any symbols are read.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        return readSymbols(symbolsDir.resolve("R.txt"));
    }

    /**
     * Each R.txt line, such as int string app_name 0x7f0e0001, is split into at most four parts so
     * that int[] values keep their spaces; the key here is string/app_name. Shorter lines are
     * ignored.
     */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> symbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) symbols.put(parts[1] + "/" + parts[2], parts[3]);
        }
        return symbols;
    }

    /** One R.java per AAR package, with that AAR's symbols and aapt's values. */
    static void writeAarR(Map<Path, String> aarPackages, Map<String, String> symbols, Path out) throws IOException {
        // Packages, types and field names are all sorted. AARs that share a package merge into one
        // R class, and a field named by both keeps the value written last.
        Map<String, Map<String, TreeMap<String, String>>> byPackage = new TreeMap<>();
        for (Map.Entry<Path, String> aar : aarPackages.entrySet()) {
            Map<String, TreeMap<String, String>> types = byPackage.computeIfAbsent(aar.getValue(), k -> new TreeMap<>());
            for (String line : Files.readAllLines(aar.getKey().resolve("R.txt.symbols"))) {
                String[] parts = line.split(" ", 4);
                // Lines with fewer than three parts cannot name a type and a field, so they are
                // skipped.
                if (parts.length < 3) continue;
                // Values come from the final aapt symbols; the AAR's own R.txt supplies only the
                // names and the declared types.
                String value = lStar(parts[1], parts[2], symbols.get(parts[1] + "/" + parts[2]));
                // A symbol that aapt did not produce still gets a field, 0 or an empty array, so
                // the field exists in the class.
                if (value == null) value = parts[0].equals("int[]") ? "{ }" : "0";
                types.computeIfAbsent(parts[1], k -> new TreeMap<>()).put(parts[2], (parts[0].equals("int[]") ? "int[] " : "int ") + parts[2] + " = " + value);
            }
        }
        for (Map.Entry<String, Map<String, TreeMap<String, String>>> pkg : byPackage.entrySet()) {
            // Fields are written as public static, without final.
            StringBuilder java = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeMap<String, String>> type : pkg.getValue().entrySet()) {
                java.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String field : type.getValue().values()) {
                    java.append("    public static ").append(field).append(";\n");
                }
                java.append("  }\n");
            }
            // The package name becomes the directory path: androidx.core goes to
            // androidx/core/R.java under out.
            Path file = out.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.append("}\n"));
        }
    }

    /** android:lStar (API 31) was taken out for aapt: put it back into ColorStateListItem. */
    static String lStar(String type, String name, String value) {
        // Only styleable entries are changed. For ColorStateListItem a fixed value is inserted
        // after the second element, so { 1, 2, 3 } becomes { 1, 2, 0x01010647, 3 }; the fixed
        // indices 2, 3 and 4 below follow that new order.
        if (!type.equals("styleable")) return value;
        return switch (name) {
            case "ColorStateListItem" -> value.replaceFirst("^(\\{ *[^,]+, *[^,]+,)", "$1 0x01010647,");
            case "ColorStateListItem_android_lStar" -> "2";
            case "ColorStateListItem_alpha" -> "3";
            case "ColorStateListItem_lStar" -> "4";
            default -> value;
        };
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source copies nothing. Files.walk yields each directory before its contents,
        // so parent directories are created before files are copied into them. Files already in to
        // are overwritten, and others are left in place.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : files.toList()) {
                Path out = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(out);
                else Files.copy(f, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        // Reverse order puts every path before its parent, so each directory is already empty when
        // it is deleted. A missing directory is ignored.
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : files.sorted(java.util.Comparator.reverseOrder()).toList()) Files.delete(f);
        }
    }
}
