/*
 * Turns the AAR lists in the target directory into unpacked classes and a single aapt run. main
 * calls unpack for the main list, which fills two lists with resource directories and R-using
 * packages, then for the test list, which only copies classes; both passes must finish before the
 * aapt command is built from those lists. unpack finds each AAR's package in its manifest, and
 * copyJar reports whether any copied class refers to that package's R, so only those packages
 * reach aapt.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by maven-antrun-plugin in generate-sources: Maven resolves the AARs but puts none on a
 * class path, so this copies each AAR's classes into target/classes (test AARs into target/test-classes)
 * and runs aapt once over the app's and the AARs' resources, which writes every R and target/resources.ap_.
 */
public class UnpackAars {

    public static void main(String[] args) throws Exception {
        // Lists and outputs resolve against args[0]; the app's manifest, res and assets resolve
        // against the working directory.
        Path target = Paths.get(args[0]);
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        unpack(target.resolve("aars-main.txt"), target.resolve("classes"), target.resolve("aars"), resDirs, packages);
        // Null lists make this pass copy classes only, so test AARs give aapt no resources or
        // packages.
        unpack(target.resolve("aars-test.txt"), target.resolve("test-classes"), target.resolve("aars"), null, null);

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // --extra-packages makes aapt also write an R class, with the same ids, in each listed
        // package.
        cmd.addAll(Arrays.asList("-A", "src/main/assets", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + cmd);
        }
    }

    private static void unpack(Path list, Path classesDir, Path aarsDir, List<String> resDirs, List<String> packages)
            throws Exception {
        if (!Files.exists(list)) {
            return;
        }
        // Paths are joined by the platform separator, e.g. "a.aar:b.aar" on Unix; trim drops a
        // trailing newline, and empty items are skipped.
        for (String aar : new String(Files.readAllBytes(list), StandardCharsets.UTF_8).trim().split(java.io.File.pathSeparator)) {
            if (aar.isEmpty()) {
                continue;
            }
            try (ZipFile zip = new ZipFile(aar)) {
                // E.g. lib.aar unpacks its res into aars/lib/res; AARs with the same file name
                // share that folder.
                String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(new String(read(zip.getInputStream(zip.getEntry("AndroidManifest.xml"))), StandardCharsets.UTF_8));
                // Package com.example.lib gives com/example/lib/R$, the prefix that nested R
                // classes such as R$string carry in class files; with no package found, rRef is
                // null and usesR stays false.
                String rRef = m.find() ? m.group(1).replace('.', '/') + "/R$" : null;
                boolean usesR = false;
                boolean hasRes = false;
                Path resDir = aarsDir.resolve(name).resolve("res");
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    String entryName = entry.getName();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    if (entryName.equals("classes.jar") || (entryName.startsWith("libs/") && entryName.endsWith(".jar"))) {
                        // All jars land in one classes directory, and a later file overwrites an
                        // earlier one with the same path.
                        usesR |= copyJar(zip.getInputStream(entry), classesDir, rRef);
                    } else if (entryName.startsWith("res/")) {
                        Path out = resDir.getParent().resolve(entryName);
                        Files.createDirectories(out.getParent());
                        Files.write(out, read(zip.getInputStream(entry)));
                        hasRes = true;
                    }
                }
                if (resDirs != null && hasRes) {
                    resDirs.add(resDir.toString());
                }
                // m.group(1) runs only when usesR is true, which needs a found package; contains
                // keeps a shared package from being listed twice.
                if (packages != null && usesR && !packages.contains(m.group(1))) {
                    packages.add(m.group(1));
                }
            }
        }
    }

    /** Copies a jar's entries (META-INF aside, but its services) and tells whether a class refers to rRef. */
    private static boolean copyJar(InputStream in, Path classesDir, String rRef) throws Exception {
        boolean usesR = false;
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                String name = entry.getName();
                // Services files are kept because ServiceLoader finds providers through them.
                if (entry.isDirectory() || (name.startsWith("META-INF/") && !name.startsWith("META-INF/services/"))) {
                    continue;
                }
                byte[] bytes = read(jar);
                // ISO-8859-1 maps each byte to one char, which makes this a byte search for the
                // ASCII prefix.
                if (rRef != null && name.endsWith(".class") && new String(bytes, StandardCharsets.ISO_8859_1).contains(rRef)) {
                    usesR = true;
                }
                Path out = classesDir.resolve(name);
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
        return usesR;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
