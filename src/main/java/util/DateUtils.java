package util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** Today's date as "yyyy-MM-dd" in the default time zone. */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
