/*
 * Prepares Android libraries so a plain Java toolchain can build against them, with main running
 * every step in a fixed order and each step reading the tree the one before it wrote. unpackAll
 * and extractJars both go through unzip, which writes entries under a destination and skips any
 * whose normalized path leaves it. deleteTree empties each output first, so nothing from an
 * earlier run survives. fixRes edits the unpacked library res files in place and writes a shim
 * values directory, and both must exist before the aapt command assembled in main runs. replace is
 * the regex helper behind fixRes's callback-driven rewrites.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Run by Maven (exec-maven-plugin, generate-sources) as: java build-tools/AarPrep.java ${project.basedir} <app package>
 * after maven-dependency-plugin:copy-dependencies put the AARs in target/aar-files/{main,test}.
 * 1) unzips each AAR into target/aars/{main,test}/NAME and its classes.jar (+ libs/*.jar) into target/classes or target/test-classes;
 * 2) rewrites the AARs' res/ (made for aapt2 and a newer framework) so Debian's aapt v1 links them against API 29 framework-res;
 * 3) runs aapt: R.java for the app and every library package (--extra-packages), and target/resources.ap_;
 * 4) writes com/android/tools/test_config.properties for Robolectric's binary resources mode;
 * 5) copies src/main/java, less the files named in left-out.txt, to target/app-src, the tree that is compiled.
 */
public class AarPrep {
    /**
     * Path of the framework resources APK. It is both aapt's -I include when linking and the file
     * fixRes dumps to learn which android: attributes exist.
     */
    static final String FW = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project root and args[1] the app package. A missing argument throws
        // ArrayIndexOutOfBoundsException before anything is written.
        Path base = Paths.get(args[0]).toAbsolutePath(), t = base.resolve("target");
        String pkg = args[1];
        // Copying sources does not depend on any later step, so target/app-src is current even if
        // aapt fails afterwards.
        copySources(base, t.resolve("app-src"));
        Path classes = t.resolve("classes"), testClasses = t.resolve("test-classes"), gen = t.resolve("generated-sources/r");
        // No class of an earlier build may stay on the class path: a file since left out must not resolve.
        deleteTree(classes); deleteTree(testClasses);
        // com/android/tools is created up front because the properties file is written there at
        // the end, and Files.writeString does not create parent directories.
        Files.createDirectories(classes); Files.createDirectories(testClasses.resolve("com/android/tools")); Files.createDirectories(gen);
        // Each list holds the unpacked AAR directories in file-name order. It is empty when the
        // aar-files folder is absent.
        List<Path> mainAars = unpackAll(t.resolve("aar-files/main"), t.resolve("aars/main"));
        List<Path> testAars = unpackAll(t.resolve("aar-files/test"), t.resolve("aars/test"));
        // Main AAR classes go to target/classes and test AAR classes to target/test-classes, so
        // the two sets land in separate output trees.
        for (Path d : mainAars) extractJars(d, classes);
        for (Path d : testAars) extractJars(d, testClasses);

