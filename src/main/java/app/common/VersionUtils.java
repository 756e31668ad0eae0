/*
 * Compares dotted version strings part by part as integers.
 */
package app.common;

public class VersionUtils {
    /** Compares dotted versions part by part as numbers, e.g. "2.9" is lower than "2.10". */
    public static boolean isVersionLower(String version, String other) {
        if (version == null || other == null) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so "2" and "2.0" compare equal and the method returns
            // false.
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        // Equal versions, including ones that differ only by trailing zero parts, are not lower.
        return false;
    }

    private static int toInt(String part) {
        try {
            // Non-digits are removed first, so "3-beta" reads as 3. An empty or out-of-range part
            // throws and is counted as 0.
            return Integer.parseInt(part.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
