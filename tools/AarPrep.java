/*
 * Turns the archives that Maven copied into inputs for aapt1 and Robolectric: class files renamed
 * from the support library to AndroidX, res folders that aapt1 accepts, one aapt1 run, and a
 * generated R class for each library package. The instance fields carry state between the steps.
 * opt holds the parsed arguments; frameworkPublic and macros must be filled before any filterRes
 * call, because every XML filter reads them; log records each edit; apklibPackages feeds
 * --extra-packages. run calls the steps in a fixed order, and writeLibraryR needs the OUT/R.txt
 * that aapt1 writes. Every error ends the JVM through fail.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build-time helper run by Maven as {@code java tools/AarPrep.java ...} (single-file source
 * launch: needs only the JDK that runs Maven, plus Debian's aapt and android-framework-res).
 *
 * <ol>
 *   <li>extracts every AAR that maven-dependency-plugin copied (main and test ones);</li>
 *   <li>unpacks their classes.jar (and libs/*.jar) into target/classes resp. target/test-classes,
 *       because Maven puts no AAR on a class path;</li>
 *   <li>copies each library's res/ and rewrites the aapt2-only bits that aapt1 cannot read
 *       (every edit is listed in OUT/filter-log.txt);</li>
 *   <li>runs aapt1 once over app res + library res: the app's R.java (+ --extra-packages copies),
 *       OUT/R.txt, and OUT/resources.ap_ that Robolectric loads (android_resource_apk);</li>
 *   <li>writes one R.java per library package from that AAR's R.txt, valued from OUT/R.txt.</li>
 * </ol>
 *
 * <p>Arguments: --manifest FILE --res DIR --aars DIR --out DIR --rjava DIR --classes DIR
 * [--test-aars DIR --test-classes DIR] [--extra-packages a:b] [--framework-api 29] [--self FILE].
 * Environment: AAPT (default "aapt"), FRAMEWORK_RES (default
 * /usr/share/android-framework-res/framework-res.apk).
 */
public class AarPrep {
  /**
   * Namespace URI compared with each attribute's namespace in filterOtherXml; this works only
   * because parse builds namespace-aware documents.
   */
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  /**
   * Matches an API qualifier only at the end of a res folder name: values-v31 and values-night-v31
   * both give 31, but values-v31-land does not match.
   */
  static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");
  // @android:type/name, ?android:attr/name, ?android:name (whole value)
  static final Pattern ANDROID_REF =
      Pattern.compile("^\\s*([@?])(\\*?)android:(?:([a-z-]+)/)?([A-Za-z0-9_.]+)\\s*$");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  /**
   * Arguments without their leading dashes, filled once by run; fingerprint hashes this map, so
   * changing any option forces a full rebuild.
   */
  final Map<String, String> opt = new HashMap<>();
  /**
   * Filled from aapt dump resources by loadFrameworkPublic; every android: check in the XML
   * filters reads it, so it must be loaded before filterRes runs.
   */
  final Set<String> frameworkPublic = new HashSet<>(); // "attr/lStar", "color/white", ...
  /**
   * Macro name to its trimmed text, shared by all libraries; when a name is defined twice, the
   * file read last wins.
   */
  final Map<String, String> macros = new TreeMap<>();
  /**
   * Every res and R edit in order; it is written to filter-log.txt, its size is the edit count in
   * the summary, and filterXml compares its size before and after to decide whether to reserialize
   * a file.
   */
  final List<String> log = new ArrayList<>();
  /**
   * Highest API level whose -vNN res folders are kept; taken from --framework-api, 29 when that
   * option is absent.
   */
  int frameworkApi;

  public static void main(String[] args) throws Exception {
    new AarPrep().run(args);
  }

