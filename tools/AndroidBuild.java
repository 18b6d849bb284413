// Small build helper run by exec-maven-plugin as `java tools/AndroidBuild.java <command> ...`
// (JDK 11+ single-file source launch; no dependencies).
//
//   unpack <dir-with-.aar-files> <classes-out> <aars-out>
//       every AAR: classes.jar and libs/*.jar are unzipped into <classes-out>; res/, R.txt,
//       AndroidManifest.xml and assets/ go to <aars-out>/<aar-file-name-without-.aar>/
//       (values XML rewritten: <id name="x"/> -> <item type="id" name="x"/>, which aapt v1 needs).
//   aapt <aapt> <framework-res.apk[:more.apk]> <manifest> <app-res> <aars-dir> <out.ap_> <r-java-out> <app-package> <assets-dir> <sources-dir>
//       compiles app resources + all library resources into one resource table (.ap_), generating
//       R.java for every library package (e.g. androidx.core.R) with the same ids. The app's own R is
//       NOT generated (the app has a hand-written one whose ids are pinned by res/values/public.xml).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    public static void main(String[] a) throws Exception {
        switch (a[0]) {
            case "unpack" -> unpack(Path.of(a[1]), Path.of(a[2]), Path.of(a[3]));
            case "aapt" -> aapt(a);
            default -> throw new IllegalArgumentException(a[0]);
        }
    }

    static void unpack(Path aarDir, Path classesOut, Path aarsOut) throws IOException {
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dest = aarsOut.resolve(name);
            Path stamp = dest.resolve(".unpacked");
            if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) continue;
            try (ZipFile zf = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zf.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zf.getInputStream(e))) { extract(jar, classesOut); }
                    } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        Path out = safe(dest, n);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zf.getInputStream(e)) {
                            byte[] bytes = in.readAllBytes();
                            if (n.startsWith("res/values") && n.endsWith(".xml")) {
                                // aapt v1 does not know the <id name="x"/> shorthand that aapt2-era AARs use
                                String xml = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
                                xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                                bytes = xml.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                            }
                            Files.write(out, bytes);
                        }
                    }
                }
            }
            Files.createDirectories(dest);
            Files.writeString(stamp, "");
        }
        System.out.println("[AndroidBuild] " + aars.size() + " AARs unpacked into " + classesOut + " and " + aarsOut);
    }

    static void extract(ZipInputStream jar, Path dir) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path out = safe(dir, e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static Path safe(Path dir, String entry) throws IOException {
        Path p = dir.resolve(entry).normalize();
        if (!p.startsWith(dir.normalize())) throw new IOException("bad zip entry " + entry);
        return p;
    }

    static void aapt(String[] a) throws Exception {
        String aapt = a[1], framework = a[2], manifest = a[3], appRes = a[4];
        Path aarsDir = Path.of(a[5]); Path apOut = Path.of(a[6]); Path rOut = Path.of(a[7]); String appPackage = a[8];
        String assets = a[9], sources = a[10], minSdk = "24", targetSdk = "34";
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest, "-F", apOut.toString(), "-J", rOut.toString(),
                "--min-sdk-version", minSdk, "--target-sdk-version", targetSdk, "-S", appRes));
        for (String f : framework.split(":")) cmd.addAll(List.of("-I", f));
        // binary-mode Robolectric reads assets from the resource apk, so package them into it
        if (!assets.isEmpty() && Files.isDirectory(Path.of(assets))) cmd.addAll(List.of("-A", assets));
        Set<String> packages = new TreeSet<>();
        List<Path> libs;
        try (Stream<Path> s = Files.list(aarsDir)) { libs = s.filter(Files::isDirectory).sorted().toList(); }
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path lib : libs) {
            Path rtxt = lib.resolve("R.txt"), man = lib.resolve("AndroidManifest.xml");
            if (Files.isDirectory(lib.resolve("res"))) cmd.addAll(List.of("-S", lib.resolve("res").toString()));
            boolean hasRes = Files.exists(rtxt) && Files.size(rtxt) > 0;
            if (hasRes && Files.exists(man)) {
                Matcher m = pkg.matcher(Files.readString(man));
                if (m.find() && !m.group(1).equals(appPackage)) packages.add(m.group(1));
            }
        }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Files.createDirectories(rOut);
        Files.createDirectories(apOut.getParent());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // the lStar package makes aapt warn once per library resource that uses it: keep the rest
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            r.lines().filter(l -> !l.contains("is beyond type entryCount") && !l.contains("entry count inconsistent")).forEach(System.out::println);
        }
        int rc = p.waitFor();
        if (rc != 0) { System.err.println("[AndroidBuild] failed: " + String.join(" ", cmd)); System.exit(rc); }
        // the app keeps its hand-written R (ids pinned by public.xml): drop the generated one
        Files.deleteIfExists(rOut.resolve(appPackage.replace('.', '/')).resolve("R.java"));
        // likewise any library package whose R the sources hold by hand (androidx.viewpager)
        for (String lib : packages)
            if (Files.exists(Path.of(sources, lib.replace('.', '/'), "R.java"))) Files.deleteIfExists(rOut.resolve(lib.replace('.', '/')).resolve("R.java"));
        System.out.println("[AndroidBuild] " + apOut + " + R.java for " + packages.size() + " library packages");
    }
}
