/*
 * Shared static constants and caches: request codes, pay modes, tab indexes, preference names and
 * permission strings, plus a city list and a brand list that live as long as the process. The city
 * list is filled lazily from the district.json asset by getAllCityList or getCity, whichever runs
 * first, and both reuse it afterwards. Brands go in through addBrands and are emptied by
 * clearBrands.
 */
package com.cysavik.model;

import android.Manifest;
import android.content.Context;

import com.cysavik.base.activity.CysavikApplication;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.listener.PhotoChangeListener;

import app.calendar.AssetReader;

public class GlobalData {
    public static final int TAKE_CAMERA_REQUEST_CODE = 0x01;
    public static final int TAKE_STORAGE_REQUEST_CODE = 0x02;
    public static final String VIP_FEE = "208.00";

    public static final int PAY_MODE_ALIPAY = 1;  // 支付宝支付
    public static final int PAY_MODE_WECHAT = 2;  // 微信支付

    public static final int TAB_COOKBOOK = 0;
    public static final int TAB_LOOKBOOK = 1;
    public static final int TAB_FOLLOW = 2;
    public static final int TAB_MY = 3;
    public static final int TAB_SHOP = 4;
    public static final String GlobalPreference = "DFPreference";
    public static final String GlobalRepostPreference = "GlobalRepostPreference";
    public static final String GlobalSharedWX = "GlobalSharedWX";
    public static final String GlobalAllTip = "DFTip";
    public static final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    public static List<Brand> sAllBrands;
    // 图片屏幕倍率
    public static int ratio = CysavikApplication.screenDensityDpi / 160;
    public static PhotoChangeListener mBigPhotoData;
    // channel id
    public static String channelId;
    public static String FILE_ROOT = "file://";
    private static List<City> sAllCityList;

    /**
     * Returns the cached list if present; otherwise parses district.json into City objects and
     * appends them. It returns null when readAssetText returns null, Gson yields no list, or
     * parsing throws JsonParseException, and the cache then stays null so the next call tries
     * again.
     */
    public static List<City> getAllCityList(Context context) {
        if (sAllCityList != null) {
            return sAllCityList;
        }
        String strCaller = AssetReader.readAssetText("district.json", context);
        if (strCaller != null) {
            try {
                Type listType = new TypeToken<List<City>>() {
                }.getType();
                List<City> citys = new Gson().fromJson(strCaller, listType);
                if (citys != null) {
                    if (sAllCityList == null) {
                        sAllCityList = new ArrayList<City>();
                    }
                    sAllCityList.addAll(citys);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        return sAllCityList;
    }

    /**
     * Returns null for a null id; otherwise loads the city list the same way getAllCityList does
     * if it is still null.
     */
    public static String getCity(String cityId, Context context) {
        if (cityId == null) {
            return null;
        }
        if (sAllCityList == null) {
            String strCaller = AssetReader.readAssetText("district.json", context);
            if (strCaller != null) {
                try {
                    Type listType = new TypeToken<List<City>>() {
                    }.getType();
                    List<City> citys = new Gson().fromJson(strCaller, listType);
                    if (citys != null) {
                        if (sAllCityList == null) {
                            sAllCityList = new ArrayList<City>();
                        }
                        sAllCityList.addAll(citys);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Walks each top-level entry, checking its own trimmed id and then its subs before moving
        // on, and returns the first name found. Only stored ids are trimmed, so a cityId of "12"
        // matches a stored " 12" but a cityId of " 12" does not match a stored "12".
        if (sAllCityList != null && sAllCityList.size() > 0) {
            for (int i = 0; i < sAllCityList.size(); i++) {
                if (cityId.equals(sAllCityList.get(i).id.trim())) {
                    return sAllCityList.get(i).name;
                } else {
                    if (sAllCityList.get(i).subs != null && sAllCityList.get(i).subs.size() > 0) {
                        for (int j = 0; j < sAllCityList.get(i).subs.size(); j++) {
                            if (cityId.equals(sAllCityList.get(i).subs.get(j).id.trim())) {
                                return sAllCityList.get(i).subs.get(j).name;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static void addBrands(List<Brand> brands) {
        // Creates a LinkedList on first use and appends every brand, keeping duplicates; passing a
        // null list throws from addAll.
        if (sAllBrands == null) {
            sAllBrands = new LinkedList<>();
        }
        sAllBrands.addAll(brands);
    }

    public static void clearBrands() {
        // Empties the list but keeps the same instance; does nothing if addBrands has never run.
        if (sAllBrands != null) {
            sAllBrands.clear();
        }
    }

    public static int USER_ACTION_ORDER_PAY = 1;
    public static int USER_ACTION_SUPPORT = 2;
    public static int USER_ACTION_VIP = 3;
    public static int USER_ACTION_PHOTO_DOWNLOAD = 4;
}
