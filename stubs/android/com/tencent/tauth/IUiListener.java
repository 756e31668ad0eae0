// Stand-in for the QQ Connect SDK (not served by any registry): result callback of login, share and user-info calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    /** Added in SDK 3.5; older listeners (the legacy screens) do not implement it. */
    default void onWarning(int code) {
    }
}
