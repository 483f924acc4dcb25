/*
 * Runs four build steps in a fixed order, with every path relative to the working directory, so it
 * must start from the project root. The database, unpack and aapt steps each ask newer() whether
 * an output's modification time lags behind any file under its inputs. The empty .done marker
 * stands for the whole unpack. It is also an input of the aapt step, so a fresh unpack forces new
 * resources. The properties file is rewritten on every run.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

//Build step run by Maven in generate-sources (args: manifest). Makes the database from its SQL,
//jetifies the support-library AARs, unpacks every AAR (classes into target/classes, res into target/aar),
//runs aapt for R and target/resources.ap_, and writes Robolectric's test_config.properties.
//Each part is skipped while its inputs are older than its output.

public class Prepare {

    static final Path T = Path.of("target");

    public static void main(String[] args) throws Exception {
        // Without the SQL file the existing database is left as it is; with it, the database is
        // rebuilt only when missing or older than the SQL.
        Path sql = Path.of("src/main/db/indoglyphsenc.sql"), db = Path.of("src/main/assets/databases/indoglyphsenc");
        if (Files.exists(sql) && newer(db, sql)) {
            Path tmp = T.resolve("indoglyphsenc.tmp");
            // sqlite3 would add to a leftover file instead of starting empty. The real database is
            // replaced only after run() sees exit code 0, because -bail stops at the first error
            // and run() then throws.
            Files.deleteIfExists(tmp);
            run(new ProcessBuilder("sqlite3", "-bail", tmp.toString()).redirectInput(sql.toFile()));
            Files.createDirectories(db.getParent());
            Files.move(tmp, db, StandardCopyOption.REPLACE_EXISTING);
        }

        // This script is an input too, so editing how AARs are unpacked reruns the step.
        Path me = Path.of("build/Prepare.java"), aarDir = T.resolve("aar"), done = aarDir.resolve(".done");
        if (newer(done, T.resolve("aars"), me)) {
            delete(aarDir);
            Files.createDirectories(T.resolve("jetified"));
            Set<FileMapping> jetify = new HashSet<>();
            List<Path> aars = new ArrayList<>();
            for (Path aar : list(T.resolve("aars"))) {
                String name = aar.getFileName().toString();
                // Archives named androidx.* are unpacked as they are; every other one is first
                // rewritten by the jetifier into target/jetified under the same file name.
                if (name.startsWith("androidx.")) {
                    aars.add(aar);
                } else {
                    jetify.add(new FileMapping(aar.toFile(), T.resolve("jetified").resolve(name).toFile()));
                }
            }
            Map<File, File> jetified = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS())
                    .transform2(jetify, true, false).getLibrariesMap();
            // The rewritten archives come after the sorted androidx ones, so on a clash in
            // target/classes their copies are the ones left, as each write replaces the file.
            jetified.values().forEach(f -> aars.add(f.toPath()));
            for (Path aar : aars) {
                // One folder per AAR, e.g. target/aars/foo-1.0.aar unpacks to target/aar/foo-1.0.
                Path dir = aarDir.resolve(aar.getFileName().toString().replace(".aar", ""));
                try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                        String n = e.getName();
                        // && binds tighter than ||, so this takes classes.jar or any .jar under
                        // libs/.
                        if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                            // The nested jar is read straight from the outer entry's bytes. It is
                            // left open because closing it would close zin and end the walk over
                            // the AAR.
                            ZipInputStream jar = new ZipInputStream(zin);
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                // META-INF is skipped so the jars' manifests and signature files
                                // don't collide in the shared target/classes.
                                if (!c.isDirectory() && !c.getName().startsWith("META-INF/")) {
                                    write(jar, T.resolve("classes").resolve(c.getName()));
                                }
                            }
                        } else if (!e.isDirectory() && (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) {
                            write(zin, dir.resolve(n));
                        }
                    }
                }
            }
            // Needed when there were no AARs. The marker is written last, so a failure above
            // leaves no marker and the step runs again.
            Files.createDirectories(aarDir);
            Files.writeString(done, "");
        }

        Path manifest = Path.of(args[0]).toAbsolutePath(), res = Path.of("src/main/res"), assets = Path.of("src/main/assets");
        Path ap = T.resolve("resources.ap_").toAbsolutePath(), gen = T.resolve("generated-sources/r");
        if (newer(ap, manifest, res, assets, done)) {
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                    "-J", gen.toString(), "-F", ap.toString(), "--custom-package", "com.garvonex"));
            // aapt gives the first -S folder priority, so the app's resources win over library
            // ones with the same name.
            if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
            Set<String> packages = new TreeSet<>();
            Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
            // list() skips dot names, so .done is not taken for an AAR folder; reading a missing
            // manifest or R.txt throws.
            for (Path dir : list(aarDir)) {
                if (Files.isDirectory(dir.resolve("res"))) cmd.addAll(List.of("-S", dir.resolve("res").toString()));
                Matcher m = pkg.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                //androidx.core's R is the one in src/main/java
                if (Files.size(dir.resolve("R.txt")) > 0 && m.find() && !m.group(1).equals("androidx.core")) {
                    packages.add(m.group(1));
                }
            }
            // E.g. {a.b, c.d} gives a.b:c.d; with no packages the value is an empty string.
            cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
            if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
            Files.createDirectories(gen);
            run(new ProcessBuilder(cmd));
        }

        // Written on every run at the classpath location where Robolectric looks for
        // test_config.properties.
        Path config = T.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + ap
                + "\nandroid_custom_package=com.garvonex\n");
    }

    //true when out is missing or any file under the inputs is newer than it
    static boolean newer(Path out, Path... inputs) throws IOException {
        if (!Files.exists(out)) return true;
        long t = Files.getLastModifiedTime(out).toMillis();
        for (Path in : inputs) {
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) {
                // walk() includes the input itself, so a folder whose entries changed counts even
                // when no file in it is newer; an equal time counts as up to date.
                if (s.anyMatch(p -> p.toFile().lastModified() > t)) return true;
            }
        }
        return false;
    }

    /**
     * Lists direct entries only, sorted so the order is the same on every run.
     */
    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> !p.getFileName().toString().startsWith(".")).sorted().toList();
        }
    }

    /**
     * For a ZipInputStream the copy ends at the current entry, and the stream stays open for the
     * next one.
     */
    static void write(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Reverse path order deletes every child before its parent; a failed delete is ignored.
     */
    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /**
     * Any non-zero exit stops the build with the command in the message.
     */
    static void run(ProcessBuilder pb) throws Exception {
        pb.redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT);
        if (pb.start().waitFor() != 0) throw new IllegalStateException("failed: " + pb.command());
    }
}
