package com.cysavik.activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Off the main thread, keeps of Grab_lookbook_Activity's page images (imgs) the .png/.jpg/.gif
 * http(s) ones larger than 30000 bytes (HEAD Content-Length) in imageUrls, then tells its handler
 * (what 1) to open the picker. Nothing happens while no image list has come from the page.
 */
class GrabLookbookRunnable implements Runnable {
    private final Grab_lookbook_Activity activity;

    GrabLookbookRunnable(Grab_lookbook_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.imgs == null) {
            return;
        }
        ArrayList<String> found = new ArrayList<String>();
        for (Object o : activity.imgs) {
            String src = (String) o;
            if (src == null || !(src.startsWith("http://") || src.startsWith("https://"))
                    || !(src.contains(".png") || src.contains(".jpg") || src.contains(".gif"))) {
                continue;
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
                conn.setRequestMethod("HEAD");
                if (conn.getContentLength() > 30000) {
                    found.add(src);
                }
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activity.imageUrls = found;
        activity.handler.sendEmptyMessage(1);
    }
}
