/*
 * Shows the account screen as a ListView whose only content is an inflated header holding account,
 * settings and legal entries, paired with an adapter that reports no rows. initViews finds each
 * header view, makes this fragment their click handler, restores the bookmark switch from the
 * "userinfo" preferences, and registers a local broadcast receiver for login, logout and
 * phone-change actions; onDestroyView unregisters it. onResume refreshes the login button and
 * cache size text each time the screen returns. Entries that need an account send signed-out users
 * to LoginActivity instead. Signing out clears stored state and broadcasts the logout action,
 * which the fragment's own receiver answers by finishing the host activity.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.calendar.AppInfoUtil;
import app.calendar.CacheUtil;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.HttpClientProvider;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.text.StyledTextBuilder;
import app.ui.BindPhoneWindow;

import com.cysavik.R;
import com.cysavik.activity.DeviceManagerActivity;
import com.cysavik.activity.LogOffAccountActivity;
import com.cysavik.activity.LoginActivity;
import com.cysavik.activity.MiscActivity;
import com.cysavik.activity.OffilneActivity;
import com.cysavik.activity.RecommendAppActivity;
import com.cysavik.activity.SupportActivity;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.cysavik.receiver.DFBroadcastReceiver;
import com.cysavik.views.MyClickableSpan;
import com.kyleduo.switchbutton.SwitchButton;
import com.zalnera.base.util.StringUtils;

import java.time.Year;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Serves as the click listener for the header entries and as the callback of its own
 * DFBroadcastReceiver, so clicks and broadcasts both run against this instance and reach the same
 * views and fields.
 */
public class MineFragment extends Fragment implements View.OnClickListener, DFBroadcastReceiver.ReceiveCallback {
    private TextView loginButton, myCollectionView, helpView, cacheSizeView;
    private TextView userInfoView;
    private TextView recommendAppView, deviceManagerView, helpCenterView;
    private PopupWindow popupWindow;
    private TextView icpView, termsView;
    private ListView listView;
    /**
     * Read once in initViews from User.getCurrentUser(); onClick and updateUserInfoText use this
     * reference, while refreshCacheAndLogin queries getCurrentUser() again on every resume.
     */
    private User user;
    private LinearLayout headerView;
    private RelativeLayout clearCacheLayout, notificationLayout;
    private TextView supportView;
    private TextView copyrightView;
    private TextView versionView;
    private RelativeLayout tipLayout;
    private TextView serviceView;
    private EmptyAdapter adapter;
    private int itemCount = 5;
    private TextView offlineView;
    private TextView agreementView, privacyPolicyView;
    /**
     * Shared by the onClick branches, each of which reassigns it before starting an activity; a
     * few branches declare a local Intent that shadows it.
     */
    private Intent intent;
    private DFBroadcastReceiver receiver;
    private SwitchButton bookmarkSwitch;
    /**
     * Holds the size text from the last read in refreshCacheAndLogin; if a read throws, the
     * earlier value is shown again, and a null or empty value is shown as 0KB.
     */
    private String cacheSize;
    private SharedPreferences preferences;
    private LocalBroadcastManager localBroadcastManager;
    private TextView logOffView;
    /**
     * Created on the first tap of the switch-account link and reused for later taps; set back to
     * null when the phone-change broadcast arrives, so the next tap builds a new window.
     */
    private BindPhoneWindow accountDialog;
    private long magicToken = -10723226L;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the receiver are set up before the window styling, which applies only while
        // the fragment is attached to an activity.
        initViews(view);

