package com.cysavik.activity;

import android.widget.Button;

import com.cysavik.R;

/**
 * A touch on TopicActivity's share popup closes it; the touch still reaches its buttons. A touch
 * beside the filter options of Retrieve_allActivity's open filter popup closes it as its 关闭
 * button does.
 */
class PopupTouchListener extends EditPopupTouchListener {
    PopupTouchListener(final TopicActivity a) {
        super(() -> dismiss(a.sharePopup));
    }

    PopupTouchListener(final Retrieve_allActivity a) {
        super(() -> {
            Button filter = a.findViewById(R.id.btn_right);
            if (filter.getText().toString().equals("关闭")) {
                a.onClick(filter);
            }
        });
    }
}
