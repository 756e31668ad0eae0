package app.share;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.tencent.tauth.IUiListener;

/**
 * A share screen passes itself both to the Weibo authorize call and to the QQ share calls.
 */
public interface ShareCallback extends WbAuthListener, IUiListener {
    /** A failed Weibo authorization is not reported on the share screens. */
    @Override
    default void onError(com.sina.weibo.sdk.common.UiError error) {
    }
}
