// Build step (run by exec-maven-plugin in generate-sources): unpacks the AARs that Maven copied,
// puts their classes on the class path, links the app's resources with aapt against Debian's
// framework-res.apk, compiles the libraries' R classes apart and writes Robolectric's test config.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Turns two folders of AARs into inputs for the Maven build. main passes the first folder to
 * unpack with lists to fill and the second with nulls, so only the main set adds resources and R
 * packages. unpack copies the classes out of each AAR into target/classes or target/test-classes.
 * The gathered res folders and package names then shape the aapt command, which writes the app's
 * R.java, one R.java per extra package and the linked app-res.apk. The extra R.java files are
 * moved to r-libs and compiled straight into target/classes, and last the properties file is
 * written. Each step reads what the step before it produced, so the order cannot change.
 */
public class Aars {
    /**
     * Resolved against the working directory once, when the class loads; the relative src/main
     * paths below depend on that same directory.
     */
    static final Path TARGET = Paths.get("target").toAbsolutePath();
    static final String APP_PACKAGE = "me.mibenia.destinationservices";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        List<Path> res = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        unpack(Paths.get(args[0]), TARGET.resolve("classes"), res, packages);
        unpack(Paths.get(args[1]), TARGET.resolve("test-classes"), null, null);

        Path rDir = TARGET.resolve("generated-sources/r");
        Path libR = TARGET.resolve("generated-sources/r-libs");
        // Both output folders are cleared first, so R classes of libraries dropped since the last
        // run do not stay behind; r-libs is created again per package below.
        deleteTree(rDir);
        deleteTree(libR);
        Files.createDirectories(rDir);
        // -m writes R.java under package folders inside the -J directory, -F writes the linked
        // resources to app-res.apk, and --auto-add-overlay lets the library res folders add
        // resources the app lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-J", rDir.toString(),
                "-F", TARGET.resolve("app-res.apk").toString(), "-S", "src/main/res"));
        // Library res folders follow the app's in sorted AAR-name order, the order unpack found
        // them in.
        for (Path r : res) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(Paths.get("src/main/assets"))) { cmd.add("-A"); cmd.add("src/main/assets"); }
        // The list is joined with colons, e.g. [a.b, c.d] gives "a.b:c.d"; aapt then writes an
        // R.java at each package's path inside rDir.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO puts aapt's output in the build log; a nonzero exit stops the build here.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The libraries' R classes are compiled here, apart from the app's sources.
        List<File> libSources = new ArrayList<>();
        for (String pkg : packages) {
            Path from = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Path to = libR.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(to.getParent());
            // A move, not a copy, so only the app's R stays in rDir; Files.move throws when the
            // source is missing, so a listed package without an R.java fails the build.
            Files.move(from, to);
            libSources.add(to.toFile());
        }
        if (!libSources.isEmpty()) {
            JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
            try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, null)) {
                // The classes land beside the unpacked library classes; --release 17 fixes the
                // class-file level whatever JDK runs the build.
                List<String> opts = List.of("-d", TARGET.resolve("classes").toString(), "--release", "17", "-nowarn");
                // With no diagnostic listener, errors go to System.err, and call returns false on
                // any of them.
                if (!javac.getTask(null, fm, null, opts, null, fm.getJavaFileObjectsFromFiles(libSources)).call())
                    throw new IllegalStateException("library R classes did not compile");
            }
        }

        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Properties props = new Properties();
        props.setProperty("android_resource_apk", TARGET.resolve("app-res.apk").toString());
        props.setProperty("android_merged_manifest", Paths.get("src/main/AndroidManifest.xml").toAbsolutePath().toString());
        // Set only when the folder exists, matching the -A flag given to aapt.
        if (Files.isDirectory(Paths.get("src/main/assets")))
            props.setProperty("android_merged_assets", Paths.get("src/main/assets").toAbsolutePath().toString());
        try (OutputStream out = Files.newOutputStream(config)) { props.store(out, null); }
    }

    /** Unzips each AAR beside it, copies its classes into {@code classes} and notes its res folder and package. */
    static void unpack(Path dir, Path classes, List<Path> res, List<String> packages) throws IOException {
        // A missing folder is skipped, so a build without AARs goes on with empty lists.
        if (!Files.isDirectory(dir)) return;
        Files.createDirectories(classes);
        List<Path> aars = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.aar")) { ds.forEach(aars::add); }
        // Sorted because directory order is unspecified; this keeps the -S and package order
        // stable between runs.
        Collections.sort(aars);
        for (Path aar : aars) {
            // Each AAR unpacks into a folder beside it, e.g. core-1.2.aar into dir/core-1.2.
            Path out = dir.resolve(aar.getFileName().toString().replace(".aar", ""));
            // Clearing the folder first keeps files from an earlier version of the same AAR from
            // surviving.
            deleteTree(out);
            unzip(Files.newInputStream(aar), out, null);
            Path jar = out.resolve("classes.jar");
            // Only .class entries are copied; later jars overwrite classes of the same name.
            if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes, ".class");
            Path libs = out.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path l : ds) unzip(Files.newInputStream(l), classes, ".class");
                }
            }
            // The test set stops here, since it has no lists to fill.
            if (res == null) continue;
            Path r = out.resolve("res");
            Path rTxt = out.resolve("R.txt");
            if (Files.isDirectory(r)) res.add(r);
            // A library counts only when its R.txt exists and is not empty; its package is the
            // first package="..." attribute in its manifest.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(out.resolve("AndroidManifest.xml")));
                // Duplicates are skipped, so each package appears once in --extra-packages.
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
    }

    /**
     * Copies the file entries of a zip stream under to, or only those whose names end in suffix
     * when one is given; the stream is closed in every case.
     */
    static void unzip(InputStream in, Path to, String suffix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || (suffix != null && !e.getName().endsWith(suffix))) continue;
                Path f = to.resolve(e.getName()).normalize();
                // An entry whose name climbs out with "..", e.g. "../x.class", normalizes to a
                // path outside to and is skipped.
                if (!f.startsWith(to)) continue;
                Files.createDirectories(f.getParent());
                // Reads only the current entry from the zip stream, not the rest of the archive.
                Files.copy(zip, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Missing paths are ignored.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var walk = Files.walk(p)) {
            // Reverse order puts children before their parents, so each folder is empty when its
            // turn comes; File.delete reports failure by returning false, so nothing is thrown.
            walk.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
