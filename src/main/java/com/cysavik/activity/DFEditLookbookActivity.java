/*
 * Lets the user build up one lookbook's items (pictures, video frames and text entries), kept as
 * rows of a local photo table and shown three to a row in a DraggableGridView. onCreate takes the
 * lookbook from the "lookbook" Parcelable, read from the intent or saved state, or from the int
 * extra "lookbook_id", and opens the lookbook, updated-lookbook and photo tables. It then calls
 * loadData, which settles lookbookId and either fills the grid from the photo table or asks the
 * server for the items. Four full-screen popups route their taps into onClick, which opens the
 * camera, pickers, text editor, settings and delete dialog. Camera and video results become new
 * photo rows, mark the lookbook with upd 1 and rebuild the grid, and a local
 * cn.cysavik.lookbook.content.UPDATE broadcast reruns loadData.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ApiUrls;
import app.common.HttpClientProvider;
import app.calendar.PathUtils;
import app.common.PermissionUtils;
import app.adapter.ImageGridAdapter;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.GlobalData;
import com.cysavik.model.Lookbook;
import com.cysavik.model.LookbookItem;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.receiver.DFBroadcastReceiver.ReceiveCallback;
import com.cysavik.util.DatabasePaths;
import app.calendar.AppConstants;
import app.calendar.AsyncImageLoader;
import com.cysavik.views.DraggableGridView;
import com.loopj.android.http.RequestParams;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.FileUtils;
import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DFEditLookbookActivity extends AppCompatActivity implements View.OnClickListener, ReceiveCallback, DraggableGridView.OnRearrangeListener {

    static final String TAG = DFEditLookbookActivity.class.getSimpleName();

    /**
     * onActivityResult writes the upd flag to updateDb when there is no Lookbook or its update
     * flag is true, and to lookbookDb otherwise. loadData chooses between the two by whether a
     * server lookbook_id is set. photoDb holds the items, keyed by lookbook_id and user_id.
     */
    SQLiteManager lookbookDb;
    SQLiteManager updateDb;
    SQLiteManager photoDb;
    /**
     * Photo rows of the current lookbook as last read by loadPhotos; null until loadPhotos first
     * runs. setupGrid, the settings launch and downloadServicePhoto all read it.
     */
    List<Map<String, Object>> photos;
    /**
     * Scratch map replaced on every use. It serves both as the row to insert and as the search
     * criteria, and nothing relies on it between calls.
     */
    Map<String, Object> photoValues;
    private ImageGridAdapter photoAdapter;
    private DFBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private ImageButton backButton, editButton, addItemButton, addButton, menuButton;
    private TextView titleView;
    private DraggableGridView gridView;
    private ViewGroup.LayoutParams gridLayoutParams;
    private RelativeLayout container;
    private AsyncImageLoader imageLoader;
    /**
     * Number of grid rows the photos need, that is count / 3 rounded up, set by setupGrid.
     */
    private int rowCount;

    PopupWindow menuPopup;
    private PopupWindow extraPopup;
    private TextView updateText, topAddSlideText, cycleText, moreText, doneText, cancelText, takePhotoText, selectPhotosText, addSlideText, videoAddText, confirmText;

    PopupWindow editPopup;
    private PopupWindow clearPopup;
    private TextView confirm1Text, settingText, deleteText, cancel1Text;

    /**
     * Shared Intent field reused by the launches in onClick and startTextEditor; each launch
     * assigns a fresh Intent before filling it.
     */
    Intent intent;

    /**
     * The lookbook being edited. It is null when the activity was opened with only an int
     * lookbook_id, and it is saved and restored across recreation.
     */
    Lookbook lookbook;
    /**
     * Id used for every photo lookup and insert: the o_id, _id or server lookbook_id chosen in
     * loadData, or the int extra as a string. It stays null when none applies, and then adding
     * items and storing camera or video results are skipped.
     */
    private String lookbookId;
    private int lookbookIdExtra;

    private SharedPreferences preferences;

    /**
     * Last photo_sort handed out. It is passed to the text editor and kept across recreation.
     */
    int maxSort = 0;

    List<LookbookItem> items = new ArrayList<>();

    private Boolean isUpdate = true;

    /**
     * Request codes that onActivityResult compares against to tell a camera capture from a picked
     * video.
     */
    private int cameraRequest = 1;
    private int videoRequest = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_lookbook);

        Intent intent = getIntent();
        // A missing extra gives 0, which loadData treats as no id.
        lookbookIdExtra = intent.getIntExtra("lookbook_id", 0);

        // After recreation the saved Lookbook wins over the intent's, and the saved user id is put
        // back on the current user before loadData queries any table by user_id.
        if (savedInstanceState != null) {
            lookbook = savedInstanceState.getParcelable("lookbook");
            User.getCurrentUser().setUserId(savedInstanceState.get("user_id").toString());
            maxSort = savedInstanceState.getInt("max_sort");
        } else {
            lookbook = getIntent().getParcelableExtra("lookbook");
        }

        // 广播
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // This action differs from the "cn.cysavik.lookbook.UPDATE" sent by
        // DFCreateLookbookActivity, so that broadcast is not received here.
        intentFilter.addAction("cn.cysavik.lookbook.content.UPDATE");
        broadcastManager.registerReceiver(receiver, intentFilter);

        preferences = getSharedPreferences("userinfo", Context.MODE_APPEND);

        backButton = (ImageButton) findViewById(R.id.base_back_button);
        titleView = (TextView) findViewById(R.id.base_title);
        titleView.setText(R.string.title_edit_lookbook);

        editButton = (ImageButton) findViewById(R.id.base_top_btn);
        editButton.setImageResource(R.drawable.transparent_btn);
        addItemButton = (ImageButton) findViewById(R.id.add_item_btn);
        addItemButton.setVisibility(View.VISIBLE);
        addItemButton.setImageResource(R.drawable.icon_lick_icon);
        addButton = (ImageButton) findViewById(R.id.top_add_btn);
        menuButton = (ImageButton) findViewById(R.id.top_menu_btn);
        gridView = (DraggableGridView) findViewById(R.id.create_lookbook_content_container);
        container = (RelativeLayout) findViewById(R.id.photo_batch_top_bar);

        // All three managers are set up before loadData below, which may query or update each of
        // them.
        lookbookDb = new SQLiteManager(this, DatabasePaths.lookbookTable());
        lookbookDb.onSetup();

        updateDb = new SQLiteManager(this, DatabasePaths.updatedLookbookTable());
        updateDb.onSetup();

        photoDb = new SQLiteManager(this, DatabasePaths.photoTable());
        photoDb.onSetup();

        loadData();

        gridView.setColCount(3); // 3列
        gridLayoutParams = gridView.getLayoutParams();


        imageLoader = AsyncImageLoader.getInstance(2, AsyncImageLoader.QueueOrder.FIFO);


        // 菜单popupWindow
        LayoutInflater inflater = getLayoutInflater();
        View menuView = inflater.inflate(R.layout.lookbook_top_bar_popup_window, null, false);
        // The four popups are built the same way: full-screen and focusable, with an
        // EditPopupTouchListener on the root view. They differ only in layout and in the texts
        // wired below.
        menuPopup = new PopupWindow(menuView);
        menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopup.setFocusable(true);
        menuView.setOnTouchListener(new EditPopupTouchListener(this));

        topAddSlideText = (TextView) menuView.findViewById(R.id.top_add_slide);
        cycleText = (TextView) menuView.findViewById(R.id.text_cycle);
        moreText = (TextView) menuView.findViewById(R.id.text_more);
        doneText = (TextView) menuView.findViewById(R.id.text_done);

        // 添加popupWindow
        LayoutInflater inflater0 = getLayoutInflater();
        View view = inflater0.inflate(R.layout.lookbook_top_bar_add_window, null, false);
        extraPopup = new PopupWindow(view);
        extraPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        extraPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        extraPopup.setFocusable(true);
        view.setOnTouchListener(new EditPopupTouchListener(this));

        cancelText = (TextView) view.findViewById(R.id.text_cancel);
        takePhotoText = (TextView) view.findViewById(R.id.text_take_photo);
        selectPhotosText = (TextView) view.findViewById(R.id.select_photos);
        addSlideText = (TextView) view.findViewById(R.id.add_slide);
        videoAddText = (TextView) view.findViewById(R.id.video_add);
        confirmText = (TextView) view.findViewById(R.id.text_confirm);

        // 编辑popupWindow
        LayoutInflater inflater1 = getLayoutInflater();
        View view1 = inflater1.inflate(R.layout.lookbook_top_bar_edit_window, null, false);
        editPopup = new PopupWindow(view1);
        editPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        editPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        editPopup.setFocusable(true);
        view1.setOnTouchListener(new EditPopupTouchListener(this));

        confirm1Text = (TextView) view1.findViewById(R.id.text_confirm1);
        settingText = (TextView) view1.findViewById(R.id.text_setting);
        deleteText = (TextView) view1.findViewById(R.id.text_delete);
        cancel1Text = (TextView) view1.findViewById(R.id.text_cancel1);

        // 清理popupWindow
        LayoutInflater inflater2 = getLayoutInflater();
        View view2 = inflater2.inflate(R.layout.lookbook_top_bar_clear_window, null, false);
        clearPopup = new PopupWindow(view2);
        clearPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        clearPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        clearPopup.setFocusable(true);
        view2.setOnTouchListener(new EditPopupTouchListener(this));

        updateText = (TextView) view2.findViewById(R.id.text_update);

        // Every button, on the screen or inside a popup, goes to onClick, which switches on the
        // view id.
        addItemButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        topAddSlideText.setOnClickListener(this);
        cycleText.setOnClickListener(this);
        moreText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        takePhotoText.setOnClickListener(this);
        selectPhotosText.setOnClickListener(this);
        addSlideText.setOnClickListener(this);
        videoAddText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        updateText.setOnClickListener(this);
        confirm1Text.setOnClickListener(this);
        settingText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        cancel1Text.setOnClickListener(this);

        gridView.setOnItemClickListener(new ItemClickListener(this));
        gridView.setOnItemLongClickListener(new ItemLongClickListener(this));
        gridView.setOnRearrangeListener(this);
    }

    /**
     * Opens DFEditTxtActivity for a new or existing text entry. l_id prefers the Lookbook's local
     * _id and falls back to lookbookId, while lookbook_id is always lookbookId. l_update is the
     * Lookbook's update flag, or true without a Lookbook.
     */
    final void startTextEditor(int type, boolean update, int position, String txt, String id) {

        new StringBuilder("addtxt: ").append(maxSort);

        intent = new Intent(this, DFEditTxtActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("update", update);
        String temp = lookbookId;
        if (lookbook != null) {
            temp = lookbook._id;
        }
        intent.putExtra("l_id", temp);
        intent.putExtra("lookbook_id", lookbookId);

        boolean u = true;
        if (lookbook != null) {
            u = lookbook.update;
        }
        intent.putExtra("l_update", u);
        intent.putExtra("position", position);
        intent.putExtra("txt", txt);
        intent.putExtra("id", id);
        intent.putExtra("max_sort", maxSort);
        startActivity(intent);
    }

    // 编辑已有文字
    final void editTxt(int type, int position, String txt, String id) {
        startTextEditor(type, true, position, txt, id);
    }

    // 保存服务器返回的条目到本地照片表，position为-1时保存全部
    final void downloadServicePhoto(List<LookbookItem> list, int position) {

        new StringBuilder("download_service_photo: ").append(list.size());

        // With -1 the sort order follows list order from 1 upward: three items get photo_sort 1, 2
        // and 3 and leave maxSort at 3. The loop count is items.size() while each entry is read
        // from list, so list needs at least that many entries.
        if (position == -1) {
            for (int i = 0; i < items.size(); i++) {
                maxSort = i + 1;
                LookbookItem item = list.get(i);
                photoValues = new HashMap<>();
                // Both photo_id and id take the server item's id.
                photoValues.put("photo_id", item.id);
                photoValues.put("id", item.id);
                photoValues.put("lookbook_id", item.lookbook_id);
                photoValues.put("user_id", User.getCurrentUser().getUserId());
                photoValues.put("photo", item.photo);
                photoValues.put("photo_sort", maxSort);
                photoValues.put("pdesc", item.pdesc);
                photoValues.put("txt", item.txt);
                photoValues.put("txt_type", item.txt_type);
                photoValues.put("video", item.video);
                photoDb.Add(photoValues);
            }
        } else {
            // A single item goes after the rows in photos, so 5 loaded rows give photo_sort 6.
            // This means photos must have been loaded before this call.
            maxSort = photos.size() + 1;
            LookbookItem item = list.get(position);
            photoValues = new HashMap<>();
            photoValues.put("photo_id", item.id);
            photoValues.put("id", item.id);
            photoValues.put("lookbook_id", item.lookbook_id);
            photoValues.put("user_id", User.getCurrentUser().getUserId());
            photoValues.put("photo", item.photo);
            photoValues.put("photo_sort", maxSort);
            photoValues.put("pdesc", item.pdesc);
            photoValues.put("txt", item.txt);
            photoValues.put("txt_type", item.txt_type);
            photoValues.put("video", item.video);
            photoDb.Add(photoValues);
        }
    }

    /**
     * Replaces photos with the rows matching both this id and the current user id, passing
     * photo_sort as the last SearchAll argument.
     */
    private void loadPhotos(String lookbookId) {
        photoValues = new HashMap<>();
        photoValues.put("lookbook_id", lookbookId);
        photoValues.put("user_id", User.getCurrentUser().getUserId());
        photos = photoDb.SearchAll(photoValues, "lookbook_id", "user_id", "", true, "photo_sort");
    }

    /**
     * With a Lookbook, it first moves photos stored under o_id to the local _id. After that,
     * update true uses the local rows, while update false with a server lookbook_id loads the
     * local rows and requests the items from the server. Without a Lookbook, only lookbookId is
     * taken from the int extra and the grid is left as it is; the broadcast rerun behaves the same
     * way.
     */
    private void loadData() {


        if (lookbook != null) {

            photoValues = new HashMap<>();

            if (lookbook.o_id != null && !StringUtils.isEmpty(lookbook.o_id)) {

                // If no photos are stored under o_id, nothing is moved and o_id stays set, so the
                // update branch below keeps using o_id.
                loadPhotos(lookbook.o_id);
                if (photos != null && photos.size() > 0) {
                    //更改全部照片的lookbook_id为本地id
                    for (int i = 0; i < photos.size(); i++) {
                        Map<String, Object> photoMap = new HashMap<>();
                        photoMap.put("_id", photos.get(i).get("_id"));
                        photoMap.put("lookbook_id", lookbook._id);
                        // Each row is updated by its own _id, and only lookbook_id changes.
                        photoDb.Update(photoMap, "_id");
                    }

                    //更改lookbook表中的o_id值
                    Map<String, Object> lookbookMap = new HashMap<>();
                    lookbookMap.put("_id", lookbook._id);
                    lookbookMap.put("o_id", "");
                    // The blanked o_id is written to lookbookDb when a server lookbook_id is set,
                    // and to updateDb otherwise.
                    if (lookbook.lookbook_id != null && !StringUtils.isEmpty(lookbook.lookbook_id)) {
                        lookbookDb.Update(lookbookMap, "_id");
                    } else {
                        updateDb.Update(lookbookMap, "_id");
                    }
                    // Blanking the in-memory copy as well stops the next loadData from trying to
                    // move the photos again.
                    lookbook.o_id = "";

                }
            }


            // Once photos are moved, lookbook.o_id is blanked as well, so the branch below picks
            // the local _id.
            new StringBuilder("requestData: ").append(lookbook._id);
            if (lookbook.update) {

                if (lookbook.o_id != null && !StringUtils.isEmpty(lookbook.o_id)) {
                    lookbookId = lookbook.o_id;
                } else {
                    lookbookId = lookbook._id;
                }

                // The size check uses rows under lookbookId, the same id setupGrid reloads
                // photos under.
                loadPhotos(lookbookId);


                new StringBuilder("requestData: ").append(photos);
                if (photos != null) {

                    // An empty lookbook leaves the grid without an adapter. setupGrid loads the
                    // photos again itself, so this load only decides whether to call it.
                    if (photos.size() > 0) {
                        setupGrid(lookbookId);
                    }

                }

            } else {

                // Without a server lookbook_id, an update-false lookbook does not set lookbookId
                // here, so it keeps its previous value (null on first load).
                if (lookbook.lookbook_id != null && !StringUtils.isEmpty(lookbook.lookbook_id)) {

                    lookbookId = lookbook.lookbook_id;

                    loadPhotos(lookbook.lookbook_id);

                    // lookbook and thumb are both sent as the string "1", and the reply goes to
                    // LookbookItemsHandler with this activity.
                    RequestParams params = new RequestParams();
                    params.put("lookbook_id", lookbookId);
                    params.put("lookbook", "1");
                    params.put("thumb", "1");

                    HttpClientProvider.getClient().post(this, ApiUrls.getUrl("lookbook_items"), params, new LookbookItemsHandler(this));

                }
            }

        } else {
            // 0 means no id was passed, so lookbookId stays null.
            if (lookbookIdExtra != 0) {
                lookbookId = String.valueOf(lookbookIdExtra);
            }
        }

    }

    /**
     * Rebuilds the adapter from a fresh photo load and sizes the grid: count / 3 rows rounded up,
     * at least 4, each one third of the screen width tall. Seven photos give 3 rows, raised to 4,
     * so on a 1080-pixel-wide screen the height is 4 × 360 = 1440. Thirteen photos give 5 rows and
     * a height of 1800.
     */
    final void setupGrid(String lookbookId) {

        loadPhotos(lookbookId);
        if (photos != null) {
            photoAdapter = new ImageGridAdapter(this, photos);
            gridView.setAdapter(photoAdapter);

            // 设置row
            rowCount = photos.size() % 3 == 0 ? photos.size() / 3 : photos.size() / 3 + 1;
            int offset = rowCount > 4 ? rowCount : 4;
            gridView.setRowCount(offset);
            // Integer division: the cell size drops any remainder of screenWidth / 3.
            int i = CysavikApplication.screenWidth / 3;
            gridLayoutParams.height = offset * i;
        }

    }

    // 打开硬件相机
    private void openCamera() {

        // Without mounted external storage only a toast is shown. The popups are dismissed in both
        // cases.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 创建路径
            File path = new File(CysavikApplication.picturesPath);
            if (!path.exists()) {
                path.mkdirs();
            }
            // 拍照保存文件
            File f = new File(path, "1.png");

            Intent i;
            Uri uri;

            if (PermissionUtils.isNewSdk()) {
                uri = FileProvider.getUriForFile(DFEditLookbookActivity.this, AppConstants.FILE_PROVIDER_AUTHORITY, f);
                i = new Intent("android.media.action.IMAGE_CAPTURE");
                i.addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(f);
                i = new Intent("android.media.action.IMAGE_CAPTURE");
            }

            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(i, cameraRequest);
        } else {
            ToastUtils.show(this, "未找到SD卡");
        }
        dismissPopups();
    }

    /**
     * Closes whichever popups are open. Each one is null-checked, so any handler can call this
     * without knowing which popup is showing.
     */
    final void dismissPopups() {

        if (menuPopup != null) {
            menuPopup.dismiss();
        }

        if (extraPopup != null) {
            extraPopup.dismiss();
        }

        if (editPopup != null) {
            if (editPopup.isShowing()) {
                editPopup.dismiss();
            }
        }


        if (clearPopup != null) {
            if (clearPopup.isShowing()) {
                clearPopup.dismiss();
            }
        }

    }

    @Override
    public final void onReceiveBroadcast(Context context, Intent intent) {

        String s = intent.getAction();
        if (s != null) {

            // loadData then repeats the o_id move and reloads or requests the items. Without a
            // Lookbook it only resets lookbookId.
            if (s.equals("cn.cysavik.lookbook.content.UPDATE")) {
                // 更新本地数据库，重建grid
                loadData();
            }
        }
    }

    @Override
    public void onRearrange(int oldIndex, int newIndex) {
        new StringBuilder("OnRearrangeListener.onRearrange from=").append(oldIndex).append(", to=").append(newIndex);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // 导航栏
            case R.id.base_back_button:
                //返回
                setResult(Activity.RESULT_OK);
                finish();

                break;

            case R.id.add_item_btn:


                // Needs a lookbookId. The update extra falls back to true without a Lookbook, the
                // same default startTextEditor uses.
                if (!StringUtils.isEmpty(lookbookId)) {

                    //添加条目
                    intent = new Intent(this, LookbookItemsActivity.class);
                    intent.putExtra("lookbook_id", lookbookId);
                    intent.putExtra("create", true);
                    intent.putExtra("isUpdate", isUpdate);
                    intent.putExtra("update", lookbook != null ? lookbook.update : true);
                    startActivity(intent);

                }

                break;

            case R.id.text_take_photo:
                //拍照
                if (PermissionUtils.isNewSdk()) {
                    if (PermissionUtils.lacksPermission(Manifest.permission.CAMERA, this)) {
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        openCamera();
                    }
                } else {
                    openCamera();
                }

                break;

            case R.id.select_photos:
                //选择照片
                if (PermissionUtils.isNewSdk()) {
                    if (PermissionUtils.lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    } else {
                        intent = new Intent(this, SelectPhotoActivity.class);
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(this, SelectPhotoActivity.class);
                    startActivity(intent);
                }


                dismissPopups();
                break;
            case R.id.add_slide:

                intent = new Intent(this, GrabLookbookActivity.class);
                startActivity(intent);
                dismissPopups();
                break;
            case R.id.video_add:

                //加视频
                intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, videoRequest);
                dismissPopups();
                break;
            case R.id.text_cancel:

                dismissPopups();
                break;

            case R.id.text_confirm:

                dismissPopups();
                break;

            case R.id.top_add_btn:
                //添加菜单
                if (extraPopup != null) {
                    // Anchored on v only for its window. Because the popup is MATCH_PARENT, it
                    // covers the whole screen.
                    extraPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;

            case R.id.top_menu_btn:
                //菜单
                if (menuPopup != null) {
                    menuPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;

            case R.id.base_top_btn:
                //编辑
                if (editPopup != null) {
                    editPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;

            case R.id.text_update:

                // commit writes the "remove" flag to the userinfo preferences synchronously,
                // before the popups close.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("remove", true);
                editor.commit();

                dismissPopups();
                break;

            case R.id.text_done:

                dismissPopups();
                break;

            case R.id.text_confirm1:

                dismissPopups();
                break;

            case R.id.text_setting:
                //设置

                ArrayList<String> paths = new ArrayList<>();
                intent = new Intent(this, DFLookbookSettingActivity.class);
                // Without a Lookbook (opened by lookbook_id after a create), lookbookId and the
                // updated-lookbook table are used, as in startTextEditor. photos is only loaded
                // when a Lookbook was given.
                intent.putExtra("lookbook_id", lookbook != null ? lookbook._id : lookbookId);
                intent.putExtra("isUpdate", lookbook != null ? lookbook.update : true);

                // Only rows with a photo and no video are listed, so video thumbnails are left out
                // of paths.
                for (int i = 0; photos != null && i < photos.size(); i++) {
                    if (!ObjectUtils.isEquals(photos.get(i).get("photo"), null)) {
                        if (ObjectUtils.isEquals(photos.get(i).get("video"), null)) {
                            paths.add(photos.get(i).get("photo").toString());
                        }
                    }
                }
                intent.putStringArrayListExtra("paths", paths);
                startActivity(intent);

                dismissPopups();
                break;

            case R.id.text_delete:
                //删除

                new AlertDialog.Builder(this)
                        .setTitle("确定完全删除此笔记吗？")//标题
                        .setPositiveButton(R.string.btn_sign_out_ok, new DeleteConfirmListener(this))
                        .setNegativeButton("返回", new DeleteCancelListener(this)).show();
                // The dialog stays up after the popups close; what deletion does is left to
                // DeleteConfirmListener.
                dismissPopups();
                break;

            case R.id.text_cancel1:

                dismissPopups();
                break;

            case R.id.text_more:
                //更多


                dismissPopups();
                break;

            case R.id.top_add_slide:

                // New entries are started with update false, position -1, and empty txt and id.
                startTextEditor(2, false, -1, "", "");
                dismissPopups();
                break;

            case R.id.text_cycle:

                startTextEditor(1, false, -1, "", "");
                dismissPopups();
                break;

            default:
                break;

        }
    }

    /**
     * The camera writes picturesPath/1.png, which the next capture overwrites, so a capture is
     * moved to a name of its own. A picked video is kept at its path, with a frame of it as the
     * photo. Either becomes the last entry, and the lookbook is marked for sync as a text edit
     * marks it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and a missing lookbookId store nothing.
        if (resultCode != RESULT_OK || StringUtils.isEmpty(lookbookId)) {
            return;
        }
        // A millisecond timestamp names the stored picture, so each result gets its own file.
        File photo = new File(CysavikApplication.picturesPath, System.currentTimeMillis() + ".png");
        // The video path is looked up only for a video request that carries data. PathUtils may
        // return null, which ends the method below.
        String video = requestCode == videoRequest && data != null ? PathUtils.getPath(this, data.getData()) : null;
        if (requestCode == cameraRequest) {
            new File(CysavikApplication.picturesPath, "1.png").renameTo(photo);
        } else if (video != null) {
            // For a video, the stored picture is a MINI_KIND thumbnail written to the timestamp
            // file, while the video field keeps the picked file's path.
            FileUtils.writeFile(photo.getPath(), ThumbnailUtils.createVideoThumbnail(video, MediaStore.Images.Thumbnails.MINI_KIND));
        } else {
            // Any other request code, or a video whose path could not be resolved, stores nothing.
            return;
        }
        loadPhotos(lookbookId);
        // The new row goes last: with 4 rows loaded, photo_sort is 5.
        maxSort = photos.size() + 1;
        photoValues = new HashMap<>();
        photoValues.put("lookbook_id", lookbookId);
        photoValues.put("user_id", User.getCurrentUser().getUserId());
        photoValues.put("photo", photo.getPath());
        photoValues.put("video", video);
        photoValues.put("photo_sort", maxSort);
        photoDb.Add(photoValues);

        Map<String, Object> lookbookMap = new HashMap<>();
        lookbookMap.put("_id", lookbook != null ? lookbook._id : lookbookId);
        lookbookMap.put("upd", 1);
        // The upd flag is written under the Lookbook's local _id, or under lookbookId when there
        // is no Lookbook.
        if (lookbook == null || lookbook.update) {
            updateDb.Update(lookbookMap, "_id");
        } else {
            lookbookDb.Update(lookbookMap, "_id");
        }
        // setupGrid reloads photos, so the new row shows at once.
        setupGrid(lookbookId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the camera request, and grantResults[0] is CAMERA because CAMERA was requested
        // first. Any other code only reaches super.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                dismissPopups();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. Without it, LocalBroadcastManager would keep a
        // reference to this activity after it is gone.
        broadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Keys match what onCreate reads back. photos and lookbookId are not saved, because
        // loadData derives them again.
        outState.putParcelable("lookbook", lookbook);
        outState.putString("user_id", User.getCurrentUser().getUserId());
        outState.putInt("max_sort", maxSort);

        super.onSaveInstanceState(outState);

    }

}
