/*
 * Shows the images held in GlobalData.mBigPhotoData in a full-screen pager and lets the user
 * favorite, download, share, comment on, forward or report the current image, and browse goods
 * related to it. initViews must run before setListener and initDatas: it finds viewPager and
 * builds the goods popup whose list and pager those methods use. Network calls go through
 * RequestHelper with a MainThreadCallback. Favorite and goods replies are posted to the handler as
 * messages 6 and 8, which update the shared images list and the popup list. Message 9 opens the
 * Weibo share screen. Every action reads the image at the shared position field, which
 * onPageScrolled keeps current.
 */
package com.cysavik.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.cysavik.R;
import com.cysavik.base.activity.BaseActivity;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.AppStatus;
import com.cysavik.model.GlobalData;
import com.cysavik.model.GridImage;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.RelatedGoods;
import com.cysavik.model.ShareType;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.views.MutipleTouchViewPager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import app.adapter.GridImagePagerAdapter;
import app.adapter.RelatedGoodsAdapter;

import app.ui2.MessageDialog;
import app.ui2.NoteDialogFragment;
import app.ui2.OptionsSheet;
import app.ui2.UnlockDialogFragment;

import app.calendar.AppConstants;
import util.DateUtils;
import app.calendar.ImageDownloader;
import app.calendar.MediaUtils;
import app.calendar.ShareUtils;
import app.calendar.WeiboTokenStore;

import app.share.ShareCallback;
import app.listener.PageActionListener;

