/*
 * Lets the user write a new text entry for a lookbook or revise or delete an existing one, keeping
 * the entry in a local SQLite table and, for revisions and deletions of entries with a server id,
 * also posting the change to the server. initDatas reads the intent extras, and isUpdate then
 * decides how each button behaves. The isTypeTwo flag follows the label toggle and is saved as
 * txt_type "2" or "1". Existing rows are found by their position in the user's rows for the
 * lookbook, ordered by photo_sort, and then changed through their _id.
 */
package com.cysavik.activity;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.calendar.AppConstants;
import app.calendar.FlipAnimation;
import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.User;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class EditTxtActivity extends BaseActivity{

    private ImageButton btnBack;
    private TextView titleView;
    private ImageButton btnConfirm;
    private EditText txtEdit;
    private TextView typeToggle;

    private TextView popupEdit,popupDelete,popupCancel;

    /**
     * True means the entry is saved as type "2". It is set from the "type" extra and inverted by
     * each tap on the toggle label.
     */
    private boolean isTypeTwo = false;
    private String originalTxt;
    private String txtId;
    private boolean isUpdate;
    private int editType;
    private String lookbookId;
    /**
     * Index of the edited entry in the sorted row list that saveText and deleteText read. It is -1
     * when the intent has no "position" extra.
     */
    private int position;
    private int dbId;

    private SQLiteManager dbManager;
    private Map requestParams;
    private RequestBody request;
    private Request httpRequest;
    private Handler handler = new Handler();

    private PopupWindow popupWindow;

    /**
     * Tracks whether the editor holds non-empty text. It only drives the confirm button in
     * new-entry mode.
     */
    private boolean hasText = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_edit_txt);
    }

    @Override
    public void initViews() {
        btnBack = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.activity_title_txt);
        btnConfirm = (ImageButton) findViewById(R.id.confirm_btn);
        txtEdit = (EditText) findViewById(R.id.edit_txt);
        typeToggle = (TextView) findViewById(R.id.typo_toggle);
    }

    @Override
    public void initDatas() {
        initPopup();
        // In new-entry mode the confirm button appears only once the watcher sees text. Update
        // mode makes it visible below and shows it as a "more" icon.
        btnConfirm.setVisibility(View.INVISIBLE);
        dbManager = new SQLiteManager(this, AppConstants.createLookbookFields);
        dbManager.onSetup();
        editType = getIntent().getIntExtra("type",1);
        lookbookId = getIntent().getStringExtra("lookbook_id");
        isUpdate = getIntent().getBooleanExtra("update",false);
        position = getIntent().getIntExtra("position",-1);
        originalTxt = getIntent().getStringExtra("txt");
        txtId = getIntent().getStringExtra("id");

        if(isUpdate){
            txtEdit.setText(originalTxt);
            // Places the cursor after the prefilled text.
            txtEdit.setSelection(txtEdit.length());
            btnConfirm.setVisibility(View.VISIBLE);
            titleView.setText("修改文字");
            btnConfirm.setImageResource(R.drawable.icon_more);
            btnConfirm.setVisibility(View.VISIBLE);
        }else{
            titleView.setText("撰写文字");
        }
        // A "type" extra above 1, such as 2, starts on the summary label with type "2". A missing
        // extra defaults to 1, which gives the content label and type "1".
        if(editType>1){
            typeToggle.setText(R.string.article_summery);
            isTypeTwo =true;
        }else{
            isTypeTwo =false;
            typeToggle.setText(R.string.article_content);
        }

    }

    @Override
    public void setDatas() {

    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void setListener() {
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        typeToggle.setOnClickListener(this);
        // The watcher is added only for new entries, because in update mode the confirm button
        // must stay visible to open the popup.
        if(!isUpdate){
            txtEdit.addTextChangedListener(new TextInputWatcher(R.id.edit_txt));
        }
        popupCancel.setOnClickListener(this);
        popupEdit.setOnClickListener(this);
        popupDelete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                // In update mode, leaving with the back button saves the edit instead of
                // discarding it.
                if(!isUpdate) {
                    finish();
                }else{
                    saveText();
                }
                break;
            // In update mode the confirm button opens the bottom popup instead of saving, and the
            // keyboard is hidden first so it does not cover the popup.
            case R.id.confirm_btn:
                if(!isUpdate) {
                    saveText();
                }else{
                    hideKeyboard(txtEdit);
                    if(popupWindow!=null){
                        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.typo_toggle:
                flipTypeLabel();
                break;
            // deleteText finishes the activity itself, and the popup is dismissed after that.
            case R.id.popup_delete_tv:
                deleteText();
                dismissPopup();
                break;
            case R.id.popup_cancel_tv:
                dismissPopup();
                break;
            case R.id.popup_edit_tv:
                dismissPopup();
                break;
        }
    }

    /**
     * Saves the editor text into the local table. For updates it also sends the text to the server
     * and then closes. Empty text only shows a toast and leaves the screen open, although
     * isUploading has already been set.
     */
    private void saveText(){
        AppConstants.isUploading = true;

        if(StringUtils.isEmpty(txtEdit.getText().toString())){
            ToastUtils.show(EditTxtActivity.this,"请输入文字");
        }else {
            if (isUpdate) {
                // Look up the local row id of the entry at this position
                requestParams = new HashMap<>();
                requestParams.put("lookbook_id", lookbookId);
                requestParams.put("user_id", User.getCurrentUser().getUserId());
                    // Repeats the row query that the list is ordered by and takes the entry at
                    // position, then reads its _id. For example, position 2 picks the third row
                    // for this lookbook and user.
                    dbId = Integer.valueOf(((Map) dbManager.SearchAll(requestParams, "lookbook_id", "user_id", null, true, "photo_sort").get(position)).get("_id").toString());
            }
            // A fresh map holds the column values to write, so the lookup keys above are not
            // reused as part of the update.
            requestParams = new HashMap<>();
            requestParams.put("txt", txtEdit.getText().toString());
            if (isTypeTwo) {
                requestParams.put("txt_type", "2");
            } else {
                requestParams.put("txt_type", "1");
            }
            requestParams.put("lookbook_id", lookbookId);
            requestParams.put("user_id", User.getCurrentUser().getUserId());
            if(!isUpdate){
                // A new entry is only inserted locally here, and isSyncing marks that local data
                // has changed.
                dbManager.Add(requestParams);
                AppConstants.isSyncing = true;
            }else{
                // _id is the key column that Update matches on, so only the looked-up row changes.
                requestParams.put("_id", dbId);
                dbManager.Update(requestParams,"_id");
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // txt_id and type are sent only when the entry already has a server id, while txt
                // is always sent.
                if(!StringUtils.isEmpty(txtId)){
                    multipartBuilder.addFormDataPart("txt_id",txtId);
                    if (isTypeTwo) {
                        multipartBuilder.addFormDataPart("type","2");
                    } else {
                        multipartBuilder.addFormDataPart("type","1");
                    }
                }
                multipartBuilder.addFormDataPart("txt", txtEdit.getText().toString());
                request = multipartBuilder.build();

                httpRequest = new Request.Builder()
                        .post(request)
                        .url(ApiUrls.buildV5Url("txt_save"))
                        .build();
                // The callbacks discard both outcomes, and the activity finishes right after
                // enqueueing without waiting for the response.
                RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
                    public void onFailure(String error) {

                    }

                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onReqFailed(Object o) {
                        onFailure((String) o);
                    }

                    @Override
                    public void onReqSuccess(Object o) {
                        onSuccess((String) o);
                    }
                }));

                AppConstants.isSyncing = true;
            }

            finish();
        }
    }

    /**
     * Removes the local row at position first. The server delete runs only when the entry has a
     * server id, and the activity closes in either case.
     */
    private void deleteText(){
        AppConstants.isUploading = true;

        requestParams = new HashMap<>();
        requestParams.put("lookbook_id", lookbookId);
        requestParams.put("user_id", User.getCurrentUser().getUserId());
        // Same position-to-_id lookup as in saveText. The _id is then added to the same map, so
        // Delete receives lookbook_id, user_id and _id with "_id" as the key column.
        dbId = Integer.valueOf(((Map)dbManager.SearchAll(requestParams, "lookbook_id", "user_id", null, true, "photo_sort").get(position)).get("_id").toString());
        requestParams.put("_id",dbId);
        dbManager.Delete(requestParams, "_id");

        if(!StringUtils.isEmpty(txtId)){
            request = new FormBody.Builder()
                    .add("txt_id", txtId)
                    .build();

            httpRequest = new Request.Builder()
                    .post(request)
                    .url(ApiUrls.buildV5Url("txt_del"))
                    .build();
            RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback(new ResultCallback() {
                public void onFailure(String error) {
                    // A failed server delete only shows a toast, and the local row is already gone
                    // by then.
                    ToastUtils.show(EditTxtActivity.this,"删除失败");
                }

                public void onSuccess(String response) {

                }

                @Override
                public void onReqFailed(Object o) {
                    onFailure((String) o);
                }

                @Override
                public void onReqSuccess(Object o) {
                    onSuccess((String) o);
                }
            }));
        }
        finish();
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    /**
     * Starts a flip animation on the label and inverts the type flag at once, so a save made
     * straight after the tap already uses the new type.
     */
    private void flipTypeLabel(){
        float centerX = typeToggle.getWidth()/2.0F;
        float centerY = typeToggle.getHeight()/2.0F;
        Animation rotation = new FlipAnimation(centerX, centerY, true);
        // Keeps the view in the animation's end state after it finishes.
        rotation.setFillAfter(true);
        typeToggle.startAnimation(rotation);
        isTypeTwo = !isTypeTwo;
        // The label text changes 320 ms after the animation starts, not at its start.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isTypeTwo){
                    typeToggle.setText(R.string.article_summery);
                }else{
                    typeToggle.setText(R.string.article_content);
                }
            }
        },320);

    }

    /**
     * Builds a full-screen, focusable popup whose view dismisses it on any touch. Returning false
     * leaves that touch unconsumed. The three option views are kept for setListener to attach
     * click handlers.
     */
    public void initPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.item_photo_edit_popup, null, false);
        popupWindow = new PopupWindow(popupView);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);

        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        popupEdit = (TextView)popupView.findViewById(R.id.popup_edit_tv);
        popupDelete =(TextView)popupView.findViewById(R.id.popup_delete_tv);
        popupCancel= (TextView)popupView.findViewById(R.id.popup_cancel_tv);

    }

    /**
     * Shows the confirm button while the watched field holds non-empty text and hides it
     * otherwise. For any other view id, hasText keeps its last value.
     */
    public class TextInputWatcher implements TextWatcher {
        int viewId;
        public TextInputWatcher(int viewId) {
            this.viewId = viewId;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(viewId ==R.id.edit_txt) {
                if (!StringUtils.isEmpty(s.toString())) {
                    hasText = true;
                } else {
                    hasText = false;
                }
            }
            if(hasText){
                btnConfirm.setVisibility(View.VISIBLE);
            }else{
                btnConfirm.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * The hardware back key mirrors the back button: in new-entry mode it finishes, and in update
     * mode it saves. The method returns false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(!isUpdate) {
                finish();
            }else{
                saveText();
            }
        }
        return false;
    }

}