  void run(String[] args) throws Exception {
    // Arguments are read in key/value pairs; a trailing unpaired argument is ignored, and a
    // repeated key keeps its last value.
    for (int i = 0; i + 1 < args.length; i += 2) {
      opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
    }
    for (String k : List.of("manifest", "res", "aars", "out", "rjava", "classes")) {
      if (!opt.containsKey(k)) fail("missing --" + k);
    }
    // A non-numeric --framework-api throws NumberFormatException here instead of going through
    // fail.
    frameworkApi = Integer.parseInt(opt.getOrDefault("framework-api", "29"));
    String aapt = env("AAPT", "aapt");
    Path framework = Paths.get(env("FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk"));
    // Checked before any work, so a missing platform package ends the run with an install hint
    // instead of an aapt error later.
    if (!Files.isRegularFile(framework)) {
      fail(framework + " not found: apt-get install aapt android-framework-res");
    }
    Path manifest = Paths.get(opt.get("manifest"));
    Path out = Paths.get(opt.get("out"));
    Path rjava = Paths.get(opt.get("rjava"));
    Path classes = Paths.get(opt.get("classes"));
    Path testClasses = opt.containsKey("test-classes") ? Paths.get(opt.get("test-classes")) : null;
    List<Path> aars = listAars(Paths.get(opt.get("aars")));
    List<Path> testAars = opt.containsKey("test-aars") ? listAars(Paths.get(opt.get("test-aars"))) : List.of();

    // Nothing changed since the last run: keep everything (and R.java's timestamps, so that the
    // compiler plugin does not recompile the module on every `mvn test`).
    String stamp = fingerprint(aars, testAars, framework);
    Path stampFile = out.resolve("aarprep.stamp");
    // Besides an equal stamp, the outputs must still exist, so deleting resources.ap_ or the
    // R.java folder by hand forces a rebuild. The old stamp is deleted along with OUT and a new
    // one is written only at the end, so a failed run never looks up to date.
    if (Files.isRegularFile(stampFile) && Files.readString(stampFile).equals(stamp)
        && Files.isRegularFile(out.resolve("resources.ap_")) && Files.isDirectory(rjava)) {
      System.out.println("[AarPrep] up to date");
      return;
    }
    long t0 = System.nanoTime();
    // All earlier output is removed first, so res copies and R classes of a library that has since
    // been removed cannot linger.
    deleteTree(out);
    deleteTree(rjava);
    if (opt.containsKey("apklib-src")) deleteTree(Paths.get(opt.get("apklib-src")));
    Files.createDirectories(out);
    Files.createDirectories(rjava);

    // 1+2. AARs -> OUT/aar/NAME/, their jars -> class directories
    Map<String, Path> libs = new TreeMap<>();
    for (Path aar : aars) {
      // The folder name is the archive name without .aar or .apklib; libs is keyed by that name,
      // so every later step sees the libraries in name order.
      Path dir = out.resolve("aar").resolve(aar.getFileName().toString().replaceFirst("\\.(aar|apklib)$", ""));
      unzip(aar, dir, n -> true);
      unpackJars(dir, classes);
      libs.put(dir.getFileName().toString(), dir);
      if (aar.toString().endsWith(".apklib")) apklib(dir, appPackageOf(manifest));
    }
    // Test archives only add classes to --test-classes; they get no res copy and no R class.
    if (testClasses != null) {
      for (Path aar : testAars) {
        Path dir = out.resolve("test-aar").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
        unzip(aar, dir, n -> true);
        unpackJars(dir, testClasses);
      }
    }

    // library package (from its manifest) -> R.txt files of the AARs with that package
    String appPackage = manifestPackage(manifest);
    Map<String, List<Path>> packages = new TreeMap<>();
    // Several AARs declaring the same manifest package share one R class. The app's own package is
    // skipped because aapt1 writes that R itself. An AAR without a manifest package or without
    // R.txt gets no R class.
    for (Path dir : libs.values()) {
      String p = manifestPackage(dir.resolve("AndroidManifest.xml"));
      if (p != null && !p.equals(appPackage) && Files.isRegularFile(dir.resolve("R.txt"))) {
        packages.computeIfAbsent(p, k -> new ArrayList<>()).add(dir.resolve("R.txt"));
      }
    }

    // 3. filtered copies of every library's res/
    loadFrameworkPublic(aapt, framework);
    for (Path dir : libs.values()) collectMacros(dir.resolve("res"));
    List<String> cmd = new ArrayList<>(List.of(
        aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
        "-M", manifest.toString(),
        "-I", framework.toString(),
        "-S", opt.get("res")));                    // first -S wins: app res override library res
    // The assets folder next to --res is passed when it exists; fingerprint hashes the same
    // folder, so a change to an asset also triggers a run.
    Path assets = Paths.get(opt.get("res")).resolveSibling("assets");
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));  // src/main/assets (district.json)
    // Libraries follow the app res in name order, so when two libraries define the same resource,
    // the alphabetically earlier one wins; a library with no res folder, or an empty one, adds no
    // -S.
    for (Map.Entry<String, Path> e : libs.entrySet()) {
      Path res = e.getValue().resolve("res");
      if (!Files.isDirectory(res) || isEmpty(res)) continue;
      Path dst = out.resolve("lib-res").resolve(e.getKey());
      filterRes(res, dst, e.getKey());
      cmd.add("-S");
      cmd.add(dst.toString());
    }

    // 4. aapt1
    cmd.addAll(List.of(
        "-J", rjava.toString(),
        "-F", out.resolve("resources.ap_").toString(),
        "--output-text-symbols", out.toString()));
    // apklib packages come first, then the --extra-packages list. Stripping colons at both ends
    // covers either part being empty: an empty apklib list with 'a:b' gives ':a:b', which becomes
    // 'a:b'; two empty parts give an empty string, and the flag is left out.
    String extra = String.join(":", apklibPackages) + ":" + opt.getOrDefault("extra-packages", "").trim();
    extra = extra.replaceAll("^:+|:+$", "");
    if (!extra.isEmpty()) {
      cmd.add("--extra-packages");                 // app-side packages that need a full R copy
      cmd.add(extra);
    }
    // Both files are written before aapt runs so they are there to inspect if it fails; the log is
    // written again after step 5 with the R edits added.
    Files.write(out.resolve("aapt-command.txt"), List.of(String.join(" \\\n  ", cmd)));
    Files.write(out.resolve("filter-log.txt"), log);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // The merged output is read to its end before waitFor, so aapt cannot stall on a full pipe.
    String aaptOut = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (!aaptOut.isBlank()) Files.writeString(out.resolve("aapt-output.txt"), aaptOut);
    if (rc != 0) {
      System.err.println(aaptOut);
      fail("aapt failed (exit " + rc + "); command in " + out.resolve("aapt-command.txt")
          + ", res edits in " + out.resolve("filter-log.txt"));
    }

    // 5. library R classes
    SymbolTable app = SymbolTable.read(out.resolve("R.txt"));
    int missing = 0;
    for (Map.Entry<String, List<Path>> e : packages.entrySet()) {
      SymbolTable lib = new SymbolTable();
      for (Path rtxt : e.getValue()) lib.addAll(SymbolTable.read(rtxt));
      missing += writeLibraryR(e.getKey(), lib, app, rjava);
    }
    Files.write(out.resolve("filter-log.txt"), log);
    Files.writeString(stampFile, stamp);
    System.out.printf("[AarPrep] %d AARs (+%d test), %d library R classes (%d symbols without a"
            + " resource), %d res/R edits listed in %s, %.1fs%n",
        aars.size(), testAars.size(), packages.size(), missing, log.size(),
        out.resolve("filter-log.txt"), (System.nanoTime() - t0) / 1e9);
  }

  /**
   * Filled by apklib during step 1 and read when the --extra-packages list is built.
   */
  final List<String> apklibPackages = new ArrayList<>();

  static String appPackageOf(Path manifest) throws Exception {
    return manifestPackage(manifest);
  }

  /** An apklib (source + res): its sources go to --apklib-src (a file using the API-23-removed
   * FloatMath is left out), its res is merged like an AAR's, its package gets a copy of the app R. */
  void apklib(Path dir, String appPackage) throws Exception {
    // Sources are copied under --apklib-src with their paths relative to src kept.
    Path src = dir.resolve("src");
    Path dst = Paths.get(opt.get("apklib-src"));
    if (Files.isDirectory(src)) {
      try (Stream<Path> s = Files.walk(src)) {
        for (Path f : s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList())) {
          String code = Files.readString(f);
          // A file whose name starts with PullToRefreshWebView is skipped as well as the FloatMath
          // users.
          if (code.contains("FloatMath") || f.getFileName().toString().startsWith("PullToRefreshWebView")) continue;
          Path t = dst.resolve(src.relativize(f).toString());
          Files.createDirectories(t.getParent());
          Files.writeString(t, code);
        }
      }
    }
    String p = manifestPackage(dir.resolve("AndroidManifest.xml"));
    // The package is queued for --extra-packages unless it is the app's own, for which aapt
    // already writes R.
    if (p != null && !p.equals(appPackage)) apklibPackages.add(p);
  }

  // ------------------------------------------------------------------ library R classes

  /** The symbols of one R.txt. */
  static final class SymbolTable {
    final Map<String, Map<String, String>> ints = new TreeMap<>();     // type -> name -> value
    final Map<String, Map<String, Integer>> index = new TreeMap<>();   // styleable -> attr -> index
    final Map<String, Map<String, Long>> attrId = new TreeMap<>();     // styleable -> attr -> id (0 = placeholder)

    /**
     * R.txt lines look like 'int type name value' or 'int[] styleable Name { ids }'; splitting
     * with a limit of 4 keeps the whole brace list in the last field.
     */
    static SymbolTable read(Path rtxt) throws IOException {
      SymbolTable t = new SymbolTable();
      // Each styleable's id list, kept until all lines are read so that indices can then be turned
      // into ids.
      Map<String, List<Long>> arrays = new TreeMap<>();
      List<String[]> loose = new ArrayList<>();
      // The last int[] seen; index lines that follow it are matched to it by name prefix.
      String current = null;
      for (String raw : Files.readAllLines(rtxt)) {
        String line = raw.trim();
        if (line.isEmpty()) continue;
        String[] f = line.split("\\s+", 4);
        if (f[0].equals("int[]")) {
          List<Long> ids = new ArrayList<>();
          for (String s : line.substring(line.indexOf('{') + 1, line.lastIndexOf('}')).split(",")) {
            if (!s.isBlank()) ids.add(parseId(s));
          }
          arrays.put(f[2], ids);
          t.index.put(f[2], new TreeMap<>());
          current = f[2];
        } else if (f[1].equals("styleable")) {
          if (current != null && f[2].startsWith(current + "_")) {   // indices follow their int[]
            t.index.get(current).put(f[2].substring(current.length() + 1), Integer.parseInt(f[3]));
          } else {
            // Index lines that do not carry the current prefix are resolved after the whole file
            // has been read.
            loose.add(new String[] {f[2], f[3]});
          }
        } else {
          t.ints.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], f[3]);
        }
      }
      for (String[] l : loose) {                   // fallback: longest styleable name that fits
        String best = null;
        for (String s : arrays.keySet()) {
          // Example: with arrays Foo and Foo_Bar, the line Foo_Bar_baz goes to Foo_Bar as attr
          // baz, not to Foo as attr Bar_baz.
          if (l[0].startsWith(s + "_") && (best == null || s.length() > best.length())) best = s;
        }
        if (best != null) t.index.get(best).put(l[0].substring(best.length() + 1), Integer.parseInt(l[1]));
      }
      // Each index becomes the id at that position of the styleable's array; an index past the end
      // gives 0, which writeLibraryR treats as having no id.
      for (Map.Entry<String, Map<String, Integer>> s : t.index.entrySet()) {
        List<Long> ids = arrays.get(s.getKey());
        Map<String, Long> m = new TreeMap<>();
        s.getValue().forEach((a, i) -> m.put(a, i < ids.size() ? ids.get(i) : 0L));
        t.attrId.put(s.getKey(), m);
      }
      return t;
    }

    /**
     * Merges another table into this one; for a name present in both, the table added last wins,
     * which is how several R.txt files of one package are combined.
     */
    void addAll(SymbolTable o) {
      o.ints.forEach((type, m) -> ints.computeIfAbsent(type, k -> new TreeMap<>()).putAll(m));
      o.index.forEach((s, m) -> index.computeIfAbsent(s, k -> new TreeMap<>()).putAll(m));
      o.attrId.forEach((s, m) -> attrId.computeIfAbsent(s, k -> new TreeMap<>()).putAll(m));
    }
  }

  /**
   * Writes PKG/R.java with exactly the symbols of the library's R.txt, valued from the app's
   * R.txt (what AGP does for non-namespaced libraries). A styleable attr that aapt1 could not
   * compile (android:lStar, API 31) keeps its framework id from the library's R.txt, so e.g.
   * androidx.core.R.styleable.ColorStateListItem_android_lStar exists and works on SDK 35.
   */
  int writeLibraryR(String pkg, SymbolTable lib, SymbolTable app, Path rjava) throws IOException {
    // Counts library symbols that have no compiled value; run adds these counts up for its
    // summary.
    int missing = 0;
    StringBuilder sb = new StringBuilder();
    sb.append("/* Generated by tools/AarPrep.java from the library's R.txt. */\n")
        .append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    // Types come only from the library's R.txt; styleable is added separately because read keeps
    // styleable indices out of ints.
    Set<String> types = new TreeSet<>(lib.ints.keySet());
    if (!lib.index.isEmpty()) types.add("styleable");
    for (String type : types) {
      sb.append("  public static final class ").append(type).append(" {\n    private ")
          .append(type).append("() {}\n");
      if (type.equals("styleable")) {
        for (String s : lib.index.keySet()) {
          // ids of the merged styleable as aapt1 compiled it ...
          Map<String, Long> ids = new TreeMap<>(app.attrId.getOrDefault(s, Map.of()));
          // ... plus the library's attrs aapt1 dropped (framework attrs newer than API 29)
          for (Map.Entry<String, Long> a : lib.attrId.get(s).entrySet()) {
            // An attr that aapt1 kept is already in ids with its merged id.
            if (ids.containsKey(a.getKey())) continue;
            // A dropped android_ attr keeps the framework id from the library's own R.txt array;
            // any other attr starts at 0 and is then looked up by name among the app's attr ids.
            long id = a.getKey().startsWith("android_") ? a.getValue() : 0L;
            if (id == 0) {
              String v = app.ints.getOrDefault("attr", Map.of()).get(a.getKey());
              if (v != null) id = parseId(v);
            }
            // An attr with no id is left out of the array, and its index is later written as the
            // array length, one past the last element.
            if (id == 0) {
              missing++;
              log.add("R " + pkg + ": styleable " + s + "_" + a.getKey() + " has no attr; index points past the array");
              continue;
            }
            ids.put(a.getKey(), id);
            log.add("R " + pkg + ": styleable " + s + "_" + a.getKey() + " re-added with id 0x" + Long.toHexString(id));
          }
          // Ids are made distinct and sorted ascending, and each index is the position of its id
          // in that list, so the array and the indices match. Example: a=0x7f010002 and
          // android_x=0x01010100 give { 0x1010100, 0x7f010002 }, with S_android_x = 0 and S_a = 1.
          List<Long> sorted = ids.values().stream().distinct().sorted().collect(Collectors.toList());
          sb.append("    public static final int[] ").append(s).append(" = {");
          for (int i = 0; i < sorted.size(); i++) {
            sb.append(i == 0 ? " 0x" : ", 0x").append(Long.toHexString(sorted.get(i)));
          }
          sb.append(" };\n");
          for (String a : lib.index.get(s).keySet()) {
            Long id = ids.get(a);
            // Two attrs with the same id get the same index because of distinct(); an attr missing
            // from ids gets sorted.size().
            int idx = id == null ? sorted.size() : sorted.indexOf(id);
            sb.append("    public static final int ").append(s).append('_').append(a)
                .append(" = ").append(idx).append(";\n");
          }
        }
      } else {
        // Non-styleable values are copied as the text in the app's R.txt, in the notation used
        // there.
        Map<String, String> appType = app.ints.getOrDefault(type, Map.of());
        for (String name : lib.ints.get(type).keySet()) {
          String v = appType.get(name);
          if (v == null) {   // e.g. only in a dropped values-v31, or gone from a newer dependency
            missing++;
            log.add("R " + pkg + ": " + type + "/" + name + " not compiled; R field = 0");
            v = "0";
          }
          sb.append("    public static final int ").append(name).append(" = ").append(v).append(";\n");
        }
      }
      sb.append("  }\n");
    }
    sb.append("}\n");
    // The class goes into the package's folder path under rjava, so androidx.core becomes
    // androidx/core/R.java, beside the R classes that aapt wrote there.
    Path f = rjava.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(f.getParent());
    Files.writeString(f, sb.toString());
    return missing;
  }

  /**
   * Reads an R.txt value: hex after 0x, decimal otherwise, parsed as a long so that no 32-bit id
   * turns negative.
   */
  static long parseId(String s) {
    s = s.trim();
    return s.startsWith("0x") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
  }

  // ------------------------------------------------------------------ res filtering for aapt1

  void filterRes(Path src, Path dst, String lib) throws Exception {
    // Folders and files are handled in sorted order, so filter-log.txt comes out the same on every
    // run.
    List<Path> typeDirs;
    try (Stream<Path> s = Files.list(src)) {
      typeDirs = s.sorted().collect(Collectors.toList());
    }
    for (Path typeDir : typeDirs) {
      String dirName = typeDir.getFileName().toString();
      Matcher m = API_QUALIFIER.matcher(dirName);
      // A folder whose qualifier equals frameworkApi is kept; only higher qualifiers are dropped.
      if (m.find() && Integer.parseInt(m.group(1)) > frameworkApi) {
        // values-v31 etc. refer to platform resources that API 29 framework-res lacks
        log.add(lib + ": dropped res/" + dirName);
        continue;
      }
      Path outDir = dst.resolve(dirName);
      Files.createDirectories(outDir);
      List<Path> files;
      try (Stream<Path> s = Files.list(typeDir)) {
        files = s.sorted().collect(Collectors.toList());
      }
      for (Path f : files) {
        Path o = outDir.resolve(f.getFileName().toString());
        // Only .xml files are filtered; images and all other files are copied byte for byte.
        if (f.toString().endsWith(".xml")) {
          // values folders get the value-resource rules; every other XML file (layouts, drawables,
          // menus) gets the attribute rules.
          filterXml(f, o, lib + ": res/" + dirName + "/" + f.getFileName(), dirName.startsWith("values"));
        } else {
          Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  // ------------------------------------------------------------------ support library -> androidx
  // A few served libraries (uCrop, JCVideoPlayer, etsy grid) were built on the old support library;
  // their class references and layout tags are renamed to the AndroidX classes, as Jetifier does.

  static final String[][] JETIFY = {
    {"android/support/annotation/", "androidx/annotation/"},
    {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
    {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
    {"android/support/v4/util/", "androidx/collection/"},
    {"android/support/v4/view/", "androidx/core/view/"},
    {"android/support/v7/app/", "androidx/appcompat/app/"},
    {"android/support/v7/view/", "androidx/appcompat/view/"},
    {"android/support/v7/widget/Toolbar", "androidx/appcompat/widget/Toolbar"},
  };

  /**
   * Applies JETIFY with the given separator: '/' for names inside class files, '.' for class names
   * in XML. Text without the support prefix returns unchanged. Entries are applied in table order
   * as plain substring replacements.
   */
  static String jetifyNames(String text, char sep) {
    if (!text.contains("android" + sep + "support" + sep)) return text;
    for (String[] m : JETIFY) text = text.replace(m[0].replace('/', sep), m[1].replace('/', sep));
    return text;
  }

  /** Rewrites the class file's constant-pool strings (names, descriptors, signatures). */
  static byte[] jetifyClass(byte[] b) throws IOException {
    // ISO-8859-1 maps each byte to one char, so this search runs on the raw bytes; a class without
    // the support path is returned as is.
    if (!new String(b, StandardCharsets.ISO_8859_1).contains("android/support/")) return b;
    java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(b);
    ByteArrayOutputStream out = new ByteArrayOutputStream(b.length + 256);
    java.io.DataOutputStream d = new java.io.DataOutputStream(out);
    // The first eight bytes (magic and version) are copied unchanged; the constant-pool count
    // follows, and because slot 0 is unused, entries run from 1.
    d.write(b, 0, 8);
    in.position(8);
    int count = in.getShort() & 0xffff;
    d.writeShort(count);
    for (int i = 1; i < count; i++) {
      int tag = in.get() & 0xff;
      d.writeByte(tag);
      // Tag 1 is a UTF-8 entry, and its length prefix is rewritten because a renamed string
      // changes size: android/support/v4/view/ becomes androidx/core/view/. Decoding and encoding
      // with ISO-8859-1 keeps every other byte as it was.
      if (tag == 1) {
        byte[] u = new byte[in.getShort() & 0xffff];
        in.get(u);
        byte[] v = jetifyNames(new String(u, StandardCharsets.ISO_8859_1), '/').getBytes(StandardCharsets.ISO_8859_1);
        d.writeShort(v.length);
        d.write(v);
        continue;
      }
      // The other entries have fixed sizes under the class-file format: Long and Double take 8
      // bytes, MethodHandle 3, Class, String, MethodType, Module and Package 2, and the rest 4.
      int size = tag == 5 || tag == 6 ? 8 : tag == 15 ? 3 : tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : 4;
      byte[] rest = new byte[size];
      in.get(rest);
      d.write(rest);
      // Long and Double use two pool slots, so the counter skips one.
      if (tag == 5 || tag == 6) i++;
    }
    // The rest of the class is copied unchanged; it refers to pool entries only by index, and the
    // rewrite keeps every index.
    d.write(b, in.position(), b.length - in.position());
    return out.toByteArray();
  }

  void filterXml(Path in, Path out, String where, boolean values) throws Exception {
    String text = Files.readString(in, StandardCharsets.UTF_8);
    // Renaming runs on the raw text first. When it changes anything, the renamed text is written
    // to out and then parsed from there, so the DOM edits below work on the renamed version.
    String jetified = jetifyNames(text, '.');
    if (!jetified.equals(text)) {                // layouts naming support-library views
      log.add(where + ": support-library view names -> androidx");
      Files.writeString(out, text = jetified, StandardCharsets.UTF_8);
      in = out;
    }
    // A file with none of these markers is not parsed; it is written back as read, after any
    // renaming.
    boolean suspicious = text.contains("<id ") || text.contains("<macro") || text.contains("@macro/")
        || text.contains("android:") || text.contains("\"@id/") || text.contains("%</dimen>");
    // Changes are detected by new log entries, so every DOM edit must log. The renaming entry
    // above was added before this count, so a file that was only renamed is still written as text.
    int before = log.size();
    Document doc = null;
    if (suspicious) {
      doc = parse(in);
      if (values) filterValues(doc, where); else filterOtherXml(doc.getDocumentElement(), where);
    }
    if (log.size() == before) {
      Files.writeString(out, text, StandardCharsets.UTF_8);   // untouched: keep the original bytes
    } else {
      // An edited document is serialized afresh, so its formatting and XML declaration may differ
      // from the input.
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      t.transform(new DOMSource(doc), new StreamResult(bos));
      Files.write(out, bos.toByteArray());
    }
  }

  void filterValues(Document doc, String where) {
    Element root = doc.getDocumentElement();
    // children returns a copy, so removing or replacing children of root inside the loop does not
    // disturb the iteration.
    for (Element e : children(root)) {
      String tag = e.getTagName();
      String name = e.getAttribute("name");
      switch (tag) {
        case "macro":                              // aapt2 only; inlined where referenced
          // The definition can go because collectMacros already read its text, and inlineMacros
          // puts that text wherever the macro is used.
          root.removeChild(e);
          log.add(where + ": removed <macro name=" + name + ">");
          continue;
        case "id": {                               // aapt2 shorthand for <item type="id">
          // Every attribute of the <id> element is carried over and type=id is added, so <id
          // name="x"/> becomes <item name="x" type="id"/>.
          Element item = doc.createElement("item");
          NamedNodeMap attrs = e.getAttributes();
          for (int i = 0; i < attrs.getLength(); i++) {
            item.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
          }
          item.setAttribute("type", "id");
          root.replaceChild(item, e);
          log.add(where + ": <id name=" + name + "/> -> <item type=id>");
          continue;
        }
        case "attr":
          if (!fixAndroidAttrDecl(e, where)) root.removeChild(e);
          continue;
        case "declare-styleable": {
          // Only the first attr of a given name stays in a styleable.
          Set<String> seen = new HashSet<>();
          for (Element a : children(e)) {
            if (!a.getTagName().equals("attr")) continue;
            if (!fixAndroidAttrDecl(a, where)) {
              e.removeChild(a);
            } else if (!seen.add(a.getAttribute("name"))) {
              e.removeChild(a);
              log.add(where + ": styleable " + name + ": removed duplicate attr " + a.getAttribute("name"));
            }
          }
          continue;
        }
        case "style":
          for (Element item : children(e)) {
            String iname = item.getAttribute("name");
            // substring(8) removes 'android:', so android:lStar is looked up as attr/lStar.
            if (iname.startsWith("android:") && !frameworkPublic.contains("attr/" + iname.substring(8))) {
              e.removeChild(item);
              log.add(where + ": style " + name + ": removed item " + iname);
            } else if (!fixValueText(item, where + ": style " + name + "/" + iname)) {
              e.removeChild(item);
            }
          }
          continue;
        case "dimen":
          // Matches a number followed by % or %p, such as 50% or -12.5%p; a plain dimension such
          // as 8dp fails the match and goes on to fixValueText.
          if (e.getTextContent().trim().matches("-?[0-9.]+%p?")) {
            // aapt2 takes a fraction in <dimen>; aapt1 only as <item type="dimen" format="fraction">
            Element item = doc.createElement("item");
            item.setAttribute("name", name);
            item.setAttribute("type", "dimen");
            item.setAttribute("format", "fraction");
            item.setTextContent(e.getTextContent().trim());
            root.replaceChild(item, e);
            log.add(where + ": <dimen name=" + name + "> fraction -> <item type=dimen format=fraction>");
            continue;
          }
          break;
        default:
          break;
      }
      if (!fixValueText(e, where + ": " + tag + " " + name)) {   // color, dimen, string, item, ...
        root.removeChild(e);
      }
    }
  }

  /** aapt1 reads a format on an android:* attr as a redefinition; unknown android attrs must go. */
  boolean fixAndroidAttrDecl(Element a, String where) {
    String n = a.getAttribute("name");
    if (!n.startsWith("android:")) return true;
    // Not public in the framework at level frameworkApi, so the caller removes the element.
    if (!frameworkPublic.contains("attr/" + n.substring(8))) {
      log.add(where + ": removed <attr name=" + n + "> (not in API " + frameworkApi + " framework-res)");
      return false;
    }
    if (a.hasAttribute("format")) {
      a.removeAttribute("format");
      log.add(where + ": removed format from <attr name=" + n + ">");
    }
    return true;
  }

  /** Inlines @macro/ refs; false if the value is a reference to an unknown android resource. */
  boolean fixValueText(Element e, String where) {
    // The children are copied first because removing a child during the sibling walk would end the
    // walk early.
    List<Node> kids = new ArrayList<>();
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) kids.add(c);
    for (Node c : kids) {
      if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE) {
        String v = c.getNodeValue();
        String nv = inlineMacros(v);
        if (!nv.equals(v)) {
          c.setNodeValue(nv);
          log.add(where + ": inlined " + v.trim() + " -> " + nv.trim());
        }
        // The check runs on the inlined text, so a macro that expands to an unknown android
        // reference also removes the element; the method returns at the first such text node.
        if (!androidRefKnown(nv)) {
          log.add(where + ": removed (refers to " + nv.trim() + ")");
          return false;
        }
      } else if (c.getNodeType() == Node.ELEMENT_NODE && !fixValueText((Element) c, where)) {
        e.removeChild(c);                          // e.g. one <item> of an array
      }
    }
    return true;
  }

  void filterOtherXml(Element e, String where) {
    NamedNodeMap attrs = e.getAttributes();
    // Attributes to drop are gathered and removed after the loop, because removing from the
    // NamedNodeMap while indexing it would shift the remaining attributes.
    List<Attr> drop = new ArrayList<>();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr) attrs.item(i);
      String v = a.getValue();
      String nv = inlineMacros(v);
      if (nv.startsWith("@id/")) {
        nv = "@+id/" + nv.substring(4);           // aapt1 rejects @id/x used before its @+id/x
      }
      if (!nv.equals(v)) {
        a.setValue(nv);
        log.add(where + ": " + a.getName() + "=\"" + v + "\" -> \"" + nv + "\"");
      }
      // An android-namespace attribute that is not public in the framework is dropped whatever its
      // value.
      if (ANDROID_NS.equals(a.getNamespaceURI()) && !frameworkPublic.contains("attr/" + a.getLocalName())) {
        drop.add(a);
        log.add(where + ": removed attribute android:" + a.getLocalName() + " (not in API " + frameworkApi + ")");
      } else if (!androidRefKnown(nv)) {
        drop.add(a);
        log.add(where + ": removed attribute " + a.getName() + "=\"" + nv + "\"");
      }
    }
    for (Attr a : drop) e.removeAttributeNode(a);
    // Recurses through every descendant element, so nested views are filtered too.
    for (Element c : children(e)) filterOtherXml(c, where);
  }

  String inlineMacros(String v) {
    // Up to ten rounds, which resolves macros nested up to ten deep. A macro name that was never
    // collected throws IllegalStateException, which ends the run with a stack trace instead of
    // through fail.
    for (int i = 0; i < 10 && v.contains("@macro/"); i++) {   // a macro may name another macro
      Matcher m = MACRO_REF.matcher(v);
      StringBuilder sb = new StringBuilder();
      while (m.find()) {
        String r = macros.get(m.group(1));
        if (r == null) throw new IllegalStateException("unknown macro " + m.group());
        // quoteReplacement keeps any $ or backslash in the macro text literal.
        m.appendReplacement(sb, Matcher.quoteReplacement(r));
      }
      m.appendTail(sb);
      v = sb.toString();
    }
    return v;
  }

  boolean androidRefKnown(String v) {
    Matcher m = ANDROID_REF.matcher(v);
    // A value that is not exactly one android reference, such as plain text or an app reference,
    // counts as known, as does a private @*android: reference.
    if (!m.matches() || !m.group(2).isEmpty()) return true;  // not a reference, or @*android: (private)
    // Examples: ?android:attr/lStar and ?android:lStar both check attr/lStar, @android:color/white
    // checks color/white, and @android:name without a type passes.
    String type = m.group(3) != null ? m.group(3) : (m.group(1).equals("?") ? "attr" : null);
    return type == null || frameworkPublic.contains(type + "/" + m.group(4));
  }

  void collectMacros(Path res) throws Exception {
    if (!Files.isDirectory(res)) return;
    List<Path> files;
    // Only XML files directly inside a values* folder are read, and a file without the text <macro
    // is not parsed at all.
    try (Stream<Path> s = Files.walk(res)) {
      files = s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
          && p.toString().endsWith(".xml")).collect(Collectors.toList());
    }
    for (Path f : files) {
      if (!Files.readString(f).contains("<macro")) continue;
      for (Element e : children(parse(f).getDocumentElement())) {
        if (e.getTagName().equals("macro")) macros.put(e.getAttribute("name"), e.getTextContent().trim());
      }
    }
  }

  /** Public resources of framework-res.apk ("attr/lStar" ...), from `aapt dump resources`. */
  void loadFrameworkPublic(String aapt, Path framework) throws Exception {
    Process p;
    try {
      p = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
    } catch (IOException e) {
      fail("cannot run '" + aapt + "' (" + e.getMessage() + "): apt-get install aapt android-framework-res");
      // fail ends the JVM, so this return is never reached; it is there only so that p is
      // definitely assigned for the compiler.
      return;
    }
    // Matches aapt's spec lines of the form 'spec resource 0x... android:type/name: flags=0x...'
    // and captures type/name together with the flags.
    Pattern spec = Pattern.compile("^\\s*spec resource 0x[0-9a-f]+ android:([a-z-]+/[^:]+): flags=0x([0-9a-f]+)");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = r.readLine()) != null; ) {
        Matcher m = spec.matcher(line);
        // Only entries with the 0x40000000 flag bit are kept; in aapt's dump that bit marks a
        // resource as public.
        if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) frameworkPublic.add(m.group(1));
      }
    }
    // A non-zero exit or an empty set means the listing failed; without this check, every android:
    // check would drop everything.
    if (p.waitFor() != 0 || frameworkPublic.isEmpty()) {
      fail("could not list " + framework + " with '" + aapt + " dump resources'");
    }
  }

  // ------------------------------------------------------------------ files

  interface EntryFilter {
    boolean accept(String name);
  }

  static void unzip(Path zip, Path dest, EntryFilter filter) throws IOException {
    // Each entry is resolved against the normalized absolute destination, and an entry that would
    // land outside it, such as ../x, aborts with an IOException.
    Path root = dest.toAbsolutePath().normalize();
    try (InputStream in = Files.newInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        if (e.isDirectory() || !filter.accept(e.getName())) continue;
        Path t = root.resolve(e.getName()).normalize();
        if (!t.startsWith(root)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
        Files.createDirectories(t.getParent());
        byte[] b = zin.readAllBytes();
        // Every extracted .class file, whether from an AAR or from one of its jars, goes through
        // jetifyClass; other entries are written as stored.
        Files.write(t, e.getName().endsWith(".class") ? jetifyClass(b) : b);
      }
    }
  }

  /** classes.jar and libs/*.jar of an extracted AAR -> a class directory. */
  static void unpackJars(Path aarDir, Path classesDir) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.isRegularFile(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    if (Files.isDirectory(aarDir.resolve("libs"))) {
      try (Stream<Path> s = Files.list(aarDir.resolve("libs"))) {
        s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
    }
    for (Path jar : jars) {
      // META-INF entries and module-info.class are skipped because all jars are unpacked into the
      // same class folder.
      unzip(jar, classesDir, n -> !n.startsWith("META-INF/") && !n.endsWith("module-info.class"));
    }
  }

  static List<Path> listAars(Path dir) throws IOException {
    // A missing folder yields no archives instead of an error, and sorting makes the build order
    // and the fingerprint independent of directory listing order.
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) {
      return s.filter(p -> p.toString().matches(".*\\.(aar|apklib)$")).sorted().collect(Collectors.toList());
    }
  }

  String fingerprint(List<Path> aars, List<Path> testAars, Path framework) throws Exception {
    List<Path> inputs = new ArrayList<>(aars);
    inputs.addAll(testAars);
    inputs.add(framework);
    inputs.add(Paths.get(opt.get("manifest")));
    // --self names this tool's own source file, so editing it also invalidates the stamp.
    if (opt.containsKey("self")) inputs.add(Paths.get(opt.get("self")));
    for (Path dir : List.of(Paths.get(opt.get("res")), Paths.get(opt.get("res")).resolveSibling("assets"))) {
      if (!Files.isDirectory(dir)) continue;
      try (Stream<Path> s = Files.walk(dir)) {
        s.filter(Files::isRegularFile).sorted().forEach(inputs::add);
      }
    }
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    for (Path p : inputs) {
      // Only the path, size and modification time of each input are hashed, not its contents, so
      // touching an input forces a run.
      md.update((p.toAbsolutePath() + "|" + Files.size(p) + "|" + Files.getLastModifiedTime(p).toMillis() + "\n")
          .getBytes(StandardCharsets.UTF_8));
    }
    // Options are hashed in key order, so argument order does not change the stamp but any value
    // does.
    md.update(new TreeMap<>(opt).toString().getBytes(StandardCharsets.UTF_8));
    return HexFormat.of().formatHex(md.digest());
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    List<Path> all;
    try (Stream<Path> s = Files.walk(p)) {
      // Deepest paths come first, so each directory is already empty when it is deleted.
      all = s.sorted((a, b) -> b.getNameCount() - a.getNameCount()).collect(Collectors.toList());
    }
    for (Path q : all) Files.delete(q);
  }

  static boolean isEmpty(Path dir) throws IOException {
    try (Stream<Path> s = Files.list(dir)) {
      return s.findAny().isEmpty();
    }
  }

  // ------------------------------------------------------------------ xml

  static Document parse(Path f) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getNamespaceURI and getLocalName in filterOtherXml.
    dbf.setNamespaceAware(true);
    dbf.setExpandEntityReferences(false);
    return dbf.newDocumentBuilder().parse(f.toFile());
  }

  /**
   * Only element children, in document order, in a new list that stays valid while the caller
   * edits e.
   */
  static List<Element> children(Element e) {
    List<Element> r = new ArrayList<>();
    NodeList nl = e.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      if (nl.item(i) instanceof Element) r.add((Element) nl.item(i));
    }
    return r;
  }

  static String manifestPackage(Path manifest) throws Exception {
    // Gives null when the manifest is missing or has no package attribute; callers treat that as
    // having no package.
    if (!Files.isRegularFile(manifest)) return null;
    String p = parse(manifest).getDocumentElement().getAttribute("package");
    return p.isEmpty() ? null : p;
  }

  static String env(String k, String d) {
    String v = System.getenv(k);
    // An empty variable counts as unset.
    return v == null || v.isEmpty() ? d : v;
  }

  static void fail(String msg) {
    System.err.println("[AarPrep] ERROR: " + msg);
    // Exits at once with code 1, so no caller continues after a failure.
    System.exit(1);
  }
}