import popup.TipPopup;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ImageGridActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        PageActionListener, ShareCallback, AdapterView.OnItemClickListener, DFBroadcastReceiver.ReceiveCallback, View.OnLongClickListener {
    /**
     * Static, so it is shared by every instance of this activity; onDestroy nulls it only while it
     * still refers to this instance's pager view.
     */
    public static MutipleTouchViewPager viewPager;
    /**
     * Replaced in initDatas by the list from GlobalData.mBigPhotoData; handler case 6 changes
     * these entries in place and mirrors the result back with updateFavorite.
     */
    private List<GridImage> images = new ArrayList<>();
    private GridImagePagerAdapter adapter;
    /**
     * Index of the page being shown, seeded from the "pos" extra, moved by onPageScrolled and
     * returned to the caller by onPageAction.
     */
    private int position = 0;
    /**
     * Favorite views of the most recently scrolled page, cached by onPageScrolled and redrawn by
     * handler case 6.
     */
    ImageView favIcon;
    TextView favCount;
    /**
     * Reused for every message posted to the handler; each post builds a new Message first.
     */
    private Message message;
    private String photoId;
    private Dialog downloadDialog;
    private AppStatus appStatus;
    private int orientation;
    private SharedPreferences preferences;
    private ImageView dialogImage;
    /**
     * Per-day view counter and the date it belongs to, read from the per-user preferences in
     * loadViewLimit.
     */
    private int viewCount;
    private String viewDate;
    private DFBroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    // goods popup variables
    private PopupWindow goodsPopup;
    private ImageButton closeButton;
    private TextView goodsCountView;
    private ListView goodsList;
    private RelatedGoodsAdapter goodsAdapter;
    /**
     * Raw list filled by handler case 8 and read by onItemClick, which casts each entry to
     * RelatedGoods.
     */
    private List relatedGoods;
    private Bundle shareBundle;

    /**
     * Boxed values read from extras in initDatas; they must be set before toggleFavorite,
     * forwardPhoto or showShareDialog unbox updating.
     */
    private Boolean updating;
    private Boolean createFlag;
    private String lookbookId;
    /**
     * The view limit is only evaluated when the source extra is 1 and need_judge is true;
     * otherwise canView stays true and contentLimit 0.
     */
    private int fromSource = 0;
    private int contentLimit = 0;
    private boolean canView = true;
    private boolean needJudge = false;
    /**
     * Overwritten by each request this activity builds; callbacks never read them back.
     */
    private RequestBody request;
    private Request call;
    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }



    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // Looks up a child of the pager whose id equals page index i; when one exists, its
        // favorite views become the targets of handler case 6 and position follows that page.
        View view = viewPager.findViewById(i);
        if(view != null) {
            favIcon = (ImageView) view.findViewById(R.id.fav_icon);
            favCount = (TextView) view.findViewById(R.id.fav_count);
            if(position != i) {
                position = i;
            }
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        // Only the five actions registered in initViews reach here; any other action falls through
        // the switch untouched.
        String action = intent.getAction();
        if (action != null) {
            switch (action){
                case "cn.cysavik.user.RESTART_SESSION":
                case "cn.cysavik.user.LOGOUT":
                case "cn.cysavik.user.LOGIN":
                    // Session changes can change login and VIP state, so the limit is recomputed
                    // and pushed to the adapter before redrawing the pages.
                    loadViewLimit();
                    adapter.updateCount(canView, contentLimit);
                    adapter.notifyDataSetChanged();
                    break;
                case "cn.cysavik.user.VIP_UPDATE":
                    int isVip = intent.getIntExtra("is_vip", 0);
                    String expiredIn = intent.getStringExtra("expired_in");
                    // Thank-you screen type 2 carries the VIP flag and expiry, after which the
                    // session is restarted to pick up the new status.
                    Intent thankYouIntent = new Intent(this, ThankYouActivity.class);
                    thankYouIntent.putExtra("thank_type", 2);
                    thankYouIntent.putExtra("is_vip", isVip);
                    thankYouIntent.putExtra("expired_in", expiredIn);
                    startActivity(thankYouIntent);
                    User.getCurrentUser().restartSession(this);
                    break;
                case "cn.cysavik.user.PHOTO_DOWNLOAD_UPDATE":
                    // Thank-you screen type 3 has no extras beyond its type.
                    Intent photoIntent = new Intent(this, ThankYouActivity.class);
                    photoIntent.putExtra("thank_type", 3);
                    startActivity(photoIntent);
                    break;
            }
        }
    }

    @Override
    public void onPageAction() {
        // Hands the current page back with result code 100 so the caller can scroll to it; the
        // transition override follows finish so the closing animation is the one used.
        intent = new Intent();
        intent.putExtra("position", position);
        setResult(100, intent);
        finish();
        overridePendingTransition(R.anim.in_left, R.anim.out_right);
    }

    @Override
    public void initDatas() {
        // Every extra has a default, so a bare launch opens page 0 with no limit check, no update
        // lock and no creation flag.
        position = getIntent().getIntExtra("pos", 0);
        updating = getIntent().getBooleanExtra("isUpdate", false);
        createFlag = getIntent().getBooleanExtra("create", false);
        lookbookId = getIntent().getStringExtra("lookbook_id");
        photoId = getIntent().getStringExtra("photo_id");
        fromSource = getIntent().getIntExtra("from", 0);
        needJudge = getIntent().getBooleanExtra("need_judge", false);
        loadViewLimit();
        images = GlobalData.mBigPhotoData.getImages();
        // With no images in GlobalData no adapter is set and the pager stays empty.
        if(images != null) {
            adapter = new GridImagePagerAdapter(images, this, this, this, contentLimit, canView);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);
        }
        // createLoadingDialog assigns dialogImage as a side effect, so the animation can only
        // start after it.
        downloadDialog = createLoadingDialog(this);
        startLoadingAnimation(dialogImage);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo SDK needs the activity result to finish its authorization, which then reaches
        // onComplete(Oauth2AccessToken).
        if (CysavikApplication.weiboApi != null) {
            CysavikApplication.weiboApi.authorizeCallback(this, requestCode, resultCode, data);
        }

        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }

        // For request codes 10100 and 10102 the data is also handed to Tencent.handleResultData
        // with this activity as listener.
        if (requestCode == 10100 || requestCode == 10102) {
            Tencent.handleResultData(data, this);
        }
    }

    @Override
    public void initViews() {
        // The receiver is registered on the local broadcast manager only, so it sees app-internal
        // broadcasts, and onDestroy unregisters it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new DFBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik.user.RESTART_SESSION");
        filter.addAction("cn.cysavik.user.LOGOUT");
        filter.addAction("cn.cysavik.user.LOGIN");
        filter.addAction("cn.cysavik.user.VIP_UPDATE");
        filter.addAction("cn.cysavik.user.PHOTO_DOWNLOAD_UPDATE");
        broadcastManager.registerReceiver(receiver, filter);
        viewPager = (MutipleTouchViewPager) findViewById(R.id.lookbook_view_pager);
        // Builds the goods popup here so goodsList exists before setListener attaches its click
        // listener.
        initGoodsPopup();
    }

    /**
     * Runs after a photo has been saved; it reports the download and, on reply code 0, lowers the
     * local remaining count by one, never below zero (3 becomes 2, 0 stays 0).
     */
    public void refreshDownloadQuota() {
        User user = User.getCurrentUser();
        // A request is only sent when a user with both id and token exists; the media scan below
        // runs either way.
        if(user != null && user.getUserId() != null && user.getAccess_token() != null) {
            request = new FormBody.Builder()
                    .add("uid", user.getUserId())
                    .add("token", user.getAccess_token())
                    .build();
            call = new Request.Builder()
                    .post(request)
                    .url(ApiUrls.buildV5Url(ApiUrls.userDownload))
                    .build();
            RequestHelper.enqueueRequest(call, new MainThreadCallback(new ResultCallback() {
                @Override
                public void onReqSuccess(Object result) {
                    handleSuccess((String) result);
                }

                @Override
                public void onReqFailed(Object errorMsg) {
                    handleFailure((String) errorMsg);
                }

                public void handleSuccess(String result) {
                    if(!StringUtils.isEmpty(result)) {
                        // The parsed reply is stored in the activity's shared result field, which
                        // handler cases 5 and 6 also overwrite.
                        ImageGridActivity.this.result = JSONCommonResult.fromJsonString(result);
                        if (ImageGridActivity.this.result != null && ImageGridActivity.this.result.code == 0) {
                            if (user.getRemaining_number() >= 1) {
                                user.setRemaining_number(user.getRemaining_number() - 1);
                            } else {
                                user.setRemaining_number(0);
                            }
                        }
                    }
                }

                public void handleFailure(String errorMsg) {

                }
            }));
        }

        // Before Android 10 a media scan broadcast is sent for a folder under external storage so
        // the gallery indexes it.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/美衣志/"));
            intent.setData(uri);
            this.sendBroadcast(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Each id here belongs to a view wired to this activity as its click listener; other
            // ids are ignored.
            case R.id.btn_download:
                downloadPhoto();
                break;
            case R.id.btn_more:
                // Shows the popup at once with the cached goods count while the goods list loads;
                // the reply arrives as handler message 8.
                if(goodsPopup != null) {
                    goodsPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    // Cleared here and set back to true in dismissGoodsPopup, with an adapter
                    // refresh after each change so the page redraws.
                    images.get(position).goodsbool = false;
                    request = new FormBody.Builder()
                            .add("photo_id", images.get(position).photo_id)
                            .build();
                    call = new Request.Builder()
                            .post(request)
                            .url(ApiUrls.buildV5Url("goods_list"))
                            .build();
                    RequestHelper.enqueueRequest(call, new MainThreadCallback(new ResultCallback() {
                        @Override
                        public void onReqSuccess(Object result) {
                            handleSuccess((String) result);
                        }

                        @Override
                        public void onReqFailed(Object errorMsg) {
                            handleFailure((String) errorMsg);
                        }

                        public void handleSuccess(String result) {
                            if(!StringUtils.isEmpty(result)) {
                                message = new Message();
                                message.what = 8;
                                message.obj = result;
                                handler.sendMessage(message);
                            }
                        }

                        public void handleFailure(String errorMsg) {

                        }
                    }));
                    goodsCountView.setText(images.get(position).goods + "件相关商品");
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_fav:
                toggleFavorite();
                break;
            case R.id.goods_close_btn:
                dismissGoodsPopup();
                break;
            case R.id.lookbook_url:
                intent = new Intent(this, LookbookItemsActivity.class);
                intent.putExtra("lookbook_id", lookbookId);
                intent.putExtra("photo_id", photoId);
                launchIntent(intent);
                dismissGoodsPopup();
                break;
            case R.id.btn_brush:
                // The comment option exists only while AppConstants.isLoading is true, which
                // shifts every later option down by one index.
                ArrayList<String> optionNames = new ArrayList<>();
                if(AppConstants.isLoading) {
                    optionNames.add("发表评论");
                }
                optionNames.add("转发到我的笔记");
                optionNames.add("分享图片");
                optionNames.add("下载高清大图");
                optionNames.add("打开来源网址");
                optionNames.add("举报不良内容");
                final OptionsSheet sheet = OptionsSheet.newInstance("更多操作", optionNames);
                sheet.setOptionListener(new OptionsSheet.OptionListener() {
                    // The position parameter is the option index and hides the page field; for
                    // example index 2 means share when isLoading is true and download when it is
                    // false.
                    @Override
                    public void onOptionSelected(int position) {
                        sheet.dismiss();
                        if (AppConstants.isLoading) {
                            if (position == 0) {
                                openComment();
                            } else if (position == 1) {
                                forwardPhoto();
                            } else if (position == 2) {
                                showShareDialog();
                            } else if (position == 3) {
                                downloadPhoto();
                            } else if (position == 4) {
                                openSourceUrl();
                            } else if (position == 5) {
                                openPhotoTagDialog();
                            }
                        } else {
                            if (position == 0) {
                                forwardPhoto();
                            } else if (position == 1) {
                                showShareDialog();
                            } else if (position == 2) {
                                downloadPhoto();
                            } else if (position == 3) {
                                openSourceUrl();
                            } else if (position == 4) {
                                openPhotoTagDialog();
                            }
                        }
                    }
                });
                sheet.show(getSupportFragmentManager(), "more");
                break;
            default:
                break;
        }
    }

    /**
     * Liking is refused while the note is still syncing; logged-out users are sent to login
     * instead.
     */
    private void toggleFavorite() {
        if(updating) {
            ToastUtils.show(this, "笔记同步后才可以喜欢");
            return;
        }
        if (User.getCurrentUser().logined()) {
            if (images.get(position) != null) {
                // The index is captured so the reply updates the image that was tapped even if the
                // user pages on before it arrives.
                final int favPosition = position;
                // Sends v as 1 when fav is null or "0" and as 0 otherwise, so each tap asks the
                // server for the opposite of the local state.
                request = new FormBody.Builder()
                        .add("photo_id", images.get(position).photo_id)
                        .add("v", images.get(position).fav == null
                                || images.get(position).fav.equals("0") ? "1" : "0")
                        .build();
                call = new Request.Builder()
                        .post(request)
                        .url(ApiUrls.buildV5Url("favorite"))
                        .build();
                RequestHelper.enqueueRequest(call, new MainThreadCallback(new ResultCallback() {
                    @Override
                    public void onReqSuccess(Object result) {
                        handleSuccess((String) result);
                    }

                    @Override
                    public void onReqFailed(Object errorMsg) {
                        handleFailure((String) errorMsg);
                    }

                    public void handleSuccess(String result) {
                        if (!StringUtils.isEmpty(result)) {
                            message = new Message();
                            message.what = 6;
                            message.arg1 = favPosition;
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    }

                    public void handleFailure(String errorMsg) {

                    }
                }));
            }
        }
        else {
            launchClass(LoginActivity.class);
        }
    }

    /**
     * Checks run in order: login, download quota, storage permission, then the save itself.
     */
    private void downloadPhoto() {
        User user = User.getCurrentUser();
        if (User.getCurrentUser().logined()) {
            // A user with no downloads left and no VIP flag gets the unlock dialog, told whether a
            // discount is above zero, and nothing is saved.
            if (user.getRemaining_number() <= 0 && user.getIs_vip() == 0) {
                UnlockDialogFragment.newInstance(User.getCurrentUser().getDiscount() > 0).show(getSupportFragmentManager(), "unlock");
                return;
            }
            if (needsWritePermission()) {
                final MessageDialog dialog = MessageDialog.newInstance(getString(R.string.need_sd_card_write_permission), getString(R.string.open_authorization_page));
                dialog.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Request code 2 is matched in onRequestPermissionsResult, which starts
                        // the save once permission is granted.
                        ActivityCompat.requestPermissions(ImageGridActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                });
                dialog.show(getSupportFragmentManager(), "alert_write");
            } else {
                savePhotoToAlbum();
            }
            // The goods popup is closed whether the save starts or the permission prompt is shown.
            dismissGoodsPopup();
        }
        else {
            launchClass(LoginActivity.class);
        }
    }

    private void savePhotoToAlbum() {
        // An empty download address does nothing, with no dialog and no message.
        final String imageUrl = images.get(position).download;
        if (!StringUtils.isEmpty(imageUrl)) {
            downloadDialog.show();
            // The loading dialog stays up until one of the callbacks dismisses it; progress
            // reports are ignored.
            ImageDownloader.downloadToGallery(this,
                    imageUrl,
                    MediaUtils.createImageFileName(imageUrl),
                    new ImageDownloader.DownloadCallback() {
                        @Override
                        public void onProgress(long percent, long total) {
                        }

                        @Override
                        public void onSuccess(Uri uri) {
                            downloadDialog.dismiss();
                            ToastUtils.show(ImageGridActivity.this, "已经保存到手机相册");
                            // Only a successful save counts against the quota.
                            refreshDownloadQuota();
                        }

                        @Override
                        public void onFailure(Exception exception) {
                            downloadDialog.dismiss();
                            ToastUtils.show(ImageGridActivity.this, "下载失败");
                        }
                    });
        }
    }

    /**
     * Only decides canView and contentLimit; it does not write the count or date back to the
     * preferences.
     */
    private void loadViewLimit() {
        if(fromSource == 1 && needJudge) {
            User user = User.getCurrentUser();
            if(user.logined()) {
                // Counts are stored per user id, with a shared "0_" file for logged-out users.
                preferences = getSharedPreferences(user.getUserId() + "_" + AppConstants.VIEWS_COUNT_KEY, MODE_PRIVATE);
            } else {
                preferences = getSharedPreferences("0_" + AppConstants.VIEWS_COUNT_KEY, MODE_PRIVATE);
            }
            viewCount = preferences.getInt(AppConstants.VIEWS_COUNT_FIELD, 0);
            viewDate = preferences.getString(AppConstants.VIEWS_DATE_FIELD, "");
            // A missing date or one that is not today restarts the day at zero views.
            if(StringUtils.isEmpty(viewDate) || !viewDate.equals(DateUtils.today())) {
                viewCount = 0;
                viewDate = DateUtils.today();
            }
            appStatus = AppStatus.getAppStatus();
            // VIP users can always view; others are blocked only when the count exceeds their
            // limit, so with a limit of 10 a count of 10 is allowed and 11 is not.
            if (user.logined() && user.getIs_vip() > 0) {
                canView = true;
            } else if (viewCount > ((user.logined()) ? appStatus.getLb_view_limit_member() : appStatus.getLb_view_limit_default())) {
                canView = false;
            } else {
                canView = true;
            }
            // The content limit applies only when viewing is blocked and the configured limit is
            // non-zero; otherwise it is 0.
            contentLimit = (!canView && appStatus.getLb_content_limit() != 0) ? appStatus.getLb_content_limit() : 0;
        }
    }

    // whether to prompt for permissions
    private boolean needsWritePermission() {
        // On Android 10 and later this is always false, so no prompt is ever shown there.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private void openSourceUrl() {
        // Opens the link with ACTION_VIEW; a null or empty link shows a toast instead.
        if (images.get(position).link != null && !StringUtils.isEmpty(images.get(position).link)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(images.get(position).link);
            intent.setData(uri);
            startActivity(intent);
        } else {
            ToastUtils.show(this, "未知来源地址");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePhotoToAlbum();
            } else {
                ToastUtils.show(this, "请在应用管理中打开美衣志访问存储空间的权限！");
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    // favorite tips

    private void showFavoriteToast(final GridImage image) {
        // Semi-transparent white popup whose click opens the note dialog for the image that was
        // just favorited.
        TipPopup toast =  new TipPopup(this)
                .setLayoutId(R.layout.layout_lookbook_toast)
                .setBackgroundColor(Color.WHITE)
                .setOutsideTouchable(true)
                .setFocusable(true)
                .setAnimationStyle(R.style.AnimationFade)
                .setAlpha(0.7F)
                .setTexts("收藏成功", "写一则备注")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNoteDialog(image);
                    }
                });
        // Shown 75dp above the bottom of the pager and closed after 2000 ms.
        toast  .showAtLocation(viewPager, Gravity.BOTTOM, 0, DensityUtils.dpToPx(this, 75.0F));
        toast.dismissAfter(2000);
    }

    //创建加载dialog
    private Dialog createLoadingDialog(Context context) {
        // Sets the dialogImage field as a side effect; touching outside does not close the dialog,
        // so it stays until the download callbacks dismiss it.
        Dialog dialog = new Dialog(context, R.style.translucent_dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        View v = getLayoutInflater().inflate(R.layout.dialog_loading, null);// 得到加载view
        dialogImage = (ImageView) v.findViewById(R.id.iv_loading);
        dialogImage.setImageResource(R.drawable.ic_dialog_loading);
        layout.addView(v);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void openComment() {
        // Logged-out users are sent to login; otherwise the photo and lookbook ids go to the
        // comment screen.
        if(User.getCurrentUser().logined()) {
            intent = new Intent(this, CommentActivity.class);
            intent.putExtra("photo_id", images.get(position).photo_id);
            intent.putExtra("lookbook_id", images.get(position).lookbook_id);
            launchIntent(intent);
        } else {
            launchClass(LoginActivity.class);
        }
    }

    private void openPhotoTagDialog() {
        // The feedback dialog is tagged with the photo id, for example photo_id 42 gives
        // "<photo-42>".
        CommonUtils.showFeedbackDialog(this, "<photo-" + images.get(position).photo_id + ">", getSupportFragmentManager());
    }

    private void forwardPhoto() {
        // Forwarding is refused while the note is still syncing; logged-out users are sent to
        // login.
        if(updating) {
            ToastUtils.show(this, "笔记同步后才可以转存");
            return;
        }
        if(User.getCurrentUser().logined()) {
            intent = new Intent(this, ForwardActivity.class);
            intent.putExtra("photo_id", images.get(position).photo_id);
            launchIntent(intent);
        } else {
            launchClass(LoginActivity.class);
        }
    }

    private void showShareDialog() {
        // Sharing is refused while syncing; option indexes 0 to 4 map to Weibo, WXSession,
        // WXTimeline, QQ session and QZone.
        if(updating) {
            ToastUtils.show(this, "笔记同步后才可以分享");
            return;
        }
        final OptionsSheet sheet = OptionsSheet.newDefaultInstance(this);
        sheet.setOptionListener(new OptionsSheet.OptionListener() {
            @Override
            public void onOptionSelected(int position) {
                sheet.dismiss();
                if(position == 0) {
                    shareTo(ShareType.SinaWB);
                } else if(position == 1) {
                    shareTo(ShareType.WXSession);
                } else if(position == 2) {
                    shareTo(ShareType.WXTimeline);
                } else if(position == 3) {
                    shareTo(ShareType.QQSession);
                } else if (position == 4) {
                    shareTo(ShareType.QQZone);
                }
            }
        });
        sheet.show(getSupportFragmentManager(), "share");
    }

    private void shareTo(ShareType type) {
        switch (type) {
            case SinaWB:
                // A valid stored Weibo token goes straight to handler message 9; otherwise
                // authorization runs first and onComplete(Oauth2AccessToken) sends message 9.
                if (accessToken != null && accessToken.isSessionValid()) {
                    handler.sendEmptyMessage(9);
                    return ;
                }
                CysavikApplication.weiboApi.authorize(this, this);
                return;
            case WXSession:
                // The first argument picks the target, 0 for WXSession and 1 for WXTimeline, and
                // the photo type and id are recorded in AppConstants afterwards.
                ShareUtils.shareGoodPicture(0, images.get(position).photo, images.get(position).lookbook_id);
                AppConstants.lastError = "photo";
                AppConstants.lastMessage = images.get(position).photo_id;
                return;
            case WXTimeline:
                ShareUtils.shareGoodPicture(1, images.get(position).photo, images.get(position).lookbook_id);
                AppConstants.lastError = "photo";
                AppConstants.lastMessage = images.get(position).photo_id;
                return;
            case QQSession:
                // QQ session and QZone build the same bundle and differ only in the extra flag:
                // one hides the QZone item, the other opens QZone directly.
                shareBundle = new Bundle();
                shareBundle.putString(QQShare.SHARE_TO_QQ_TITLE, "分享好图,来自#美衣志#");
                shareBundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, ApiUrls.buildLookbookUrl(images.get(position).lookbook_id));
                shareBundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "www.lookbookapp.example");
                shareBundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, images.get(position).photo);
                shareBundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "美衣志");
                shareBundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                shareBundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
                // The Tencent instance is created lazily on first QQ share and then reused;
                // results come back through onComplete(Object), onError and onCancel.
                if(tencent == null) tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                Tencent.setIsPermissionGranted(true);
                tencent.shareToQQ(this, shareBundle, this);
                return;
            case QQZone:
                shareBundle = new Bundle();
                shareBundle.putString(QQShare.SHARE_TO_QQ_TITLE, "分享好图,来自#美衣志#");
                shareBundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, ApiUrls.buildLookbookUrl(images.get(position).lookbook_id));
                shareBundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "www.lookbookapp.example");
                shareBundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, images.get(position).photo);
                shareBundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "美衣志");
                shareBundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                shareBundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
                if(tencent == null) tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                Tencent.setIsPermissionGranted(true);
                tencent.shareToQQ(this, shareBundle, this);
        }
    }
    // goods functions --------------------------------------------------


    public void initGoodsPopup() {
        // Full-screen and focusable, so the popup takes all input while open; its close button is
        // routed to onClick.
        View contentView = getLayoutInflater().inflate(R.layout.goods_popup_window, null, false);
        goodsPopup = new PopupWindow(contentView);
        goodsPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        goodsPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        goodsPopup.setFocusable(true);
        goodsCountView = (TextView) contentView.findViewById(R.id.goods_title);
        goodsList = (ListView) contentView.findViewById(R.id.goods_listview);
        closeButton = (ImageButton) contentView.findViewById(R.id.goods_close_btn);
        closeButton.setOnClickListener(this);
    }

    private void dismissGoodsPopup() {
        // Does nothing unless the popup is showing, so goodsbool is only restored after it was
        // cleared in onClick.
        if (goodsPopup != null && goodsPopup.isShowing()) {
            goodsPopup.dismiss();
            images.get(position).goodsbool = true;
            adapter.notifyDataSetChanged();
        }
    }

    private void showNoteDialog(GridImage image) {
        // Opens the note dialog with an empty initial note for the given photo.
        NoteDialogFragment.newInstance(image.photo_id, image.lookbook_id, "").show(getSupportFragmentManager(), "phtoto_note");

    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setContentView() {
        // The fullscreen flag is set before the layout is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_pager);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false so a long press is not consumed and normal handling goes on.
        return false;
    }

    @Override
    public void setListener() {
        // Relies on initViews having set viewPager and goodsList.
        viewPager.setOnPageChangeListener(this);
        goodsList.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-visible loading dialog from outliving its window.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        // Only clears the static pager when it still belongs to this instance, so a newer instance
        // keeps its own reference.
        if (viewPager == findViewById(R.id.lookbook_view_pager)) {
            viewPager = null;
        }
        broadcastManager.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new orientation is recorded only when the system auto-rotate setting is on.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            orientation = newConfig.orientation;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        // The orientation value itself is posted as the message code.
        handler.sendEmptyMessage(newConfig.orientation);
    }

    @Override
    public void onComplete(Oauth2AccessToken values) {
        // Only a valid session is saved and goes on to handler message 9; an invalid token is kept
        // in the field but not acted on.
        accessToken = values;
        if (accessToken.isSessionValid()) {
            Logger.logDebug("values", "values");
            WeiboTokenStore.saveWeiboToken(this, accessToken);
            handler.sendEmptyMessage(9);
        }
    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onError(com.sina.weibo.sdk.common.UiError uiError) {
        Log.d("ImageGrid", "onError: " + uiError);
    }

    @Override
    public void onWarning(int i) {

    }

    @Override
    public void onComplete(Object o) {
        // A null reply counts as a failed share.
        if (o == null) {
            ToastUtils.show(this, R.string.share_failed);
            return;
        }
        try {
            JSONObject jsonResponse = new JSONObject(o.toString());
            // Success means a "ret" value of "0", after which the share is reported through
            // CommonUtils; a reply without "ret" shows nothing, and a parse error is only printed.
            if (jsonResponse.has("ret")) {
                if (jsonResponse.getString("ret").equals("0")) {
                    ToastUtils.show(this, R.string.share_successful);
                    CommonUtils.shareToPlatform("qq", "photo", images.get(position).photo_id, this);
                } else {
                    ToastUtils.show(this, R.string.share_failed);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCancel() {
        // Called when the user backs out of a QQ share.
        ToastUtils.show(this, "取消分享！");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries with no goods address ignore the click.
        if (!StringUtils.isEmpty(((RelatedGoods) relatedGoods.get(position)).goods_url))
        {
            if (!((RelatedGoods) relatedGoods.get(position)).goods_url
                    .toLowerCase().startsWith("http".toLowerCase())) {
                ((RelatedGoods) relatedGoods.get(position)).goods_url = ("http://" + ((RelatedGoods) relatedGoods.get(position)).goods_url);
            }
            this.intent = new Intent();
            this.intent.setAction("android.intent.action.VIEW");
            Uri localUri = Uri.parse(((RelatedGoods) ImageGridActivity.this.relatedGoods.get(position)).goods_url);
            this.intent.setData(localUri);
            ImageGridActivity.this.launchIntent(intent);
        }
    }

    /**
     * Created on the thread that builds the activity, so messages from the main-thread callbacks
     * run on that same thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message paramAnonymousMessage)
        {
            switch (paramAnonymousMessage.what)
            {
                case 5:
                    // Code 5 only shows a thanks toast when the parsed reply has code 0.
                    result = JSONCommonResult.fromJsonString(paramAnonymousMessage.obj.toString()); if ((result != null) && (result.code == 0)) {
                    ToastUtils.show(ImageGridActivity.this, "举报成功，谢谢支持！");
                }
                    break;
                case 6:
                    int favPosition = paramAnonymousMessage.arg1;
                    result = JSONCommonResult.fromJsonString(paramAnonymousMessage.obj.toString());
                    // On success the local state flips: fav "0" with fs "12" becomes "1" and "13",
                    // fav "1" with fs "1" becomes "0" and "0", and a null count becomes "1" on
                    // favoriting or "0" on unfavoriting.
                    if ((result != null) && (result.code == 0)) {
                        if ((images.get(favPosition).fav == null) || (images.get(favPosition).fav.equals("0"))) {
                            images.get(favPosition).fav = "1";
                            showFavoriteToast(images.get(favPosition));
                            if (images.get(favPosition).fs == null) {
                                images.get(favPosition).setFs("1");
                            }
                            else {
                                images.get(favPosition).setFs(String.valueOf(1 + Integer.parseInt(images.get(favPosition).fs)));
                            }
                        }
                        else {
                            images.get(favPosition).fav = "0";
                            // The condition is true exactly when fs is non-null and not "0";
                            // otherwise the count is set to "0".
                            if ((images.get(favPosition).fs != null) && ((images.get(favPosition).fs == null) || (!images.get(favPosition).fs.equals("0")))) {
                                images.get(favPosition).setFs(String.valueOf(-1 + Integer.parseInt(images.get(favPosition).fs)));
                            }
                            else {
                                images.get(favPosition).setFs("0");
                            }
                        }
                        // Mirrors the new state into GlobalData so other screens using that data
                        // see it.
                        GlobalData.mBigPhotoData.updateFavorite(favPosition, images.get(favPosition).fav, images.get(favPosition).fs);
                    }

                    // The icon and count views redrawn here are the ones cached by onPageScrolled
                    // for the current position; a count of "0" is shown as empty text.
                    if (images.get(position).fav == null || images.get(position).fav.equals("0")) {
                        favIcon.setImageResource(R.drawable.icon_fav);
                    }
                    else {
                        favIcon.setImageResource(R.drawable.icon_faved);
                    }
                    if (images.get(position).fs == null) {
                        images.get(position).setFs("0");
                    }
                    if (images.get(position).fs.equals("0")) {
                        favCount.setText("");
                    }
                    else {
                        favCount.setText(images.get(position).fs);
                    }
                    break;
                case 8:
                    JSONResult result;
                    // Starts from an empty list, so a failed parse or a non-zero code leaves the
                    // popup showing no goods.
                    relatedGoods = new ArrayList();
                    try {
                        // TypeToken keeps the generic list type so Gson builds RelatedGoods
                        // entries instead of plain maps.
                        Type listType = new TypeToken<JSONResult<List<RelatedGoods>>>(){}.getType();
                        result = new Gson().fromJson(paramAnonymousMessage.obj.toString(), listType);
                        // The list is filled only on code 0 with data. Otherwise an empty list
                        // is set on a new adapter.
                        if ((result.code == 0) && (result.data != null)) {
                            relatedGoods = ((List)result.data);
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }

                    if (relatedGoods != null) {
                        // A new adapter is made for every reply, so the list always shows only the
                        // latest goods.
                        goodsAdapter = new RelatedGoodsAdapter(relatedGoods, ImageGridActivity.this);
                        goodsList.setAdapter(goodsAdapter);
                    }
                    return;
                case 9:
                    // Opens the Weibo share screen for the current photo, linking its lookbook
                    // page and using a fixed title and an empty description.
                    intent = new Intent(ImageGridActivity.this, SinaShareActivity.class);
                    intent.putExtra("obj_id", images.get(position).photo_id);
                    intent.putExtra("image_url", images.get(position).photo);
                    intent.putExtra("title", "分享好图,来自#美衣志# ");
                    intent.putExtra("desc", "");
                    intent.putExtra("obj_type", "photo");
                    intent.putExtra("url", ApiUrls.buildLookbookUrl(images.get(position).lookbook_id));
                    startActivity(intent);
                    return;
            }
        }
    };
}
