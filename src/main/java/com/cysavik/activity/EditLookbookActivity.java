/*
 * Edits one lookbook as a draggable three-column grid of photo, video and text rows, kept in a
 * local SQLite table, with a second table holding the lookbook record itself. On creation it
 * resolves the local lookbook id. For a lookbook the server knows but that has no matching local
 * id, it posts a lookbook_items request; the handler parses the JSON reply into lookbookItems and
 * then calls syncPhotos. syncPhotos reconciles the two: it seeds local rows from server items,
 * renumbers photo_sort, rebinds the grid adapter, stores the photo count and broadcasts an update.
 * Camera, gallery, video, web and queued-path imports each insert a row at the next maxSort and
 * mark the lookbook record with upd = 1 and isUpdate = true. The fields values, photos and maxSort
 * are scratch state shared by all of these paths, so most steps rebuild values before they use it.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.cysavik.base.activity.BaseActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.GlobalData;
import com.cysavik.model.JSONResult;
import com.cysavik.model.Lookbook;
import com.cysavik.model.LookbookInfo;
import com.cysavik.model.User;
import com.cysavik.views.DraggableGridView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.FileUtils;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import app.adapter.ImageGridAdapter;
import app.calendar.AppConstants;
import app.calendar.AsyncImageLoader;
import app.calendar.MediaPicker;
import app.calendar.PathUtils;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.ui2.MessageDialog;
import app.ui2.OptionsSheet;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Implements OnRearrangeListener so the grid reports each drag move to onRearrange, which rewrites
 * the affected photo_sort values in the photo table.
 */
public class EditLookbookActivity extends BaseActivity implements DraggableGridView.OnRearrangeListener {
    private static final String TAG = "EditLookbookActivity";
    private ImageButton      settingsButton;
    private ImageButton      addPhotoButton, addTextButton, addItemButton;
    private DraggableGridView photoGrid;

    private ImageButton             backButton;
    private TextView                titleView;
    private ImageButton             nextButton;
    /**
     * cameraRequestCode tags the capture intent, and onActivityResult treats albumRequestCode as a
     * picked video; request code 0 is used for EditPhotoActivity and means a row was removed.
     */
    private int                     cameraRequestCode  = 1,
        albumRequestCode   = 2;
    /**
     * Set only on the pre-Q camera path, to the fixed DCIM capture file that onActivityResult
     * decodes.
     */
    private String                  cameraPath         = "";
    /**
     * Output Uri handed to the camera; on the MediaStore path onActivityResult reads the captured
     * image back from it.
     */
    private Uri                     cameraUri;
    /**
     * rowCount is the number of grid rows computed in syncPhotos; photoCount counts rows that have
     * a photo value and is stored as pcnt on the lookbook record.
     */
    private int                     rowCount,
        photoCount;
    /**
     * photos holds this lookbook's rows from the photo table, ordered by photo_sort, and is the
     * data handed to the grid adapter; lookbookItems holds the server items converted into maps
     * that use the same keys.
     */
    private List<Map<String, Object>> photos,
        lookbookItems;
    private ImageGridAdapter        photoAdapter;
    private ViewGroup.LayoutParams gridLayoutParams;
    /**
     * Taken from lookbook.bupdate in initDatas and set to true by every local edit. When it is
     * false, syncPhotos adopts the server's order and text for rows that match server items; when
     * it is true, the local order is kept.
     */
    private Boolean                 isUpdate           = true;
    /**
     * Highest photo_sort handed out so far; each new row takes maxSort + 1. It is saved in
     * onSaveInstanceState so sort numbers keep climbing after the activity is recreated.
     */
    private int                     maxSort            = 0;
    /**
     * photoDb (created with createLookbookFields) stores the item rows of each lookbook;
     * lookbookDb (created with createLookbookIdFields) stores the lookbook records, keyed by _id.
     */
    private SQLiteManager           photoDb,
        lookbookDb;
    private List<Map<String, Object>> localLookbookRows,
        insertedPhotos;
    /**
     * Scratch map reused as the column set or filter for almost every database call, so its
     * contents are only valid until the next method rebuilds it.
     */
    private Map                     values;
    private AsyncImageLoader        imageLoader;
    private SharedPreferences       prefs;
    private RelativeLayout          rootLayout;
    private TextView                removeTipView;
    private PopupWindow             tipPopup;
    /**
     * On API 29 and above, camera output goes through a MediaStore Uri and the write-storage
     * permission is not requested.
     */
    private boolean                 useMediaStore      = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    private List                    selectedPaths;
    private SQLiteManager           cacheDb;
    private Lookbook                lookbook;
    /**
     * Local _id of the lookbook record when one exists; otherwise the server lookbook_id, or the
     * intent extra when no lookbook was passed. syncPhotos may replace it with a newly created
     * local _id.
     */
    private String                  lookbookId;
    private MediaPicker         photoPicker;
    private RequestBody             requestBody;
    private Request             request;
    private List<Map<String, Object>> lookbookRows,
        lookbookRecords;
    private LookbookInfo            lookbookInfo;
    private Message                 pendingMessage;

