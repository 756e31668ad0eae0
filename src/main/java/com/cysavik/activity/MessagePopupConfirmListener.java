package com.cysavik.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

/**
 * "Confirm" of DFHomeActivity's message popup: that popup closes and the message's URL (e.g. the
 * new version's download) opens; a message without a URL just closes.
 */
class MessagePopupConfirmListener implements View.OnClickListener {
    private final DFHomeActivity activity;
    private final PopupWindow popup;
    private final String url;

    MessagePopupConfirmListener(DFHomeActivity activity, String url) {
        this.activity = activity;
        this.popup = activity.popupWindow;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        EditPopupTouchListener.dismiss(popup);
        if (!TextUtils.isEmpty(url)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
