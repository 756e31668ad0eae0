package app.listener;

/**
 * Tap on a photo page or on the end page of the photo pager.
 */
public interface PageActionListener {
    void onPageAction();
}