        // The app's own manifest and res come first. Each library's res and the shim directory are
        // appended as further -S arguments below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
            "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", base.resolve("src/main/res").toString()));
        List<Path> res = new ArrayList<>(); List<String> pkgs = new ArrayList<>();
        for (Path d : mainAars) {
            Path r = d.resolve("res");
            // An AAR with no res directory, or an empty one, contributes neither an -S nor a
            // package, so no R class is generated under its package.
            if (!Files.isDirectory(r) || !Files.list(r).findAny().isPresent()) continue;
            // The library package is the first package="..." attribute in its manifest. A manifest
            // without one still adds its res, but its package is not passed to --extra-packages.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(d.resolve("AndroidManifest.xml")));
            if (m.find()) pkgs.add(m.group(1));
            res.add(r); cmd.add("-S"); cmd.add(r.toString());
        }
        // fixRes rewrites the collected res directories in place and writes its shim values here.
        // That directory is then passed as the last -S, so the renamed attributes it declares
        // resolve.
        Path shim = t.resolve("shim-res");
        fixRes(res, shim);
        cmd.addAll(List.of("-S", shim.toString()));
        Path assets = base.resolve("src/main/assets");
        // Assets are optional: without src/main/assets no -A is passed, while the properties file
        // below still names that path.
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        // --extra-packages joins the library packages with ':'. For example, packages a.b and c.d
        // give "a.b:c.d", and aapt writes an R.java for the app and for each of them under gen,
        // plus the linked resources.ap_.
        cmd.addAll(List.of("-I", FW, "--extra-packages", String.join(":", pkgs), "-J", gen.toString(), "-F", t.resolve("resources.ap_").toString()));
        // aapt inherits this process's streams, so its errors show in the build log. A non-zero
        // exit stops the run before the properties file is written.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);

        // The manifest, assets and resources.ap_ keys are paths and the last key is args[1], one
        // key per line. The assets path is written even when that directory is absent.
        Files.writeString(testClasses.resolve("com/android/tools/test_config.properties"),
            "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
            + "android_merged_assets=" + assets + "\n"
            + "android_resource_apk=" + t.resolve("resources.ap_") + "\n"
            + "android_custom_package=" + pkg + "\n");
    }

    /** left-out.txt: one file a line, its path from the project's root, then its reason; '#' starts a comment. */
    static void copySources(Path base, Path out) throws IOException {
        // Holds normalized absolute paths, so an entry written as src/main/java/./a/B.java still
        // matches the walked file.
        Set<Path> left = new HashSet<>();
        for (String line : Files.readAllLines(base.resolve("left-out.txt"))) {
            // Everything from the first '#' on is dropped, so a blank or comment-only line becomes
            // empty and is skipped.
            String l = line.replaceAll("#.*", "").trim();
            // Only the first whitespace-separated word is the path; the rest of the line is its
            // reason.
            if (!l.isEmpty()) left.add(base.resolve(l.split("\\s+")[0]).normalize());
        }
        // The output tree is removed first, so a file added to left-out.txt since the last run
        // disappears from it.
        deleteTree(out);
        Path src = base.resolve("src/main/java");
        int n = 0;
        try (Stream<Path> s = Files.walk(src)) {
            // Files are collected before any copying. Directories are recreated from each copied
            // file's parent, so a directory holding only left-out files is not created.
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                if (left.contains(f.normalize())) continue;
                Path to = out.resolve(src.relativize(f));
                Files.createDirectories(to.getParent());
                Files.copy(f, to);
                n++;
            }
        }
        // The left-out count is the size of the set, so a listed path that matches no walked file
        // is still counted.
        System.err.println("AarPrep: " + n + " source files compiled, " + left.size() + " left out (left-out.txt)");
    }

    static List<Path> unpackAll(Path from, Path to) throws IOException {
        // The target tree is cleared even when the source folder is missing, so AARs from an
        // earlier run never linger.
        deleteTree(to);
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(from)) return out;
        try (Stream<Path> s = Files.list(from)) {
            // Only *.aar files are unpacked, sorted by path. This keeps the order of -S arguments
            // and of class extraction the same on every run.
            for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                // The directory name is the file name less its .aar suffix, e.g. core-x.aar
                // unpacks into to/core-x.
                Path d = to.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
                // Every entry is kept, but unzip still skips any entry whose path leaves d.
                try (InputStream in = Files.newInputStream(aar)) { unzip(in, d, n -> true); }
                out.add(d);
            }
        }
        return out;
    }

    static void extractJars(Path aarDir, Path dest) throws IOException {
        List<Path> jars = new ArrayList<>();
        // classes.jar comes first, then the libs jars in listing order. A later jar overwrites a
        // class file at the same path.
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        if (Files.isDirectory(aarDir.resolve("libs")))
            try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        // Each jar's META-INF/MANIFEST.MF is skipped, so none of them lands in the class output.
        for (Path j : jars) try (InputStream in = Files.newInputStream(j)) { unzip(in, dest, n -> !n.equals("META-INF/MANIFEST.MF")); }
    }

    static void unzip(InputStream in, Path dest, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // Entry names are resolved against dest and normalized. A name whose .. segments
                // point outside dest therefore fails startsWith and is skipped.
                Path p = dest.resolve(e.getName()).normalize();
                if (!p.startsWith(dest) || !keep.test(e.getName())) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                // The copy reads only the current entry's bytes from z, and getNextEntry then
                // moves on. An existing file at p is replaced.
                Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse path order puts every child before its parent, e.g. a/b/c before a/b before a,
        // so each directory is already empty when it is deleted.
        try (Stream<Path> s = Files.walk(p)) { for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q); }
    }

    static int apiOf(String dir) {
        // Takes a -vN qualifier followed by another qualifier or the end of the name:
        // values-night-v31 gives 31, and values gives 0.
        Matcher m = Pattern.compile("-v(\\d+)(?:-|$)").matcher(dir);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** aapt2/new-framework features that aapt v1 with API 29 framework-res rejects. */
    static void fixRes(List<Path> resDirs, Path shimOut) throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FW).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so the process cannot block on a full
        // pipe. stderr is merged into the same text.
        String dump = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8); p.waitFor();
        Set<String> fwAttrs = new HashSet<>();
        // Collects attribute names from the dump's android:attr spec lines that match this prefix.
        // An android: name missing from the set is treated below as unknown to the framework.
        Matcher am = Pattern.compile("spec resource 0x01010\\w+ android:attr/(\\w+)").matcher(dump);
        while (am.find()) fwAttrs.add(am.group(1));

        // Insertion-ordered, so files are rewritten in the order they were read.
        Map<Path, String> text = new LinkedHashMap<>();
        // Macros from every library share one name space; a later definition of a name replaces an
        // earlier one.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
        for (Path r : resDirs) {
            try (Stream<Path> s = Files.list(r)) {
                for (Path d : s.sorted().collect(Collectors.toList())) {
                    // A directory qualified v30 or higher is deleted outright, so its files are
                    // neither read nor rewritten.
                    if (apiOf(d.getFileName().toString()) >= 30) { deleteTree(d); continue; } // values-v31 etc.: API 30+ only
                    try (Stream<Path> fs = Files.list(d)) {
                        for (Path f : fs.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                            String x = Files.readString(f);
                            // Macro definitions are gathered from every file before any file is
                            // rewritten, so a reference in one library to a macro defined in
                            // another still resolves. The definitions themselves are stripped from
                            // the kept text.
                            Matcher m = macro.matcher(x);
                            while (m.find()) macros.put(m.group(1), m.group(2).trim());
                            text.put(f, macro.matcher(x).replaceAll(""));
                        }
                    }
                }
            }
        }
        Set<String> renamed = new TreeSet<>();
        for (Map.Entry<Path, String> e : text.entrySet()) {
            // o keeps the text as read, so unchanged files are not written back.
            String s = e.getValue(), o = s;
            // Up to five passes expand macros whose values hold further macro references. An
            // unknown name is left as it is, and the loop stops early once a pass changes nothing.
            for (int i = 0; i < 5; i++) { // inline aapt2 <macro>s
                String s2 = replace(s, "@macro/(\\w+)", m -> macros.getOrDefault(m.group(1), m.group(0)));
                if (s2.equals(s)) break; s = s2;
            }
            // Both the self-closing and the empty <id> forms become an id item, e.g. <id
            // name="x"/> becomes <item type="id" name="x"/>.
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // android: attrs inside declare-styleable may not carry a format in aapt1
            s = s.replaceAll("<attr ([^>]*?)format=\"[^\"]*\"\\s*([^>]*?name=\"android:)", "<attr $1$2");
            // Removes a format written after the android: name; the line above removes one written
            // before it.
            s = s.replaceAll("(<attr [^>]*?name=\"android:\\w+\"[^>]*?)\\s*format=\"[^\"]*\"", "$1");
            // android:lStar etc. (API 31+): keep the R.styleable field name Foo_android_lStar via a local attr android_lStar
            s = replace(s, "<attr name=\"android:(\\w+)\"\\s*/>", m -> {
                // An attribute the framework knows stays as it is. Any other is renamed and
                // recorded so the shim file declares it.
                if (fwAttrs.contains(m.group(1))) return m.group(0);
                renamed.add(m.group(1)); return "<attr name=\"android_" + m.group(1) + "\"/>"; });
            // A style item that sets an android: attribute the framework lacks is dropped together
            // with its leading whitespace.
            s = replace(s, "\\s*<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>", m -> fwAttrs.contains(m.group(1)) ? m.group(0) : "");
            // Likewise, an android:NAME="..." XML attribute unknown to the framework is removed
            // from any element, such as a layout or drawable tag.
            s = replace(s, "\\s+android:(\\w+)=\"[^\"]*\"", m -> fwAttrs.contains(m.group(1)) ? m.group(0) : "");
            // aapt1 has no fraction dimens
            s = s.replaceAll("<dimen name=\"([^\"]+)\">([\\d.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // aapt1 allows no forward reference to an id declared later
            if (!e.getKey().getParent().getFileName().toString().startsWith("values")) s = s.replace("\"@id/", "\"@+id/");
            if (!s.equals(o)) Files.writeString(e.getKey(), s);
        }
        // The shim is written even when nothing was renamed, as an empty resources element, so the
        // -S that main passes points at a valid directory.
        Files.createDirectories(shimOut.resolve("values"));
        // Each renamed attribute is declared once with a broad format list, so any value a library
        // style gives it is accepted.
        Files.writeString(shimOut.resolve("values/aapt1_shim_attrs.xml"), "<resources>\n" + renamed.stream()
            .map(a -> "  <attr name=\"android_" + a + "\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n")
            .collect(Collectors.joining()) + "</resources>\n");
        System.err.println("AarPrep: " + text.size() + " res files, " + macros.size() + " macros inlined, shim attrs " + renamed);
    }

    static String replace(String s, String re, java.util.function.Function<Matcher, String> f) {
        Matcher m = Pattern.compile(re).matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(b);
        return b.toString();
    }
}