    /**
     * A Handler built with no Looper binds to the thread that constructs the activity. Message
     * what == 1 carries the raw JSON reply of the lookbook_items request.
     */
    private Handler                 handler            = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<JSONResult<LookbookInfo>>() {
                    }.getType();
                    // If parsing throws, lookbookInfo keeps its earlier value (null on a first
                    // load), so the loop below is skipped and lookbookItems stays empty.
                    JSONResult<LookbookInfo> result = gson.fromJson(msg.obj.toString(), type);
                    // Only code 0 replaces lookbookInfo; any other code leaves the earlier data in
                    // place.
                    if (result.code == 0) {
                        lookbookInfo = result.data;
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // Rebuilt on every reply, so items from an earlier reply never mix with new ones.
                lookbookItems = new ArrayList();
                if (lookbookInfo != null && lookbookInfo.item != null) {
                    for (int i = 0; i < lookbookInfo.item.size(); i++) {
                        values = new HashMap();
                        values.put("type", lookbookInfo.item.get(i).type);
                        values.put("photo", lookbookInfo.item.get(i).photo);
                        values.put("pdesc", lookbookInfo.item.get(i).pdesc);
                        values.put("goods", lookbookInfo.item.get(i).goods);
                        // The video key is added only when it has text, so later checks of video
                        // != null tell video rows apart from still photos.
                        if (!StringUtils.isEmpty(lookbookInfo.item.get(i).video)) {
                            values.put("video", lookbookInfo.item.get(i).video);
                        }
                        values.put("txt", lookbookInfo.item.get(i).txt);
                        values.put("txt_type", lookbookInfo.item.get(i).txt_type);
                        values.put("link", lookbookInfo.item.get(i).link);
                        values.put("lookbook_id", lookbookInfo.item.get(i).lookbook_id);
                        // Tagged with the signed-in user rather than a server value, to match the
                        // user_id filter used by every local query.
                        values.put("user_id", User.getCurrentUser().getUserId());
                        values.put("id", lookbookInfo.item.get(i).id);
                        // photo_id repeats the server id; syncPhotos matches an item's photo_id
                        // against a local row's id to pair them.
                        values.put("photo_id", lookbookInfo.item.get(i).id);
                        values.put("width", lookbookInfo.item.get(i).width);
                        values.put("height", lookbookInfo.item.get(i).height);
                        lookbookItems.add(values);
                    }
                }
                // syncPhotos writes these items into the local table and installs a fresh adapter;
                // the notify that follows acts on that new adapter.
                syncPhotos();
                photoAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Opens EditTxtActivity. From the text sheet, type is 1 or 2 with update false, position -1
     * and an empty txt and id; from a grid tap it carries the row's txt_type, position, text and
     * id.
     */
    private void openTextEditor(int type, boolean isUpdate, int position, String txt, String id) {
        intent = new Intent(this, EditTxtActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("update", isUpdate);
        intent.putExtra("lookbook_id", lookbookId);
        intent.putExtra("position", position);
        intent.putExtra("txt", txt);
        intent.putExtra("id", id);
        launchIntent(intent);
    }

    private void openCamera() {
        String sdStatus = Environment.getExternalStorageState();
        // Without mounted external storage, a toast is shown and the camera is not started.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.show(this, "未找到SD卡");
        } else {
            File dir = new File(AppConstants.dcimPath);
            if (!dir.exists()) {
                // The directory has to exist before a file Uri or FileProvider Uri is made for a
                // file inside it.
                dir.mkdirs();
            }
            // Fixed file name, so each capture overwrites the previous one; the pre-Q branch of
            // onActivityResult reads back this same name.
            File file = new File(dir, "cameraTest.jpg");
            Uri u;
            Intent intent;
            if (CommonUtils.alwaysTrue()) {
                // A MediaStore Uri from CommonUtils.createImageUri on Q and above; otherwise a
                // content Uri for the DCIM file through the FileProvider authority.
                if (useMediaStore) {
                    u = CommonUtils.createImageUri(this);
                } else {
                    u = FileProvider.getUriForFile(this, AppConstants.FILE_PROVIDER_AUTHORITY, file);
                }
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The grant flags let the camera app write into the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // The branch taken when CommonUtils.alwaysTrue() returns false passes a plain file
                // Uri with no grant flags.
                u = Uri.fromFile(file);
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
            }
            // Kept in a field because the result intent does not carry the output Uri back.
            cameraUri = u;
            // "output" is the key of MediaStore.EXTRA_OUTPUT, so the camera writes the full image
            // to the Uri instead of returning a small bitmap.
            intent.putExtra("output", u);
            startActivityForResult(intent, cameraRequestCode);
        }
        dismissTipPopup();
    }

    private void chooseLocalPhoto() {
        // The picker reports back through callbacks: a ready file goes to handleChosenPhoto, and
        // an error message is shown as a toast.
        photoPicker.pickImage(new MediaPicker.ImageCallback() {
            @Override
            public void onFileReady(File file) {
                handleChosenPhoto(file);
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(EditLookbookActivity.this, message);
            }
        });
        // The tip popup is dismissed as soon as the picker starts, not after the pick completes.
        dismissTipPopup();
    }

    private void chooseLocalVideo() {
        // Same flow as chooseLocalPhoto, but the file goes to handleChosenVideo, which stores a
        // thumbnail plus the video path.
        photoPicker.pickVideo(new MediaPicker.VideoCallback() {
            @Override
            public void onFileReady(File file) {
                handleChosenVideo(file);
            }

            @Override
            public void onError(String message) {
                ToastUtils.show(EditLookbookActivity.this, message);
            }
        });
        dismissTipPopup();
    }

    /**
     * Removes one photo row by its local _id; the caller reloads photos afterwards.
     */
    private void deleteRowById(Object rid) {
        values = new HashMap();
        values.put("_id", rid);
        photoDb.Delete(values, "_id");
    }

    private void confirmDeleteLookbook() {
        // On confirmation, deletes this lookbook's photo rows and its local record, asks the
        // server to delete it when the record was uploaded, broadcasts an update and closes with
        // RESULT_OK.
        new AlertDialog.Builder(this)
                .setTitle("确定完全删除此笔记吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Photo rows are deleted by lookbook_id only when the in-memory list is
                        // non-empty.
                        if (photos != null && photos.size() > 0) {
                            values = new HashMap();
                            values.put("lookbook_id", lookbookId);
                            photoDb.Delete(values, "lookbook_id");
                        }
                        values = new HashMap();
                        values.put("_id", lookbookId);
                        // This values map, keyed by _id, stays in use until the lookbookDb.Delete
                        // call below, so no other map may be assigned to values in between.
                        lookbookRows = lookbookDb.SearchAll(values, "_id", "", "", false, "");
                        if (lookbookRows != null && lookbookRows.size() > 0 && lookbook != null) {
                            // A non-null uptime on the local record is taken to mean the lookbook
                            // exists on the server, and only then is lookbook_delete posted, with
                            // the server lookbook_id.
                            if (!ObjectUtils.isEquals(lookbookRows.get(0).get("uptime"), null)) {
                                requestBody = new FormBody.Builder()
                                        .add("lookbook_id", lookbook.lookbook_id)
                                        .build();
                                request = new Request.Builder()
                                        .post(requestBody)
                                        .url(ApiUrls.buildV5Url("lookbook_delete"))
                                        .build();
                                // The request is only enqueued; the activity finishes right after,
                                // and both callbacks do nothing with the result.
                                RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                                    @Override
                                    public void onReqSuccess(Object result) {
                                        handleSuccess((String) result);
                                    }

                                    @Override
                                    public void onReqFailed(Object errorMsg) {
                                        handleFailure((String) errorMsg);
                                    }

                                    private void handleSuccess(String result) {

                                    }

                                    private void handleFailure(String errorMsg) {

                                    }
                                }));
                            }
                        }
                        // Deletes the local lookbook record whether or not the server request was
                        // sent or succeeds.
                        lookbookDb.Delete(values, "_id");
                        Intent intent = new Intent();
                        // Uses the same action that syncPhotos broadcasts after every refresh.
                        intent.setAction("cn.cysavik.lookbook.UPDATE");
                        LocalBroadcastManager.getInstance(EditLookbookActivity.this).sendBroadcast(intent);
                        EditLookbookActivity.this.setResult(RESULT_OK);
                        EditLookbookActivity.this.finish();
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Opens GrabLookbookActivity. Paths queued in AppConstants.photoPaths are imported by
     * ResumeDatas when this screen resumes.
     */
    private void grabLookbookFromWeb() {
        launchClass(GrabLookbookActivity.class);
        dismissTipPopup();
    }


