package app.calendar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {

    /**
     * Copies the stream to path (through a temporary file, so a broken download never leaves a
     * partial file at path) and closes the stream. Returns false when the copy failed.
     */
    public static boolean writeStreamToPath(String path, InputStream in) {
        File file = new File(path);
        File temp = new File(path + ".tmp");
        try (InputStream input = in; OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
            return false;
        }
        return temp.renameTo(file);
    }
}
