package app.listener;

/**
 * Action on one comment row (e.g. type 2 = delete), with the row position and its data.
 */
public interface CommentActionListener {
    void onCommentAction(int position, Object data, int type);
}
