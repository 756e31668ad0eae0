/*
 * Shows and edits a lookbook's settings: cover image, title, and whether browsing is public or
 * password-protected. onCreate loads the lookbook row from the updated-lookbook table or the
 * lookbook table, depending on the isUpdate extra, and fills in the title, privacy label and
 * cover. Tapping the cover starts SetcoverActivity for a result, and onActivityResult writes the
 * returned cover with `upd = 1` into the same table. A bottom popup offers privacy choices; the
 * public option writes `islock = 0`. Title and password edits go through an AlertDialog whose
 * confirm button is handled by DialogConfirmListener.
 */
package com.cysavik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.model.User;
import com.cysavik.util.DatabasePaths;
import app.calendar.AsyncImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DFLookbookSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView headerView;
    private ImageButton confirmButton;

    private ImageView coverView;
    TextView titleView;
    TextView passwordView;

    PopupWindow popupWindow;

    private TextView passwordOption, publicOption, privateOption, cancelOption;

    /**
     * Defaults to true; it selects `updateDb` over `lookbookDb` for both the initial read and
     * every write in this screen.
     */
    boolean isUpdateMode;
    String lookbookId;

    Map<String, Object> params;

    private AsyncImageLoader imageHelper;
    private SQLiteManager photoDb;
    SQLiteManager updateDb, lookbookDb;

    private List<Map<String, Object>> lookbookRows, photoRows;

    /**
     * Image paths from the "paths" extra; they are passed to the cover picker, and a null or empty
     * list blocks opening it.
     */
    private ArrayList<String> imagePaths;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);

        lookbookId = getIntent().getStringExtra("lookbook_id");
        imagePaths = getIntent().getStringArrayListExtra("paths");
        isUpdateMode = getIntent().getBooleanExtra("isUpdate", true);

        lookbookDb = new SQLiteManager(this, DatabasePaths.lookbookTable());
        lookbookDb.onSetup();

        updateDb = new SQLiteManager(this, DatabasePaths.updatedLookbookTable());
        updateDb.onSetup();

        photoDb = new SQLiteManager(this, DatabasePaths.photoTable());
        photoDb.onSetup();

        imageHelper = AsyncImageLoader.getInstance(3, AsyncImageLoader.QueueOrder.LIFO);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        headerView = (TextView) findViewById(R.id.title);
        confirmButton = (ImageButton) findViewById(R.id.confirm_btn);

        coverView = (ImageView) findViewById(R.id.cover);
        titleView = (TextView) findViewById(R.id.title_text);
        passwordView = (TextView) findViewById(R.id.browse_pwd);

        View layout = getLayoutInflater().inflate(R.layout.view_privacy_setting, null, false);
        popupWindow = new PopupWindow(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        layout.setOnTouchListener(new SettingPopupTouchListener(this));

        passwordOption = (TextView) layout.findViewById(R.id.password_option);
        publicOption = (TextView) layout.findViewById(R.id.public_option);
        privateOption = (TextView) layout.findViewById(R.id.private_option);
        cancelOption = (TextView) layout.findViewById(R.id.cancel_btn);

        privateOption.setText("笔记隐私");
        publicOption.setText("公开的");
        passwordOption.setText("需要输入密码浏览");

        // Rows are read only when an id was passed; otherwise the views keep their layout
        // defaults.
        if (!StringUtils.isEmpty(lookbookId)) {

            params = new HashMap<String, Object>();
            params.put("user_id", User.getCurrentUser().getUserId());
            params.put("_id", lookbookId);

            photoRows = photoDb.SearchAll(params, "user_id", null, null, true, "photo_sort");

            if (isUpdateMode) {
                lookbookRows = updateDb.SearchAll(params, "_id", "user_id", null, false, "");
            } else {
                lookbookRows = lookbookDb.SearchAll(params, "_id", "user_id", null, false, "");
            }

            // Only the first matching row is used.
            if (lookbookRows != null && lookbookRows.size() > 0) {

                Map<String, Object> lookbookRow = lookbookRows.get(0);

                if (!ObjectUtils.isEquals(lookbookRow.get("title"), null)) {
                    titleView.setText(lookbookRow.get("title").toString());
                }

                // The row must carry `islock`, because calling toString on a missing value throws.
                // For example, "1" shows the stored `view_pwd` if present, and "0" shows the
                // public label.
                Integer islocked = Integer.valueOf(lookbookRow.get("islock").toString());

                if (islocked > 0) {
                    if (!ObjectUtils.isEquals(lookbookRow.get("view_pwd"), null)) {
                        passwordView.setText("密码:" + lookbookRow.get("view_pwd"));
                    }
                } else {
                    passwordView.setText("公开的");
                }

                if (!ObjectUtils.isEquals(lookbookRow.get("cover"), null)) {
                    // Covers whose path starts with "http" are loaded remotely through
                    // ImageLoader; anything else is treated as a local file path.
                    if (lookbookRow.get("cover").toString().startsWith("http")) {
                        ImageLoader.getInstance().displayImage(lookbookRow.get("cover").toString(), coverView);
                    } else {
                        imageHelper.displayLocalImage(lookbookRow.get("cover").toString(), coverView);
                    }
                }
            }
        }

        headerView.setText(R.string.app_setting);

        confirmButton.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        coverView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        passwordOption.setOnClickListener(this);
        publicOption.setOnClickListener(this);
        privateOption.setOnClickListener(this);
        cancelOption.setOnClickListener(this);
    }

    private String coverPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the cover launch below, and 103 is the result code checked for
        // the picker; `data` must then be non-null.
        if (requestCode == 1 && resultCode == 103) {
            coverPath = data.getStringExtra("cover");

            if (!StringUtils.isEmpty(coverPath)) {

                if (coverPath.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(coverPath, coverView);
                } else {
                    imageHelper.displayLocalImage(coverPath, coverView);
                }
            }

            // The cover column is written together with `upd = 1`, so the change is marked for the
            // lookbook row.
            params = new HashMap<String, Object>();

            params.put("_id", lookbookId);
            params.put("cover", coverPath);
            params.put("upd", 1);

            if (isUpdateMode) {
                updateDb.Update(params, "_id");
            } else {
                lookbookDb.Update(params, "_id");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();

                break;
            // Opens the edit dialog pre-filled with the current title.
            case R.id.title_text:
                showEditDialog("修改标题", titleView);

                break;
            // Opens the privacy popup anchored to the bottom of the window.
            case R.id.browse_pwd:
                if (popupWindow != null) {
                    popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }

                break;
            case R.id.cover:
                // Choosing a cover needs at least one uploaded image path; otherwise a toast is
                // shown.
                if (imagePaths != null && imagePaths.size() > 0) {
                    Intent intent = new Intent(this, SetcoverActivity.class);
                    intent.putStringArrayListExtra("paths", imagePaths);
                    intent.putExtra("lookbook_id", lookbookId);

                    startActivityForResult(intent, 1);
                } else {
                    ToastUtils.show(this, "请先上传图片");
                }
                break;
            case R.id.password_option:
                showEditDialog("输入密码", passwordView);

            case R.id.cancel_btn:
                dismissPopup();

                break;
            // Making the lookbook public writes `islock = 0` without the `upd` flag, then updates
            // the label directly.
            case R.id.public_option:
                params = new HashMap<String, Object>();
                params.put("_id", lookbookId);
                params.put("islock", 0);

                if (isUpdateMode) {
                    updateDb.Update(params, "_id");
                } else {
                    lookbookDb.Update(params, "_id");
                }

                passwordView.setText("公开的");

                dismissPopup();

                break;
            // The private option only closes the popup; nothing is written here.
            case R.id.private_option:
                dismissPopup();

                break;
        }
    }

    /**
     * Dismisses without first checking whether the popup is showing.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds a one-field dialog pre-filled with the target view's text, with the cursor at its
     * end. Confirming passes the field and the target view to DialogConfirmListener, while Cancel
     * just closes the dialog.
     */
    private void showEditDialog(String title, final TextView textView) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.view_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText_dialog);
        editText.setText(textView.getText().toString());
        editText.setSelection(editText.getText().length());

        // Identity comparison: for the password label the field is cleared, masked and given a
        // hint, so the old label text is never offered for editing.
        if (textView == passwordView) {
            editText.setText("");
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setHint("输入密码");
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(view)
                .setPositiveButton("确定", new DialogConfirmListener(this, editText, textView))
                .setNegativeButton("取消", null)
                .show();
    }
}
