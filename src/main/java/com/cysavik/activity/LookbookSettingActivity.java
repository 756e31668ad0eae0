/*
 * Shows and edits the settings of one lookbook: its cover image, its title and whether viewing
 * needs a password. initDatas reads the lookbook id and image paths from the launching intent. It
 * opens a lookbook table and a photo table, and fills the views from the first matching lookbook
 * row. Taps on the cover open SetcoverActivity for a result, which onActivityResult displays and,
 * for a remote photo, posts to the server. Title and lock edits go through showEditDialog or the
 * options sheet, which write straight to the lookbook table through the shared conditions map.
 */
package com.cysavik.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.calendar.AppConstants;
import app.calendar.AsyncImageLoader;
import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.ui2.OptionsSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class LookbookSettingActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView headerTitle;
    private ImageButton shareButton;
    private ImageView coverView;
    private TextView titleText;
    private TextView lockText;

    /**
     * Key for both tables, matched against their "_id" column. When it is empty, no rows are
     * loaded and the views keep their layout defaults.
     */
    private String lookbookId;

    private SQLiteManager photoDb;
    private SQLiteManager lookbookDb;
    private AsyncImageLoader imageDisplayer;
    /**
     * Image paths taken from the intent and passed on to the cover chooser. Cover picking is
     * refused while this is null or empty.
     */
    private List<String> pathList;
    private Request httpRequest;
    private RequestBody requestBody;
    /**
     * Rows read once in initDatas. Only element 0 of lookbookList is ever read, while photoList is
     * scanned to map a chosen cover URL to its photo_id.
     */
    private List photoList;
    private List lookbookList;
    /**
     * Filter map for the initial searches, later replaced by each update so it holds the columns
     * to write, keyed by "_id".
     */
    private Map conditions;

    @Override
    public void initDatas() {
        lookbookId = getIntent().getStringExtra("lookbook_id");
        pathList = getIntent().getStringArrayListExtra("paths");
        // Loads covers whose value does not start with "http", here and in onActivityResult.
        imageDisplayer = AsyncImageLoader
                .getInstance(3, AsyncImageLoader.QueueOrder.LIFO);
        lookbookDb = new SQLiteManager(this, AppConstants.createLookbookIdFields);
        lookbookDb.onSetup();
        photoDb = new SQLiteManager(this, AppConstants.createLookbookFields);
        photoDb.onSetup();
        if (!StringUtils.isEmpty(lookbookId)) {
            conditions=new HashMap();
            conditions.put("user_id",User.getCurrentUser().getUserId());
            conditions.put("_id",lookbookId);
            // Both searches filter on the current user's id and this lookbook id.
            photoList=photoDb.SearchAll(conditions,"user_id", null,null,true,"photo_sort");
            lookbookList = lookbookDb.SearchAll(conditions, "_id", "user_id", null, false, "");
            if (lookbookList != null && lookbookList.size() > 0) {
                if (!ObjectUtils.isEquals(((Map) lookbookList.get(0)).get("title"), null)) {
                    titleText.setText(((Map) lookbookList.get(0)).get("title").toString());
                }
                // islock is parsed from its string form, and any value above 0 counts as locked. A
                // locked row with a null view_pwd leaves lockText untouched.
                if (Integer.valueOf(((Map) lookbookList.get(0)).get("islock").toString()) > 0) {
                    if (!ObjectUtils.isEquals(((Map) lookbookList.get(0)).get("view_pwd"), null)) {
                        lockText.setText("密码:" + ((Map) lookbookList.get(0)).get("view_pwd"));
                    }
                } else {
                    lockText.setText("公开的");
                }
                if (!ObjectUtils.isEquals(((Map) lookbookList.get(0)).get("cover"), null) && !StringUtils.isEmpty(((Map) lookbookList.get(0)).get("cover").toString())) {
                    // Cover values starting with "http" go to Universal Image Loader, and anything
                    // else is treated as a local path for AsyncImageLoader.
                    if (((Map) lookbookList.get(0)).get("cover").toString().startsWith("http")) {
                        ImageLoader.getInstance().displayImage(((Map) lookbookList.get(0)).get("cover").toString(), coverView);
                    } else {
                        imageDisplayer.loadImage(((Map) lookbookList.get(0)).get("cover").toString(), coverView);
                    }
                }
            }
        }
        headerTitle.setText(R.string.page_setting);
        shareButton.setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.img_btn_left_back);
        headerTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        shareButton = (ImageButton) findViewById(R.id.img_btn_right_share);
        coverView = (ImageView) findViewById(R.id.cover);
        titleText = (TextView) findViewById(R.id.lookbook_title);
        lockText = (TextView) findViewById(R.id.lookbook_lock);
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setListener() {
        backButton.setOnClickListener(this);
        coverView.setOnClickListener(this);
        titleText.setOnClickListener(this);
        lockText.setOnClickListener(this);
    }

    /**
     * Last cover value returned by the chooser.
     */
    private String coverVal;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only request 1, which onClick uses for the cover chooser, with result code 103.
        // The returned intent is assumed to carry the "cover" extra.
        if (resultCode == 103
                && (requestCode == 1)) {
            coverVal = data.getStringExtra("cover");
            if (!StringUtils.isEmpty(coverVal)) {
                if(coverVal.startsWith("http")) {
                    // For a remote cover, the photo row whose "photo" equals the URL supplies
                    // photo_id for one lookbook_save post, together with the lookbook's id and
                    // title. For example, if the second of three rows matches, one request goes
                    // out with that row's photo_id, and the loop stops. With no match, nothing is
                    // posted.
                    AppConstants.isUploading = true;
                    for (int i = 0; photoList != null && i < photoList.size(); i++) {
                        if (!ObjectUtils.isEquals(((Map) photoList.get(i)).get("photo"), null)) {
                            if (((Map) photoList.get(i)).get("photo").toString().equals(coverVal)) {
                                requestBody = new FormBody.Builder()
                                        .add("lookbook_id", ((Map) lookbookList.get(0)).get("lookbook_id").toString())
                                        .add("title", ((Map) lookbookList.get(0)).get("title").toString())
                                        .add("photo_id", ((Map) photoList.get(i)).get("photo_id").toString())
                                        .build();
                                httpRequest = new Request.Builder()
                                        .post(requestBody)
                                        .url(ApiUrls.forAction("lookbook_save"))
                                        .build();
                                // A failure is reported in a toast. The new cover is shown
                                // whatever the server answers.
                                RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback<String>(new ResultCallback<String>() {
                                    @Override
                                    public void onReqSuccess(String message) {

                                    }

                                    @Override
                                    public void onReqFailed(String message) {
                                        ToastUtils.show(LookbookSettingActivity.this, message);
                                    }
                                }));
                                break;
                            }
                        }
                    }
                    ImageLoader.getInstance().displayImage(coverVal, coverView);
                } else {
                    // A local cover is only displayed. It is neither posted nor written to a
                    // table.
                    imageDisplayer.loadImage(coverVal, coverView);
                }

            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cover:
                // The chooser needs at least one image path. Otherwise a toast is shown instead.
                if (pathList!=null&&pathList.size()>0) {
                    intent = new Intent(this, SetcoverActivity.class);
                    intent.putStringArrayListExtra("paths", (ArrayList<String>) pathList);
                    intent.putExtra("lookbook_id", lookbookId);
                    launchIntentForResult(intent, 1);
                } else {
                    ToastUtils.show(LookbookSettingActivity.this, "请先上传图片");
                }
                break;
            case R.id.lookbook_title:
                showEditDialog("修改标题", titleText);
                break;
            case R.id.lookbook_lock:
                // Sheet index 0 is the unlocked choice and index 1 the password choice, in the
                // order they are added here.
                final ArrayList<String> opts = new ArrayList<String>();
                opts.add("公开的");
                opts.add("需要输入密码浏览");
                final OptionsSheet sheet = OptionsSheet.newInstance("笔记隐私", opts);
                sheet.setOptionListener(new OptionsSheet.OptionListener() {

                    @Override
                    public void onOptionSelected(int index) {
                        sheet.dismiss();
                        // Unlocking writes islock 0 at once and leaves any stored view_pwd in
                        // place. Locking waits until the password dialog is confirmed with
                        // non-empty input.
                        if (index == 0) {
                            conditions = new HashMap<>();
                            conditions.put("_id", lookbookId);
                            conditions.put("islock", 0);
                            lookbookDb.Update(conditions, "_id");
                            lockText.setText("公开的");
                        } else if (index == 1) {
                            showEditDialog("输入密码", lockText);
                        }
                    }

                });
                // The sheet is a fragment, so it is shown through the support fragment manager.
                sheet.show(this.getSupportFragmentManager(), "more");
                break;
            case R.id.img_btn_left_back:
                finish();
                break;
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_lookbooksetting);

    }

    /**
     * Builds a text-entry dialog prefilled from target. Whether target is titleText or lockText
     * decides which columns the confirm button writes.
     */
    private void showEditDialog(String title, final TextView target) {
        final View v2 = LayoutInflater.from(LookbookSettingActivity.this).inflate(
                R.layout.editview_edit, null);
        EditText nameTxt = (EditText) v2.findViewById(R.id.finame);

        nameTxt.setText(target.getText().toString());
        nameTxt.setSelection(nameTxt.getText().length());
        // For the password, the prefill is cleared and the input masked, so the shown label text
        // never appears in the field.
        if (target == lockText) {
            nameTxt.setText("");
            nameTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            nameTxt.setHint("输入密码");
        }
        new AlertDialog.Builder(LookbookSettingActivity.this).setTitle(title)
                .setView(v2).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Empty input closes the dialog with no change to the row or the label.
                if (StringUtils.isEmpty(nameTxt.getText().toString())) {
                    return;
                } else {
                    conditions = new HashMap<>();
                    conditions.put("_id", lookbookId);
                    // The title edit writes only "title". The password edit sets islock 1 and
                    // view_pwd together, so a password is never stored without locking.
                    if (target == titleText) {
                        conditions.put("title", nameTxt.getText().toString());
                        target.setText(nameTxt.getText().toString());
                    } else if (target == lockText) {
                        conditions.put("islock", 1);
                        conditions.put("view_pwd", nameTxt.getText().toString());
                        target.setText("密码:" + nameTxt.getText().toString());
                    }
                    // The update is keyed by "_id". After it, AppConstants.isUploading is set for
                    // code outside this class.
                    lookbookDb.Update(conditions, "_id");
                    AppConstants.isUploading = true;
                }
            }
        })
                .setNegativeButton("取消", null).show();
        // 延迟弹出软键盘，等待对话框显示完成
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nameTxt.setFocusable(true);
                nameTxt.setFocusableInTouchMode(true);
                nameTxt.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) nameTxt.getContext()
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameTxt, 0);
            }
        }, 200);
    }

}
