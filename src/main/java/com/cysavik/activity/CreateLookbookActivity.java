/*
 * Creates a lookbook from a single title, either on the server or in a local SQLite table, chosen
 * by the "forward" extra. Views are found in initViews, and initDatas then configures them and
 * opens the database, so initViews must run first. A ClearButtonWatcher shows the save button only
 * while the title is non-empty. When forward is 1 the title is posted to "lookbook_save";
 * otherwise a row is inserted and its _id is returned to the caller. Both paths send the local
 * broadcast "cn.cysavik.lookbook.UPDATE" when the save succeeds.
 */
package com.cysavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Lookbook;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.calendar.AppConstants;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 创建新的Lookbook
 */
public class CreateLookbookActivity extends BaseActivity {
    /**
     * 1 selects the server path, and any other value, including the default 0, selects the local
     * database path.
     */
    private int forward;

    private RequestBody request;
    private Request call;

    private List results;
    private Map values;
    private SQLiteManager database;

    private ImageButton backButton;
    private TextView titleView;
    private ImageButton saveButton;
    private EditText titleEdit;
    /**
     * Shared between the watcher and the save button: the watcher updates it, and the button's
     * visibility follows it.
     */
    private boolean hasText = false;

    @Override
    public void ResumeDatas() {
        //do nothing
    }

    @Override
    public void initDatas() {
        // titleView and saveButton are used here, so initViews must already have run, or these
        // calls hit null fields.
        this.forward = getIntent().getIntExtra("forward", 0);
        this.titleView.setText(R.string.title_new_lookbook);
        // The save button stays hidden until the watcher sees text in the title field.
        this.saveButton.setVisibility(View.INVISIBLE);
        // onSetup runs before the Add and SearchAll calls in saveLookbook use the database.
        this.database = new SQLiteManager(this, AppConstants.createLookbookIdFields);
        this.database.onSetup();
    }

    @Override
    public void initViews() {
        this.backButton = (ImageButton) findViewById(R.id.header_back_button);
        this.titleView = (TextView) findViewById(R.id.title_view);
        this.saveButton = (ImageButton) findViewById(R.id.header_right_button);
        this.titleEdit = (EditText) findViewById(R.id.lookbook_album_title_edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_button:
                finish();
                break;
            case R.id.header_right_button:
                saveLookbook();
                break;
            default:
                break;
        }
    }

    private void saveLookbook() {
        // The title is checked again here even though the button only shows when text is present.
        if (StringUtils.isEmpty(titleEdit.getText().toString())) {
            ToastUtils.show(CreateLookbookActivity.this, "请输入标题");
            return;
        }
        if (this.forward == 1) {
            this.request = new FormBody.Builder()
                    .add("title", (titleEdit.getText().toString()))
                    .build();

            this.call = new Request.Builder()
                    .post(request)
                    .url(ApiUrls.buildV5Url("lookbook_save"))
                    .build();
            RequestHelper.enqueueRequest(this.call, new MainThreadCallback(new ResultCallback() {
                public void handleSuccess(String resultBody) {
                    if (StringUtils.isEmpty(resultBody)) return;

                    Type type = new TypeToken<JSONResult<Lookbook>>() {
                    }.getType();
                    JSONResult<Lookbook> results;
                    try {
                        results = new Gson().fromJson(resultBody, type);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                        results = null;
                    }
                    // A parse error becomes null and is treated like a non-zero code. In every
                    // case the title is cleared and the screen finishes, so it closes whether or
                    // not the save worked, and RESULT_OK is set only on success.
                    if (results == null || results.code != 0) {
                        ToastUtils.show(CreateLookbookActivity.this, R.string.error_create_lookbook);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("cn.cysavik.lookbook.UPDATE");
                        LocalBroadcastManager.getInstance(CreateLookbookActivity.this).sendBroadcast(intent);
                        setResult(Activity.RESULT_OK);
                    }
                    titleEdit.setText("");
                    finish();
                }

                // A failed request also shows a toast and closes the screen, so the user must open
                // it again to retry.
                public void handleFailed(String errorMsg) {
                    ToastUtils.show(CreateLookbookActivity.this, R.string.error_create_lookbook);
                    titleEdit.setText("");
                    finish();
                }

                @Override
                public void onReqFailed(Object o) {
                    handleFailed((String) o);
                }

                @Override
                public void onReqSuccess(Object o) {
                    handleSuccess((String) o);
                }
            }));
        } else {
            // The local row holds the current user, the title and fixed flag values: islock 0, upd
            // 1 and update 1.
            values = new HashMap();
            values.put("user_id", User.getCurrentUser().getUserId());
            values.put("title", titleEdit.getText().toString());
            values.put("islock", 0);
            values.put("upd", 1);
            values.put("update", 1);
            this.database.Add(this.values);

            // The update broadcast is sent right after the insert, before the new row's id is
            // looked up.
            Intent intent = new Intent();
            intent.setAction("cn.cysavik.lookbook.UPDATE");
            LocalBroadcastManager.getInstance(CreateLookbookActivity.this).sendBroadcast(intent);
            titleEdit.setText("");
            // The table is searched by user_id and title, and the first row returned is taken as
            // the new lookbook. Its _id is sent back as the string extra "lookbook_id".
            results = this.database.SearchAll(values, "user_id", "title", "", true, "");
            intent = new Intent();
            intent.putExtra("lookbook_id", ((Map) results.get(0)).get("_id").toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.a_create_lookbook);
    }

    @Override
    public void setDatas() {
        // do nothing
    }

    @Override
    public void setListener() {
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.titleEdit.addTextChangedListener(new ClearButtonWatcher(R.id.lookbook_album_title_edit));
    }


    /**
     * Sets the save button's visibility after each edit. Only the title field's id updates
     * hasText, so with any other id the button keeps the last known state.
     */
    public class ClearButtonWatcher implements TextWatcher {
        int viewId;

        public ClearButtonWatcher(int id) {
            this.viewId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(viewId == R.id.lookbook_album_title_edit) {
                if (!StringUtils.isEmpty(s.toString())) {
                    hasText = true;
                } else hasText = false;
            }
            if (hasText) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                saveButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