    /**
     * Replaces photos with a fresh query for the given lookbook and the current user, ordered by
     * photo_sort. The grid adapter is not touched here.
     */
    private void reloadPhotos(String lookbook_Id) {
        values = new HashMap();
        values.put("lookbook_id", lookbook_Id);
        values.put("user_id", User.getCurrentUser().getUserId());
        photos = photoDb.SearchAll(values, "user_id", "lookbook_id", null, true, "photo_sort");
    }

    /**
     * Grabs a frame from the video, then scales and crops it to width by height;
     * OPTIONS_RECYCLE_INPUT recycles the intermediate frame bitmap.
     */
    private Bitmap createVideoThumbnail(String path, int width, int height, int kind) {
        Bitmap bitmap;
        bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * Decodes only the header (inJustDecodeBounds), so no pixel memory is allocated. The result is
     * "width,height", for example "4000,3000".
     */
    private String readImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return String.valueOf(options.outWidth) + "," + String.valueOf(options.outHeight);
    }

    /**
     * Reconciles local rows with server items in four passes (seed, renumber, add missing, drop
     * stale), then rebuilds the adapter, resizes the grid, stores pcnt and broadcasts. The last
     * three passes run only while isUpdate is false.
     */
    private void syncPhotos() {
        values = new HashMap();
        values.put("user_id", User.getCurrentUser().getUserId());
        values.put("lookbook_id", lookbookId);
        // Reset here and recounted in the renumbering loop, so pcnt reflects the rows as they are
        // after this sync.
        photoCount = 0;
        //lookbook
        lookbookRecords = lookbookDb.SearchAll(values, "user_id", "lookbook_id", "", false, "");//本地表的数据
        photos = photoDb.SearchAll(values, "user_id", "lookbook_id", "", true, "photo_sort");
        // Creates a local record only when none exists yet and the server reply has arrived.
        if (lookbookRecords != null && lookbookInfo != null && lookbookRecords.size() == 0) {
            if (lookbookInfo.lookbook != null) {
                // A null _id marks a lookbook that came from the server and was never stored
                // locally.
                if (lookbook != null && lookbook._id == null) {
                    values = new HashMap();
                    values.put("lookbook_id", lookbook.lookbook_id);
                    values.put("cover", lookbook.cover);
                    values.put("title", lookbook.title);
                    values.put("view_pwd", lookbook.view_pwd);
                    // islock is "1" when a view password is set and "0" otherwise.
                    if (!StringUtils.isEmpty(lookbook.view_pwd)) {
                        values.put("islock", "1");
                    } else {
                        values.put("islock", "0");
                    }
                    values.put("uptime", lookbook.uptime);
                    // upd 0 marks the new record as matching the server.
                    values.put("upd", 0);
                    values.put("user_id", User.getCurrentUser().getUserId());
                    lookbookDb.Add(values);
                    // Re-queried to learn the generated _id. lookbookId then switches from the
                    // server id to that local _id, so the rows inserted below point at the local
                    // record.
                    localLookbookRows = lookbookDb.SearchAll(values, "user_id", "lookbook_id", null, false, "");
                    if (localLookbookRows != null && localLookbookRows.size() > 0) {
                        lookbookId = localLookbookRows.get(0).get("_id").toString();
                    }
                }
            }
        }
        //items
        if (lookbookItems != null && photos != null) {
            // Seeds the table only when the lookbook has no local rows. Items are numbered 1..n in
            // server order, so with three items maxSort ends at 3.
            if (lookbookItems.size() > 0 && photos.size() == 0 && lookbook != null) {
                for (int i = 0; i < lookbookItems.size(); i++) {
                    values = new HashMap();
                    values.put("type", lookbookItems.get(i).get("type"));
                    values.put("photo", lookbookItems.get(i).get("photo"));
                    values.put("pdesc", lookbookItems.get(i).get("pdesc"));
                    values.put("goods", lookbookItems.get(i).get("goods"));
                    if (lookbookItems.get(i).get("video") != null) {
                        values.put("video", lookbookItems.get(i).get("video"));
                    }
                    values.put("txt", lookbookItems.get(i).get("txt"));
                    values.put("txt_type", lookbookItems.get(i).get("txt_type"));
                    values.put("link", lookbookItems.get(i).get("link"));
                    values.put("lookbook_id", lookbookId);
                    values.put("user_id", User.getCurrentUser().getUserId());
                    values.put("id", lookbookItems.get(i).get("id"));
                    values.put("photo_id", lookbookItems.get(i).get("id"));
                    values.put("width", lookbookItems.get(i).get("width"));
                    values.put("height", lookbookItems.get(i).get("height"));
                    values.put("photo_sort", i + 1);
                    maxSort = (i + 1);
                    photoDb.Add(values);
                }
                // Reloaded so the new rows, with their _id values, are what the renumbering loop
                // walks.
                reloadPhotos(lookbookId);
            }
        }
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                // Rows without a photo (text rows) are not counted in pcnt.
                if (!ObjectUtils.isEquals(photos.get(i).get("photo"), null)) {
                    photoCount = photoCount + 1;
                }
                values = new HashMap();
                values.put("_id", photos.get(i).get("_id"));
                // With isUpdate false, server order wins. Given items with photo_id [7, 9], a row
                // with id 9 gets sort 2 and takes that item's pdesc and txt, while a row with id
                // 12 matches nothing and gets sort 3.
                if (!isUpdate) {
                    if (lookbookItems != null && lookbookItems.size() > 0) {
                        int j;
                        for (j = 0; j < lookbookItems.size(); j++) {
                            if (ObjectUtils.isEquals(lookbookItems.get(j).get("photo_id"), photos.get(i).get("id"))) {
                                break;
                            }
                        }

                        if (j < lookbookItems.size()) {
                            values.put("photo_sort", j + 1);
                            values.put("pdesc", lookbookItems.get(j).get("pdesc"));
                            values.put("txt", lookbookItems.get(j).get("txt"));
                            values.put("txt_type", lookbookItems.get(j).get("txt_type"));
                            maxSort = j + 1;
                        } else {
                            values.put("photo_sort", lookbookItems.size() + 1);
                            maxSort = lookbookItems.size() + 1;
                        }
                    } else {
                        // With no server items, the current order is compacted to 1..n.
                        values.put("photo_sort", i + 1);
                        maxSort = i + 1;
                    }
                } else {
                    // With isUpdate true, the current order is kept and compacted; rows sorted 2,
                    // 5, 9 become 1, 2, 3.
                    values.put("photo_sort", i + 1);
                    maxSort = i + 1;
                }
                photoDb.Update(values, "_id");
                // photos is re-queried after every update, so the next pass reads index i + 1 from
                // the freshly ordered list.
                reloadPhotos(lookbookId);
            }
        }

        //将新增的goods同步
        if (!isUpdate) {
            if (lookbookItems != null && lookbookItems.size() > 0) {
                if (photos != null && photos.size() > 0) {
                    // Runs only when the server has more items than there are local rows. An item
                    // whose photo_id matches no row id is inserted with sort i + 1, its position
                    // in the server list.
                    if (lookbookItems.size() > photos.size()) {
                        for (int i = 0; i < lookbookItems.size(); i++) {
                            int j;
                            for (j = 0; j < photos.size(); j++) {
                                if (ObjectUtils.isEquals(lookbookItems.get(i).get("photo_id"), photos.get(j).get("id"))) {
                                    break;
                                }
                            }
                            // The inner loop ran to the end, so no local row matches this item.
                            if (j == photos.size()) {
                                values = new HashMap();
                                values.put("type", lookbookItems.get(i).get("type"));
                                values.put("photo", lookbookItems.get(i).get("photo"));
                                values.put("pdesc", lookbookItems.get(i).get("pdesc"));
                                values.put("goods", lookbookItems.get(i).get("goods"));
                                if (lookbookItems.get(i).get("video") != null) {
                                    values.put("video", lookbookItems.get(i).get("video"));
                                }
                                values.put("txt", lookbookItems.get(i).get("txt"));
                                values.put("txt_type", lookbookItems.get(i).get("txt_type"));
                                values.put("link", lookbookItems.get(i).get("link"));
                                values.put("lookbook_id", lookbookId);
                                values.put("user_id", User.getCurrentUser().getUserId());
                                values.put("id", lookbookItems.get(i).get("id"));
                                values.put("photo_id", lookbookItems.get(i).get("id"));
                                values.put("width", lookbookItems.get(i).get("width"));
                                values.put("height", lookbookItems.get(i).get("height"));
                                values.put("photo_sort", i + 1);
                                maxSort = (i + 1);
                                photoDb.Add(values);
                            }
                        }
                        reloadPhotos(lookbookId);
                    }
                }
            }
        }

        //上传过 后台lookbook_id替换_id
        if (!isUpdate) {
            if (photos != null && photos.size() > 0) {
                // Applies to a lookbook whose local _id differs from its server id: local rows
                // whose id matches no server item are deleted. Both ids go through
                // Integer.valueOf.
                if (lookbook._id != null && Integer.valueOf(lookbook.lookbook_id).intValue() != Integer.valueOf(lookbook._id).intValue()) {
                    if (lookbookInfo != null && lookbookItems != null && lookbookItems.size() >= 0) {
                        for (int i = 0; i < photos.size(); i++) {
                            int j;
                            for (j = 0; j < lookbookItems.size(); j++) {
                                if (ObjectUtils.isEquals(lookbookItems.get(j).get("photo_id"), photos.get(i).get("id"))) {
                                    break;
                                }
                            }
                            // j reaching the end means no server item has this row's id.
                            if (j == lookbookItems.size()) {
                                deleteRowById(photos.get(i).get("_id"));
                            }
                        }
                    }
                }
                reloadPhotos(lookbookId);
            }
        }

        // A new adapter is bound on every sync, so it always reflects the reloaded photos list.
        photoAdapter = new ImageGridAdapter(this, photos);
        photoGrid.setAdapter(photoAdapter);
        if (photos != null) {
            // Rows = ceil(n / 3), with at least 4 shown. For example, 7 rows give 3, raised to 4;
            // on a 1080-pixel-wide screen the height becomes 360 × 4 = 1440.
            rowCount = (photos.size() % 3 == 0 ? photos.size() / 3 : photos.size() / 3 + 1);
            photoGrid.setRowCount(rowCount > 4 ? rowCount : 4);
            // Mutates the params object captured from the grid in initDatas.
            gridLayoutParams.height = CysavikApplication.screenWidth / 3 * (rowCount > 4 ? rowCount : 4);
        }
        values = new HashMap();
        // Uses an empty string when lookbookId is null, so the update key is never null.
        values.put("_id", lookbookId != null ? lookbookId : "");
        values.put("user_id", User.getCurrentUser().getUserId());
        // Stores pcnt from the count taken in the renumbering loop.
        values.put("pcnt", photoCount);
        lookbookDb.Update(values, "_id");
        Intent intent = new Intent();
        intent.setAction("cn.cysavik.lookbook.UPDATE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void requestCameraPermission() {
        // The camera permission is always needed; write-storage is needed only before Q. With
        // everything granted, the camera opens straight away.
        if (CommonUtils.hasPermission(this, Manifest.permission.CAMERA)
                && (useMediaStore || CommonUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            openCamera();
        } else if (!CommonUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            // Shows an explanation dialog first; only its confirm button requests the permission,
            // with request code 1, whose grant result opens the camera.
            MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.title_permission), getString(R.string.permission_camera));
            messageDialog.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(EditLookbookActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                }
            });
            messageDialog.show(getSupportFragmentManager(), "alert_camera");
        } else if (!CommonUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            MessageDialog messageDialog = MessageDialog.newInstance(getString(R.string.title_permission), getString(R.string.permission_write));
            messageDialog.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(EditLookbookActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            });
            messageDialog.show(getSupportFragmentManager(), "alert_write");
        }
    }

    /**
     * Inserts a photo row, or a thumbnail row with a video path, then marks the lookbook as
     * changed and re-syncs the grid.
     */
    private void addPhotoRecord(String photoPath, String videoPath) {
        values = new HashMap();
        values.put("lookbook_id", lookbookId);
        values.put("user_id", User.getCurrentUser().getUserId());
        values.put("photo", photoPath);
        if (!StringUtils.isEmpty(videoPath)) {
            values.put("video", videoPath);
        }
        photoDb.Add(values);
        // The same values map, still holding the inserted columns, is the filter; the timestamped
        // photo path makes it match the row just added.
        insertedPhotos = photoDb.SearchAll(values, "lookbook_id", "user_id", "photo", true, "photo_sort");
        if (insertedPhotos != null && insertedPhotos.size() > 0) {
            maxSort++;
            // For rows created locally, photo_id is set to the row's own _id because there is no
            // server id.
            values.put("photo_id", insertedPhotos.get(0).get("_id"));
            // The new row goes to the end: with maxSort at 5, it takes sort 6.
            values.put("photo_sort", maxSort);
            values.put("_id", insertedPhotos.get(0).get("_id"));
            photoDb.Update(values, "_id");
        }
        values = new HashMap();
        values.put("upd", 1);
        values.put("_id", lookbookId);
        lookbookDb.Update(values, "_id");
        // Set before syncPhotos so the sync keeps local order instead of reapplying server order.
        isUpdate = true;
        syncPhotos();
        // The "remove" preference is set when the user taps text_remove_tip; until then the tip
        // pops up after each addition.
        if (!prefs.getBoolean("remove", false)) {
            // Shown 300 ms later through the handler, and only if the popup was built.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tipPopup != null) {
                        tipPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                    }
                }
            }, 300L);
        }
    }

    private void handleChosenPhoto(File file) {
        String path = file.getAbsolutePath();
        Bitmap photoBitmap = null;
        try {
            // The rotation is read from the file path before decoding, and the bitmap is turned
            // upright when it is positive.
            int degree = CommonUtils.getImageRotation(path);

            if (degree > 0) {
                photoBitmap = CommonUtils.rotateBitmap(degree, BitmapFactory.decodeFile(path));
            } else {
                photoBitmap = BitmapFactory.decodeFile(path);
            }
            if (photoBitmap != null) {
                // Scaled to fit within 1600 by 1600 before it is stored.
                photoBitmap = CommonUtils.scaleBitmap(photoBitmap, 1600, 1600);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (photoBitmap != null) {
            // A copy is written under picturesPath, named after the current time in milliseconds,
            // and that copy, not the picked file, becomes the row's photo.
            String imgName = System.currentTimeMillis() + ".jpg";
            String imgPath = CysavikApplication.picturesPath + imgName;
            FileUtils.writeFile(imgPath, photoBitmap);
            addPhotoRecord(imgPath, null);
        } else {
            ToastUtils.show(this, "图片读取失败");
        }
    }

    private void dismissTipPopup() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /**
     * Stores a thumbnail as the row's photo and keeps the original video path in the video column.
     */
    private void handleChosenVideo(File file) {
        String vpath = file.getAbsolutePath();
        String imgName = System.currentTimeMillis() + ".jpg";
        String path = CysavikApplication.picturesPath + imgName;
        FileUtils.writeFile(path, createVideoThumbnail(vpath, CysavikApplication.screenWidth, CysavikApplication.screenHeight, 2));
        addPhotoRecord(path, vpath);
    }

    /**
     * Imports every path queued in AppConstants.photoPaths, each prefixed with
     * GlobalData.FILE_ROOT to form a Uri (web addresses are fetched first). Images that fail to
     * decode are skipped without notice.
     */
    private void importPendingPhotos() {
        for (int i = 0; i < AppConstants.photoPaths.size(); i++) {
            // The file name is taken per path, before the web-address check.
            String imgName = System.currentTimeMillis() + ".jpg";
            String photoPath = AppConstants.photoPaths.get(i);
            // An image picked from a web page is its address: Glide fetches it off the main thread,
            // then it is added as a gallery pick is.
            if (photoPath.startsWith("http://") || photoPath.startsWith("https://")) {
                // Web images are downloaded asynchronously; the loop moves on at once, and each
                // file later goes through handleChosenPhoto, which inserts and syncs on its own.
                Glide.with(this).downloadOnly().load(photoPath).into(new CustomTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        handleChosenPhoto(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
                continue;
            }
            String imgPath = CysavikApplication.picturesPath + imgName;
            Bitmap photoBitmap = null;
            try {
                // The rotation is read from the file path that PathUtils resolves for the Uri,
                // while the pixels are read through the content resolver.
                int degree = CommonUtils.getImageRotation(PathUtils.getPath(this, Uri.parse(GlobalData.FILE_ROOT + photoPath)));
                if (degree > 0) {
                    photoBitmap = CommonUtils.rotateBitmap(degree, MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(GlobalData.FILE_ROOT + photoPath)));
                } else {
                    photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(GlobalData.FILE_ROOT + photoPath));
                }
                if (photoBitmap != null) {
                    photoBitmap = CommonUtils.scaleBitmap(photoBitmap, 1600, 1600);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Same insert-then-look-up pattern as addPhotoRecord, but with no syncPhotos here;
            // ResumeDatas calls it after this method returns.
            if (photoBitmap != null) {
                FileUtils.writeFile(imgPath, photoBitmap);
                values = new HashMap();
                values.put("lookbook_id", lookbookId);
                values.put("user_id", User.getCurrentUser().getUserId());
                values.put("photo", imgPath);
                photoDb.Add(values);
                insertedPhotos = photoDb.SearchAll(values, "lookbook_id", "user_id", "photo", true, "photo_sort");
                if (insertedPhotos != null && insertedPhotos.size() > 0) {
                    maxSort++;
                    values.put("photo_id", insertedPhotos.get(0).get("_id"));
                    values.put("photo_sort", maxSort);
                    values.put("_id", insertedPhotos.get(0).get("_id"));
                    photoDb.Update(values, "_id");
                }
            }
        }
        // The lookbook is marked upd 1 even if no path could be decoded.
        values = new HashMap();
        values.put("upd", 1);
        values.put("_id", lookbookId);
        lookbookDb.Update(values, "_id");
        isUpdate = true;
        // Clearing the shared queue keeps the next resume from importing the same paths again.
        AppConstants.photoPaths.clear();
    }

    /**
     * Builds a full-screen, focusable tip popup. It must run before setListener, which registers
     * the click on removeTipView.
     */
    public void initTipPopup() {
        View tipView = getLayoutInflater().inflate(R.layout.layout_edit_tip, null, false);
        tipPopup = new PopupWindow(tipView);
        tipPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        tipPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        tipPopup.setFocusable(true);
        tipView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches unconsumed, so they reach the tip view's normal
                // handling and its children.
                return false;
            }
        });
        removeTipView = (TextView) tipView.findViewById(R.id.text_remove_tip);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.lay_lookbook_edit_activity);
    }

    /**
     * Called after setContentView in onCreate, so every lookup finds its view; the media picker is
     * created here as well.
     */
    @Override
    public void initViews() {
        backButton = findViewById(R.id.left_btn);
        titleView = findViewById(R.id.center_title_tv);
        settingsButton = findViewById(R.id.more_btn);
        addItemButton = findViewById(R.id.item_btn);
        addPhotoButton = findViewById(R.id.add_btn);
        addTextButton = findViewById(R.id.txt_btn);
        photoGrid = findViewById(R.id.dragGridView);
        rootLayout = findViewById(R.id.create_rlay);

        photoPicker = new MediaPicker(this);
    }

    /**
     * Runs after onCreate has set lookbook from the saved state or the intent; everything here
     * depends on that.
     */
    @Override
    public void initDatas() {
        prefs = getSharedPreferences("userinfo", MODE_APPEND);//SharedPreferences用户信息存储
        settingsButton.setImageResource(R.drawable.ic_action_back);
        titleView.setText("编辑笔记");
        addItemButton.setVisibility(View.VISIBLE);
        addItemButton.setImageResource(R.drawable.btn_info);
        // Initial id from the intent; replaced below when a lookbook parcel is present.
        lookbookId = getIntent().getStringExtra("lookbook_id");
        photos = new ArrayList();
        // Each SQLiteManager is set up before any query; the three use different field sets.
        photoDb = new SQLiteManager(this, AppConstants.createLookbookFields);
        photoDb.onSetup();
        lookbookDb = new SQLiteManager(this, AppConstants.createLookbookIdFields);
        lookbookDb.onSetup();
        cacheDb = new SQLiteManager(this, AppConstants.createShopFields);
        cacheDb.onSetup();
        if (lookbook != null) {
            // bupdate decides whether syncPhotos keeps local order (true) or adopts server order
            // (false).
            isUpdate = lookbook.bupdate;
            values = new HashMap();
            values.put("lookbook_id", lookbook.lookbook_id);
            values.put("user_id", User.getCurrentUser().getUserId());
            // Finds the local record by server lookbook_id to learn its local _id.
            localLookbookRows = lookbookDb.SearchAll(values, "lookbook_id", "user_id", null, false, "");
            if (localLookbookRows != null && localLookbookRows.size() > 0) {
                lookbookId = localLookbookRows.get(0).get("_id").toString();
            }

            // With no local record, the server id stands in as lookbookId.
            if (StringUtils.isEmpty(lookbookId)) {
                lookbookId = lookbook.lookbook_id;
            }
            if (!StringUtils.isEmpty(lookbook.lookbook_id)) {
                // fetch items for a server-side lookbook not yet stored locally, or whose local _id differs from the server id
                if ((lookbook._id == null && Integer.valueOf(lookbook.lookbook_id) > 0)
                        || (lookbook._id != null
                        && Integer.valueOf(lookbook.lookbook_id).intValue() != Integer.valueOf(lookbook._id).intValue())) {
                    // Asks for the item list of this server lookbook; the "lookbook" and "thumb"
                    // fields are sent as "1".
                    requestBody = new FormBody.Builder()
                            .add("lookbook_id", lookbook.lookbook_id)
                            .add("lookbook", "1")
                            .add("thumb", "1")
                            .build();
                    request = new Request.Builder()
                            .post(requestBody)
                            .url(ApiUrls.buildV5Url("lookbook_items"))
                            .build();
                    RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                        @Override
                        public void onReqSuccess(Object result) {
                            handleSuccess((String) result);
                        }

                        @Override
                        public void onReqFailed(Object errorMsg) {
                            handleFailure((String) errorMsg);
                        }

                        private void handleSuccess(String result) {
                            // A non-empty reply is passed to the handler as message what == 1; an
                            // empty reply or a failure leaves the grid with local rows only.
                            if (!StringUtils.isEmpty(result)) {
                                pendingMessage = new Message();
                                pendingMessage.what = 1;
                                pendingMessage.obj = result;
                                handler.sendMessage(pendingMessage);
                            }
                        }

                        private void handleFailure(String errorMsg) {

                        }
                    }));
                }
            }
        }


        // Three columns, matching the divide-by-3 row count in syncPhotos.
        photoGrid.setColCount(3);
        initTipPopup();
        // Captured once; syncPhotos changes the height on this object.
        gridLayoutParams = photoGrid.getLayoutParams();
        // Loader with 2 and FIFO order; used to decode the pre-Q camera file at a target size.
        imageLoader = AsyncImageLoader.create(2, AsyncImageLoader.QueueOrder.FIFO);
        // Sets a static flag on MyLookbookActivity.
        MyLookbookActivity.showSyncTip = true;
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        addItemButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        removeTipView.setOnClickListener(this);
        // A tap on a row with txt opens the text editor; a tap on a row with a photo opens
        // EditPhotoActivity for result code 0.
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!ObjectUtils.isEquals(photos.get(position).get("txt"), null)) {
                    // txt_type is parsed as an int, so it must be present whenever txt is set; a
                    // null id is sent as an empty string.
                    openTextEditor(Integer.valueOf(photos.get(position).get("txt_type").toString()), true, position, photos.get(position).get("txt").toString(), ObjectUtils.isEquals(photos.get(position).get("id"), null) ? "" : photos.get(position).get("id").toString());
                }
                if (!ObjectUtils.isEquals(photos.get(position).get("photo"), null)) {
                    intent = new Intent(EditLookbookActivity.this, EditPhotoActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("lookbook_id", photos.get(position).get("lookbook_id").toString());
                    intent.putExtra("photo", photos.get(position).get("photo").toString());
                    intent.putExtra("goods", ObjectUtils.isEquals(photos.get(position).get("goods"), null) ? "" : photos.get(position).get("goods").toString());
                    intent.putExtra("pdesc", ObjectUtils.isEquals(photos.get(position).get("pdesc"), null) ? "" : photos.get(position).get("pdesc").toString());
                    intent.putExtra("video", ObjectUtils.isEquals(photos.get(position).get("video"), null) ? "" : photos.get(position).get("video").toString());
                    intent.putExtra("photo_id", !ObjectUtils.isEquals(photos.get(position).get("photo_id"), null) ? photos.get(position).get("photo_id").toString() : "");
                    // Request code 0: on RESULT_OK, onActivityResult removes the row at the
                    // returned position.
                    startActivityForResult(intent, 0);
                }
            }
        });
        photoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns true, so a long press is consumed and no click follows it.
                return true;
            }
        });
        photoGrid.setOnRearrangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sheet indexes 0–3 map in order to camera (after the permission check), local photo,
            // web grab and local video.
            case R.id.add_btn:
                final ArrayList stringList = new ArrayList();
                stringList.add("拍照");
                stringList.add("选择照片");
                stringList.add("网络获取");
                stringList.add("选择视频");
                final OptionsSheet sheet = OptionsSheet.newInstance("操作", stringList);
                sheet.setOptionListener(new OptionsSheet.OptionListener() {
                    @Override
                    public void onOptionSelected(int which) {
                        sheet.dismiss();
                        if (which == 0) {
                            requestCameraPermission();
                        } else if (which == 1) {
                            chooseLocalPhoto();
                        } else if (which == 2) {
                            grabLookbookFromWeb();
                        } else if (which == 3) {
                            chooseLocalVideo();
                        }
                    }
                });
                sheet.show(getSupportFragmentManager(), "more");
                break;
            // Index 0 opens the text editor with type 1 and index 1 with type 2, both as new
            // entries.
            case R.id.txt_btn:
                final ArrayList stringList1 = new ArrayList();
                stringList1.add("添加普通文字");
                stringList1.add("添加大号文字");
                final OptionsSheet sheet1 = OptionsSheet.newInstance("操作", stringList1);
                sheet1.setOptionListener(new OptionsSheet.OptionListener() {
                    @Override
                    public void onOptionSelected(int which) {
                        sheet1.dismiss();
                        if (which == 0) {
                            openTextEditor(1, false, -1, "", "");
                            dismissTipPopup();
                        } else if (which == 1) {
                            openTextEditor(2, false, -1, "", "");
                            dismissTipPopup();
                        }
                    }
                });
                sheet1.show(getSupportFragmentManager(), "more");
                break;
            case R.id.text_remove_tip:
                // Storing "remove" as true stops the tip from being shown again by addPhotoRecord,
                // ResumeDatas and onActivityResult.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("remove", true);
                editor.commit();
                dismissTipPopup();
                break;
            case R.id.left_btn:
                // The back button returns RESULT_OK, just as deletion does.
                setResult(RESULT_OK);
                EditLookbookActivity.this.finish();
                break;
            case R.id.more_btn:
                final ArrayList stringList2 = new ArrayList();
                stringList2.add("笔记设置");
                stringList2.add("删除笔记");
                final OptionsSheet sheet2 = OptionsSheet.newInstance("操作", stringList2);
                sheet2.setOptionListener(new OptionsSheet.OptionListener() {
                    @Override
                    public void onOptionSelected(int which) {
                        sheet2.dismiss();
                        if (which == 0) {
                            // Settings gets only rows that have a photo and no video, so text rows
                            // and video thumbnails are left out.
                            selectedPaths = new ArrayList();
                            intent = new Intent(EditLookbookActivity.this, LookbookSettingActivity.class);
                            intent.putExtra("lookbook_id", lookbookId);
                            for (int i = 0; i < photos.size(); i++) {
                                if (!ObjectUtils.isEquals(photos.get(i).get("photo"), null)) {
                                    if (ObjectUtils.isEquals(photos.get(i).get("video"), null)) {
                                        selectedPaths.add(photos.get(i).get("photo").toString());
                                    }
                                }
                            }
                            // The cast holds because selectedPaths was just created as an
                            // ArrayList.
                            intent.putStringArrayListExtra("paths", (ArrayList<String>) selectedPaths);
                            launchIntent(intent);
                            dismissTipPopup();
                        } else if (which == 1) {
                            confirmDeleteLookbook();
                            dismissTipPopup();
                        }
                    }
                });
                sheet2.show(getSupportFragmentManager(), "more");
                break;
            case R.id.cancel_tip_view:
            case R.id.overlay:
            case R.id.items_rlay:
                dismissTipPopup();
                break;
            case R.id.item_btn:
                // The items screen opens only when lookbookId is non-empty; it receives the
                // current isUpdate.
                if (!StringUtils.isEmpty(lookbookId)) {
                    intent = new Intent(this, LookbookItemsActivity.class);
                    intent.putExtra("lookbook_id", lookbookId);
                    intent.putExtra("create", true);
                    intent.putExtra("isUpdate", isUpdate);
                    launchIntent(intent);
                }
                break;
        }
    }

    @Override
    public void ResumeDatas() {
        // The tip is shown while a sync is flagged or paths are queued, unless the user has
        // switched it off.
        if (AppConstants.isSyncing || (AppConstants.photoPaths != null && AppConstants.photoPaths.size() > 0)) {
            if (!prefs.getBoolean("remove", false)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tipPopup != null) {
                            tipPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                        }
                    }
                }, 300L);
            }
        }
        // Queued paths are imported before syncPhotos runs, so they appear in this refresh.
        if (AppConstants.photoPaths != null && AppConstants.photoPaths.size() > 0) {
            importPendingPhotos();
        }
        // The shared isUploading flag is consumed once: the lookbook is marked upd 1 and the flag
        // is reset.
        if (AppConstants.isUploading) {
            values = new HashMap();
            values.put("upd", 1);
            values.put("_id", lookbookId);
            lookbookDb.Update(values, "_id");
            isUpdate = true;
            AppConstants.isUploading = false;
        }
        // Runs on every resume, re-reading rows that other screens may have changed.
        syncPhotos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 comes from EditPhotoActivity. The returned position is removed from the in-memory
        // lists only; the database is not touched here.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                int pos = data.getIntExtra("position", -1);
                if (lookbookItems != null) {
                    for (int i = 0; i < lookbookItems.size(); i++) {
                        // Drops the server item whose id matches the removed row, so a later sync
                        // does not re-add it.
                        if (lookbookItems.get(i).get("id").equals(photos.get(pos).get("id"))) {
                            lookbookItems.remove(i);
                        }
                    }
                }

                photos.remove(pos);
                photoAdapter.notifyDataSetChanged();
            }
        } else {
            // Every request code other than 0 falls through to the upd = 1 update at the end,
            // whatever the result code.
            if (requestCode == cameraRequestCode) {
                if (resultCode == RESULT_OK) {
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                        return;

                    String imgName = System.currentTimeMillis() + ".jpg";
                    Bitmap photoBitmap = null;
                    // On Q and above, the image is read through cameraUri, rotated by the EXIF
                    // degree and scaled within 1600 × 1600.
                    if (useMediaStore) {
                        try {
                            int degree = CommonUtils.getImageRotation(PathUtils.getPath(this, cameraUri));
                            if (degree > 0) {
                                photoBitmap = CommonUtils.rotateBitmap(degree, MediaStore.Images.Media.getBitmap(getContentResolver(), cameraUri));
                            } else {
                                photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraUri);
                            }
                            if (photoBitmap != null) {
                                photoBitmap = CommonUtils.scaleBitmap(photoBitmap, 1600, 1600);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        cameraPath = new File(AppConstants.dcimPath + "cameraTest.jpg").getAbsolutePath();
                        String size = readImageSize(cameraPath);
                        // size has the form "w,h". For "4000,3000", width is 4000 and height is
                        // 3000, so the branch below gives 1600 × 1200; "3000,4000" gives 1200 ×
                        // 1600.
                        int width = Integer.valueOf(size.substring(0, size.indexOf(",")));
                        int height = Integer.valueOf(size.substring(size.indexOf(",") + 1));
                        int imageW = 0;
                        int imageH = 0;
                        // fit the longer side to 1600 pixels
                        if (width >= height) {
                            imageW = 1600;
                            imageH = 1600 * height / width;
                        } else {
                            imageW = 1600 * width / height;
                            imageH = 1600;
                        }
                        photoBitmap = imageLoader.loadBitmap(cameraPath, imageW, imageH);
                    }
                    // Stored like the other imports: a timestamped copy, an insert, then a look-up
                    // for its _id and sort.
                    if (photoBitmap != null) {
                        String imgPath = CysavikApplication.picturesPath + imgName;
                        FileUtils.writeFile(imgPath, photoBitmap);
                        values = new HashMap();
                        values.put("lookbook_id", lookbookId);
                        values.put("user_id", User.getCurrentUser().getUserId());
                        values.put("photo", CysavikApplication.picturesPath + imgName);
                        photoDb.Add(values);
                        insertedPhotos = photoDb.SearchAll(values, "lookbook_id", "user_id", "photo", true, "photo_sort");
                        if (insertedPhotos != null && insertedPhotos.size() > 0) {
                            maxSort++;
                            values.put("photo_id", insertedPhotos.get(0).get("_id"));
                            values.put("photo_sort", maxSort);
                            values.put("_id", insertedPhotos.get(0).get("_id"));
                            photoDb.Update(values, "_id");
                            maxSort++;
                        }
                        // Appended to the in-memory list directly instead of going through
                        // syncPhotos.
                        photos.add(values);
                        if (!prefs.getBoolean("remove", false)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (tipPopup != null) {
                                        tipPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                                    }
                                }
                            }, 300L);
                        }
                    }
                }
            } else if (requestCode == albumRequestCode && resultCode == RESULT_OK) {
                // Video picked from the album: the path is resolved from the returned Uri and a
                // thumbnail is stored as the row's photo.
                if (data == null) {
                    return;
                }

                String vpath = CommonUtils.getFilePath(this, data.getData());
                String imgName = System.currentTimeMillis() + ".jpg";
                String path = CysavikApplication.picturesPath + imgName;
                FileUtils.writeFile(path, createVideoThumbnail(vpath, CysavikApplication.screenWidth, CysavikApplication.screenHeight, 2));
                values = new HashMap();
                values.put("lookbook_id", lookbookId);
                values.put("user_id", User.getCurrentUser().getUserId());
                values.put("photo", path);
                values.put("video", vpath);
                photoDb.Add(values);
                insertedPhotos = photoDb.SearchAll(values, "lookbook_id", "user_id", "photo", true, "photo_sort");
                if (insertedPhotos != null && insertedPhotos.size() > 0) {
                    maxSort++;
                    values.put("photo_id", insertedPhotos.get(0).get("_id"));
                    values.put("photo_sort", maxSort);
                    values.put("_id", insertedPhotos.get(0).get("_id"));
                    photoDb.Update(values, "_id");
                    maxSort++;
                }
                photos.add(values);
            }
            // Marks the lookbook changed and switches syncPhotos to local order.
            values = new HashMap();
            values.put("upd", 1);
            values.put("_id", lookbookId);
            lookbookDb.Update(values, "_id");
            isUpdate = true;
        }
    }

    @Override
    public void onRearrange(int fromPos, int toPos) {
        // Gives the rows between fromPos and toPos new sort values, read from the photos list
        // before any update; the list is reloaded only after the loop.
        if (toPos != fromPos) {
            if (toPos < fromPos) {
                // Moving up, each row in [toPos, fromPos) takes the next row's sort and the moved
                // row takes toPos's sort. With sorts 1–5 and a move from 3 to 1, rows 1, 2 and 3
                // get 3, 4 and 2.
                for (int i = toPos; i <= fromPos; i++) {
                    values = new HashMap();
                    values.put("_id", photos.get(i).get("_id"));
                    Logger.logVerbose(TAG, "onRearrange1: _id=" + photos.get(i).get("_id"));
                    if (i == fromPos) {
                        Logger.logVerbose(TAG, "onRearrange1: sort=" + photos.get(toPos).get("photo_sort"));
                        values.put("photo_sort", photos.get(toPos).get("photo_sort"));
                    } else {
                        Logger.logVerbose(TAG, "onRearrange1: sort=" + photos.get(i + 1).get("photo_sort"));
                        values.put("photo_sort", photos.get(i + 1).get("photo_sort"));
                    }
                    photoDb.Update(values, "_id");
                }
            } else {
                // Moving down, each row in (fromPos, toPos] takes the previous row's sort and the
                // moved row takes toPos's sort. With a move from 1 to 3, rows 3, 2 and 1 get 3, 2
                // and 4.
                for (int i = toPos; i >= fromPos; i--) {
                    values = new HashMap();
                    values.put("_id", photos.get(i).get("_id"));
                    if (i == fromPos) {
                        values.put("photo_sort", photos.get(toPos).get("photo_sort"));
                    } else {
                        values.put("photo_sort", photos.get(i - 1).get("photo_sort"));
                    }
                    photoDb.Update(values, "_id");
                }
            }
            // The reload shows the new order; the record is then marked upd 1 and isUpdate is set.
            reloadPhotos(lookbookId);
            values = new HashMap();
            values.put("upd", 1);
            values.put("_id", lookbookId);
            lookbookDb.Update(values, "_id");
            isUpdate = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("lookbook", lookbook);
        outState.putString("user_id", User.getCurrentUser().getUserId());
        outState.putInt("max_sort", maxSort);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            lookbook = savedInstanceState.getParcelable("lookbook");
            // The user id is put back before any query filters on it.
            User.getCurrentUser().setUserId(savedInstanceState.get("user_id").toString());
            maxSort = savedInstanceState.getInt("max_sort");
        } else {
            lookbook = getIntent().getParcelableExtra("lookbook");
        }
        // Fixed call order: layout, views, data, then listeners. setListener needs removeTipView,
        // which initDatas builds through initTipPopup.
        setContentView();
        initViews();
        initDatas();
        setDatas();
        setListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the camera flow; only the first grant result is checked.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtils.show(this, "请在应用管理中打开天天时装相机访问权限！");
                dismissTipPopup();
            }
        } else if (requestCode == 2) {
            // Code 2 opens SelectPhotoActivity when granted; a denial shows a toast and closes the
            // tip.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchClass(SelectPhotoActivity.class);
            } else {
                ToastUtils.show(this, "请在应用管理中打开天天时装文件访问权限！");
                dismissTipPopup();
            }
        }
    }
}
