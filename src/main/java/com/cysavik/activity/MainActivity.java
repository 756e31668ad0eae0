/*
 * Runs the launch screen, which shows a splash image and moves to DFHomeActicity after three
 * seconds or on a tap. onCreate closes a duplicate launcher instance, loads the daily records and
 * then calls startSession. startSession copies the saved login from the "userinfo" preferences
 * into User and sends two async requests: one fills GlobalData with brands and one picks the
 * splash image. Callbacks check binding, which onDestroy sets to null, so a late reply after the
 * screen closes does not touch views.
 */
package com.cysavik.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.cysavik.R;
import com.cysavik.base.activity.CysavikApplication;
import com.cysavik.model.BlockUserManager;
import com.cysavik.model.Brand;
import com.cysavik.model.GlobalData;
import com.cysavik.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnera.base.util.StringUtils;

import app.calendar.DailyDbHelper;
import app.common.ApiUrls;
import app.common.CommonUtils;
import app.common.DensityUtils;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;
import app.databinding.TwoImageBinding;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String logTag = "MainActivity";

    /**
     * Pending jump to the home screen. Both the skip tap and onDestroy cancel it.
     */
    private Timer splashTimer;
    private String userId, accessToken, deviceId;

    TwoImageBinding binding;

    void startSession() {
        SharedPreferences savedSession = getSharedPreferences("userinfo",
                MODE_PRIVATE);
        userId = savedSession.getString("user_id", "");
        accessToken = savedSession.getString("access_token", "");
        // The device id defaults to "0", while user id and token default to empty strings.
        deviceId = savedSession.getString("did", "0");
        Logger.logVerbose(logTag, "user_id=>" + userId);

        // The stored values are placed on the current user before restartSession is called with
        // the application context.
        User.getCurrentUser().setAccess_token(accessToken);
        User.getCurrentUser().setUserId(userId);
        User.getCurrentUser().setDid(deviceId);
        User.getCurrentUser().restartSession(CysavikApplication.appContext);
        BlockUserManager.getInstance().initSql(this);

        RequestBody requestBody = new FormBody.Builder()
                .build();
        Request httpRequest = new Request.Builder()
                .url(ApiUrls.forAction("brand"))
                .post(requestBody).build();

        RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback<String>(new ResultCallback<String>() {
            @Override
            public void onReqFailed(String message) {
            }

            @Override
            public void onReqSuccess(String message) {
                if (!StringUtils.isEmpty(message)) {
                    try {
                        Type type = new TypeToken<List<Brand>>() {
                        }.getType();

                        List<Brand> brands = new Gson().fromJson(message, type);

                        // Brands whose szpy is "#" are moved to the end. For example, [A, #x, B]
                        // becomes addBrands([A, B]) followed by addBrands([#x]).
                        List<Brand> sharps = new ArrayList<Brand>();
                        for (Brand brand : brands) {
                            if (brand.szpy.equals("#")) {
                                sharps.add(brand);
                            }
                        }
                        brands.removeAll(sharps);

                        GlobalData.addBrands(brands);
                        GlobalData.addBrands(sharps);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                }
            }
        }));

        requestBody = new FormBody.Builder()
                .add("h", "720")
                .build();
        httpRequest = new Request.Builder()
                .post(requestBody)
                .url(ApiUrls.forPath("v5/splash_rand.php"))
                .build();

        RequestHelper.enqueueRequest(httpRequest, new MainThreadCallback<String>(new ResultCallback<String>() {
            @Override
            public void onReqFailed(String message) {
                // A failure after onDestroy is ignored. Otherwise one of two bundled splash images
                // is picked at random.
                if (binding == null) {
                    return;
                }
                Random random = new Random();
                // nextInt can be negative, so an odd value gives a remainder of 1 or -1. Both fall
                // to the else branch, keeping the two images about equally likely.
                if (random.nextInt() % 2 == 0) {
                    binding.leftImage.setImageResource(R.drawable.splash_day);
                } else {
                    binding.leftImage.setImageResource(R.drawable.splash_day_night);
                }
            }

            @Override
            public void onReqSuccess(String message) {
                if (!StringUtils.isEmpty(message) && binding != null) {
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    Map<String, String> rand;
                    try {
                        rand = new Gson().fromJson(message, type);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        return;
                    }
                    // On screens taller than 1.8 times their width, the view is sized to a
                    // 750:1334 shape at full height. For example, at 1080x2340: width =
                    // 2340*750/1334 = 1315 in integer division, and height = 2340 + status bar
                    // (converted with dipToPx) + navigation bar.
                    if (CysavikApplication.screenHeight / (double) CysavikApplication.screenWidth > 1.8) {
                        ViewGroup.LayoutParams layoutParams = binding.leftImage.getLayoutParams();
                        layoutParams.width = CysavikApplication.screenHeight * 750 / 1334;
                        layoutParams.height = CysavikApplication.screenHeight + DensityUtils.dipToPx(MainActivity.this, CommonUtils.getStatusBarHeight(MainActivity.this)) + CommonUtils.getNavigationBarHeight(MainActivity.this);
                        binding.leftImage.setLayoutParams(layoutParams);
                    }
                    // A remote cover is used only when code is "0" and cover is non-empty.
                    // Otherwise the same random local image is chosen as on failure.
                    if (rand.get("code").equals("0") && !rand.get("cover").equals("")) {
                        ImageLoader.getInstance().displayImage(rand.get("cover"), binding.leftImage);
                    } else {
                        Random random = new Random();
                        if (random.nextInt() % 2 == 0) {
                            binding.leftImage.setImageResource(R.drawable.splash_day);
                        } else {
                            binding.leftImage.setImageResource(R.drawable.splash_day_night);
                        }
                    }
                }
            }
        }));

        CommonUtils.loadSearchHistory(this);
        splashTimer = new Timer();
        // After 3000 ms the timer's own thread opens the home screen and finishes this one.
        splashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                startActivity(new Intent(MainActivity.this, DFHomeActicity.class));
                finish();
            }
        }, 3000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_image:
                // Cancelling first stops the timer from opening the home screen a second time.
                if (splashTimer != null) {
                    splashTimer.cancel();
                }
                startActivity(new Intent(MainActivity.this, DFHomeActicity.class));
                finish();
                break;
        }

    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = TwoImageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        //应用已在运行时从桌面再次启动，直接关闭此页
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // Only a launcher MAIN intent closes the extra copy. Any other intent reaching a
                // non-root instance continues normally.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // Daily records and the last date are loaded before startSession sends its requests and
        // starts the timer.
        binding.rightImage.setOnClickListener(this);
        DailyDbHelper.getInstance().loadRecords();
        DailyDbHelper.getInstance().loadLastDate(this);
        startSession();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        // Clearing binding is what the request callbacks check before touching views.
        binding = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the splash can only be left by the timer or the tap.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
