// Backend replacement (stubs/server): small shared helpers (hashing, time, money, paging, errors).
package backend;

import backend.Store.Row;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;

final class Util {
    /** Thrown by an action to answer with a non-zero code. */
    static final class Fail extends RuntimeException { final int code; Fail(int c, String m) { super(m); code = c; } }
    interface Action { Object run(Req r) throws Exception; }

    static final SecureRandom RND = new SecureRandom();
    static Fail fail(int code, String msg) { return new Fail(code, msg); }
    static String hash(String s) {
        try { StringBuilder b = new StringBuilder(); for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x)); return b.toString(); }
        catch (Exception e) { throw new RuntimeException(e); }
    }
    static String token() { byte[] b = new byte[16]; RND.nextBytes(b); StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }
    static String digits(int n) { StringBuilder s = new StringBuilder(); for (int i = 0; i < n; i++) s.append(RND.nextInt(10)); return s.toString(); }
    static long now() { return System.currentTimeMillis() / 1000; }
    static String nowS() { return String.valueOf(now()); }
    static String date(long secs, String fmt) { return new SimpleDateFormat(fmt).format(new Date(secs * 1000)); }
    static BigDecimal money(String s) { try { return new BigDecimal(s.trim()); } catch (Exception e) { return BigDecimal.ZERO; } }
    static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }
    static <T> List<T> page(List<T> l, long page, int size) {
        int from = (int) Math.max(0, (Math.max(1, page) - 1) * size);
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
    }
    static List<String> ids(String csv) { List<String> l = new ArrayList<>(); for (String x : csv.split(",")) if (!x.trim().isEmpty()) l.add(x.trim()); return l; }
    static List<String> ids(Row r, String k) { Object v = r.get(k); if (v instanceof List) { List<String> l = new ArrayList<>(); for (Object o : (List<?>) v) l.add(o.toString()); return l; } return ids(r.s(k)); }
    static boolean has(String hay, String kw) { return !kw.isEmpty() && hay.toLowerCase().contains(kw.toLowerCase()); }
    static Row copy(Row r, String... keys) { Row o = new Row(); for (String k : keys) o.put(k, r.get(k) == null ? "" : r.get(k)); return o; }
    static List<Row> sortDesc(List<Row> l, String k) { l.sort((a, b) -> Long.compare(b.n(k), a.n(k))); return l; }

    /** A small valid PNG whose colour comes from the name, for seeded image names. */
    static byte[] png(String name, int w, int h) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int c = name.hashCode() | 0x404040;
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c);
            ByteArrayOutputStream o = new ByteArrayOutputStream(); ImageIO.write(img, "png", o); return o.toByteArray();
        } catch (Exception e) { throw new RuntimeException(e); }
    }
    /** Width and height of an uploaded image, or {"0","0"}. */
    static String[] size(byte[] b) {
        try { BufferedImage i = ImageIO.read(new java.io.ByteArrayInputStream(b)); if (i != null) return new String[]{"" + i.getWidth(), "" + i.getHeight()}; } catch (Exception ignored) { }
        return new String[]{"0", "0"};
    }
}
