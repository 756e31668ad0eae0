package app.listener;

import java.util.List;

/**
 * The list behind the full-screen photo pager (GlobalData.mBigPhotoData): supplies its photos as
 * GridImage objects and takes back the favourite / follow state changed on a page.
 */
public interface PhotoChangeListener {
    List getImages();

    void updateFavorite(int position, String fav, String fs);
}
