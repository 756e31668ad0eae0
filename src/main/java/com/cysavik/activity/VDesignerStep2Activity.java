/*
 * Collects bank, account, honor and honor description for a designer application, keeps them in
 * the VDesigner passed in the intent, and submits the whole application. On start it reads a
 * stored row for the current user from SQLite and prefills the four inputs; after that, each input
 * writes its text back into the designer through a DesignerFieldWatcher. Back and submit both call
 * saveDraft, which also counts the requests to be made: one profile form plus one multipart upload
 * per ID, certification and license photo. Every reply, success or failure, raises
 * completedUploads, and when it reaches totalUploads a local broadcast is sent and the screen
 * closes.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.calendar.AppConstants;
import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cysavik.R;
import com.cysavik.model.DesignerPhoto;
import com.cysavik.model.User;
import com.cysavik.model.VDesigner;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class VDesignerStep2Activity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton        backButton;
    private Button             submitButton;
    private TextView           titleView;

    private EditText           bankInput;
    private EditText           accountInput;
    private EditText           honorInput;
    private EditText           honorDescInput;
    private TextView           submitStatusText;

    private Request        request;
    private RequestBody        body;

    /**
     * The designer comes from the "content" parcelable extra and is read or written by almost
     * every method here, so the code treats it as non-null throughout.
     */
    private VDesigner          designer;
    /**
     * This field is reassigned for each input, so after initViews it holds only the last watcher.
     * Each input still keeps its own instance.
     */
    private DesignerFieldWatcher activeWatcher;

    /**
     * These are scratch fields, overwritten on every pass of a photo loop. Each request body is
     * built before the next pass replaces them.
     */
    private MultipartBody.Builder     multipartBuilder;
    private File               currentFile;
    private DesignerPhoto      currentPhoto;
    /**
     * saveDraft sets totalUploads before any request is queued, and completedUploads rises once
     * per callback. finishIfAllUploaded compares the two.
     */
    private int                totalUploads;
    private int                completedUploads;

    /**
     * Created lazily by ensureTable. The table holds one stored row per user_id.
     */
    private SQLiteManager      db;

    /**
     * values starts as the query map for the user_id lookup and is then replaced by the first
     * matching row.
     */
    private Map                values;
    private List               list             = new ArrayList();

    private ArrayList          bmds             = new ArrayList();


    private void initViews() {
        // The stored row is loaded before the views are set up, so stored values override whatever
        // the intent's designer carried. A missing column becomes an empty string.
        ensureTable();

        if (db != null) {
            values = new HashMap();
            values.put("user_id", User.getCurrentUser().getUserId());
            list = db.SearchAll(values, "user_id", null, null, false, null);
            if (list != null && list.size() > 0) {
                // When several rows match, only the first one is used.
                values = (Map) list.get(0);
                designer.deposit_bank = values.get("deposit_bank") == null ? "" : values.get("deposit_bank").toString();
                designer.bank_account = values.get("bank_account") == null ? "" : values.get("bank_account").toString();
                designer.honor = values.get("honor") == null ? "" : values.get("honor").toString();
                designer.honor_desc = values.get("honor_desc") == null ? "" : values.get("honor_desc").toString();
            }
        }

        backButton = (ImageButton) findViewById(R.id.navigation_back);
        submitButton = (Button) findViewById(R.id.navigation_submit);
        titleView = (TextView) findViewById(R.id.navigation_title);
        submitButton.setText(R.string.get_faq);
        titleView.setText(R.string.vdesigner_title2);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        bankInput = (EditText) findViewById(R.id.input_bank);
        accountInput = (EditText) findViewById(R.id.input_account);
        honorInput = (EditText) findViewById(R.id.input_honor);
        honorDescInput = (EditText) findViewById(R.id.input_honor_desc);
        submitStatusText = (TextView) findViewById(R.id.submit_msg);
        submitStatusText.setOnClickListener(this);

        // Each input is prefilled before its watcher is attached, so filling it from storage does
        // not go through the watcher. An empty value leaves the input untouched.
        if (!StringUtils.isEmpty(designer.deposit_bank)) {
            bankInput.setText(designer.deposit_bank);
        }
        activeWatcher = new DesignerFieldWatcher(1);
        bankInput.addTextChangedListener(activeWatcher);
        if (!StringUtils.isEmpty(designer.bank_account)) {
            accountInput.setText(designer.bank_account);
        }
        activeWatcher = new DesignerFieldWatcher(2);
        accountInput.addTextChangedListener(activeWatcher);
        if (!StringUtils.isEmpty(designer.honor)) {
            honorInput.setText(designer.honor);
        }
        activeWatcher = new DesignerFieldWatcher(3);
        honorInput.addTextChangedListener(activeWatcher);
        if (!StringUtils.isEmpty(designer.honor_desc)) {
            honorDescInput.setText(designer.honor_desc);
        }
        activeWatcher = new DesignerFieldWatcher(4);
        honorDescInput.addTextChangedListener(activeWatcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vdesigner2);

        designer = getIntent().getParcelableExtra("content");

        initViews();
    }

    /**
     * Copies one input's text into the matching designer field on every edit: 1 is bank, 2 is
     * account, 3 is honor and 4 is honor description, and any other index is ignored. saveDraft
     * and the submit check read these designer fields, not the EditTexts.
     */
    class DesignerFieldWatcher implements TextWatcher {

        private int fieldIndex;

        public DesignerFieldWatcher(int fieldIndex) {
            this.fieldIndex = fieldIndex;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                switch (fieldIndex) {
                case 1:
                    designer.deposit_bank = s.toString();
                    break;

                case 2:
                    designer.bank_account = s.toString();
                    break;

                case 3:
                    designer.honor = s.toString();
                    break;

                case 4:
                    designer.honor_desc = s.toString();
                    break;
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navigation_back:
            // Saving before finish keeps the typed values in the stored row, so initViews restores
            // them the next time this screen opens.
            saveDraft();
            finish();
            break;

        case R.id.navigation_submit:
            Intent intent = new Intent(VDesignerStep2Activity.this, MiscActivity.class);
            // Opens MiscActivity with TAG 5; nothing is submitted on this path.
            intent.putExtra("TAG", 5);
            startActivity(intent);
            break;

        case R.id.submit_msg:
            // All four fields of this screen must be non-empty. The other designer fields are not
            // checked here.
            if (StringUtils.isEmpty(designer.honor) || StringUtils.isEmpty(designer.honor_desc) || StringUtils.isEmpty(designer.deposit_bank) || StringUtils.isEmpty(designer.bank_account)) {
                ToastUtils.show(VDesignerStep2Activity.this, "请将信息填写完整！");
                return;
            }

            // Both counters are reset, and then saveDraft sets totalUploads to the real count
            // before any request is queued. This way no callback ever compares against a stale
            // total.
            totalUploads = 0;
            completedUploads = 0;
            submitStatusText.setBackgroundColor(ContextCompat.getColor(VDesignerStep2Activity.this, R.color.tab_selected));
            submitStatusText.setText("正在提交...");
            // Removing the listener stops a second tap from queuing the whole set again while
            // requests are in flight. The text stays in this submitting state until the screen
            // closes.
            submitStatusText.setOnClickListener(null);

            saveDraft();
            if (designer != null) {
                // idcard_no, principal and license_no fall back to an empty string. The other
                // values are added as they are, so they must already be non-null for the form to
                // build.
                body = new FormBody.Builder().add("name", designer.name).add("idcard_no", StringUtils.isEmpty(designer.idcard_no) ? "" : designer.idcard_no)//
                        .add("mobile_phone", designer.mobile_phone).add("wechat_id", designer.wechat_id)//
                        .add("address", designer.address).add("address_detail", designer.address_detail)//
                        .add("principal", StringUtils.isEmpty(designer.principal) ? "" : designer.principal).add("license_no", StringUtils.isEmpty(designer.license_no) ? "" : designer.license_no)//
                        .add("honor", designer.honor).add("honor_desc", designer.honor_desc)//
                        .add("deposit_bank", designer.deposit_bank).add("bank_account", designer.bank_account)//
                        .build();
                request = new Request.Builder().post(body).url(ApiUrls.buildV5Url(ApiUrls.designerProfileEdit)).build();
                // The profile request counts the same on success and failure. The screen therefore
                // closes even if this request fails, and the broadcast carries no outcome.
                RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                    public void onSuccess(String resultStr) {
                        completedUploads++;
                        finishIfAllUploaded();
                    }

                    public void onFailure(String error) {
                        completedUploads++;
                        finishIfAllUploaded();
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

                // upload photo
                if (designer.idcard != null && designer.idcard.size() > 0) {
                    for (int i = 0; i < designer.idcard.size(); i++) {
                        // Each photo gets its own request and its own multipart form, with the
                        // file under "photo" and a type of ID, CERT or LICENSE depending on which
                        // list it came from.
                        multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        currentPhoto = designer.idcard.get(i);
                        currentFile = new File(currentPhoto.photo);
                        // The file is taken from the photo path as given. RequestBody.create reads
                        // it when the request is sent, not at this point.
                        multipartBuilder.addFormDataPart("photo", currentFile.getName(), RequestBody.create(currentFile, AppConstants.IMAGE_TYPE));
                        multipartBuilder.addFormDataPart("type", "ID");
                        body = multipartBuilder.build();

                        request = new Request.Builder().post(body).url(ApiUrls.buildV5Url(ApiUrls.designerPhotoUpload)).build();
                        // Counted like the profile request, so a failed photo upload still moves
                        // completedUploads toward the total.
                        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                            public void onSuccess(String resultStr) {
                                completedUploads++;
                                finishIfAllUploaded();
                            }

                            public void onFailure(String error) {
                                completedUploads++;
                                finishIfAllUploaded();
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

                }
                if (designer.certification != null && designer.certification.size() > 0) {
                    for (int i = 0; i < designer.certification.size(); i++) {
                        multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        currentPhoto = designer.certification.get(i);
                        currentFile = new File(currentPhoto.photo);
                        multipartBuilder.addFormDataPart("photo", currentFile.getName(), RequestBody.create(currentFile, AppConstants.IMAGE_TYPE));
                        multipartBuilder.addFormDataPart("type", "CERT");
                        body = multipartBuilder.build();

                        request = new Request.Builder().post(body).url(ApiUrls.buildV5Url(ApiUrls.designerPhotoUpload)).build();
                        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                            public void onSuccess(String resultStr) {
                                completedUploads++;
                                finishIfAllUploaded();
                            }

                            public void onFailure(String error) {
                                completedUploads++;
                                finishIfAllUploaded();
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
                }

                if (designer.lisence != null && designer.lisence.size() > 0) {
                    for (int i = 0; i < designer.lisence.size(); i++) {
                        multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        currentPhoto = designer.lisence.get(i);
                        currentFile = new File(currentPhoto.photo);
                        multipartBuilder.addFormDataPart("photo", currentFile.getName(), RequestBody.create(currentFile, AppConstants.IMAGE_TYPE));
                        multipartBuilder.addFormDataPart("type", "LICENSE");
                        body = multipartBuilder.build();

                        request = new Request.Builder().post(body).url(ApiUrls.buildV5Url(ApiUrls.designerPhotoUpload)).build();
                        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                            public void onSuccess(String resultStr) {
                                completedUploads++;
                                finishIfAllUploaded();
                            }

                            public void onFailure(String error) {
                                completedUploads++;
                                finishIfAllUploaded();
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
                }
            }
            break;

        default:
            break;
        };
    }

    /**
     * The check is for equality, not greater-or-equal, so it fires once, when the last counted
     * reply arrives. Example: 2 ID photos and 1 certification give a total of 4, and the fourth
     * reply sends the broadcast and finishes.
     */
    private void finishIfAllUploaded() {
        if (completedUploads == totalUploads) {
            Intent intent = new Intent();
            // Receivers registered for this action through LocalBroadcastManager in the same
            // process learn that submission has ended; no result is attached.
            intent.setAction("cn.cysavik_APPLY_DESIGNER_SUBMIT");
            LocalBroadcastManager.getInstance(VDesignerStep2Activity.this).sendBroadcast(intent);
            finish();
        }
    }

    /**
     * The manager and its table are created only on first use, so both saveDraft and initViews can
     * call this freely.
     */
    private void ensureTable() {
        if (db == null) {
            db = new SQLiteManager(this, AppConstants.createDesignerFields());
            db.createTable();
        }
    }

    /**
     * Writes the four fields of this screen into the current user's row, matched by user_id, and
     * then recomputes totalUploads. The submit path in onClick depends on that second part.
     */
    private void saveDraft() {
        ensureTable();
        if (db != null) {
            Map sets = new HashMap();
            sets.put("deposit_bank", designer.deposit_bank);
            sets.put("bank_account", designer.bank_account);
            sets.put("honor", designer.honor);
            sets.put("honor_desc", designer.honor_desc);
            sets.put("user_id", User.getCurrentUser().getUserId());
            db.Update(sets, "user_id");
        }

        // one profile request plus one upload per photo
        totalUploads = 1;
        // A null or empty photo list adds nothing, matching the loops in onClick, which skip the
        // same cases. With no photos the total stays 1, so the profile reply alone finishes the
        // screen.
        if (designer.idcard != null && designer.idcard.size() > 0) {
            totalUploads += designer.idcard.size();
        }
        if (designer.certification != null && designer.certification.size() > 0) {
            totalUploads += designer.certification.size();
        }
        if (designer.lisence != null && designer.lisence.size() > 0) {
            totalUploads += designer.lisence.size();
        }
    }
}
