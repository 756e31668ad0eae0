/*
 * Holds app-wide configuration from the server in one shared instance: a keyword-to-color map, a
 * picker color list and a category tree. loadAppColors and loadAppCategories post an empty form to
 * a v5 endpoint, parse the JSON with Gson into public fields, then report through a
 * MainThreadCallback wrapper to an optional callback. htmlColorByKeyword and matchStyleByKeyword
 * read those fields; while one is still null they start its load and return null, so only a later
 * call gets a result. requestConfig copies config values into static AppConstants fields.
 */
package com.cysavik.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;

import app.calendar.AppConstants;
import app.common.ApiUrls;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AppConfig {
    private static final String TAG = "AppConfig";
    /**
     * Built when the class loads; the private constructor makes getInstance the only way to reach
     * it.
     */
    private static final AppConfig instance = new AppConfig();

    /**
     * Keyword-to-color map, null until loadAppColors gets a reply with a "colors" entry.
     */
    public Map<String, String> colors;

    public List<String> pickColors;

    private AppConfig() {

    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Returns the color of the first key that occurs as a substring of name, in the map's
     * iteration order; with keys "red" and "dark red", the result for "dark red coat" depends on
     * which key comes first. name must be non-null once colors is loaded.
     */
    public String htmlColorByKeyword(String name) {
        if (colors != null) {
            Set<String> keys = colors.keySet();
            for (String key : keys) {
                if (name.contains(key)) {
                    return colors.get(key);
                }
            }
            return null;
        } else {
            // Colors not loaded yet: starts a load with a no-op callback and returns null at once.
            // Each call made while colors is still null starts another request.
            loadAppColors(new RequestResultCall() {
                @Override
                public void completion(boolean isSuccess, String str) {

                }
            });
            return null;
        }
    }

    /**
     * Completion callback for the load methods: false with the failure text, or true with the raw
     * response body.
     */
    public interface RequestResultCall {
        void completion(boolean isSuccess, String str);
    }

    public void loadAppCategories(final RequestResultCall callback) {
        RequestBody requestBody = new FormBody.Builder().build();
        Request request = new Request.Builder().post(requestBody).url(ApiUrls.buildV5Url("category")).build();
        ResultCallback<String> callback1 = new ResultCallback<String>() {
            @Override
            public void onReqFailed(String e) {
                if (callback != null) {
                    callback.completion(false, e);
                }
            }

            @Override
            public void onReqSuccess(String result) {
                Log.d(TAG, "onReqSuccess: " + result);
                // An empty body, or one Gson rejects, leaves subs as it was, yet the callback
                // below still reports true with the raw body.
                if (!StringUtils.isEmpty(result)) {
                    try {
                        Type reType = new TypeToken<List<Sub>>() {
                        }.getType();
                        List<Sub> configs = new Gson().fromJson(result, reType);
                        if (configs != null) {
                            subs = configs;
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.completion(true, result);
                }
            }
        };
        RequestHelper.enqueueRequest(request, new MainThreadCallback(callback1));
    }

    public void loadAppColors(final RequestResultCall callback) {
        RequestBody requestBody = new FormBody.Builder().build();
        Request request = new Request.Builder().post(requestBody).url(ApiUrls.buildV5Url("app_colors")).build();
        ResultCallback<String> callback1 = new ResultCallback<String>() {
            @Override
            public void onReqFailed(String e) {
                if (callback != null) {
                    callback.completion(false, e);
                }
            }

            @Override
            public void onReqSuccess(String result) {
                Logger.logVerbose(TAG, "onReqSuccess: " + result);
                if (!StringUtils.isEmpty(result)) {
                    try {
                        // Untyped parsing makes Gson build nested objects as maps and arrays as
                        // lists, which the unchecked casts below rely on. Each field is replaced
                        // only when its key is present, so a reply without "picker_colors" keeps
                        // the old list.
                        Map<String, Object> configs = new Gson().fromJson(result, Map.class);
                        if (configs != null) {
                            if (configs.get("colors") != null) {
                                colors = (Map<String, String>) configs.get("colors");
                            }
                            if (configs.get("picker_colors") != null) {
                                pickColors = (List<String>) configs.get("picker_colors");
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.completion(true, result);
                }
            }
        };
        RequestHelper.enqueueRequest(request, new MainThreadCallback(callback1));

    }

    /**
     * Category tree: top-level entries whose subs hold a second level, which may hold a third.
     * Null until loadAppCategories succeeds.
     */
    public List<Sub> subs;

    /**
     * Finds the first second- or third-level category whose name occurs in keyword, scanning in
     * list order, and returns that name with its sibling list. If a second-level "shirt" has
     * children "polo" and "tee" and keyword is "blue polo", "shirt" is not a substring, its
     * children are checked, and the result is named "polo" with items set to shirt's children.
     */
    public MatchStyle matchStyleByKeyword(String keyword) {
        if (subs != null) {
            MatchStyle matchStyle = null;
            if (keyword != null) {
                x:
                for (Sub sub : subs) {
                    List<Sub> sSubs = sub.subs;
                    // Every top-level entry must have a non-null subs list here; only the third
                    // level is null-checked. A second-level match wins before its own children are
                    // looked at.
                    for (Sub sSub : sSubs) {
                        List<Sub> ssSub = sSub.subs;
                        if (keyword.contains(sSub.name)) {
                            matchStyle = new MatchStyle();
                            matchStyle.items = sSubs;
                            matchStyle.name = sSub.name;
                            break x;
                        } else if (ssSub != null) {
                            for (Sub subb : ssSub) {
                                if (keyword.contains(subb.name)) {
                                    matchStyle = new MatchStyle();
                                    matchStyle.items = ssSub;
                                    matchStyle.name = subb.name;
                                    break x;
                                }
                            }
                        }
                    }
                }
            }
            if (matchStyle!=null)
                return matchStyle;

            // No keyword or no match: falls back to the top-level entry named "服装", returning its
            // children with a null name, or null if no entry has that name.
            for (Sub sub : subs) {
                if (sub.name.equalsIgnoreCase("服装")) {
                    matchStyle = new MatchStyle();
                    matchStyle.items = sub.subs;
                    matchStyle.name = null;
                    break;
                }
            }
            return matchStyle;
        } else {
            loadAppCategories(new RequestResultCall() {
                @Override
                public void completion(boolean isSuccess, String str) {

                }
            });
            return null;
        }
    }

    /**
     * When the reply's code is 0 and data is present, copies DfConfig values into AppConstants;
     * failures and malformed bodies are only logged.
     */
    public void requestConfig() {
        RequestBody requestBody = new FormBody.Builder().build();
        Request request = new Request.Builder().url(ApiUrls.buildV5Url(ApiUrls.appConfigKey)).post(requestBody).build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqFailed(String e) {
                Logger.logVerbose(TAG, "onReqFailed: ");
            }

            @Override
            public void onReqSuccess(String result) {
                Logger.logVerbose(TAG, "onReqSuccess: " + result);
                if (!StringUtils.isEmpty(result)) {
                    try {
                    Type reType = new TypeToken<JSONResult<DfConfig>>() {
                    }.getType();
                    JSONResult<DfConfig> resultNet = new Gson().fromJson(result, reType);
                    if (resultNet != null && resultNet.code == 0) {
                        if (resultNet.data != null) {
                            DfConfig j = resultNet.data;
                            // Values are assigned across exactly as written; enable_chat of 1 or
                            // more sets isLoading to true, and 0 or less sets it to false.
                            AppConstants.largeSize = j.vip_price;
                            AppConstants.photoWidth = j.vip_price_hy;
                            AppConstants.photoHeight = j.vip_price_p1;
                            AppConstants.smallSize = j.vip_price_hy_p1;
                            AppConstants.lastStatus = j.agreement_version;
                            AppConstants.isLoading = j.enable_chat > 0;
                        }
                    }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
    }


}
