/*
 * Holds the signed-in account's profile, counters and session token in one process-wide object
 * reached through getCurrentUser, and keeps that object in step with the server. Server data
 * arrives in two ways: fillWithMap copies selected keys from a loosely typed map, and fillWithUser
 * copies from a User that Gson built using the SerializedName alternates. restartSession and
 * resartSessionWithInfo post an id and token to the user_session endpoint and merge the reply into
 * the current user. restartSession may then log out, or start chat, a promo-code refresh and the
 * block-list load; both session methods announce RESTART_SESSION through LocalBroadcastManager.
 * getNewOrder and setNewOrder fetch or update the order status and broadcast it, and logout resets
 * most fields to zero or null.
 */
package com.cysavik.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cysavik.activity.HintActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalnera.base.util.StringUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import app.common.ApiUrls;
import app.common.Logger;
import app.common.MainThreadCallback;
import app.common.RequestHelper;
import app.common.ResultCallback;

import java.lang.reflect.Type;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class User {
    private static final String TAG = "User";

    /**
     * Kept as text. logined() treats the user as signed in only when this parses to a number above
     * zero. Gson fills it from either user_id or uid.
     */
    @SerializedName(value = "user_id", alternate = "uid")
    private String userId;
    /**
     * Static, so one token is shared by every User instance, including the User objects that Gson
     * creates in restartSession. Gson skips static fields by default, so a parsed reply never
     * carries its own token; the value comes from fillWithMap or setAccess_token. It is sent as
     * user_token and cleared by logout.
     */
    private static String access_token;
    @SerializedName(value = "user_name", alternate = "uname")
    private String userName;
    /**
     * fillWithMap fills this from the key "birthday". Gson has no SerializedName here, so it
     * matches the JSON key birtday.
     */
    private String birtday;
    private String gender;
    /**
     * fillWithUser does not copy this field; only setPassword and logout change it.
     */
    private String password;
    /**
     * fillWithMap reads only the app_key key, while Gson accepts both spellings. fillWithUser
     * keeps the current value when the source's is null.
     */
    @SerializedName(value = "appKey", alternate = "app_key")
    private String appKey;
    /** 这个，等于用户头像url */
    @SerializedName(value = "avatar", alternate = "avatar_100")
    private String avatar;
    private String signature;
    private String isflw;
    /**
     * fillWithMap reads only city_id, but fillWithUser overwrites this unconditionally, so a reply
     * without the key sets it to null.
     */
    @SerializedName(value = "cityId", alternate = "city_id")
    private String cityId;
    /**
     * All counters start at 0. fillWithMap changes one only when its key is present and parses,
     * and logout sets each back to 0. msg_cnt and msg_count are separate fields filled from
     * separate keys.
     */
    private int flw_cnt = 0, flwing_cnt = 0, msg_cnt = 0, msg_count=0, feed_cnt = 0,
            like_cnt = 0, noti_cnt = 0, cart_items = 0, order_cnt = 0, coupon_cnt = 0;
    /**
     * fillWithMap reads only the store_address key.
     */
    @SerializedName(value = "storeAddress", alternate = "store_address")
    private String storeAddress;
    /**
     * Whole numbers parsed with Integer.parseInt in fillWithMap. A value such as "170.5" fails to
     * parse, so the field keeps its earlier value.
     */
    private int data_height, data_weight, data_bust, data_chest;
    private int user_action = 0;
    /**
     * An empty or missing promo code makes the session methods call requestPromoCode.
     * restartSession tests for null or empty, while resartSessionWithInfo reacts only to an exact
     * "" in the reply.
     */
    private String promo_code;
    /**
     * Stored as received and never parsed here.
     */
    private String expired_in;
    /**
     * Read through getIs_vip, which reports 0 whenever logined() is false, whatever is stored.
     */
    private int is_vip;
    /**
     * fillWithMap sets this to 0 when the key is missing. This differs from the other counters,
     * which keep their old value in that case.
     */
    private int phone_bound;
    private int feed_total;
    /**
     * Held apart from the access_token string. Only setAccessToken changes it; fillWithMap,
     * fillWithUser and logout leave it as it is.
     */
    private Oauth2AccessToken accessToken;
    private int lookbook_cnt;
    private String brands;
    /**
     * The value "1" is one of the two conditions that allow getNewOrder and setNewOrder to send
     * their requests.
     */
    private String cert_flag;
    private String honor;
    private String honor_desc;
    private int remaining_number;
    private int invite_cnt;
    private int invited_cnt;
    /**
     * Parsed through Double in fillWithMap, so "2" and "2.0" both give 2. An empty string is
     * skipped.
     */
    private int third_type;
    private String mobile_phone;//手机号码
    /**
     * Sent to user_session, with "0" used by restartSession when it is empty. A non-empty value
     * together with active == 0 makes restartSession log out.
     */
    private String did;//设备ID
    private int active; //账号激活
    /**
     * restartSession logs out for any value above 0, and for 1 it also opens HintActivity first.
     */
    private int user_status;//账号状态
    /**
     * Creates the shared instance lazily on the first call, with no locking. Every later call
     * returns that same object until the process ends.
     */
    public static User getCurrentUser() {
        if (sUserInstance == null)
            sUserInstance = new User();

        return sUserInstance;
    }
    /**
     * Copies only the keys listed below. A key that is missing or has a null value leaves its
     * field unchanged, so repeated calls merge into the existing state. Values are turned into
     * text with toString() and then parsed where the field is numeric.
     */
    public void fillWithMap(Map<String, Object> userInfoMap) {
        // user_id takes precedence. uid is read only when user_id is absent or null.
        String userId = userInfoMap.get("user_id")==null?null :userInfoMap.get("user_id").toString();
        if (userId != null) {
            this.userId = userId;
        }else {
            String uid = userInfoMap.get("uid")==null?null :userInfoMap.get("uid").toString();
            if (uid != null) {
                this.userId = uid;
            }
        }

        String userName = userInfoMap.get("user_name")==null?null:userInfoMap.get("user_name").toString();
        if (userName != null) {
            this.userName = userName;
        }else {
            String uname = userInfoMap.get("uname")==null?null :userInfoMap.get("uname").toString();
            if (uname != null) {
                this.userName = uname;
            }
        }
        // The map key is "birthday", while the field is birtday.
        String birthday = userInfoMap.get("birthday")==null?null :userInfoMap.get("birthday").toString();
        if (birthday != null) {
            this.birtday = birthday;
        }
        String signature = userInfoMap.get("signature")==null?null :userInfoMap.get("signature").toString();
        if (signature != null) {
            this.signature = signature;
        }
        // avatar takes precedence over avatar_100, in the same way user_id does over uid.
        String avatar = userInfoMap.get("avatar")==null?null :userInfoMap.get("avatar").toString();
        if (avatar != null) {
            this.avatar = avatar;
        } else {
            String avatar_100 = userInfoMap.get("avatar_100")==null?null :userInfoMap.get("avatar_100").toString();
            if (avatar_100 != null) {
                this.avatar = avatar_100;
            }
        }
        String gender = userInfoMap.get("gender")==null?null :userInfoMap.get("gender").toString();
        if (gender != null) {
            this.gender = gender;
        }
        String appKey = userInfoMap.get("app_key")==null?null :userInfoMap.get("app_key").toString();
        if (appKey != null) {
            this.appKey = appKey;
        }
        String cityId = userInfoMap.get("city_id")==null?null :userInfoMap.get("city_id").toString();
        if (cityId != null) {
            this.cityId = cityId;
        }
        // A value that fails Integer.parseInt has its stack trace printed, and the field keeps its
        // previous value. For example, "12" gives 12, but "12.0" throws and is ignored.
        String flw_cnt = userInfoMap.get("flw_cnt")==null?null :userInfoMap.get("flw_cnt").toString();
        if (flw_cnt != null) {
            try {
                this.flw_cnt = Integer.parseInt(flw_cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String flwing_cnt = userInfoMap.get("flwing_cnt")==null?null :userInfoMap.get("flwing_cnt").toString();
        if (flwing_cnt != null) {
            try {
                this.flwing_cnt = Integer.parseInt(flwing_cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String msg_cnt = userInfoMap.get("msg_cnt")==null?null :userInfoMap.get("msg_cnt").toString();
        if (msg_cnt != null) {
            try {
                this.msg_cnt = Integer.parseInt(msg_cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String msg_count = userInfoMap.get("msg_count")==null?null :userInfoMap.get("msg_count").toString();
        if (msg_count != null) {
            try {
                this.msg_count = Integer.parseInt(msg_count);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String feed_cnt = userInfoMap.get("feed_cnt")==null?null :userInfoMap.get("feed_cnt").toString();
        if (feed_cnt != null) {
            try {
                this.feed_cnt = Integer.parseInt(feed_cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Parsed as a double and then truncated, so both 5 and 5.0 work, and 5.9 becomes 5. A map
        // built by Gson as Map<String, Object> holds JSON numbers as Double, whose toString()
        // gives "5.0".
        String like_cnt = userInfoMap.get("like_cnt")==null?null :userInfoMap.get("like_cnt").toString();
        if (like_cnt != null) {
            try {
                this.like_cnt = (int) Double.parseDouble(like_cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String noti_cnt = userInfoMap.get("noti_cnt")==null?null :userInfoMap.get("noti_cnt").toString();
        if ( noti_cnt != null) {
            try {
                this.noti_cnt = Integer.parseInt(noti_cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String cart_items = userInfoMap.get("cart_items")==null?null :userInfoMap.get("cart_items").toString();
        if ( cart_items != null) {
            try {
                this.cart_items = Integer.parseInt(cart_items);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String order_cnt = userInfoMap.get("order_cnt")==null?null :userInfoMap.get("order_cnt").toString();
        if (order_cnt != null) {
            try {
                this.order_cnt = Integer.parseInt(order_cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String storeAddress = userInfoMap.get("store_address")==null?null :userInfoMap.get("store_address").toString();
        if (storeAddress != null) {
            this.storeAddress = storeAddress;
        }

        String data_height = userInfoMap.get("data_height")==null?null :userInfoMap.get("data_height").toString();
        if (data_height != null) {
            try {
                this.data_height = Integer.parseInt(data_height);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String data_weight = userInfoMap.get("data_weight")==null?null :userInfoMap.get("data_weight").toString();
        if (data_weight != null) {
            try {
                this.data_weight = Integer.parseInt(data_weight);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String data_bust = userInfoMap.get("data_bust")==null?null :userInfoMap.get("data_bust").toString();
        if (data_bust != null) {
            try {
                this.data_bust = Integer.parseInt(data_bust);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String data_chest = userInfoMap.get("data_chest")==null?null :userInfoMap.get("data_chest").toString();
        if (data_chest != null) {
            try {
                this.data_chest = Integer.parseInt(data_chest);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String isflw = userInfoMap.get("isflw")==null?null :userInfoMap.get("isflw").toString();
        if (isflw != null) {
            this.isflw = isflw;
        }
        String user_action = userInfoMap.get("user_action")==null?null :userInfoMap.get("user_action").toString();
        if (user_action != null) {
            try {
                this.user_action = Integer.parseInt(user_action);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String coupon_cnt = userInfoMap.get("coupon_cnt")==null?null :userInfoMap.get("coupon_cnt").toString();
        if (coupon_cnt != null) {
            try {
                this.coupon_cnt = Integer.parseInt(coupon_cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String promo_code = userInfoMap.get("promo_code")==null?null :userInfoMap.get("promo_code").toString();
        if (promo_code != null) {
            this.promo_code = promo_code;
        }

        String is_vip = userInfoMap.get("is_vip")==null?null :(String)userInfoMap.get("is_vip").toString();
        if (is_vip != null) {
            try {
                this.is_vip = Integer.parseInt(is_vip);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String expired_in = userInfoMap.get("expired_in")==null?null :(String)userInfoMap.get("expired_in").toString();
        if (expired_in != null) {
            this.expired_in = expired_in;
        }

        // A missing key resets phone_bound to 0, so a reply without it reads as "not bound".
        String phone_bound = userInfoMap.get("phone_bound")==null?null :userInfoMap.get("phone_bound").toString();
        if (phone_bound != null) {
            try {
                this.phone_bound = Integer.parseInt(phone_bound);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            this.phone_bound = 0;
        }
        String feed_total = userInfoMap.get("feed_total")==null?null :userInfoMap.get("feed_total").toString();

        if (feed_total != null) {
            try {
                this.feed_total = Integer.parseInt(feed_total);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String lookbook_cnt = userInfoMap.get("lookbook_cnt")==null?null :userInfoMap.get("lookbook_cnt").toString();
        if (lookbook_cnt != null) {
            try {
                this.lookbook_cnt = Integer.parseInt(lookbook_cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Because access_token is static, this assignment updates the token for every User
        // instance.
        String access_token = userInfoMap.get("access_token")==null?null :userInfoMap.get("access_token").toString();
        if (access_token != null) {
            this.access_token = access_token;
        }
        // The map key is remaining_number; the local variable upload_number only holds its text.
        String upload_number = userInfoMap.get("remaining_number")==null?null :userInfoMap.get("remaining_number").toString();
        if (upload_number != null) {
            try {
                this.remaining_number = Integer.parseInt(upload_number);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String invite_cnt = userInfoMap.get("invite_cnt")==null?null :userInfoMap.get("invite_cnt").toString();
        if (invite_cnt != null) {
            try {
                this.invite_cnt = Integer.parseInt(invite_cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String invited_cnt = userInfoMap.get("invited_cnt")==null?null :userInfoMap.get("invited_cnt").toString();
        if (invited_cnt != null) {
            try {
                this.invited_cnt = Integer.parseInt(invited_cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String brands = userInfoMap.get("brands")==null?null :userInfoMap.get("brands").toString();
        if (brands != null) {
            this.brands = brands;
        }
        String cert_flag = userInfoMap.get("cert_flag")==null?null :userInfoMap.get("cert_flag").toString();
        if (cert_flag != null) {
            this.cert_flag = cert_flag;
        }
        String honor = userInfoMap.get("honor")==null?null :userInfoMap.get("honor").toString();
        if (honor != null) {
            this.honor = honor;
        }
        String honor_desc = userInfoMap.get("honor_desc")==null?null :userInfoMap.get("honor_desc").toString();
        if (honor_desc != null) {
            this.honor_desc = honor_desc;
        }
        // Empty text is skipped before parsing, so "" leaves third_type as it is instead of
        // raising an exception. Double parsing lets "3.0" become 3.
        String third_type = userInfoMap.get("third_type")==null?null :userInfoMap.get("third_type").toString();
        if (third_type != null && !StringUtils.isEmpty(third_type)) {
            try {
                this.third_type = (int) Double.parseDouble(third_type);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String mobile_phone = userInfoMap.get("mobile_phone")==null?null :userInfoMap.get("mobile_phone").toString();
        if (mobile_phone != null) {
            this.mobile_phone = mobile_phone;
        }

        String did = userInfoMap.get("did")==null?null :userInfoMap.get("did").toString();
        if (did != null) {
            this.did = did;
        }

        // Parsed through Double and truncated, like user_status below. These two values drive the
        // logout test in restartSession.
        String active = userInfoMap.get("active")==null?null :userInfoMap.get("active").toString();
        if (active != null) {
            try {
                this.active = (int) Double.parseDouble(active);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String user_status = userInfoMap.get("user_status")==null?null :userInfoMap.get("user_status").toString();
        if (user_status != null) {
            try {
                this.user_status = (int) Double.parseDouble(user_status);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges a User parsed from the session reply into this one. Only userId, access_token and
     * appKey are protected from null. Every other field copied below is overwritten, even with
     * null or 0, so a reply that omits signature clears the local signature.
     */
    public void fillWithUser(User user) {

        if (user.getUserId() != null)
            this.userId = user.getUserId();

        // With a static token the source and target share the field, so this copies the value onto
        // itself.
        if (user.getAccess_token() != null)
            this.access_token = user.getAccess_token();

        // An unconditional overwrite: a reply without a user name leaves userName null.
        this.userName = user.getUserName();
        this.birtday = user.getBirtday();
        this.signature = user.getSignature();
        this.avatar = user.getAvatar();
        this.gender = user.getGender();

        if (user.getAppKey() != null) {
            this.appKey = user.getAppKey();
        }
        this.cityId = user.getCityId();
        // Counters are copied as they are, so a missing JSON value becomes 0 here.
        this.flw_cnt = user.getFlw_cnt();
        this.flwing_cnt = user.getFlwing_cnt();
        this.msg_cnt = user.getMsg_cnt();
        this.msg_count = user.getMsg_count();
        this.feed_cnt = user.getFeed_cnt();
        this.like_cnt = user.getLike_cnt();
        this.noti_cnt = user.getNoti_cnt();
        this.cart_items = user.getCart_items();
        this.order_cnt = user.getOrder_cnt();
        this.storeAddress = user.getStoreAddress();
        this.data_height = user.getData_height();
        this.data_weight = user.getData_weight();
        this.data_bust = user.getData_bust();
        this.data_chest = user.getData_chest();
        this.isflw = user.getIsflw();
        this.user_action = user.getUser_action();
        this.coupon_cnt = user.getCoupon_cnt();
        this.promo_code = user.getPromo_code();
        this.is_vip = user.getIs_vip();
        this.expired_in = user.getExpired_in();
        this.phone_bound = user.getPhone_bound();
        this.feed_total = user.getFeed_total();
        this.lookbook_cnt = user.getLookbook_cnt();
        this.lookbook_cnt = user.getLookbook_cnt();
        this.remaining_number = user.getRemaining_number();
        this.invite_cnt = user.getInvite_cnt();
        this.invited_cnt = user.getInvited_cnt();
        this.brands = user.getBrands();
        this.cert_flag = user.getCert_flag();
        this.honor = user.getHonor();
        this.honor_desc = user.getHonor_desc();
        this.mobile_phone = user.getMobile_phone();
        this.third_type = user.getThird_type();
        mobile_phone = user.getMobile_phone();
        // did, active and user_status are taken from the reply. restartSession tests these values
        // right after this call, so a reply without did gives null here and cancels the active ==
        // 0 logout path.
        did = user.getDid();
        active = user.getActive();
        user_status = user.getUser_status();
        // discount is copied here, but fillWithMap does not read it.
        discount = user.getDiscount();
    }

    public String getBirtday() {
        return birtday;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getAppKey() {
        return appKey;
    }

    public Oauth2AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void setBirtday(String birtday) {
        this.birtday = birtday;
    }

    public String getSignature() {
        return signature;
    }

    public String getCityId() {
        return cityId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getGender() {
        return gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Only the exact text "1" (case does not matter for digits) counts as male. null or any other
     * value gives false.
     */
    public boolean isMale() {
        return gender != null && gender.equalsIgnoreCase("1");
    }

    public int getFlw_cnt() {
        return flw_cnt;
    }

    public int getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    public int getFlwing_cnt() {
        return flwing_cnt;
    }

    public int getNoti_cnt() {
        return noti_cnt;
    }

    public int getCart_items() {
        return cart_items;
    }

    public int getMsg_cnt() {
        return msg_cnt;
    }

    public int getFeed_cnt() {
        return feed_cnt;
    }

    public int getLike_cnt() {
        return like_cnt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFlw_cnt(int flw_cnt) {
        this.flw_cnt = flw_cnt;
    }

    public void setFlwing_cnt(int flwing_cnt) {
        this.flwing_cnt = flwing_cnt;
    }

    public void setCart_items(int cart_items) {
        this.cart_items = cart_items;
    }

    public void setNoti_cnt(int noti_cnt) {
        this.noti_cnt = noti_cnt;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The null and empty checks short-circuit before parsing. For example, null or "" give false,
     * "0" gives false and "42" gives true. Text that is not an integer makes Integer.parseInt
     * throw NumberFormatException, which this method does not catch.
     */
    public boolean logined() {
        return ( userId != null && !StringUtils.isEmpty(userId) && Integer.parseInt(userId) > 0);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMsg_cnt(int msg_cnt) {
        this.msg_cnt = msg_cnt;
    }

    public void setFeed_cnt(int feed_cnt) {
        this.feed_cnt = feed_cnt;
    }

    public void setLike_cnt(int like_cnt) {
        this.like_cnt = like_cnt;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public int getData_height() {
        return data_height;
    }

    public void setData_height(int data_height) {
        this.data_height = data_height;
    }

    public int getData_weight() {
        return data_weight;
    }

    public void setData_weight(int data_weight) {
        this.data_weight = data_weight;
    }

    public int getData_bust() {
        return data_bust;
    }

    public void setData_bust(int data_bust) {
        this.data_bust = data_bust;
    }

    public int getData_chest() {
        return data_chest;
    }

    public void setData_chest(int data_chest) {
        this.data_chest = data_chest;
    }

    public String getIsflw() {
        return isflw;
    }

    public void setIsflw(String isflw) {
        this.isflw = isflw;
    }

    public int getUser_action() {
        return user_action;
    }

    public void setUser_action(int user_action) {
        this.user_action = user_action;
    }

    public int getOrder_cnt() {
        return order_cnt;
    }

    public void setOrder_cnt(int order_cnt) {
        this.order_cnt = order_cnt;
    }

    public int getCoupon_cnt() {
        return coupon_cnt;
    }

    public void setCoupon_cnt(int coupon_cnt) {
        this.coupon_cnt = coupon_cnt;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    public String getExpired_in() {
        return expired_in;
    }

    public void setExpired_in(String expired_in) {
        this.expired_in = expired_in;
    }

    /**
     * Hides the stored VIP flag after logout or before login by returning 0 whenever logined() is
     * false.
     */
    public int getIs_vip() {
        if (!logined()) {
            return 0;
        }
        return is_vip;

    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public int getPhone_bound() {
        return phone_bound;
    }

    public void setPhone_bound(int phone_bound) {
        this.phone_bound = phone_bound;
    }

    public int getFeed_total() {
        return feed_total;
    }

    public void setFeed_total(int feed_total) {
        this.feed_total = feed_total;
    }

    public int getLookbook_cnt() {
        return lookbook_cnt;
    }

    public void setLookbook_cnt(int lookbook_cnt) {
        this.lookbook_cnt = lookbook_cnt;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getRemaining_number() {
        return remaining_number;
    }

    public void setRemaining_number(int remaining_number) {
        this.remaining_number = remaining_number;
    }

    /**
     * Resets session state in place on the shared object, so references held elsewhere see the
     * cleared values. Fields not named here keep their values: birtday, cityId, mobile_phone,
     * third_type and the Oauth2AccessToken.
     */
    public void logout() {
        msg_count = 0;
        msg_cnt = 0;
        flw_cnt = 0;
        flwing_cnt = 0;
        noti_cnt = 0;
        cart_items = 0;
        order_cnt = 0;
        feed_cnt = 0;
        like_cnt = 0;
        data_bust = 0;
        data_chest = 0;
        data_height = 0;
        data_weight = 0;
        user_action = 0;
        coupon_cnt = 0;
        is_vip = 0;
        phone_bound = 0;
        feed_total = 0;
        lookbook_cnt = 0;
        remaining_number = 0;
        invite_cnt = 0;
        invited_cnt = 0;
        active = 0;
        user_status = 0;
        discount = 0;

        // setUserId(null) makes logined() return false from here on, which in turn makes getIs_vip
        // return 0.
        setUserName(null);
        setSignature(null);
        setGender(null);
        setAvatar(null);
        setUserId(null);
        setAppKey(null);
        setPassword(null);
        setStoreAddress(null);
        setPromo_code(null);
        setExpired_in(null);
        setAccess_token(null);
        setBrands(null);
        setCert_flag(null);
        setHonor(null);
        setHonor_desc(null);
        setDid(null);

        isflw = null;
        // Runs after the local state is cleared, on the LiveChat singleton.
        LiveChat.getLiveChat().discon();

    }

    public int getInvite_cnt() {
        return invite_cnt;
    }

    public void setInvite_cnt(int invite_cnt) {
        this.invite_cnt = invite_cnt;
    }

    public int getInvited_cnt() {
        return invited_cnt;
    }

    public void setInvited_cnt(int invited_cnt) {
        this.invited_cnt = invited_cnt;
    }

    public String getBrands() {
        return brands;
    }

    public void setBrands(String brands) {
        this.brands = brands;
    }

    public String getCert_flag() {
        return cert_flag;
    }

    public void setCert_flag(String cert_flag) {
        this.cert_flag = cert_flag;
    }

    public String getHonor() {
        return honor;
    }

    public void setHonor(String honor) {
        this.honor = honor;
    }

    public String getHonor_desc() {
        return honor_desc;
    }

    public void setHonor_desc(String honor_desc) {
        this.honor_desc = honor_desc;
    }

    /**
     * Last order status received. It is written from the callbacks of getNewOrder and setNewOrder
     * on the instance they were called on.
     */
    OrderStatus mOrderStatus;

    /**
     * 获取新订单
     */
    public void getNewOrder(final Context context) {
        // By Java precedence this reads (cert_flag equals "1") OR (order_cnt > 0). For example,
        // cert_flag null with order_cnt 2 still sends the request, while cert_flag "0" with
        // order_cnt 0 sends nothing. The test reads the shared instance, not this.
        if (User.getCurrentUser().getCert_flag() != null
                && User.getCurrentUser().getCert_flag().equals("1") || User.getCurrentUser().getOrder_cnt() > 0) {
            // Writes the shared requestBody and request fields, which setNewOrder and
            // resartSessionWithInfo also overwrite.
            requestBody = new FormBody.Builder()
                    .add("action", "GET")
                    .build();

            request = new Request.Builder()
                    .url(ApiUrls.buildV5Url(ApiUrls.orderStatusKey))
                    .post(requestBody)
                    .build();
            // Asynchronous: the method returns at once, and the result is handled later in
            // onReqSuccess. Failures are ignored.
            RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
                @Override
                public void onReqSuccess(String data) {
                    if (!StringUtils.isEmpty(data)) {
                        try {
                            // The anonymous TypeToken subclass keeps the full generic type
                            // JSONResult<OrderStatus> for Gson.
                            Type orderStatusType = new TypeToken<JSONResult<OrderStatus>>() {
                            }.getType();
                            JSONResult<OrderStatus> rst = (new Gson()).fromJson(data, orderStatusType);
                            // A broadcast is sent only when code is 0 and data is present.
                            // Otherwise mOrderStatus keeps its old value and no listener is told.
                            if (rst != null && rst.code == 0) {
                                if (rst.data != null) {
                                    mOrderStatus = rst.data;
                                    Intent content = new Intent();
                                    // Receivers registered with LocalBroadcastManager for this
                                    // action receive the status in the "content" extra.
                                    content.setAction("cn.cysavik_ACTION_ORDER_STATUS_UPDATE");
                                    content.putExtra("content", mOrderStatus);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(content);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                }
            }));
        }

    }

    /**
     * 设置新订单
     */
    public void setNewOrder(final Context context, final String type) {
        // Uses the same gate as getNewOrder: certified, or at least one order.
        if (User.getCurrentUser().getCert_flag() != null
                && User.getCurrentUser().getCert_flag().equals("1") || User.getCurrentUser().getOrder_cnt() > 0) {
            // Sends action=SET together with the caller's type, on the same endpoint that
            // getNewOrder uses.
            requestBody = new FormBody.Builder()
                    .add("action", "SET")
                    .add("type", type)
                    .build();

            request = new Request.Builder()
                    .post(requestBody)
                    .url(ApiUrls.buildV5Url(ApiUrls.orderStatusKey))
                    .build();
            RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
                @Override
                public void onReqSuccess(String data) {
                    if (!StringUtils.isEmpty(data)) {
                        try {
                            Type orderStatusType = new TypeToken<JSONResult<OrderStatus>>() {
                            }.getType();
                            JSONResult<OrderStatus> rst = (new Gson()).fromJson(data, orderStatusType);

                            // Unlike getNewOrder, a code-0 reply broadcasts even when data is
                            // null. In that case mOrderStatus is cleared, and the "type" extra
                            // tells receivers which update it was.
                            if (rst != null && rst.code == 0) {
                                if (rst.data != null) {
                                    mOrderStatus = rst.data;
                                } else {
                                    mOrderStatus = null;
                                }
                                Intent content = new Intent();
                                content.setAction("cn.cysavik_ACTION_ORDER_STATUS_UPDATE");
                                content.putExtra("content", mOrderStatus);
                                content.putExtra("type", type);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(content);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                }
            }));
        }

    }

    /**
     * Shared request state for getNewOrder, setNewOrder and resartSessionWithInfo, replaced on
     * each call. restartSession and requestPromoCode build local requests instead.
     */
    private Request request;
    /**
     * Backing field of getCurrentUser, set on the first call.
     */
    private static User sUserInstance;
    private RequestBody requestBody;

    /**
     * Starts a session from an id, token and device id given by the caller, instead of the stored
     * ones. It does nothing when the id or token is empty. The reply is merged into
     * getCurrentUser(), not necessarily this, and no active or status check follows.
     */
    public void resartSessionWithInfo(String userId, String user_token, final String did, final Context context) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(user_token)) {
            requestBody = new FormBody.Builder()
                    .add("user_id", userId)
                    .add("user_token", user_token)
                    .add("app_type", "1")
                    .add("did", did)
                    .build();

            request = new Request.Builder()
                    .post(requestBody)
                    .url(ApiUrls.buildV5Url("user_session"))
                    .build();

            RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
                @Override
                public void onReqSuccess(String data) {
                    if (!StringUtils.isEmpty(data)) {
                        try {
                            Type sessionRestartType = new TypeToken<JSONResult<Map<String, Object>>>() {
                            }.getType();
                            // The reply is read as a loose map, so numbers arrive as Double. That
                            // is why fillWithMap parses some keys through Double.
                            JSONResult<Map<String, Object>> rst = (new Gson()).fromJson(data, sessionRestartType);

                            if (rst != null && rst.data != null) {
                                getCurrentUser().fillWithMap(rst.data);
                                // Runs after fillWithMap, so the given did replaces any did that
                                // the reply held.
                                getCurrentUser().setDid(did);
                                // Only an exact "" triggers a refresh. A missing promo_code key
                                // gives null here and sends no request.
                                if ("".equals(rst.data.get("promo_code"))){
                                    requestPromoCode();
                                }
                                // With a null context the user is still updated, but no
                                // RESTART_SESSION broadcast is sent.
                                if (context != null) {
                                    Intent broadIntent = new Intent();
                                    broadIntent.setAction("cn.cysavik.user.RESTART_SESSION");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);

                                }
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                }
            }));
        }
    }
    /**
     * 刷新用户信息
     */
    public void restartSession(final Context context) {
        // Uses the stored userId and the static token. If either is empty, nothing is sent and
        // only a debug line is logged.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(access_token)) {

            RequestBody requestBody = new FormBody.Builder()
                    .add("user_id", userId)
                    .add("user_token", access_token)
                    .add("app_type","1")
                    .add("did", StringUtils.isEmpty(did) ?"0" : did)
                    .build();

            Request request = new Request.Builder()
                    .post(requestBody)
                    .url(ApiUrls.buildV5Url("user_session"))
                    .build();

            RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
                @Override
                public void onReqSuccess(String data) {
                    Logger.logVerbose("dev", "onReqSuccess");
                    if (!StringUtils.isEmpty(data)) {
                        try {
                            // Parsing straight into User applies the SerializedName alternates,
                            // for example uid for user_id and avatar_100 for avatar.
                            Type sessionRestartType = new TypeToken<JSONResult<User>>() {
                            }.getType();
                            JSONResult<User> rst = (new Gson()).fromJson(data, sessionRestartType);
                            if (rst != null && rst.data != null) {
                                // Must run before the test below, because that test reads the
                                // active, did and user_status values just copied from the reply.
                                fillWithUser(rst.data);
                                if(active == 0 && !StringUtils.isEmpty(did) ||  (user_status > 0) ){//未激活或账号状态异常时退出登录
                                    // user_status 1 also opens HintActivity before logout; other
                                    // positive statuses log out silently. FLAG_ACTIVITY_NEW_TASK
                                    // is needed because context may not be an Activity.
                                    if(user_status == 1 && context != null) {
                                        Intent hintIntent = new Intent(context, HintActivity.class);
                                        hintIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(hintIntent);
                                    }
                                    // Logout still clears memory when context is null, but the
                                    // stored preference and the LOGOUT broadcast need a context.
                                    logout();
                                    if (context != null) {
                                    SharedPreferences sp = context.getSharedPreferences("userinfo", context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    // Putting a null string is treated as removing the key, so the
                                    // next launch finds no saved user_id.
                                    editor.putString("user_id", null);
                                    editor.apply();
                                    Intent intent = new Intent();
                                    intent.setAction("cn.cysavik.user.LOGOUT");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    }
                                } else {
                                    // Reached only when the account passed the test above. Chat
                                    // starts with the refreshed id and token.
                                    LiveChat.getLiveChat().initChat(userId,access_token,context);
                                    //更新promo_code
                                    if (getPromo_code() == null || getPromo_code().length() == 0) {
                                        requestPromoCode();
                                    }

                                    if (context != null) {//获取黑名单列表
                                        // The block-list load is started before RESTART_SESSION is
                                        // broadcast, and both depend on a non-null context.
                                        BlockUserManager.getInstance().getBlockList(context);

                                        Intent broadIntent = new Intent();
                                        broadIntent.setAction("cn.cysavik.user.RESTART_SESSION");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);
                                    }
                                }
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onReqFailed(String errMsg) {
                }
            }));
        } else {
            Logger.logDebug(TAG, "restartSession error");
        }
    }
    /**
     * 刷新推广码
     */
    public void requestPromoCode() {
        // Posts an empty form; the request carries no id or token of its own.
        RequestBody requestBody = new FormBody.Builder().build();
        Request request = new Request.Builder()
                .url(ApiUrls.buildV5Url("user_promo_code"))
                .post(requestBody)
                .build();
        RequestHelper.enqueueRequest(request, new MainThreadCallback(new ResultCallback<String>() {
            @Override
            public void onReqSuccess(String data) {
                if (!StringUtils.isEmpty(data)) {
                    try {
                        Type type = new TypeToken<JSONResult<Map<String, String>>>() {
                        }.getType();
                        JSONResult<Map<String, String>> rst = (new Gson()).fromJson(data, type);

                        // Only a code-0 reply with data changes the promo code. If the data map
                        // lacks promo_code, the field is set to null.
                        if (rst != null && rst.code == 0) {
                            if (rst.data != null) {
                                setPromo_code(rst.data.get("promo_code"));
                            }
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReqFailed(String errMsg) {
            }
        }));
    }
    public int getThird_type() {
        return third_type;
    }

    public void setThird_type(int third_type) {
        this.third_type = third_type;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getUser_status () {
        return user_status;
    }

    public void setUser_status (int user_status) {
        this.user_status = user_status;
    }

    /**
     * Reset by logout and copied by fillWithUser. fillWithMap does not set it.
     */
    private int discount; //打折信息

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

}
