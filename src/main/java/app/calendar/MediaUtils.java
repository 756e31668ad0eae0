package app.calendar;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class MediaUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * A new file name for an image downloaded from url: the time plus the URL's extension, e.g.
     * ".../a/b.png?x=1" gives "IMG_1700000000000.png". Without an extension ".jpg" is used.
     */
    public static String createImageFileName(String url) {
        String name = url == null ? "" : url;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : ".jpg";
        return "IMG_" + System.currentTimeMillis() + ext;
    }
}