        if (getActivity() != null) {
            android.view.Window window = getActivity().getWindow();
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.status_bar_floating_color));
            window.setNavigationBarColor(ContextCompat.getColor(getActivity(), R.color.title_color));
            // A light status bar appearance makes the status bar icons dark so they stay visible
            // against the floating color.
            androidx.core.view.WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(true);
        }
    }

    private void initViews(View view) {
        // The receiver lives as long as the view: it is registered here and unregistered in
        // onDestroyView, and a recreated view registers a new receiver instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        receiver = new DFBroadcastReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.cysavik.user.LOGIN");
        filter.addAction("cn.cysavik.user.LOGOUT");
        filter.addAction("cn.cysavik_ACTION_CHANGE_PHONE_BACK");
        localBroadcastManager.registerReceiver(receiver, filter);

        listView = view.findViewById(R.id.listView);
        // Inflated with listView as the parent so its layout params fit the list, but not
        // attached; it becomes the list header further down.
        headerView = (LinearLayout)getLayoutInflater().inflate(R.layout.mine_header, listView, false);
        offlineView = headerView.findViewById(R.id.offlineView);
        myCollectionView = headerView.findViewById(R.id.myCollectionView);
        recommendAppView = headerView.findViewById(R.id.recommendAppView);
        helpView = headerView.findViewById(R.id.helpView);
        helpCenterView = headerView.findViewById(R.id.helpCenterView);
        cacheSizeView = headerView.findViewById(R.id.cacheSizeView);
        termsView = headerView.findViewById(R.id.termsView);
        loginButton = headerView.findViewById(R.id.loginButton);
        tipLayout = headerView.findViewById(R.id.tipLayout);
        supportView = headerView.findViewById(R.id.supportView);
        deviceManagerView = headerView.findViewById(R.id.deviceManagerView);
        icpView = headerView.findViewById(R.id.icpView);
        copyrightView = headerView.findViewById(R.id.copyrightView);
        serviceView = headerView.findViewById(R.id.serviceView);
        versionView = headerView.findViewById(R.id.versionView);
        bookmarkSwitch = headerView.findViewById(R.id.bookmarkSwitch);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_APPEND);
        // A missing key defaults to 1, so the switch starts on until the user first changes it.
        int bookmark = preferences.getInt("bookmark", 1);
        if (bookmark == 1) {
            bookmarkSwitch.setCheckedImmediately(true);
        } else {
            bookmarkSwitch.setCheckedImmediately(false);
        }
        // The listener is attached only after the saved state is restored, so the restore itself
        // does not write the value back.
        bookmarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveBookmarkSetting(isChecked);
            }
        });
        notificationLayout = headerView.findViewById(R.id.notificationLayout);
        clearCacheLayout = headerView.findViewById(R.id.clearCacheLayout);
        user = User.getCurrentUser();

        loginButton.setOnClickListener(this);
        recommendAppView.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        cacheSizeView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        myCollectionView.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        supportView.setOnClickListener(this);
        offlineView.setOnClickListener(this);
        deviceManagerView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        icpView.setOnClickListener(this);
        int currentYear = Year.now().getValue();

        copyrightView.setText("Copyright © " + currentYear + " Examplesoft");
        versionView.setText("版本：Version " + AppInfoUtil.getVersionName(getContext()));

        userInfoView = headerView.findViewById(R.id.userInfoView);
        // Must run after userInfoView is found, because it writes the login summary into that
        // view.
        updateUserInfoText();

        agreementView = headerView.findViewById(R.id.agreementView);
        privacyPolicyView = headerView.findViewById(R.id.privacyPolicyView);
        agreementView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);

        logOffView = headerView.findViewById(R.id.logOffView);
        logOffView.setOnClickListener(this);

        // The adapter has zero rows, so the list shows only the header and serves as its scroll
        // container; the header is added before setAdapter, which older Android versions require.
        adapter = new EmptyAdapter();
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on each resume picks up login changes made in LoginActivity and cache growth
        // since the last visit.
        refreshCacheAndLogin();
    }

    private void refreshCacheAndLogin() {
        // Only the signed-out branch sets a text color.
        if (User.getCurrentUser().logined()) {
            loginButton.setText(R.string.common_signed_out);
        } else {
            loginButton.setText(R.string.common_login_immediately);
            loginButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fuchsia_warm));
        }

        try {
            // Any exception from the size computation is printed and leaves cacheSize at its
            // previous value.
            cacheSize = CacheUtil.getTotalCacheSize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtils.isEmpty(cacheSize)) {
            cacheSizeView.setText(cacheSize);
        } else {
            cacheSizeView.setText("0KB");
        }
    }

    /**
     * Stores 1 for on and 0 for off, matching the read in initViews; apply writes the change
     * asynchronously.
     */
    private void saveBookmarkSetting(boolean b) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("bookmark", b ? 1 : 0);
        editor.apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommendAppView:
                // Account-only entries share this pattern: signed-in users go to the feature
                // screen, others to LoginActivity.
                if (user.logined()) {
                    intent = new Intent(getActivity(), RecommendAppActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.clearCacheLayout:
                // The loading dialog stays up for a fixed 2000 ms before the cache is cleared. The
                // Handler is created on the main thread in onClick, so the runnable also runs
                // there and can update the views.
                LoadingDialog dialog = new LoadingDialog();
                dialog.show(getParentFragmentManager(), "hud");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Skipped when the fragment has been detached in the meantime.
                        if (getActivity() == null) return;
                        CacheUtil.clearAllCache(getActivity());

                        cacheSizeView.setText("0KB");
                        // Dismissing with state loss allowed avoids an exception if the fragment
                        // state was saved during the delay.
                        dialog.dismissAllowingStateLoss();
                    }
                }, 2000);
                break;

            case R.id.loginButton:
                // Signing out signs the user out, writes a null user_id, resets the button, clears
                // the HTTP client cache, blanks the user summary, and finally broadcasts the
                // logout action. This fragment's own receiver then finishes the host activity.
                if (user.logined()) {
                    user.logout();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("user_id", null);
                    editor.apply();
                    loginButton.setText(R.string.common_login_immediately);
                    int color = ContextCompat.getColor(getActivity(), R.color.color_fuchsia_warm);
                    loginButton.setTextColor(color);

                    HttpClientProvider.clearCache();

                    updateUserInfoText();
                    Intent intent = new Intent();
                    intent.setAction("cn.cysavik.user.LOGOUT");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.privacyPolicyView:
                intent = new Intent(getActivity(), MiscActivity.class);
                // MiscActivity picks its page from the integer "TAG" extra; the entries here send
                // 8, 3, 2, 1, 7 and 4.
                intent.putExtra("TAG", 8);
                startActivity(intent);

                break;

            case R.id.helpView:
                intent = new Intent(getActivity(), MiscActivity.class);
                intent.putExtra("TAG", 3);
                startActivity(intent);
                break;

            case R.id.myCollectionView:
                if (user.logined()) {
                    intent = new Intent(getActivity(), MiscActivity.class);
                    intent.putExtra("TAG", 2);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.notificationLayout:
                intent = new Intent(getActivity(), MiscActivity.class);
                intent.putExtra("TAG", 1);
                startActivity(intent);
                break;

            case R.id.deviceManagerView:
                if (user.logined()) {
                    intent = new Intent(getActivity(), DeviceManagerActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.agreementView:
                intent = new Intent(getActivity(), MiscActivity.class);
                intent.putExtra("TAG", 7);
                startActivity(intent);
                break;

            case R.id.supportView:
                if (user.logined()) {
                    intent = new Intent(getActivity(), SupportActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.icpView: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://beian.miit.gov.cn"));
                startActivity(intent);
                break;
            }

            case R.id.btnLogoutAccount: // 注销账号
                // Sends no request when there is no user id; otherwise the id, access token and
                // flag "1" are posted.
                if (StringUtils.isEmpty(user.getUserId())) return;
                FormBody requestParams = new FormBody.Builder()
                        .add("user_id", user.getUserId())
                        .add("user_token", user.getAccess_token())
                        .add("flag", "1")
                        .build();
                Request request = new Request.Builder()
                        .post(requestParams)
                        .url(ApiUrls.buildV5Url("user_unregister_v2"))
                        .build();
                // onReqSuccess and onReqFailed cast the response object to String and forward it
                // to onSuccess or onFailure.
                RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback() {
                    public void onSuccess(String result) {
                        // Only a non-empty body that parses with code 0 triggers the logout
                        // broadcast; every other response and every failure leaves the screen
                        // unchanged.
                        if (StringUtils.isEmpty(result)) return;
                        JSONResult value = JSONCommonResult.fromJsonString(result);
                        if (value == null || value.code != 0) return;

                        Intent intent = new Intent();
                        intent.setAction("cn.cysavik.user.LOGOUT");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }

                    public void onFailure(String errorCode) {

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
                break;

            case R.id.logOffView:
                if (user.logined()) {
                    intent = new Intent(getActivity(), LogOffAccountActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.buttonTest:
                // Only dismisses a popup that exists and is showing.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;

            case R.id.termsView:
                intent = new Intent(getActivity(), MiscActivity.class);
                intent.putExtra("TAG", 4);
                startActivity(intent);

                break;
            case R.id.offlineView:
                intent = new Intent(getActivity(), OffilneActivity.class);
                startActivity(intent);
                break;

            case R.id.backButton:
                getActivity().finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action, or arriving after the fragment has left its activity, are
        // ignored.
        if (action == null || getActivity() == null) return;
        switch (action) {
            // Login and logout both close the host activity instead of refreshing this screen in
            // place.
            case "cn.cysavik.user.LOGIN":
            case "cn.cysavik.user.LOGOUT":
                getActivity().finish();
                break;

            case "cn.cysavik_ACTION_CHANGE_PHONE_BACK":
                // Drops the switch-account window so the next tap builds a new one, then rebuilds
                // the summary with the current phone number.
                if (accountDialog != null) {
                    accountDialog = null;
                }
                updateUserInfoText();
                break;
        }
    }

    /**
     * Reports zero rows, so ListView never asks getView for a row; getView just hands back the
     * convert view it is given.
     */
    private class EmptyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return view;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK resets the login state
        // and closes the host activity.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            loginButton.setText(R.string.common_login_immediately);
            int color = ContextCompat.getColor(getActivity(), R.color.color_fuchsia_warm);
            loginButton.setTextColor(color);
            updateUserInfoText();
            getActivity().finish();
        }
    }

    /**
     * Builds the login summary. third_type 1, 2 or 3 picks its own label, and any other value
     * keeps the default label. When a phone number is bound, a second line shows it with a
     * colored, clickable switch-account span. Signed-out users get empty text.
     */
    private void updateUserInfoText() {
        StyledTextBuilder builder = new StyledTextBuilder();
        if (user != null && user.logined()) {
            String loginType = "邮箱";
            switch (user.getThird_type()) {
                case 1:
                    loginType = "微博";
                    break;
                case 2:
                    loginType = "QQ";
                    break;
                case 3:
                    loginType = "微信";
                    break;
                default:
                    break;
            }
            builder.append("当前用户使用" + loginType + "登录");
            // Local copy of the field, used for the phone number check and the text below it.
            final User user = this.user;
            if (user != null && !StringUtils.isEmpty(user.getMobile_phone())) {
                builder.append("\n");
                builder.append("绑定手机号 " + user.getMobile_phone());
                builder.appendWithSpans("    " + getString(R.string.switch_account),
                        new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.color_fuchsia_warm)),
                        new MyClickableSpan(getActivity(), R.color.color_fuchsia_warm) {
                            @Override
                            public void onClick(View v) {
                                // Reuses the window across taps; show2 is called on each tap.
                                if (accountDialog == null) {
                                    accountDialog = new BindPhoneWindow(getActivity(), 1);
                                }
                                accountDialog.show2(getActivity());
                            }
                        });
                // LinkMovementMethod is needed for the clickable span to receive taps; the
                // transparent highlight hides the press color on the span.
                userInfoView.setHighlightColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                userInfoView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            userInfoView.setText(builder);
        } else {
            userInfoView.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs when the fragment itself is destroyed, after the view has already gone.
        CommonUtils.dismissPopup(popupWindow);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initViews, so a destroyed view no longer receives login
        // or logout broadcasts.
        localBroadcastManager.unregisterReceiver(receiver);
    }
}
