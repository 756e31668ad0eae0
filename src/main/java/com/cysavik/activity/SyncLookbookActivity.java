/*
 * Uploads a locally edited lookbook draft and its rows to the server while showing progress, then
 * writes the server ids back into two local SQLite tables. initView loads the rows from the local
 * database. For a lookbook that already has an uptime, it first fetches the server's item list to
 * find server items that no local row references. setDatas then sizes the progress bar and calls
 * saveLookbook. The lookbook save response drives the rest: rows without a server id are uploaded
 * with one request each, and rows that already have one count as done at once. Each counted
 * response bumps doneCount and calls finishSync, which commits the ids once doneCount equals
 * totalSteps; a successful saveSort closes the screen.
 */
package com.cysavik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.calendar.AppConstants;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Lookbook;
import com.cysavik.model.LookbookInfo;
import com.cysavik.model.LookbookItem;
import com.cysavik.views.RoundProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class SyncLookbookActivity extends AppCompatActivity implements View.OnClickListener {
    ImageButton backButton;
    TextView titleView;
    Button rightButton;

    private Lookbook lookbook;
    /**
     * Scratch map reused for each database query and update; each use replaces it with a fresh
     * HashMap before filling it.
     */
    private Map params;
    private SQLiteManager photoDb;
    private SQLiteManager lookbookDb;
    private RelativeLayout progressLayout, doneLayout;
    private RoundProgressBar syncProgressBar;
    private TextView statusText, closeText, sortText;
    /**
     * totalSteps is deleted server items plus local rows plus one for the lookbook itself, so 2
     * deletions and 3 rows give 6. progressCounter counts counted requests sent so far, not
     * responses received.
     */
    private int totalSteps = 0, progressCounter = 0;
    /**
     * Always true in this class; it gates both starting the upload in setDatas and the final
     * commit in finishSync.
     */
    private boolean autoSync = true;
    private Request currentCall;

    /**
     * currentRequest holds bodies sent directly from a method, and pendingRequest holds bodies
     * built inside response handlers; both are overwritten on every send.
     */
    private RequestBody currentRequest, pendingRequest;
    /**
     * Shared builder: each row upload replaces it with a new builder before adding parts, so parts
     * from one row never reach the next.
     */
    private MultipartBody.Builder requestBuilder;
    /**
     * localPhotos holds draft rows as maps from photoDb, read by keys such as _id, id, photo_id,
     * txt, txt_type, photo, video and pdesc. remoteItems holds the server's LookbookItem list.
     */
    private List localPhotos, remoteItems;
    /**
     * Server ids of items that no local row's id matches; each one becomes a DELETE request and
     * one counted step.
     */
    private List<String> deletedPhotoIds = new ArrayList<String>();
    private LookbookItem savedItem;
    /**
     * Set only by a successful lookbook save; saveSort and finishSync read its lookbook_id and
     * uptime from here, not from the draft.
     */
    private Lookbook savedLookbook;
    /**
     * Counts finished steps: the lookbook save, each delete response, each successful row upload
     * and each row that already had a server id.
     */
    private int doneCount = 0;

    /**
     * Builds the order string by hand from localPhotos in their current order: text rows get t -1
     * and all others t 1. For example, a photo with id 5 followed by a text with id 7 gives
     * [{"id":5,"t":1},{"id":7,"t":-1}], and an empty list gives []. The id is written without
     * quotes. The method reads savedLookbook.lookbook_id, so it needs a completed lookbook save.
     */
    private void saveSort() {
        int len = localPhotos.size();
        String sortString = "[";
        String sortItem = "";
        for (int s = 0; s < len; s++) {
            if (ObjectUtils.isEquals(((Map) localPhotos.get(s)).get("txt"), null)) {
                sortItem = "{\"id\":" + ((Map) localPhotos.get(s)).get("id") +
                        ",\"t\":1}";
            } else {
                sortItem = "{\"id\":" + ((Map) localPhotos.get(s)).get("id") +
                        ",\"t\":-1}";
            }
            // Adds a comma after every item except the last, so the array has no trailing comma.
            sortString += (s + 1 == len ? sortItem : sortItem + ",");
        }
        sortString += "]";
        currentRequest = new FormBody.Builder()
                .add("lookbook_id", savedLookbook.lookbook_id)
                .add("sort", sortString)
                .build();
        // SORT counts in progressCounter, and its success handler closes the screen with
        // RESULT_OK.
        uploadRequest("SORT", currentRequest, 0, "sort_save");
    }

    /**
     * Sends the lookbook fields first, then one DELETE per removed server item right away, without
     * waiting for the lookbook response, so these requests can finish in any order.
     */
    private void saveLookbook() {
        requestBuilder = new MultipartBody.Builder().
                setType(MultipartBody.FORM);
        // A non-empty uptime means the server already has this lookbook, so its id is sent to
        // update it; without the id the request carries only the fields below.
        if (!StringUtils.isEmpty(lookbook.uptime)) {
            requestBuilder.addFormDataPart("lookbook_id",lookbook.lookbook_id);
        }
        // islock must parse as an integer after trimming; a non-numeric value throws
        // NumberFormatException here. The password is sent only when the value is above zero.
        if (!StringUtils.isEmpty(lookbook.islock) &&
                Integer.valueOf(lookbook.islock.trim())>0) {
            requestBuilder.addFormDataPart("view_pwd", lookbook.view_pwd);
        }
        requestBuilder.addFormDataPart("title", lookbook.title);
        currentRequest = requestBuilder.build();
        uploadRequest("LOOKBOOK", currentRequest, 0, "lookbook_save");
        for (int j = 0; j < deletedPhotoIds.size(); j++) {
            currentRequest = new FormBody.Builder()
                    .add("photo_id", deletedPhotoIds.get(j))
                    .build();
            uploadRequest("DELETE", currentRequest, 0, "photo_delete");
        }
    }

    /**
     * Sends one request and acts on its response by type. Every type except PHOTO_DESC bumps
     * progressCounter, matching totalSteps, which has no slot for descriptions. A failed counted
     * request shows a failure status and keeps doneCount below totalSteps, so finishSync never
     * reaches its final branch. position indexes localPhotos and is used only by TXT, PHOTO and
     * VIDEO.
     */
    private void uploadRequest(final String type, final RequestBody params,
                               final int position, String urlType) {
        // Description requests are left out because totalSteps has no slot for them and they never
        // bump doneCount.
        if (!type.equals("PHOTO_DESC")) {
            progressCounter++;
        }
        // The endpoint comes from urlType, so type only selects the response handling below.
        currentCall = new Request.Builder().post(params).url(ApiUrls.buildV5Url(urlType)).build();
        RequestHelper.enqueueRequest(currentCall, new MainThreadCallback(new ResultCallback() {
            public void handleSuccess(String value) {
                if (!StringUtils.isEmpty(value)) {
                    switch (type) {
                        case "LOOKBOOK":
                            JSONResult<Lookbook> lookbookResult = null;
                            try {
                                // A parse failure leaves lookbookResult null, so nothing further
                                // happens and no failure status is shown.
                                Type resultType = new TypeToken<JSONResult<Lookbook>>() {
                                }.getType();
                                lookbookResult = new Gson().fromJson(value, resultType);
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }

                            if (lookbookResult != null
                                    && lookbookResult.code == 0) {
                                // Responses can arrive out of order, so the bar is only moved
                                // forward, never back.
                                if (progressCounter > syncProgressBar
                                        .getProgress()) {
                                    syncProgressBar
                                            .setProgress(progressCounter);
                                }
                                if (lookbookResult.data != null) {
                                    savedLookbook = lookbookResult.data;
                                    // The lookbook save is the single "+1" step in totalSteps.
                                    doneCount++;
                                    finishSync();
                                    if (localPhotos != null) {
                                        for (int i = 0; i < localPhotos
                                                .size(); i++) {
                                            // A row with no server id has never been uploaded, so
                                            // it gets an upload request; rows with an id are
                                            // handled in the else branch.
                                            if (ObjectUtils.isEquals(
                                                    ((Map) localPhotos
                                                            .get(i)).get("id"),
                                                    null)) {
                                                // Each row starts a fresh builder tied to the id the
                                                // server just returned, which is also how a new
                                                // lookbook's rows reach it.
                                                requestBuilder = new MultipartBody.Builder()
                                                        .setType(MultipartBody.FORM);
                                                requestBuilder
                                                        .addFormDataPart(
                                                                "lookbook_id",
                                                                savedLookbook.lookbook_id);

                                                if (!ObjectUtils.isEquals(
                                                        ((Map) localPhotos
                                                                .get(i)).get("txt"),
                                                        null)) {
                                                    // Text rows send their txt_type and txt and no file;
                                                    // both values must be non-null, because toString is
                                                    // called on them.
                                                    requestBuilder
                                                            .addFormDataPart(
                                                                    "type",
                                                                    ((Map) localPhotos
                                                                            .get(i))
                                                                            .get("txt_type")
                                                                            .toString());
                                                    requestBuilder
                                                            .addFormDataPart(
                                                                    "txt",
                                                                    ((Map) localPhotos.get(i)).get("txt").toString());
                                                    pendingRequest = requestBuilder
                                                            .build();
                                                    uploadRequest("TXT",
                                                            pendingRequest, i,
                                                            "txt_save");
                                                } else {
                                                    // A photo value that does not start with "http" is
                                                    // treated as a local file path and attached as an
                                                    // image part; a remote URL row is sent without a
                                                    // photo part.
                                                    if (!((Map) localPhotos
                                                            .get(i)).get("photo")
                                                            .toString()
                                                            .startsWith("http")) {
                                                        File file = new File(
                                                                ((Map) localPhotos
                                                                        .get(i))
                                                                        .get("photo")
                                                                        .toString());
                                                        requestBuilder
                                                                .addFormDataPart(
                                                                        "photo",
                                                                        file.getName(),
                                                                        RequestBody
                                                                                .create(file,
                                                                                        AppConstants.IMAGE_TYPE));
                                                    }
                                                    // A row is marked as the cover when its photo value
                                                    // equals the draft's cover string exactly.
                                                    if (lookbook.cover
                                                            .equals(((Map) localPhotos
                                                                    .get(i)).get("photo")
                                                                    .toString())) {
                                                        requestBuilder
                                                                .addFormDataPart(
                                                                        "is_cover",
                                                                        "1");
                                                    }
                                                    // Rows without a video go out as PHOTO. Rows with
                                                    // one also attach the video file as an octet stream,
                                                    // next to any photo part added above.
                                                    if (ObjectUtils.isEquals(
                                                            ((Map) localPhotos
                                                                    .get(i))
                                                                    .get("video"),
                                                            null)) {
                                                        pendingRequest = requestBuilder
                                                                .build();
                                                        uploadRequest("PHOTO",
                                                                pendingRequest,
                                                                i,
                                                                "lookbook_photo_upload");
                                                        statusText
                                                                .setText("正在同步图片......");
                                                    } else {
                                                        File file = new File(
                                                                ((Map) localPhotos
                                                                        .get(i))
                                                                        .get("video")
                                                                        .toString());
                                                        requestBuilder
                                                                .addFormDataPart(
                                                                        "video",
                                                                        file.getName(),
                                                                        RequestBody
                                                                                .create(file,
                                                                                        AppConstants.OCTET_STREAM_TYPE));
                                                        pendingRequest = requestBuilder
                                                                .build();
                                                        uploadRequest("VIDEO",
                                                                pendingRequest,
                                                                i, "video_save");
                                                        statusText
                                                                .setText("正在同步视频......");
                                                    }
                                                }
                                            } else {
                                                // Rows that already have a server id need no upload,
                                                // so they count as done at once; this can complete
                                                // the sync inside this loop.
                                                doneCount++;

                                                // Only photo rows that have both a photo_id and a
                                                // description re-send the description, as an
                                                // uncounted PHOTO_DESC request.
                                                if (ObjectUtils.isEquals(
                                                        ((Map) localPhotos
                                                                .get(i)).get("txt"),
                                                        null)
                                                        && !ObjectUtils.isEquals(
                                                        ((Map) localPhotos
                                                                .get(i))
                                                                .get("photo_id"),
                                                        null)
                                                        && !ObjectUtils
                                                        .isEquals(
                                                                ((Map) localPhotos
                                                                        .get(i))
                                                                        .get("pdesc"),
                                                                null)) {
                                                    pendingRequest = new FormBody.Builder()
                                                            .add("photo_id",
                                                                    ((Map) localPhotos
                                                                            .get(i)).get("photo_id")
                                                                            .toString())
                                                            .add("desc",
                                                                    ((Map) localPhotos
                                                                            .get(i)).get("pdesc")
                                                                            .toString())
                                                            .build();
                                                    uploadRequest(
                                                            "PHOTO_DESC",
                                                            pendingRequest, 0,
                                                            "photo_add_desc");
                                                }

                                                // 保存完成的处理
                                                finishSync();
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case "DELETE":
                            // The delete response body is not parsed; any non-empty reply counts
                            // the step as done.
                            if (progressCounter > syncProgressBar
                                    .getProgress()) {
                                syncProgressBar
                                        .setProgress(progressCounter);
                            }
                            doneCount++;
                            finishSync();
                            break;
                        case "TXT":
                        case "PHOTO":
                        case "VIDEO":
                            // 保存完成的处理
                            try {
                                Type resultType = new TypeToken<JSONResult<LookbookItem>>() {
                                }.getType();
                                JSONResult<LookbookItem> jsonResult = new Gson().fromJson(value, resultType);

                                // A non-zero code or missing data leaves doneCount short, so
                                // finishSync never commits.
                                if (jsonResult.code == 0) {
                                    if (jsonResult.data != null) {
                                        if (progressCounter > syncProgressBar
                                                .getProgress()) {
                                            syncProgressBar
                                                    .setProgress(progressCounter);
                                        }
                                        savedItem = jsonResult.data;
                                        doneCount++;
                                        // The server id is stored under both id and photo_id, so
                                        // finishSync can write it back and saveSort and
                                        // description requests can reference it.
                                        if (savedItem != null) {
                                            ((Map) localPhotos.get(position))
                                                    .put("id", savedItem.id);
                                            ((Map) localPhotos.get(position))
                                                    .put("photo_id",
                                                            savedItem.id);
                                            finishSync();
                                            // A new photo's description can only be sent after its
                                            // upload returns the server photo id, so it is chained
                                            // here; text and video rows never send one.
                                            if (type.equals("PHOTO")
                                                    && !ObjectUtils
                                                    .isEquals(
                                                            ((Map) localPhotos
                                                                    .get(position))
                                                                    .get("pdesc"),
                                                            null)) {
                                                pendingRequest = new FormBody.Builder()
                                                        .add("photo_id",
                                                                savedItem.id)
                                                        .add("desc",
                                                                ((Map) localPhotos
                                                                        .get(position))
                                                                        .get("pdesc")
                                                                        .toString())
                                                        .build();
                                                uploadRequest("PHOTO_DESC",
                                                        pendingRequest, 0,
                                                        "photo_add_desc");
                                            }
                                        }
                                    }
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "SORT":

                            // Any non-empty reply to the sort request closes the screen with
                            // RESULT_OK without reading the body.
                            setResult(RESULT_OK);
                            finish();
                            break;
                    }
                }
            }

            public void handleFailure(String errResp) {
                // Description and sort failures leave the status unchanged; all other failures
                // overwrite it, and the sync then stays incomplete.
                if (!type.equals("PHOTO_DESC") && !type.equals("SORT")) {
                    statusText.setText("同步失败");
                }
            }

            @Override
            public void onReqFailed(Object o) {
                handleFailure((String) o);
            }

            @Override
            public void onReqSuccess(Object o) {
                handleSuccess((String) o);
            }
        }));
    }

    /**
     * Runs after every counted step, but acts only when doneCount equals totalSteps exactly. Once
     * doneCount passes that value, later calls do nothing.
     */
    private void finishSync() {
        if (autoSync && doneCount == totalSteps) {
            statusText.setText("正在做最后的处理...");
            progressLayout.setVisibility(View.GONE);
            doneLayout.setVisibility(View.VISIBLE);

            // Copies the server id into each local row that now has one, matched by its local _id.
            if (localPhotos != null) {
                for (int i = 0; i < localPhotos.size(); i++) {
                    if (((Map) localPhotos
                            .get(i)).get("id") != null) {
                        params = new HashMap();
                        params.put("_id", ((Map) localPhotos
                                .get(i)).get("_id"));
                        params.put("id", ((Map) localPhotos
                                .get(i)).get("id"));
                        photoDb.Update(params, "_id");
                    }
                }
            }
            // Clears both update flags and stores the server lookbook_id and uptime, so the next
            // sync of this draft takes the branch that fetches the server list.
            if (savedLookbook != null) {
                params = new HashMap();
                params.put("_id", lookbook._id);
                params.put("update", 0);
                params.put("lookbook_id", savedLookbook.lookbook_id);
                params.put("upd", 0);
                params.put("uptime", savedLookbook.uptime);
                lookbookDb.Update(params, "_id");
            }
        }
    }

    private void initView() {
        // If no lookbook is passed, the views are set up but nothing is loaded or synced.
        lookbook = getIntent().getParcelableExtra("data");
        backButton = (ImageButton) findViewById(R.id.backButton);
        titleView = (TextView) findViewById(R.id.titleView);
        titleView.setText("同步笔记");
        rightButton = (Button) findViewById(R.id.rightButton);
        rightButton.setVisibility(View.GONE);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        syncProgressBar = (RoundProgressBar) findViewById(R.id.sync_round_progressBar);
        // Scales the label size by screen density; for example, 320 dpi gives 320 * 40 / 160 = 80,
        // using integer division.
        syncProgressBar.setTextSize(CysavikApplication.screenDensityDpi
                * 40 / 160);
        syncProgressBar.setCricleColor(ContextCompat.getColor(this,
                R.color.transparent_white_50));
        syncProgressBar.setCricleProgressColor(ContextCompat
                .getColor(this, R.color.app_orange));
        syncProgressBar.setTextColor(ContextCompat
                .getColor(this, R.color.app_orange));
        syncProgressBar.setRoundWidth(30);
        closeText = (TextView) findViewById(R.id.closeText);
        doneLayout = (RelativeLayout) findViewById(R.id.doneLayout);
        doneLayout.setVisibility(View.GONE);
        sortText = (TextView) findViewById(R.id.sortText);
        statusText = (TextView) findViewById(R.id.statusText);
        statusText.setText("正在同步笔记结构...");
        backButton.setOnClickListener(this);
        sortText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        // Two separate tables: one holds lookbook drafts and the other their rows. Each manager
        // needs onSetup before it is queried.
        lookbookDb = new SQLiteManager(this,
                AppConstants.createLookbookIdDraftFields());
        lookbookDb.onSetup();
        photoDb = new SQLiteManager(this,
                AppConstants.createLookbookDraftFields());
        photoDb.onSetup();

        if (lookbook != null) {

            // Rows are matched on their lookbook_id column against the draft's local _id and
            // sorted by photo_sort; this order is the upload order and later the sort order.
            params = new HashMap();
            params.put("lookbook_id", lookbook._id);
            localPhotos = photoDb.SearchAll(params,
                    "lookbook_id", "", "", true, "photo_sort");

            if (localPhotos != null) {
                String lookbookId = lookbook.lookbook_id;
                // With no uptime the lookbook was never uploaded (a draft's lookbook_id is its local
                // _id), so there is no remote list to compare against.
                if (StringUtils.isEmpty(lookbook.uptime)) {
                    // 页面初始化
                    setDatas();
                } else {

                    // Asks the server for the lookbook's current items, so that items removed
                    // locally can be deleted there.
                    currentRequest = new FormBody.Builder()
                            .add("lookbook_id", lookbook.lookbook_id)
                            .add("lookbook", "1")
                            .add("thumb", "1")
                            .build();
                    currentCall = new Request.Builder().post(currentRequest).url(ApiUrls.buildV5Url("lookbook_items")).build();
                    RequestHelper.enqueueRequest(currentCall, new MainThreadCallback(new ResultCallback() {
                        public void handleSuccess(String value) {

                            if (!StringUtils.isEmpty(value)) {
                                JSONResult<LookbookInfo> jsonResult = null;
                                try {
                                    Type type = new TypeToken<JSONResult<LookbookInfo>>() {
                                    }.getType();
                                    jsonResult = new Gson().fromJson(value, type);
                                    if (jsonResult.code == 0) {
                                        if (jsonResult.data.item != null) {

                                            remoteItems = jsonResult.data.item;
                                            // 取得地址库中被删除的图片的ID

                                            for (int j = 0; j < remoteItems
                                                    .size(); j++) {
                                                // Linear search for a local row whose id equals this
                                                // server item's id; rows without an id are skipped.
                                                // For example, with server ids A, B and C and local
                                                // ids A, null and C, only B is added as deleted.
                                                int k = 0;
                                                while (k < localPhotos
                                                        .size()
                                                        && (((Map) localPhotos
                                                        .get(k))
                                                        .get("id") == null
                                                        || !((LookbookItem) remoteItems
                                                        .get(j)).id
                                                        .equals(((Map) localPhotos
                                                                .get(k)).get("id"))))
                                                    k++;

                                                if (k == localPhotos.size()) {
                                                    deletedPhotoIds
                                                            .add(((LookbookItem) remoteItems
                                                                    .get(j)).id);
                                                }
                                            }

                                            // Deletes are added before setDatas so the bar's
                                            // maximum includes them. A non-zero code never reaches
                                            // setDatas, so nothing is synced; a failed fetch says so.
                                            totalSteps += deletedPhotoIds
                                                    .size();
                                        }
                                        // 页面初始化
                                        setDatas();

                                    }
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        public void handleFailure(String errResp) {
                            statusText.setText("同步失败");
                        }

                        @Override
                        public void onReqFailed(Object o) {
                            handleFailure((String) o);
                        }

                        @Override
                        public void onReqSuccess(Object o) {
                            handleSuccess((String) o);
                        }
                    }));

                }

            }
        }

    }

    private void setDatas() {
        // Adds local rows plus one for the lookbook on top of any deletions already counted; for
        // example, 3 rows and 2 deletions give a bar maximum of 6.
        totalSteps += localPhotos.size() + 1;
        syncProgressBar.setMax(totalSteps);
        if (autoSync) {
            saveLookbook();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sorting can be started at any time, and saveSort reads savedLookbook, so it needs a
            // finished lookbook save.
            case R.id.sortText:
                saveSort();
                break;
            case R.id.closeText:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.backButton:
                // Back saves the order only once the lookbook is saved and every counted step is
                // back, so every row has its id; otherwise the screen closes without saving it.
                if (savedLookbook != null && doneCount >= totalSteps) {
                    saveSort();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, which looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_album);
        initView();
    }


}
