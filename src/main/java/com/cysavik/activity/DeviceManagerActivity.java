/*
 * Fetches the user's devices from the v5 device_list endpoint and shows one row per device,
 * marking this device and inactive ones. Listing and device_remove both go through request(),
 * whose reply is parsed as a device list and redrawn when valid. On a screen opened from login
 * (non-zero type), each redraw checks whether the login may complete, and onDestroy undoes a login
 * that never did.
 */
package com.cysavik.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.calendar.AppConstants;
import app.common.ApiUrls;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import com.cysavik.R;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.cysavik.model.UserDevice;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The user's devices; tapping another device removes it. Type 1 (too many devices) and 2 (this
 * device inactive) come from LoginActivity: the login completes here once this device is active
 * and within AppConstants.MAX_DEVICE_COUNT, and leaving before that logs the user out again.
 */
public class DeviceManagerActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * This is 0 when opened normally; any other value makes the screen a login gate.
     */
    private int type;
    /**
     * completeLogin sets this, so onDestroy knows not to log out.
     */
    private boolean loginDone;
    /**
     * Each valid reply replaces this list, and the adapter rows follow the same order, so a tapped
     * position indexes it.
     */
    private List<UserDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        type = getIntent().getIntExtra("type", 0);
        findViewById(R.id.back_button).setOnClickListener(this);
        hintView = (TextView) findViewById(R.id.device_hint);
        if (type == 1) hintView.setText(getString(R.string.screens_device_too_many, AppConstants.MAX_DEVICE_COUNT));
        else if (type == 2) hintView.setText(R.string.screens_device_inactive);
        ListView listView = (ListView) findViewById(R.id.device_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        request("device_list", new FormBody.Builder().build());
    }

    private void request(String action, FormBody body) {
        Request request = new Request.Builder().url(ApiUrls.buildV5Url(action)).post(body).build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // A reply that arrives after the screen has started finishing is dropped.
                if (StringUtils.isEmpty(result) || isFinishing()) return;
                try {
                    Type t = new TypeToken<JSONResult<List<UserDevice>>>() {
                    }.getType();
                    JSONResult<List<UserDevice>> jr = new Gson().fromJson(result, t);
                    // A refused or malformed reply keeps the list already shown.
                    if (jr != null && jr.code == 0 && jr.data != null) showDevices(jr.data);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        }));
    }

    private void showDevices(List<UserDevice> list) {
        devices = list;
        adapter.clear();
        UserDevice mine = null;
        for (UserDevice d : list) {
            // If several rows carry "1", the last one becomes mine.
            boolean me = "1".equals(d.this_usimg);
            if (me) mine = d;
            adapter.add(d.model + (me ? getString(R.string.screens_device_this) : "") + ("0".equals(d.active) ? getString(R.string.screens_device_off) : ""));
        }
        adapter.notifyDataSetChanged();
        // Login completes only on a gate screen, with this device active and the count within the
        // cap. If MAX_DEVICE_COUNT were 3, a list of 4 would wait until one device is removed.
        if (type != 0 && mine != null && "1".equals(mine.active) && list.size() <= AppConstants.MAX_DEVICE_COUNT) {
            completeLogin(mine.did);
        }
    }

    /** Same steps as LoginActivity's login success. */
    private void completeLogin(String did) {
        // This is flagged before finish(), so onDestroy doesn't log the user out.
        loginDone = true;
        User user = User.getCurrentUser();
        user.setDid(did);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.cysavik.user.LOGIN"));
        SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
        editor.putString("user_id", user.getUserId());
        // A null token is skipped rather than written, so any stored token stays.
        if (user.getAccess_token() != null) editor.putString("access_token", user.getAccess_token());
        editor.putString("did", did);
        editor.apply();
        user.restartSession(this);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final UserDevice device = devices.get(position);
        // The device the app runs on can't be removed from its own list, so the tap is ignored.
        if ("1".equals(device.this_usimg)) return;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.screens_device_remove, device.model))
                .setNegativeButton(R.string.screens_cancel, null)
                .setPositiveButton(R.string.screens_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The removal's reply is handled like a listing, which redraws the list
                        // and may complete a pending login.
                        request("device_remove", new FormBody.Builder().add("did", device.did).build());
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity, so on a gate screen onDestroy logs out unless the login has
        // completed.
        if (v.getId() == R.id.back_button) finish();
    }

    @Override
    protected void onDestroy() {
        // The device gate: a login that stopped here is not kept.
        if (isFinishing() && type != 0 && !loginDone) User.getCurrentUser().logout();
        super.onDestroy();
    }
}
