/*
 * Lets the user write a new text entry in a lookbook, or edit or delete an existing one. The entry
 * is stored as a row in the photo table with `txt` and `txt_type` columns. onCreate reads intent
 * extras that choose new or update mode, the row position and the owning list id, then opens three
 * SQLiteManager tables. In new mode the confirm button saves. In update mode the confirm button
 * opens a bottom popup offering delete, and the back key saves. A successful save or delete sets
 * `DatabasePaths.dataChanged`, marks the owning list row with `upd = 1`, sends a local UPDATE
 * broadcast and finishes.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.User;
import com.cysavik.util.DatabasePaths;
import app.calendar.FlipAnimation;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DFEditTxtActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    ImageButton confirmButton;
    private EditText editText;
    TextView flipView;

    private TextView deleteView, closePopupView, cancelView;

    PopupWindow popupWindow;

    /**
     * Opened on the lookbook table; it receives the `upd` flag only when `isListUpdate` is false.
     */
    private SQLiteManager txtDatabase;
    /**
     * Opened on the updated-lookbook table; it receives the `upd` flag when `isListUpdate` is
     * true, which is the default.
     */
    private SQLiteManager lookbookDatabase;

    /**
     * Taken from the "type" extra with default 1; any value above 1 starts the entry in the
     * horizontal direction.
     */
    private int type;

    private boolean isUpdate, isListUpdate;

    private String lookbookId, itemId, listId;

    private String text;

    private SQLiteManager photoDatabase;

    private Map<String, Object> params;

    /**
     * Index into this lookbook's photo rows for the current user, sorted by `photo_sort`. Update
     * and delete use it with `List.get`, so those modes need a valid index; the default of -1
     * would throw IndexOutOfBoundsException.
     */
    private int position;
    /**
     * A value of -1 means no existing row, so saveText adds a new one. Update mode replaces it
     * with the `_id` of the row at `position`.
     */
    private int photoId = -1;

    /**
     * The `photo_sort` value given to a newly added row.
     */
    private int maxSort;

    /**
     * The current direction, saved as `txt_type` "2" when true and "1" when false.
     */
    boolean isTypeTwo = false;
    private Handler handler = new Handler();

    boolean isPending = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);

        type = getIntent().getIntExtra("type", 1);
        lookbookId = getIntent().getStringExtra("lookbook_id");
        listId = getIntent().getStringExtra("l_id");
        isUpdate = getIntent().getBooleanExtra("update", false);
        isListUpdate = getIntent().getBooleanExtra("l_update", true);
        position = getIntent().getIntExtra("position", -1);

        text = getIntent().getStringExtra("txt");

        itemId = getIntent().getStringExtra("id");

        maxSort = getIntent().getIntExtra("max_sort", 1);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        confirmButton = (ImageButton) findViewById(R.id.confirm_btn);

        editText = (EditText) findViewById(R.id.txt);
        flipView = (TextView) findViewById(R.id.flip);

        View layout = this.getLayoutInflater().inflate(R.layout.view_edit_txt_popup, null, false);
        popupWindow = new PopupWindow(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);

        layout.setOnTouchListener(new EditPopupTouchListener(this));

        cancelView = (TextView) layout.findViewById(R.id.close_btn);
        deleteView = (TextView) layout.findViewById(R.id.delete_btn);
        closePopupView = (TextView) layout.findViewById(R.id.cancel_btn);

        // Hidden by default; only the update branch below makes it visible here.
        confirmButton.setVisibility(View.INVISIBLE);

        photoDatabase = new SQLiteManager(this, DatabasePaths.photoTable());
        photoDatabase.onSetup();
        txtDatabase = new SQLiteManager(this, DatabasePaths.lookbookTable());
        txtDatabase.onSetup();
        lookbookDatabase = new SQLiteManager(this, DatabasePaths.updatedLookbookTable());
        lookbookDatabase.onSetup();

        // Update mode pre-fills the stored text and puts the cursor at its end.
        if (isUpdate) {
            editText.setText(text);
            editText.setSelection(editText.length());

            confirmButton.setVisibility(View.VISIBLE);

            titleView.setText("修改文字");
            confirmButton.setImageResource(R.mipmap.ic_upd_blue);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("撰写文字");
        }

        // For example, type 2 sets `isTypeTwo` and shows the horizontal label, while type 1 or 0
        // shows the vertical label.
        if (type > 1) {
            flipView.setText(R.string.redirect_horizontally);
            isTypeTwo = true;
        } else {
            isTypeTwo = false;
            flipView.setText(R.string.redirect_vertically);
        }

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        flipView.setOnClickListener(this);

        // The watcher is attached only for new entries; update mode shows the confirm button
        // directly instead.
        if (!isUpdate) {
            editText.addTextChangedListener(new TextChangeWatcher(this));
        }

        closePopupView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();

                break;
            case R.id.confirm_btn:
                if (!isUpdate) {
                    saveText();
                } else {
                    CommonUtils.hideKeyboard(this, editText);

                    if (popupWindow != null) {
                        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                }

                break;
            case R.id.flip:
                // The flip pivots around the view's centre; a 200×60 view pivots at (100, 30).
                float centerX = flipView.getWidth() / 2.0F;
                float centerY = flipView.getHeight() / 2.0F;

                FlipAnimation rotateAnimation = new FlipAnimation(centerX, centerY, true);

                rotateAnimation.setFillAfter(true);

                flipView.startAnimation(rotateAnimation);

                // The flag flips at once, so a save made during the animation already uses the new
                // direction.
                isTypeTwo = !isTypeTwo;

                // apply the new text direction once the flip animation is halfway
                handler.postDelayed(new TypeToggleTask(this), 320);

                break;
            case R.id.cancel_btn:
            case R.id.close_btn:
                dismissPopup();

                break;
            case R.id.delete_btn:
                // Delete repeats the same sorted query as saveText and picks the row at
                // `position`, so both must see the same ordering. The row is removed by `_id`; the
                // map still holds `lookbook_id` and `user_id`, but Delete is keyed only on `_id`.
                DatabasePaths.dataChanged = true;

                params = new HashMap<String, Object>();
                params.put("lookbook_id", lookbookId);
                params.put("user_id", User.getCurrentUser().getUserId());

                List<Map<String, Object>> photoRows = photoDatabase.SearchAll(params, "lookbook_id", "user_id", null, true, "photo_sort");

                Map<String, Object> innerPhotoRow = photoRows.get(position);

                photoId = Integer.valueOf(innerPhotoRow.get("_id").toString());

                params.put("_id", photoId);
                photoDatabase.Delete(params, "_id");

                // A fresh map means only `_id` and `upd` reach the list-table update.
                params = new HashMap<String, Object>();
                params.put("_id", listId);
                params.put("upd", 1);

                if (isListUpdate) {
                    lookbookDatabase.Update(params, "_id");
                } else {
                    txtDatabase.Update(params, "_id");
                }

                Intent intent = new Intent();
                intent.setAction("cn.cysavik.lookbook.content.UPDATE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                finish();

                dismissPopup();

                break;
        }
    }

    /**
     * Dismisses only when the popup is showing, so it is safe to call from the delete path after
     * finish.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In new mode Back just closes. In update mode it saves instead, and if the text is empty
        // it only shows the toast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isUpdate) {
                finish();
            } else {
                saveText();
            }
        }

        return false;
    }

    /**
     * `dataChanged` is set before the empty check, so even an empty attempt flags a change. Empty
     * text shows a toast and keeps the screen open.
     */
    private void saveText() {
        DatabasePaths.dataChanged = true;

        Intent intent;

        if (StringUtils.isEmpty(editText.getText().toString())) {
            ToastUtils.show(this, "请输入文字");
        } else {
            // Update mode resolves the target row id from `position` in the `photo_sort`-ordered
            // list.
            if (isUpdate) {
                params = new HashMap<String, Object>();
                params.put("lookbook_id", lookbookId);
                params.put("user_id", User.getCurrentUser().getUserId());

                List<Map<String, Object>> photoRows = photoDatabase.SearchAll(params, "lookbook_id", "user_id", null, true, "photo_sort");

                Map<String, Object> innerPhotoRow = photoRows.get(position);

                photoId = Integer.valueOf(innerPhotoRow.get("_id").toString());
            }

            // Rebuilt so that the lookup keys from the query above do not leak into the written
            // row.
            params = new HashMap<String, Object>();

            params.put("txt", editText.getText().toString());
            if (isTypeTwo) {
                params.put("txt_type", "2");
            } else {
                params.put("txt_type", "1");
            }

            params.put("lookbook_id", lookbookId);
            params.put("user_id", User.getCurrentUser().getUserId());

            new StringBuilder("addtxt: ").append(params);

            // An existing id updates that row in place. Otherwise a new row is added at `maxSort`:
            // in new mode `photoId` stays -1, so with `maxSort` 5 the entry is inserted with
            // `photo_sort` 5.
            if (photoId >= 0) {
                params.put("_id", photoId);

                photoDatabase.Update(params, "_id");
            } else {
                params.put("photo_sort", maxSort);
                photoDatabase.Add(params);
            }

            new StringBuilder("addtxt: ").append(photoDatabase.SearchAll(params, "lookbook_id", "", "", true, "photo_sort"));

            // The owning list row is flagged with `upd = 1` in whichever table `isListUpdate`
            // selects.
            params = new HashMap<String, Object>();
            params.put("_id", listId);
            params.put("upd", 1);

            if (isListUpdate) {
                lookbookDatabase.Update(params, "_id");
            } else {
                txtDatabase.Update(params, "_id");
            }

            // Listeners registered locally for this action reload the lookbook content before the
            // screen closes.
            intent = new Intent();
            intent.setAction("cn.cysavik.lookbook.content.UPDATE");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            finish();
        }
    }

}
