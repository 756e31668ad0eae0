/*
 * Runs a one-to-one chat screen: it loads the stored conversation with one peer from a local
 * message table, draws it through an inner list adapter, and sends text, goods-link and photo
 * messages through LiveChat. Every send goes through sendMessage on a worker thread. sendMessage
 * writes the message row and the per-peer last-message row, then posts to the handler so the list
 * reloads on the UI thread. Photos from the camera or from AppConstants.syncQueue are scaled,
 * saved and uploaded over OkHttp, and the returned URL is sent as a media message. Blocking the
 * peer, or a block broadcast, sets isBlocked, which hides the input area. onCreate must read the
 * conversation extra before initViews runs, because the adapter and the first load depend on it.
 */
package com.cysavik.activity;

import com.cysavik.R;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.calendar.AppConstants;
import app.calendar.AsyncImageLoader;
import app.calendar.ImageOptions;
import app.calendar.PathUtils;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.ui2.MessageDialog;
import app.ui2.OptionsSheet;

import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.BlockUserManager;
import com.cysavik.model.DFMessage;
import com.cysavik.model.DialogMessage;
import com.cysavik.model.GlobalData;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.LiveChat;
import com.cysavik.model.User;
import com.cysavik.model.XMPPMsg;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.callback.ConfigItems;
import com.mylhyl.circledialog.callback.ConfigSubTitle;
import com.mylhyl.circledialog.callback.ConfigTitle;
import com.mylhyl.circledialog.params.ButtonParams;
import com.mylhyl.circledialog.params.ItemsParams;
import com.mylhyl.circledialog.params.SubTitleParams;
import com.mylhyl.circledialog.params.TitleParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.data.SQLiteManager;
import com.zalnera.base.util.FileUtils;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.TimeUtils;
import com.zalnera.base.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Acts as the click listener for its own header and input buttons and as the ReceiveCallback
 * handed to the DFBroadcastReceiver built in onCreate, so both UI clicks and local broadcasts
 * arrive at methods of this activity.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener, DFBroadcastReceiver.ReceiveCallback {

    // basic widgets
    private ImageButton backButton, moreMenuButton;
    /**
     * Holds the text box and buttons; updateInputVisibility hides it together with inputDivider
     * while the peer is blocked.
     */
    private LinearLayout inputLayout;
    private Button extraButton, sendButton;
    private View inputDivider;

    // message list
    private PullToRefreshListView messageList;
    /**
     * Built in initViews and bound to the list; it reads the messages field directly, so
     * loadMessages refills that list in place and then notifies this adapter.
     */
    private MessageAdapter messageAdapter;
    /**
     * Appended to by handler case 3 when a parsed dialog result has code 0 and non-null data.
     */
    private List<DialogMessage> dialogList = new ArrayList<>(); // dialog messages cache
    /**
     * Rows shown by the list, in the order returned by the message table; cleared and rebuilt on
     * every loadMessages call, and read by the adapter, the item click handler and the report
     * option.
     */
    private List<XMPPMsg> messages = new ArrayList<>();
    private TextView titleView;
    private EditText messageInput;

    // send message from goods detail page
    private String goodsId, goodsName, goodsCode;
    /**
     * Taken from the chat_type extra; 1 marks a chat opened from a goods page, which fills the
     * goods fields and sets sendGoodsOnStart in onCreate.
     */
    private int chatType;

    // album and related widgets
    private ImageView attachButton;
    /**
     * Request code for the camera intent; onActivityResult matches on it. The camera permission
     * requests also use 1, but those come back through onRequestPermissionsResult, so the two do
     * not collide.
     */
    private int cameraRequestCode = 1;
    /**
     * Set in onActivityResult on the pre-Q path to the absolute path of the fixed capture file.
     */
    private String cameraPhotoPath = "";
    /**
     * Saved by openCamera so onActivityResult can read the captured image back on the Q path.
     */
    private Uri cameraImageUri;

    // conversation
    private DFMessage conversation;
    /**
     * True from onCreate when chatType is 1, so the first text send is preceded by a goods-link
     * message; sendMessage clears it once that goods message has gone out, so the link is sent
     * once per screen.
     */
    private boolean sendGoodsOnStart = false;

    // message receive broadcast
    private DFBroadcastReceiver msgReceiver;
    /**
     * Kept so onDestroy can unregister msgReceiver from the same manager it was registered with.
     */
    private LocalBroadcastManager broadcastManager;

    // related to send message
    private XMPPMsg pendingMsg;
    /**
     * Scratch request and body fields reused by the block call and by both photo upload paths.
     */
    private Request request;
    private RequestBody requestBody;
    /**
     * Read from the userinfo preferences in onCreate, defaulting to empty strings, and sent as
     * form fields with every upload and passed to LiveChat.initChat.
     */
    private String userId, accessToken;
    private Intent launchIntent;
    /**
     * Evaluated once at construction; selects CommonUtils.createImageUri over FileProvider in
     * openCamera and the content-resolver decode in onActivityResult.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Set from BlockUserManager in initViews, by a successful block request and by the block
     * broadcast; no code in this class sets it back to false.
     */
    private boolean isBlocked = false;

    // message databases
    private SQLiteManager msgDb, lastMsgDb;
    /**
     * Scratch map reused by loadMessages and the back button for query arguments and row values.
     */
    private Map params;
    /**
     * Raw rows from msgDb.SearchMsg; each element is cast to Map<String, Object> in loadMessages.
     */
    private List rawMessages = new ArrayList();
    /**
     * Set in onCreate only when a user is logged in; sending goes through the static
     * LiveChat.sendChatMessage rather than through this instance.
     */
    private LiveChat liveChat;
    // message action popups
    private PopupWindow actionPopup;
    private TextView popupActionButton, copyButton;

    /**
     * Created on the thread that constructs the activity, which is the main thread, so worker
     * threads that call sendMessage post here to reach the UI thread. what 3 parses a dialog
     * result, what 5 reloads the conversation.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    try {
                        // Parses msg.obj as a JSONResult wrapping one DialogMessage; malformed
                        // JSON is caught and logged, leaving the list as it was.
                        Type type = new TypeToken<JSONResult<DialogMessage>>() {
                        }.getType();
                        JSONResult<DialogMessage> dialogMessage = new Gson().fromJson(msg.obj.toString(), type);
                        if (dialogMessage.code == 0 && dialogMessage.data != null) {
                            dialogList.add(dialogMessage.data);
                            messageAdapter.notifyDataSetChanged();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    // The reload reads the table again, so the message just stored appears; the
                    // message-all broadcast then tells other listeners to refresh. This activity
                    // is registered for that same action, so its own onReceiveBroadcast also runs
                    // loadMessages once more.
                    loadMessages(conversation.other_id, null);
                    Intent intent = new Intent();
                    intent.setAction("cn.cysavik_ACTION_RECEVICE_MSG_ALL");
                    LocalBroadcastManager.getInstance(ChatActivity.this).sendBroadcast(intent);
                    break;
            }
        }

    };

    /**
     * Asks for confirmation before blocking; only the positive button talks to the server.
     */
    private void showBlockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要拉黑对方吗？");
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // On confirm, posts the peer's id as block_uid to the user_block endpoint; the form body
        // and request are kept in the shared requestBody and request fields.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // enqueue a request to black list the user
                requestBody = new FormBody.Builder()
                        .add("block_uid", conversation.other_id)
                        .build();
                request = new Request.Builder()
                        .post(requestBody)
                        .url(ApiUrls.buildV5Url("user_block"))
                        .build();
                // MainThreadCallback wraps the ResultCallback; both results are cast to String and
                // forwarded to the local onFailure and onSuccess helpers.
                RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                    @Override
                    public void onReqFailed(Object errString) {
                        onFailure((String) errString);
                    }

                    @Override
                    public void onReqSuccess(Object result) {
                        onSuccess((String) result);
                    }

                    // A failed request changes nothing, so isBlocked keeps its value and the input
                    // area keeps its visibility.
                    public void onFailure(String errString) {
                        // nothing
                    }

                    // Only a non-empty response that parses with code 0 marks the peer as blocked.
                    // updateInputVisibility runs at the end whatever the outcome, so after the
                    // call the input row matches isBlocked.
                    public void onSuccess(String successString) {
                        if (!StringUtils.isEmpty(successString)) {
                            JSONResult blockResult = JSONCommonResult.fromJsonString(successString);
                            if (blockResult != null && blockResult.code == 0) {
                                isBlocked = true;
                                // Makes sure the tables and BlockUserManager's database are ready
                                // before the block list is refreshed.
                                initDatabases();
                                BlockUserManager.getInstance().getBlockList(ChatActivity.this);
                                // send a text message
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sends a notice message on a worker thread with the third
                                        // argument true; unlike sendMessage, this path writes
                                        // nothing to msgDb or lastMsgDb and does not post a
                                        // reload.
                                        pendingMsg = new XMPPMsg();
                                        pendingMsg.body = getString(R.string.title_pull_in_black_list);
                                        pendingMsg.timeline = TimeUtils.getCurrentTimeInLong();
                                        pendingMsg.from_id = User.getCurrentUser().getUserId();
                                        pendingMsg.to_id = conversation.other_id;
                                        // Exceptions from the send are only logged; isBlocked is
                                        // already true at this point.
                                        try {
                                            LiveChat.sendChatMessage(conversation.other_id
                                                    + "@www.cysavik.cn", pendingMsg, true);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }
                        // update the input area
                        updateInputVisibility();
                    }
                }));
            }
        });
        builder.show();
    }

    /**
     * Starts the system camera to write a full-size photo to a known location, and stores the
     * output URI in cameraImageUri for onActivityResult.
     */
    private void openCamera() {
        // check if sd card is mounted
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Without mounted external storage nothing is launched.
            ToastUtils.show(this, "未找到SD卡");
            return;
        }
        Intent intent;
        // mkdirs also creates any missing parent directories of the capture folder.
        File dir = new File(AppConstants.dcimPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The same file name is used every time, so each capture replaces the previous one;
        // onActivityResult reads it back by that name on the pre-Q path.
        File file = new File(dir, "cameraTest.jpg");
        Uri imageUri;
        if (CommonUtils.alwaysTrue()) {
            // adaptation for Android Q
            if (isAndroidQ) {
                // On Q and later the URI comes from CommonUtils.createImageUri, and
                // onActivityResult then decodes it through the content resolver using
                // cameraImageUri.
                imageUri = CommonUtils.createImageUri(this);
            } else {
                // The FileProvider URI uses the authority from AppConstants; the grant flags below
                // let the camera app write to it.
                imageUri = FileProvider.getUriForFile(this, AppConstants.FILE_PROVIDER_AUTHORITY, file);
            }
            intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent("android.media.action.IMAGE_CAPTURE");
            imageUri = Uri.fromFile(file);
        }
        cameraImageUri = imageUri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // The result arrives in onActivityResult under cameraRequestCode.
        startActivityForResult(intent, cameraRequestCode);
    }

    /**
     * Hides the soft keyboard only when some view has focus, since the window token comes from
     * that view; the given input then loses focus as well.
     */
    private void hideKeyboard(EditText withInput) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (withInput != null) {
                withInput.clearFocus();
            }
        }
    }

    /**
     * Creates each SQLiteManager and sets up its table only while the field is still null, so
     * repeated calls reuse them; BlockUserManager.initSql runs on every call. Each path that reads
     * or writes msgDb or lastMsgDb calls this first, except the back button, which relies on
     * initViews having already called loadMessages.
     */
    private void initDatabases() {
        // initialize database
        if (msgDb == null) {
            msgDb = new SQLiteManager(this, AppConstants.createMessageFields());
            msgDb.createMsgTable();
        }
        if (lastMsgDb == null) {
            lastMsgDb = new SQLiteManager(this, AppConstants.createMessageLastFields());
            lastMsgDb.createMsgLastTable();
        }
        BlockUserManager.getInstance().initSql(this);
    }

    /**
     * Builds a goods message whose objid and objtype let the list item click open the goods page;
     * it does nothing once sendGoodsOnStart is cleared, so only the first text send carries it.
     */
    private void sendGoodsMessage() {
        if (sendGoodsOnStart) {
            pendingMsg = new XMPPMsg();
            pendingMsg.body = "商品链接：" + goodsName + ",编码" + goodsCode;
            pendingMsg.objid = goodsId;
            pendingMsg.objtype = "goods";
            pendingMsg.timeline = TimeUtils.getCurrentTimeInLong();
            pendingMsg.from_id = User.getCurrentUser().getUserId();
            pendingMsg.to_id = conversation.other_id;
            // Runs on the send button's worker thread; sendMessage then clears sendGoodsOnStart
            // and skips the reload for this message.
            sendMessage(pendingMsg);
        }
    }

    /**
     * Asks for storage write access through an explanation dialog and request code 2; when access
     * is already granted it opens the picker with type 4. The picker is started without a result,
     * so nothing comes back to onActivityResult from it; onResume uploads whatever is in
     * AppConstants.syncQueue.
     */
    private void openPhotoPicker() {
        // check permission
        if (CommonUtils.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE, ChatActivity.this)) {
            final MessageDialog alert = MessageDialog.newInstance(getString(R.string.title_tips), getString(R.string.alert_write));
            alert.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ActivityCompat.requestPermissions(ChatActivity.this, new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
            });
            alert.show(getSupportFragmentManager(), "alert_write");
        } else {
            launchIntent = new Intent(this, SelectPhotoActivity.class);
            launchIntent.putExtra("type", 4);
            startActivity(launchIntent);
        }
    }

    /**
     * Delivers one message and records it locally; every caller in this class runs it on a worker
     * thread. Order: the network send comes first, so a send that throws skips both table writes;
     * then the message row, then the last-message upsert, then a what 5 post that reloads the list
     * on the UI thread.
     */
    private void sendMessage(final XMPPMsg message) {
        try {
            // The peer's address is other_id plus a fixed domain suffix; false is passed here,
            // whereas the block notice passes true.
            LiveChat.sendChatMessage(conversation.other_id
                    + "@www.cysavik.cn", message, false);
            // add the message to database
            if (msgDb != null) {
                // Optional fields are stored as empty strings rather than null, the same value
                // loadMessages substitutes for absent columns; read is stored as 1 for outgoing
                // messages.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("from_id", message.from_id);
                params.put("to_id", message.to_id);
                params.put("type", "chat");
                params.put("body", message.body);
                params.put("objid", StringUtils.isEmpty(message.objid) ? "" : message.objid);
                params.put("objtype", StringUtils.isEmpty(message.objtype) ? "" : message.objtype);
                params.put("mime", StringUtils.isEmpty(message.mime) ? "" : message.mime);
                params.put("url", StringUtils.isEmpty(message.url) ? "" : message.url);
                params.put("thumb", StringUtils.isEmpty(message.thumb) ? "" : message.thumb);
                params.put("timeline", message.timeline);
                params.put("read", 1);
                msgDb.Add(params);
            }
            // update last message table
            if (lastMsgDb != null) {
                // Looks up the summary row for this sender and peer pair by other_id and user_id.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("other_id", message.to_id);
                params.put("user_id", message.from_id);
                List<Map<String, Object>> exist = lastMsgDb.SearchMsg(params,
                        "other_id", "user_id", true);
                params = new HashMap<String, Object>();
                params.put("other_id", message.to_id);
                params.put("user_id", message.from_id);
                // The whole message is kept as JSON in data, and read_count is reset to 0 on each
                // send.
                params.put("data", new Gson().toJson(message));
                params.put("read_count", 0);
                params.put("user_name", StringUtils.isEmpty(conversation.other_name) ? "" : conversation.other_name);
                params.put("avatar", StringUtils.isEmpty(conversation.other_avatar) ? "" : conversation.other_avatar);
                params.put("timeline", message.timeline);
                // An existing pair row is updated in place, otherwise a new one is added, so
                // repeated sends to the same peer update rather than add a summary row.
                if (exist != null && exist.size() > 0) {
                    lastMsgDb.UpdateLastMsg(params, "other_id", "user_id");
                } else {
                    lastMsgDb.Add(params);
                }
            }
            // On a goods chat, the goods message sent ahead of a text clears the flag and returns
            // without a reload; the text that follows posts the reload. Trace for chatType 1: the
            // first tap sends goods (flag true, cleared, return), then the text (flag false, what
            // 5 posted); a second tap calls sendGoodsMessage, which finds the flag false and sends
            // nothing.
            if (sendGoodsOnStart && chatType == 1) {
                sendGoodsOnStart = false;
                return;
            }
            // Posting what 5 hands the reload to the handler's thread, since loadMessages touches
            // the adapter and the list view.
            Message handlerMsg = new Message();
            handlerMsg.what = 5;
            handler.sendMessage(handlerMsg);
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing went out: the user is told, and typed text goes back into the cleared field.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(ChatActivity.this, "发送失败");
                    // A plain text message has both mime and objtype null, so only that kind is
                    // put back into the input; goods and media messages set one of them and are
                    // not restored. The restored body is the trimmed text.
                    if (message.mime == null && message.objtype == null) {
                        messageInput.setText(message.body);
                    }
                }
            });
        }
    }

    /**
     * Builds, but does not show, a fresh 78 by 30 dp popup for one long-pressed text; onLongClick
     * shows it. The text is stored as the tag on both buttons, and the copy case of onClick reads
     * it back from there.
     */
    private void showPopupMenu(String data) {
        View actionsView = getLayoutInflater()
                .inflate(R.layout.pop_message_actions, null);
        actionPopup = new PopupWindow(actionsView);
        actionPopup.setWidth(DensityUtils.dipToPx(this, 78));
        actionPopup.setHeight(DensityUtils.dipToPx(this, 30));
        // Focusable lets a touch outside close it; the dismiss listener restores the window alpha
        // to fully opaque.
        actionPopup.setFocusable(true);
        actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                CommonUtils.setWindowAlpha(1f, getWindow());
            }
        });
        popupActionButton = (TextView) actionsView.findViewById(R.id.popup_button);
        copyButton = (TextView) actionsView.findViewById(R.id.copy_text);
        popupActionButton.setOnClickListener(this);
        popupActionButton.setTag(data);
        // The first action button is hidden, leaving only copy visible.
        popupActionButton.setVisibility(View.GONE);
        copyButton.setOnClickListener(this);
        copyButton.setTag(data);
    }

    /**
     * Shows or hides the input row and its divider together, based only on isBlocked.
     */
    private void updateInputVisibility() {
        if (isBlocked) {
            inputLayout.setVisibility(View.GONE);
            inputDivider.setVisibility(View.GONE);
        } else {
            inputLayout.setVisibility(View.VISIBLE);
            inputDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the camera once permission checks pass. When CommonUtils reports the camera permission
     * denied, it picks one explanation dialog: with both permissions absent it asks for both, with
     * only the camera absent it asks for the camera, otherwise with storage absent it asks for
     * storage. All of them use request code 1, so a grant resumes in onRequestPermissionsResult,
     * which opens the camera.
     */
    private void checkCameraPermissionAndOpen() {
        // check permission
        if (CommonUtils.isPermissionDenied(Manifest.permission.CAMERA, ChatActivity.this)) {
            if (!CommonUtils.hasPermission(ChatActivity.this, Manifest.permission.CAMERA)
                    && !CommonUtils.hasPermission(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final MessageDialog alert = MessageDialog.newInstance(getString(R.string.title_tips), getString(R.string.alert_camera_write));
                alert.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // When both are requested, onRequestPermissionsResult checks only
                        // grantResults[0], which is the camera result.
                        ActivityCompat.requestPermissions(ChatActivity.this, new String[]
                                {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                });
                alert.show(getSupportFragmentManager(), "alert_camera_write");
                return;
            } else if (!CommonUtils.hasPermission(ChatActivity.this, Manifest.permission.CAMERA)) {
                final MessageDialog alert = MessageDialog.newInstance(getString(R.string.title_tips), getString(R.string.alert_camera));
                alert.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ActivityCompat.requestPermissions(ChatActivity.this, new String[]
                                {Manifest.permission.CAMERA}, 1);
                    }
                });
                alert.show(getSupportFragmentManager(), "alert_camera");
                return;
            }
            if (!CommonUtils.hasPermission(ChatActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final MessageDialog alert = MessageDialog.newInstance(getString(R.string.title_tips), getString(R.string.alert_write));
                alert.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ActivityCompat.requestPermissions(ChatActivity.this, new String[]
                                {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                });
                alert.show(getSupportFragmentManager(), "alert_write");
            }
            // The denied branch never opens the camera directly, even when no inner case applied;
            // that happens only through a later grant or another tap.
            return;
        } else {
            openCamera();
        }
    }

    /**
     * Binds views and listeners; conversation must already be read from the intent, because the
     * adapter captures it and the first load, the title and the block status all come from it.
     */
    private void initViews() {
        // backButton
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        // title
        titleView = (TextView) findViewById(R.id.title_text);

        // extra button
        extraButton = (Button) findViewById(R.id.extra_button);
        extraButton.setVisibility(View.GONE);

        // more button
        moreMenuButton = (ImageButton) findViewById(R.id.menu_button);
        moreMenuButton.setVisibility(View.VISIBLE);
        moreMenuButton.setOnClickListener(this);

        // input
        inputLayout = (LinearLayout) findViewById(R.id.input_layout);
        inputDivider = findViewById(R.id.divider);
        messageInput = (EditText) findViewById(R.id.send_message_input);
        sendButton = (Button) findViewById(R.id.send_text_button);
        // set listener on text change
        messageInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The send button has a click listener only while the field holds non-empty text, so
            // with an empty field the button does nothing; its color switches between black and
            // gray along with it.
            public void afterTextChanged(Editable s) {
                if (s != null && !StringUtils.isEmpty(s.toString())) {
                    sendButton.setTextColor(ContextCompat.getColor(ChatActivity.this, R.color.adaptive_text_black));
                    sendButton.setOnClickListener(ChatActivity.this);
                } else {
                    sendButton.setTextColor(ContextCompat.getColor(ChatActivity.this, R.color.text_gray));
                    sendButton.setOnClickListener(null);
                }
            }
        });
        attachButton = (ImageView) findViewById(R.id.attach_button);
        attachButton.setOnClickListener(this);

        // message list
        messageList = (PullToRefreshListView) findViewById(R.id.message_list);
        // Pull-to-refresh is disabled, so the widget serves as a plain list; its inner ListView
        // carries the adapter.
        messageList.setMode(PullToRefreshBase.Mode.DISABLED);
        ListView listView = messageList.getRefreshableView();
        listView.setSelector(R.color.common_bg_selector);
        messageAdapter = new MessageAdapter(messages, ChatActivity.this, conversation);
        listView.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The id argument, not the position, is the index: the adapter's getItemId returns
                // the row's position in messages, while a header row of the wrapping list reports
                // -1, which the check skips. Rows from loadMessages hold at least an empty
                // objtype, and a row whose objtype is goods opens the goods page with its objid.
                int itemPosition = (int) l;
                if (itemPosition > -1 && messages.get(itemPosition).objtype.equals("goods")) {
                    Intent intent = new Intent(ChatActivity.this, GoodsActivity.class);
                    intent.putExtra("goods_id", messages.get(itemPosition).objid);
                    startActivity(intent);
                }
            }
        });
        if (conversation != null) {
            if (!StringUtils.isEmpty(conversation.other_name)) {
                titleView.setText(conversation.other_name);
            }
            if (!StringUtils.isEmpty(conversation.other_id)) {
                loadMessages(conversation.other_id, null);
                // Block status for this peer is fetched from BlockUserManager and applied to the
                // input row straight away.
                isBlocked = BlockUserManager.getInstance().requestBlockStatus(this, conversation.other_id);
                updateInputVisibility();
            }
        }
    }

    /**
     * Rebuilds messages from msgDb; a null toId leaves everything untouched. Rows are queried with
     * to_id as the peer and from_id as the current user, and each is converted to an XMPPMsg with
     * empty strings or 0 for absent columns. An empty or null result clears the list, so the
     * screen then shows no rows.
     */
    void loadMessages(String toId, String fromId) {
        if (toId != null) {
            initDatabases();
            params = new HashMap<String, Object>();
            params.put("to_id", toId);
            params.put("from_id", User.getCurrentUser().getUserId());
            rawMessages = msgDb.SearchMsg(params, "to_id", "from_id", false);
            if (rawMessages != null && rawMessages.size() > 0) {
                messages.clear();
                for (int i = 0; i < rawMessages.size(); i++) {
                    // Reuses the params field to hold each row map, so after the loop it holds the
                    // last row rather than the query arguments.
                    params = (Map<String, Object>) rawMessages.get(i);
                    XMPPMsg pendingMsg = new XMPPMsg();
                    pendingMsg.from_id = params.get("from_id") == null ? "" : params.get("from_id").toString();
                    pendingMsg.to_id = params.get("to_id") == null ? "" : params.get("to_id").toString();
                    pendingMsg.type = params.get("type") == null ? "" : params.get("type").toString();
                    pendingMsg.body = params.get("body") == null ? "" : params.get("body").toString();
                    pendingMsg.objid = params.get("objid") == null ? "" : params.get("objid").toString();
                    pendingMsg.mime = params.get("mime") == null ? "" : params.get("mime").toString();
                    pendingMsg.objtype = params.get("objtype") == null ? "" : params.get("objtype").toString();
                    pendingMsg.url = params.get("url") == null ? "" : params.get("url").toString();
                    pendingMsg.thumb = params.get("thumb") == null ? "" : params.get("thumb").toString();
                    // timeline goes through toString and Long.valueOf, so a value stored as text
                    // and one stored as a number both parse.
                    pendingMsg.timeline = params.get("timeline") == null ? 0 : Long.valueOf(params.get("timeline").toString());
                    pendingMsg.read = params.get("read") == null ? 0 : 1;
                    messages.add(pendingMsg);
                }
            } else {
                messages.clear();
            }
            messageAdapter.notifyDataSetChanged();
            if (messages.size() > 0) {
                // Scrolls to the newest row; with 12 messages the selection is index 11.
                messageList.getRefreshableView().setSelection(messages.size() - 1);
            }
        }
    }

    /**
     * Handles the two actions registered in onCreate: the message-all action reloads the
     * conversation; the block action refreshes the block list, sets isBlocked and hides the input
     * row. Any other action, or an empty one, is ignored.
     */
    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (!StringUtils.isEmpty(action)) {
            if (action.equals("cn.cysavik_ACTION_RECEVICE_MSG_ALL")) {
                loadMessages(conversation.other_id, null);
            } else if (action.equals("cn.cysavik_ACTION_RECEVICE_MSG_BLOCK")) {
                BlockUserManager.getInstance().getBlockList(ChatActivity.this);
                isBlocked = true;
                updateInputVisibility();
            }
        }
    }

    /**
     * Handles only a successful camera capture: the photo is decoded, rotated if needed and
     * scaled, written to a file named by milliseconds, and uploaded; on a code-0 response with
     * data it is sent as a media message from a worker thread. Cancelled captures and other
     * request codes do nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // handle the camera result
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            // check if sd card is mounted
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                // get the photo file name
                String photoName = System.currentTimeMillis() + ".jpg";
                Bitmap cameraPhotoBitmap = null;
                if (isAndroidQ) {
                    try {
                        // The Q path gets the rotation from CommonUtils.getImageRotation for the
                        // path resolved from cameraImageUri, rotates when it is positive, then
                        // scales to fit within 1280 by 1280. An IOException is logged and leaves
                        // the bitmap null, so no upload follows.
                        int rotation = CommonUtils.getImageRotation(PathUtils.getPath(this, cameraImageUri));
                        if (rotation > 0) {
                            cameraPhotoBitmap = CommonUtils.rotateBitmap(rotation, MediaStore.Images.Media.getBitmap(this.getContentResolver(), cameraImageUri));
                        } else {
                            cameraPhotoBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), cameraImageUri);
                        }
                        cameraPhotoBitmap = CommonUtils.scaleBitmap(cameraPhotoBitmap, 1280, 1280);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    File cameraFile = new File(AppConstants.dcimPath + "cameraTest.jpg");
                    cameraPhotoPath = cameraFile.getAbsolutePath();
                    // get proper image size
                    String sizeString = CommonUtils.getImageSize(cameraPhotoPath);
                    // getImageSize returns width and height as one comma-separated string, split
                    // at the comma here; for a 4000 by 3000 photo, width is 4000 and height 3000.
                    int width = Integer.valueOf(sizeString.substring(0,
                            sizeString.indexOf(",")));
                    int height = Integer.valueOf(sizeString.substring(sizeString
                            .indexOf(",") + 1));
                    int targetWidth = 1280, targetHeight;
                    // The longer side becomes 1280 and the other keeps the ratio under integer
                    // division: 4000x3000 gives 1280x960, 3000x4000 gives 960x1280, and a
                    // 2000x2000 square takes the first branch and gives 1280x1280.
                    if (width >= height) {
                        targetHeight = 1280 * height / width;
                    } else {
                        targetWidth = 1280 * width / height;
                        targetHeight = 1280;
                    }
                    // re-scale the image
                    cameraPhotoBitmap = AsyncImageLoader.getInstance(2, AsyncImageLoader.QueueOrder.FIFO).decodeBitmap(cameraPhotoPath
                            , targetWidth, targetHeight);
                }
                // ensure the scaled image exists
                if (cameraPhotoBitmap != null) {
                    // The scaled bitmap is written to a new file in picturesPath named by the
                    // current milliseconds, so the upload uses its own file rather than the shared
                    // capture file.
                    FileUtils.writeFile(CysavikApplication.picturesPath
                            + photoName, cameraPhotoBitmap);
                    File imageFile = new File(CysavikApplication.picturesPath + photoName);
                    // A multipart form with user_id, access_token and the image under file, using
                    // the image media type from AppConstants.
                    MultipartBody.Builder multiBuilder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM);
                    // add basic params
                    multiBuilder.addFormDataPart("user_id", userId);
                    multiBuilder.addFormDataPart("access_token", accessToken);
                    multiBuilder.addFormDataPart("file", imageFile.getName(), RequestBody.create
                            (imageFile, AppConstants.IMAGE_TYPE));
                    requestBody = multiBuilder.build();
                    // send upload request
                    request = new Request.Builder()
                            .post(requestBody).url(ApiUrls.buildUploadUrl())
                            .build();
                    RequestHelper.enqueueRequest(request,
                            new MainThreadCallback(new ResultCallback() {
                                @Override
                                public void onReqFailed(Object errString) {
                                    onFailure((String) errString);
                                }

                                @Override
                                public void onReqSuccess(Object result) {
                                    onSuccess((String) result);
                                }

                                // An upload failure is dropped: no message is sent and no toast is
                                // shown.
                                public void onFailure(String errString) {
                                    // do nothing
                                }

                                // Parses the response as a JSONResult of a string-keyed map; only
                                // code 0 with non-null data leads to a send, and parse errors are
                                // caught and logged.
                                public void onSuccess(String successString) {
                                    // start parsing response
                                    if (!StringUtils.isEmpty(successString)) {
                                        try {
                                            Type type = new TypeToken<JSONResult<Map<String, Object>>>() {
                                            }.getType();
                                            final JSONResult<Map<String, Object>> result = new Gson()
                                                    .fromJson(successString, type);
                                            if (result != null && result.code == 0) {
                                                // add the new message to database and ui
                                                if (result.data != null) {
                                                    initDatabases();
                                                    // send a media message
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The media message carries the uploaded url both in
                                                            // body, after a #media# prefix, and in url; the
                                                            // adapter draws any message with a non-empty url as
                                                            // an image. mime comes from the response and thumb
                                                            // is left empty.
                                                            pendingMsg = new XMPPMsg();
                                                            pendingMsg.body = "#media#" + result.data.get("url").toString();
                                                            pendingMsg.mime = result.data.get("mime").toString();
                                                            pendingMsg.url = result.data.get("url").toString();
                                                            pendingMsg.thumb = "";
                                                            pendingMsg.timeline = TimeUtils.getCurrentTimeInLong();
                                                            pendingMsg.from_id = User.getCurrentUser().getUserId();
                                                            pendingMsg.to_id = conversation.other_id;
                                                            sendMessage(pendingMsg);
                                                        }
                                                    }).start();
                                                }
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                }
                            }));
                }
            }
        }
    }

    /**
     * Dispatches clicks from the header, the input row and the popup by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // update last message
                if (conversation != null && !StringUtils.isEmpty(conversation.other_id)) {
                    params = new HashMap<String, Object>();
                    params.put("other_id", conversation.other_id);
                    params.put("user_id", User.getCurrentUser().getUserId());
                    // lastMsgDb is used here without initDatabases; it is non-null because this
                    // branch has the same conditions under which initViews already ran
                    // loadMessages, which creates it.
                    List<Map<String, Object>> exist = lastMsgDb.SearchMsg(params, "other_id", "user_id", true);
                    if (exist != null && exist.size() > 0) {
                        params = new HashMap<String, Object>();
                        params.put("read_count", 0);
                        params.put("other_id", conversation.other_id);
                        params.put("user_id", User.getCurrentUser().getUserId());
                        lastMsgDb.UpdateLastMsg(params, "other_id", "user_id");
                        Intent intent = new Intent();
                        intent.setAction("cn.cysavik.user.MSG_READ");
                        intent.putExtra("from_id", conversation.other_id);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    }
                }
                finish();
                break;
            case R.id.send_text_button:
                // The text is captured on the UI thread before the field is cleared further down,
                // so the worker thread sends the value that was typed. Emptiness is checked on the
                // raw text, while the body sent is trimmed.
                final String text = messageInput.getText().toString();
                if (!StringUtils.isEmpty(text)) {
                    initDatabases();
                    // Sending runs off the UI thread; sendMessage later posts back to the handler
                    // for the reload.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // send goods message
                            if (chatType == 1) {
                                // On a goods chat the goods link goes out first on the same
                                // thread, so it is stored ahead of the text, with an earlier
                                // timeline.
                                sendGoodsMessage();
                            }
                            pendingMsg = new XMPPMsg();
                            pendingMsg.body = text.trim();
                            pendingMsg.timeline = TimeUtils.getCurrentTimeInLong();
                            pendingMsg.from_id = User.getCurrentUser().getUserId();
                            pendingMsg.to_id = conversation.other_id;
                            sendMessage(pendingMsg);
                        }
                    }).start();
                    // clear text
                    messageInput.setText("");
                } else {
                    ToastUtils.show(this, R.string.text_empty_message);
                }
                break;
            case R.id.attach_button:
                hideKeyboard(messageInput);
                // Option 0 checks camera permissions and opens the camera; option 1 opens the
                // photo picker.
                ArrayList<String> options = new ArrayList<String>();
                options.add("拍照");
                options.add("选择照片");
                final OptionsSheet optionSheet = OptionsSheet.newInstance("操作", options);
                optionSheet.setOptionListener(new OptionsSheet.OptionListener() {
                    @Override
                    public void onOptionSelected(int option) {
                        optionSheet.dismiss();
                        if (option == 0) {
                            checkCameraPermissionAndOpen();
                        } else if (option == 1) {
                            openPhotoPicker();
                        }
                    }
                });
                optionSheet.show(getSupportFragmentManager(), "more");
                break;
            case R.id.copy_text:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The text to copy travels as the view's tag, set by showPopupMenu.
                ClipData clipData = ClipData.newPlainText("Label", view.getTag().toString());
                clipboard.setPrimaryClip(clipData);
                ToastUtils.show(this, "已复制");
                CommonUtils.dismissPopup(actionPopup);
                break;
            case R.id.menu_button:
                // pull up dialog menu
                String[] moreOptions = new String[]{getString(R.string.action_report),
                        getString(R.string.title_pull_in_black_list),};
                // Shows a dialog with report and block items; the config callbacks set colors,
                // sizes and heights for the title, subtitle, items and cancel button.
                new CircleDialog.Builder()
                        .setTitle(getString(R.string.title_more_options))
                        .configTitle(new ConfigTitle() {
                            @Override
                            public void onConfig(TitleParams params) {
                                params.textColor = getResources().getColor(R.color.text_gray_1);
                                params.textSize = CommonUtils.getScaledSize(ChatActivity.this, 12);
                                params.height = DensityUtils.dipToPx(ChatActivity.this, 48);
                            }
                        })
                        .setSubTitle("")
                        .configSubTitle(new ConfigSubTitle() {
                            @Override
                            public void onConfig(SubTitleParams params) {
                                // An empty subtitle with a height from getScreenAdjustedValue(1)
                                // and the divider color draws a thin line under the title.
                                params.height = CommonUtils.getScreenAdjustedValue(1);
                                params.backgroundColor = getResources().getColor(R.color.divider);
                            }
                        })
                        .setItems(moreOptions, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView,
                                                    View view, int i, long id) {
                                switch ((int) id) {
                                    case 0:
                                        // Report passes the whole loaded conversation, serialized
                                        // to JSON, to the feedback dialog; with no messages this
                                        // is an empty JSON array.
                                        String searchContent = "";
                                        if (messages != null) {
                                            searchContent = new Gson().toJson(messages);
                                        }
                                        // show feedback dialog
                                        CommonUtils.showSubFeedbackDialog(ChatActivity.this, searchContent,
                                                getSupportFragmentManager());
                                        break;
                                    // Block first asks for confirmation; the request only goes out
                                    // from that dialog's positive button.
                                    case 1:
                                        // show confirm dialog
                                        showBlockDialog();
                                        break;
                                }
                            }
                        })
                        .configItems(new ConfigItems() {
                            @Override
                            public void onConfig(ItemsParams params) {
                                params.textColor = getResources().getColor(R.color.text_translucent_black);
                                params.textSize = CommonUtils.getScaledSize(ChatActivity.this, 16);
                            }
                        })
                        .setNegative(getString(R.string.action_cancel), null)
                        .configNegative(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = getResources().getColor(R.color.text_translucent_black);
                                params.textSize = CommonUtils.getScaledSize(ChatActivity.this, 16);
                            }
                        })
                        .show(getSupportFragmentManager());
                break;
        }
    }

    /**
     * Order matters here: credentials and intent extras are read first, the receiver is
     * registered, LiveChat starts for a logged-in user, and initViews runs last because it builds
     * the adapter from conversation and loads messages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // apply basic settings
        setContentView(R.layout.activity_chat);
        // get user info
        SharedPreferences sharedPreferences = getSharedPreferences(
                "userinfo", Context.MODE_PRIVATE);
        // Absent preferences yield empty strings, which are then sent as they are with uploads and
        // chat init.
        userId = sharedPreferences.getString("user_id", "");
        accessToken = sharedPreferences.getString("access_token", "");
        // try to get the DFMessage object if it exists
        Intent fromIntent = getIntent();
        conversation = fromIntent.getParcelableExtra("msg");
        // check if goods data exists
        chatType = fromIntent.getIntExtra("chat_type", 0);
        // Only chat_type 1 reads the goods extras; any other value leaves the goods fields null
        // and sendGoodsOnStart false.
        if (chatType == 1) {
            goodsId = fromIntent.getStringExtra("goods_id");
            goodsName = fromIntent.getStringExtra("name");
            goodsCode = fromIntent.getStringExtra("code");
            sendGoodsOnStart = true;
        }

        // start the listener to receive message broadcasts
        msgReceiver = new DFBroadcastReceiver(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter msgActions = new IntentFilter();
        msgActions.addAction("cn.cysavik_ACTION_RECEVICE_MSG_ALL");
        msgActions.addAction("cn.cysavik_ACTION_RECEVICE_MSG_BLOCK");
        broadcastManager.registerReceiver(msgReceiver, msgActions);

        // Chat login happens only for a logged-in current user; otherwise liveChat stays null and
        // initChat is not called here.
        if (User.getCurrentUser() != null && User.getCurrentUser().logined()) {
            // use xmpp to send/receive messages
            liveChat = LiveChat.getLiveChat();
            liveChat.initChat(userId, accessToken, this);
        }

        // initialize widgets
        initViews();
    }

    /**
     * Unregisters the receiver registered in onCreate, so broadcasts stop reaching a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(msgReceiver);
    }

    /**
     * Code 1 comes from the camera requests and opens the camera when the first result is granted;
     * code 2 comes from the picker request and opens the picker with type 4. Only grantResults[0]
     * is checked, and an empty array, as after an interrupted request, counts as denied and shows
     * a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtils.show(this, "请在应用管理中打开天天时装相机访问权限！");
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchIntent = new Intent(ChatActivity.this, SelectPhotoActivity.class);
                launchIntent.putExtra("type", 4);
                startActivity(launchIntent);
            } else {
                ToastUtils.show(this, "请在应用管理中打开天天时装文件访问权限！");
            }
        }
    }

    /**
     * Uploads each path queued in AppConstants.syncQueue. Each entry is prefixed with
     * GlobalData.FILE_ROOT to form a URI, then decoded, rotated if needed, scaled to fit 1280 by
     * 1280, saved and uploaded the same way as the Q camera path in onActivityResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // process sync queue
        if (AppConstants.syncQueue != null && AppConstants.syncQueue.size() > 0) {
            for (int i = 0; i < AppConstants.syncQueue.size(); i++) {
                // get the photo file name
                String photoName = System.currentTimeMillis() + ".jpg";
                String pendingPhotoUri = AppConstants.syncQueue.get(i);
                String savePath = CysavikApplication.picturesPath + photoName;
                Bitmap cameraPhotoBitmap = null;
                try {
                    int rotation = CommonUtils.getImageRotation(PathUtils.getPath(this, Uri.parse(GlobalData.FILE_ROOT + pendingPhotoUri)));
                    if (rotation > 0) {
                        cameraPhotoBitmap = CommonUtils.rotateBitmap(rotation, MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(GlobalData.FILE_ROOT + pendingPhotoUri)));
                    } else {
                        cameraPhotoBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(GlobalData.FILE_ROOT + pendingPhotoUri));
                    }
                    // A null decode skips scaling, and the upload below also requires a non-null
                    // bitmap.
                    if (cameraPhotoBitmap != null) {
                        cameraPhotoBitmap = CommonUtils.scaleBitmap(cameraPhotoBitmap, 1280, 1280);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (cameraPhotoBitmap != null) {
                    FileUtils.writeFile(savePath, cameraPhotoBitmap);
                    File imageFile = new File(savePath);
                    MultipartBody.Builder multiBuilder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM);
                    // add basic params
                    multiBuilder.addFormDataPart("user_id", userId);
                    multiBuilder.addFormDataPart("access_token", accessToken);
                    multiBuilder.addFormDataPart("file", imageFile.getName(), RequestBody.create
                            (imageFile, AppConstants.IMAGE_TYPE));
                    requestBody = multiBuilder.build();
                    // send upload request
                    request = new Request.Builder()
                            .post(requestBody).url(ApiUrls.buildUploadUrl())
                            .build();
                    RequestHelper.enqueueRequest(request,
                            new MainThreadCallback(new ResultCallback() {
                                @Override
                                public void onReqFailed(Object errString) {
                                    onFailure((String) errString);
                                }

                                @Override
                                public void onReqSuccess(Object result) {
                                    onSuccess((String) result);
                                }

                                // Failed uploads from the queue are dropped; the entry is still
                                // cleared from the queue at the end.
                                public void onFailure(String errString) {
                                    // do nothing
                                }

                                public void onSuccess(String successString) {
                                    // start parsing response
                                    if (!StringUtils.isEmpty(successString)) {
                                        try {
                                            Type type = new TypeToken<JSONResult<Map<String, Object>>>() {
                                            }.getType();
                                            final JSONResult<Map<String, Object>> result = new Gson()
                                                    .fromJson(successString, type);
                                            if (result != null && result.code == 0) {
                                                // add the new message to database and ui
                                                if (result.data != null) {
                                                    initDatabases();
                                                    // send a media message
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Same media message as the camera path: #media#
                                                            // plus the url in body, with url and mime taken from
                                                            // the response.
                                                            pendingMsg = new XMPPMsg();
                                                            pendingMsg.body = "#media#" + result.data.get("url").toString();
                                                            pendingMsg.mime = result.data.get("mime").toString();
                                                            pendingMsg.url = result.data.get("url").toString();
                                                            pendingMsg.thumb = "";
                                                            pendingMsg.timeline = TimeUtils.getCurrentTimeInLong();
                                                            pendingMsg.from_id = User.getCurrentUser().getUserId();
                                                            pendingMsg.to_id = conversation.other_id;
                                                            sendMessage(pendingMsg);
                                                        }
                                                    }).start();
                                                }
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                }
                            }));
                }
            }
        }
        // The queue is emptied after the loop, so each entry is handled once; an entry whose
        // decode failed is dropped as well.
        AppConstants.syncQueue.clear();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus while the peer is blocked, including after a dialog
        // closes, a banner repeats the blocked prompt.
        if (hasFocus && isBlocked) {
            CommonUtils.showSneakerMessage(this, getString(R.string.prompt_chat_blocked), 0, R.color.color_E63E6C);
        }
    }

    /**
     * Class: MessageAdapter
     * Content: adapter of the chat message list
     */
    private class MessageAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Captured at construction from the activity's conversation; getView compares row ids
         * against its other_id and shows its other_avatar.
         */
        private DFMessage conversation;

        /**
         * The rows are not copied from the first argument; getCount and getView read the
         * activity's messages field, so changes there show up after notifyDataSetChanged.
         */
        public MessageAdapter(List<?> data, ChatActivity context,
                              DFMessage dialogData) {
            super();
            this.context = context;
            this.conversation = dialogData;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return (messages == null ? 0 : messages.size());
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the item click handler relies on getItemId, which also
            // returns the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Decides for each row whether it is a sent or a received message, fills in text or image
         * accordingly, and decides whether the time header and the last-row mark show.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder holder;
            //convertView==null标示缓存中没有
            if (convertView == null) {
                //通过LayoutInflater实例化布局
                convertView = inflater.inflate(R.layout.item_message,
                        parent, false);
                holder = new MessageViewHolder(convertView);
                //setTag将holder存入convertView中
                convertView.setTag(holder);
            } else {
                //将getTag中的Holder取出放入ViewHolder
                holder = (MessageViewHolder) convertView.getTag();
            }

            // setup the content displayed
            XMPPMsg data = messages.get(position);
            // reset the visibility settings
            holder.lastItemMark.setVisibility(View.GONE);
            // Recycled rows keep whatever state they showed before, so every toggled part starts
            // hidden and is switched on below as needed.
            holder.timeText.setVisibility(View.GONE);
            holder.receiveLayout.setVisibility(View.GONE);
            holder.sendLayout.setVisibility(View.GONE);

            User user = User.getCurrentUser();
            if (!StringUtils.isEmpty(data.from_id)) {
                // A row counts as sent when it goes from the current user to this peer, and as
                // received when it goes from this peer to the current user; any other pair leaves
                // both layouts hidden, and only the time header may show.
                if (user.getUserId().equals(data.from_id) && conversation.other_id.equals(data.to_id)) {
                    // message sent by the current user
                    holder.sendLayout.setVisibility(View.VISIBLE);
                    // setup own avatar
                    if (!StringUtils.isEmpty(user.getAvatar())) {
                        ImageLoader.getInstance().displayImage(user.getAvatar(),
                                holder.selfAvatar, ImageOptions.createRoundedOptions(100));
                    }
                    holder.selfAvatar.setOnClickListener(this);
                    // Avatar tags carry the user id that onClick opens.
                    holder.selfAvatar.setTag(data.from_id);

                    // hide the text view when there is no body
                    if (StringUtils.isEmpty(data.body)) {
                        holder.selfText.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(data.url)) {
                        // is a media message
                        holder.selfImage.setVisibility(View.VISIBLE);
                        holder.selfText.setVisibility(View.GONE);
                        // change the proper size of the image
                        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.selfImage.getLayoutParams();
                        // Images are half the screen width with a 3:4 height; on a 1080-pixel-wide
                        // screen that is 540 by 405.
                        imageParams.width = CysavikApplication.screenWidth / 2;
                        imageParams.height = imageParams.width * 3 / 4;
                        holder.selfImage.setLayoutParams(imageParams);
                        if (!StringUtils.isEmpty(data.url)) {
                            // display proper image
                            if (holder.selfImage.getTag() == null) {
                                ImageLoader.getInstance().displayImage(data.url, holder.selfImage);
                            } else {
                                // replace only when the tag differs
                                if (!holder.selfImage.getTag().equals(data.url)) {
                                    ImageLoader.getInstance().displayImage(data.url, holder.selfImage);
                                }
                            }
                            holder.selfImage.setOnClickListener(this);
                            holder.selfImage.setTag(data.url);
                        }
                        // Image rows have no long-press copy, so the text view's long-click
                        // listener is removed.
                        holder.selfText.setOnLongClickListener(null);
                    } else {
                        if (!StringUtils.isEmpty(data.body)) {
                            holder.selfImage.setVisibility(View.GONE);
                            holder.selfText.setVisibility(View.VISIBLE);
                            holder.selfText.setText(data.body);
                            // Text rows support long-press copy; the body is kept as the tag for
                            // the popup.
                            holder.selfText.setOnLongClickListener(this);
                            holder.selfText.setTag(data.body);
                        }
                    }
                } else if (conversation.other_id.equals(data.from_id) && user.getUserId().equals(data.to_id)) {
                    // message received from the other user
                    holder.receiveLayout.setVisibility(View.VISIBLE);
                    // setup other's avatar
                    if (!StringUtils.isEmpty(conversation.other_avatar)) {
                        ImageLoader.getInstance().displayImage(conversation.other_avatar, holder.otherAvatar,
                                ImageOptions.createRoundedOptions(100));
                    }
                    holder.otherAvatar.setOnClickListener(this);
                    holder.otherAvatar.setTag(data.from_id);

                    // hide the text view when there is no body
                    if (StringUtils.isEmpty(data.body)) {
                        holder.otherText.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(data.url)) {
                        // is a media message
                        holder.otherText.setVisibility(View.GONE);
                        holder.otherImage.setVisibility(View.VISIBLE);
                        // change the proper size of the image
                        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.otherImage.getLayoutParams();
                        // Received images use the same half-width, 3:4 sizing as sent ones.
                        imageParams.width = CysavikApplication.screenWidth / 2;
                        imageParams.height = imageParams.width * 3 / 4;
                        holder.otherImage.setLayoutParams(imageParams);
                        if (!StringUtils.isEmpty(data.url)) {
                            // display proper image
                            if (holder.otherImage.getTag() == null) {
                                ImageLoader.getInstance().displayImage(data.url, holder.otherImage);
                            } else {
                                // replace only when the tag differs
                                if (!holder.otherImage.getTag().equals(data.url)) {
                                    ImageLoader.getInstance().displayImage(data.url, holder.otherImage);
                                }
                            }
                            holder.otherImage.setOnClickListener(this);
                            holder.otherImage.setTag(data.url);
                        }
                        holder.otherText.setOnLongClickListener(null);
                    } else {
                        if (!StringUtils.isEmpty(data.body)) {
                            holder.otherImage.setVisibility(View.GONE);
                            holder.otherText.setVisibility(View.VISIBLE);
                            holder.otherText.setText(data.body);
                            holder.otherText.setOnLongClickListener(this);
                            holder.otherText.setTag(data.body);
                        }
                    }
                }
            }

            // The time header shows for a single row, for row 0, and for any later row whose
            // timeline is more than 30,000 ms after the previous row's: with the previous row at
            // 100000 and this one at 131000, the gap of 31000 shows it, while at 125000 it stays
            // hidden.
            if (getCount() == 1) {
                holder.timeText.setVisibility(View.VISIBLE);
            } else if (getCount() > 1) {
                if (position > 0 && position <= getCount() - 1) {
                    if (data.timeline - messages.get(position - 1).timeline > 30 * 1000) {
                        holder.timeText.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeText.setVisibility(View.GONE);
                    }
                } else if (position == 0) {
                    holder.timeText.setVisibility(View.VISIBLE);
                }
            }
            //set proper time suffix
            holder.timeText.setText(TimeUtils.getReviewTimeSuffix_long(data.timeline, true));
            // Only the final row shows the newest-message mark.
            if (position == messages.size() - 1) {
                // last item, show newest message tip
                holder.lastItemMark.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Avatar clicks open the user's home page with the id from the tag; every other view
         * routed here is an image and opens the photo viewer with its URL tag.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.self_avatar_image:
                case R.id.user_avatar_image:
                    String uid = (String) view.getTag();
                    // jump to target user's home page
                    launchIntent = new Intent(context, UserHomeActivity.class);
                    launchIntent.putExtra("uid", uid);
                    startActivity(launchIntent);
                    break;
                default:
                    // any other view shows the image
                    launchIntent = new Intent(context, ChatPhotoActivity.class);
                    launchIntent.putExtra("url", view.getTag().toString());
                    startActivity(launchIntent);
            }
        }

        /**
         * Closes any open popup, builds a new one for this text and shows it above the pressed
         * view, 72 dp up; sent bubbles shift it 22 dp left and received ones 8 dp right. Returning
         * true consumes the long press.
         */
        @Override
        public boolean onLongClick(View v) {
            //popupWindow关闭状态才显示
            CommonUtils.dismissPopup(actionPopup);
            showPopupMenu((String) v.getTag());
            switch (v.getId()) {
                case R.id.self_text:
                    // A freshly built popup is not showing yet, so this check passes right after
                    // showPopupMenu.
                    if (actionPopup != null && !actionPopup.isShowing()) {
                        actionPopup.showAsDropDown(v, -DensityUtils.dipToPx(ChatActivity.this, 22),
                                -DensityUtils.dipToPx(ChatActivity.this, 72));
                    }
                    break;
                case R.id.receive_text_item:
                    if (actionPopup != null && !actionPopup.isShowing()) {
                        actionPopup.showAsDropDown(v, DensityUtils.dipToPx(ChatActivity.this, 8),
                                -DensityUtils.dipToPx(ChatActivity.this, 72));
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Class: MessageViewHolder
     * Content: holder of message item view
     */
    private class MessageViewHolder {
        private TextView timeText;
        private RelativeLayout sendLayout;
        private RelativeLayout receiveLayout;
        private ImageView selfAvatar, otherAvatar;
        private TextView selfText, otherText;
        private ImageView selfImage, otherImage;
        /**
         * Marks the last row of the list.
         */
        private View lastItemMark;

        /**
         * Looks up the views of one item_message row once, when the row is inflated; getView
         * stores the holder as the row's tag and reuses it while the row is recycled.
         */
        public MessageViewHolder(View view) {
            timeText = (TextView) view.findViewById(R.id.time_text);
            sendLayout = (RelativeLayout) view.findViewById(R.id.self_send_layout);
            selfAvatar = (ImageView) view.findViewById(R.id.self_avatar_image);
            selfText = (TextView) view.findViewById(R.id.self_text);
            selfImage = (ImageView) view.findViewById(R.id.self_image);
            receiveLayout = (RelativeLayout) view.findViewById(R.id.receive_layout);
            otherAvatar = (ImageView) view.findViewById(R.id.user_avatar_image);
            otherText = (TextView) view.findViewById(R.id.receive_text_item);
            otherImage = (ImageView) view.findViewById(R.id.receive_image_item);
            lastItemMark = view.findViewById(R.id.last_item_indicator);
        }
    }
}
