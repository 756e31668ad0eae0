/*
 * Reads a bundled asset file fully into a string.
 */
package app.calendar;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetReader {

    /** The whole asset as UTF-8 text, or "" when it cannot be read. */
    public static String readAssetText(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are decoded together at the end, so a UTF-8 character split across two
            // reads stays whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A missing asset or a read error is printed and gives the empty string.
            e.printStackTrace();
            return "";
        }
    }
}
