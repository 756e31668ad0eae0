/*
 * Collects static helpers used across screens, plus one piece of shared state: the search history
 * list in AppConstants.selectedGoods. addSearchHistory edits that list in memory, and
 * saveSearchHistory and loadSearchHistory mirror it to the search_history preferences. Because
 * loading clears the list first, it must come before any edits, and a save must follow them to
 * persist changes. Network helpers build form posts to v5 actions and hand them to RequestHelper
 * wrapped in a MainThreadCallback. The two report sheets share reportReasons and sendReport, so
 * sheet positions map onto one reason list. Image helpers read EXIF orientation, rotate, scale,
 * and resolve between file paths and MediaStore uris.
 */
package app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentManager;

import com.cysavik.R;
import com.cysavik.model.AppStatus;
import com.cysavik.model.JSONCommonResult;
import com.cysavik.model.JSONResult;
import com.cysavik.model.User;
import com.irozon.sneaker.Sneaker;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import app.calendar.AppConstants;
import app.ui2.OptionsSheet;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Helpers shared by the screens: keyboard, permissions, list heights, images, search history,
 * share and content reports.
 */
public class CommonUtils {
    /**
     * Upper bound on stored search keywords; addSearchHistory trims the oldest entries beyond it.
     */
    private static final int MAX_HISTORY = 20;

    public static void hideKeyboard(Context context, View view) {
        // The keyboard is hidden through the view's window token, so a null view is skipped rather
        // than dereferenced.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void toggleSoftInput2(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Toggles rather than shows, so calling it while the keyboard is already up hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionDenied(String permission, Context context) {
        return !hasPermission(context, permission);
    }

    /** Always true: the capture paths that branch on it use their FileProvider/MediaStore form. */
    public static boolean alwaysTrue() {
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network this yields null, and the method
        // reports false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void dismissPopup(PopupWindow popup) {
        // The isShowing check lets callers dismiss unconditionally, even when the popup was never
        // shown or is already gone.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public static void setWindowAlpha(float alpha, Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        // The attributes must be set back on the window; changing the returned params alone does
        // not redraw the window.
        window.setAttributes(params);
    }

    /** Status bar height in dp. */
    public static int getStatusBarHeight(Context context) {
        // A missing resource yields an id of 0, giving a height of 0. Unlike
        // getNavigationBarHeight, the pixels are converted to dp, so callers needing pixels must
        // convert back.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int px = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        return DensityUtils.pxToDp(context, px);
    }

    /** Navigation bar height in pixels. */
    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A text size (sp) scaled by the user's font scale. */
    public static int getScaledSize(Context context, int size) {
        // For example, 14 at a font scale of 1.15 gives 16.1, which rounds to 16.
        return Math.round(size * context.getResources().getConfiguration().fontScale);
    }

    public static int scaleTextSize(Context context, int size) {
        return getScaledSize(context, size);
    }

    /** A size given for a 720 px wide screen, scaled to this screen (at least 1 for a positive size). */
    public static int getScreenAdjustedValue(int value) {
        // For example, on a 1080 px wide screen a value of 10 becomes 15. On a 240 px screen a
        // value of 1 gives 0.33, which rounds to 0 and is then lifted to 1 so a positive size
        // never vanishes; zero and negative values are not clamped.
        int scaled = Math.round(value * android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels / 720f);
        return value > 0 ? Math.max(1, scaled) : scaled;
    }

    public static int scaleSize(int value) {
        return getScreenAdjustedValue(value);
    }

    /** Sets a list's height to the sum of its rows, so it does not scroll inside another list. */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured at most as wide as the list with unbounded height, so each row reports
        // its natural height.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh row view is built for every position, so this costs one full inflate and
            // measure per item and suits only short lists.
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows only, so n rows add n-1 divider heights. For example, three
        // rows of 40 px with a 1 px divider give 120 + 2 = 122; an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static void setListViewHeightBasedOnItems(ListView listView) {
        setListViewHeight(listView);
    }

    public static void fitListHeight(ListView listView) {
        setListViewHeight(listView);
    }

    /** Shows the list footer while more pages can be loaded, hides it otherwise. */
    public static void setCollapsibleLayout(boolean hasNext, View footer, Context context) {
        footer.setVisibility(hasNext ? View.VISIBLE : View.GONE);
    }

    /** How far a list has scrolled, in pixels, from its first visible row. */
    public static int getListScrollY(Context context, ListView listView) {
        View first = listView.getChildAt(0);
        if (first == null) {
            return 0;
        }
        // Assumes every row shares the first visible row's height. For example, with the fifth row
        // (position 4) on top, a row height of 100 and a top of -30, the result is 4*100 + 30 =
        // 430.
        return listView.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    public static String formatDate(String date, String fromPattern, String toPattern) {
        try {
            // A null date or pattern ends up in the catch as a NullPointerException, so any bad
            // input returns an empty string instead of throwing.
            Date parsed = new SimpleDateFormat(fromPattern).parse(date);
            return new SimpleDateFormat(toPattern).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /** True when a yyyy-MM-dd date is today or later. */
    public static boolean isDateTodayOrLater(String date) {
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            Calendar today = Calendar.getInstance();
            // Today is truncated to local midnight so the parsed date, which is also at midnight,
            // counts as not before it when it is today; today therefore returns true and yesterday
            // returns false.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return !day.before(today.getTime());
        } catch (ParseException e) {
            return false;
        }
    }

    public static String getOrderStatusLabel(String status) {
        // A null status is switched as an empty string because switching on a null String throws;
        // it and any unknown code fall to the default empty label.
        switch (status == null ? "" : status) {
            case "WAIT_PAY":
                return "待付款";
            case "WAIT_SEND":
                return "待发货";
            case "PART_SENDED":
                return "部分发货";
            case "SENDED":
                return "已发货";
            case "FINISHED_OK":
                return "已完成";
            case "FINISHED_CANCELED":
                return "已取消";
            default:
                return "";
        }
    }

    // ---- images

    public static int getImageRotation(String path) {
        try {
            // A file without an orientation tag reads as normal and maps to 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations are not covered and also give 0, as do IO
                // errors and a null path in the catch below.
                default:
                    return 0;
            }
        } catch (IOException | NullPointerException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (bitmap == null || degrees == 0) {
            // For null or zero degrees the same instance is returned; otherwise a new bitmap is
            // created and the caller still owns the original.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales a bitmap down, keeping its aspect ratio, to fit within maxWidth x maxHeight. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Images already inside the box are returned unchanged, so this only ever shrinks.
        if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
            return bitmap;
        }
        // The smaller ratio keeps both sides inside the box; for example, 2000x1000 into 1000x1000
        // takes min(0.5, 1.0) = 0.5 and gives 1000x500.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /** "width,height" of an image file. */
    public static String getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no pixel memory is allocated; if the file cannot be
        // decoded, BitmapFactory sets both sizes to -1, giving "-1,-1".
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "," + options.outHeight;
    }

    /** A new MediaStore image entry to write a capture or crop into. */
    public static Uri createImageUri(Context context) {
        ContentValues values = new ContentValues();
        // The display name comes from the current time in milliseconds, so two calls within the
        // same millisecond would share a name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The insert may return null when the entry cannot be created, and callers receive that
        // null.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The MediaStore uri of an image file, or its file uri when MediaStore doesn't know it. */
    public static Uri getImageUriFromPath(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The row's _ID is appended to the collection uri to form the item's content uri.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
            }
        } finally {
            // Closed in finally so the cursor is released even when the early return is taken.
            if (cursor != null) {
                cursor.close();
            }
        }
        return Uri.fromFile(new java.io.File(path));
    }

    /** The file path behind a content or file uri. */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other schemes are resolved by asking the provider for its DATA column.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // When the provider returns no row, the uri's own path is used, and it may not be a real
        // file path.
        return uri.getPath();
    }

    // ---- search history (AppConstants.selectedGoods, newest first) and search hint

    public static void addSearchHistory(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        // Removing any existing copy first moves a repeated keyword to the front instead of
        // duplicating it. For example, searching "a" with history [b, a, c] gives [a, b, c].
        AppConstants.selectedGoods.remove(keyword);
        AppConstants.selectedGoods.add(0, keyword);
        while (AppConstants.selectedGoods.size() > MAX_HISTORY) {
            AppConstants.selectedGoods.remove(AppConstants.selectedGoods.size() - 1);
        }
    }

    public static void saveSearchHistory(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        // The whole in-memory list is written as one JSON array string, replacing whatever was
        // stored.
        preferences.edit().putString("history", new JSONArray(AppConstants.selectedGoods).toString()).apply();
    }

    public static void loadSearchHistory(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        // The list is cleared before parsing, so on malformed JSON it keeps only the entries read
        // before the error.
        AppConstants.selectedGoods.clear();
        try {
            JSONArray history = new JSONArray(preferences.getString("history", "[]"));
            for (int i = 0; i < history.length(); i++) {
                AppConstants.selectedGoods.add(history.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Shows the stored search placeholder as hint. */
    public static void loadSearchHint(TextView view) {
        // Reads the cached app status only; loadSearchPlaceholder is the variant that refreshes it
        // from the server first.
        String placeholder = AppStatus.getAppStatus().getSearch_placeholder();
        if (view != null && !StringUtils.isEmpty(placeholder)) {
            view.setHint(placeholder);
        }
    }

    /** Reloads the app status (which carries the search placeholder) and shows the placeholder in view. */
    public static void loadSearchPlaceholder(final TextView view) {
        FormBody body = new FormBody.Builder().build();
        RequestHelper.enqueueRequest(new Request.Builder().post(body).url(ApiUrls.buildV5Url("app_status")).build(),
                new MainThreadCallback<String>(new ResultCallback<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        JSONResult json = JSONCommonResult.fromJsonString(result);
                        if (json != null && json.code == 0 && json.data instanceof Map) {
                            // Every key and value is turned into a String with String.valueOf, so
                            // numbers and nested values arrive as their text form and null becomes
                            // "null".
                            Map<String, String> data = new java.util.HashMap<>();
                            for (Object entry : ((Map) json.data).entrySet()) {
                                Map.Entry e = (Map.Entry) entry;
                                data.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                            }
                            AppStatus.getAppStatus().fillWithMap(data);
                        }
                        // This runs even when the response was not usable, falling back to the
                        // previously cached placeholder. Unlike loadSearchHint, it sets the view's
                        // text rather than its hint.
                        String placeholder = AppStatus.getAppStatus().getSearch_placeholder();
                        if (view != null && !StringUtils.isEmpty(placeholder)) {
                            view.setText(placeholder);
                        }
                    }

                    @Override
                    public void onReqFailed(String error) {
                    }
                }));
    }

    // ---- share report and content reports

    /** Logs a share of an object (type, id) to a platform (weixin, qq, weibo). */
    public static void shareToPlatform(String platform, String type, String id, Context context) {
        User user = User.getCurrentUser();
        // Null type or id are sent as empty strings so every form value is non-null; a logged-out
        // user is reported with an empty uid.
        FormBody body = new FormBody.Builder()
                .add("p", platform)
                .add("t", type == null ? "" : type)
                .add("id", id == null ? "" : id)
                .add("os", "android")
                .add("uid", user.logined() ? user.getUserId() : "")
                .build();
        // Fire-and-forget: both callbacks ignore the outcome, so a failed report is silent.
        RequestHelper.enqueueRequest(new Request.Builder().post(body).url(ApiUrls.buildV5Url("share")).build(),
                new MainThreadCallback<String>(new ResultCallback<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                    }

                    @Override
                    public void onReqFailed(String error) {
                    }
                }));
    }

    public static void reportShare(String platform, String type, String id, Context context) {
        shareToPlatform(platform, type, id, context);
    }

    /**
     * The report sheet for a content tag such as "&lt;photo-123&gt;": the first option copies the
     * tag, the others send it as feedback with the chosen reason.
     */
    public static void showFeedbackDialog(final Activity activity, final String desc, FragmentManager fragmentManager) {
        final OptionsSheet sheet = OptionsSheet.newDefaultInstance(activity);
        sheet.setOptionListener(new OptionsSheet.OptionListener() {
            @Override
            public void onOptionSelected(int id) {
                sheet.dismiss();
                // Position 0 is the copy action, so reasons start at position 1; id 1 maps to
                // reasons index 0, the spam reason.
                if (id == 0) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("Label", desc));
                    ToastUtils.show(activity, "已复制");
                } else {
                    sendReport(activity, reportReasons(activity).get(id - 1), desc);
                }
            }
        });
        sheet.show(fragmentManager, "feedback");
    }

    /** The report sheet for a conversation: the chosen reason is sent with the content. */
    public static void showSubFeedbackDialog(final Activity activity, final String content, FragmentManager fragmentManager) {
        final ArrayList<String> reasons = reportReasons(activity);
        // This sheet lists only the reasons, so the selected id indexes the reason list directly
        // with no offset.
        final OptionsSheet sheet = OptionsSheet.newInstance(activity.getString(R.string.choice_report_options), reasons);
        sheet.setOptionListener(new OptionsSheet.OptionListener() {
            @Override
            public void onOptionSelected(int id) {
                sheet.dismiss();
                sendReport(activity, reasons.get(id), content);
            }
        });
        sheet.show(fragmentManager, "feedback");
    }

    /**
     * Order matters: both sheets map option positions onto this list, so inserting or reordering
     * entries shifts which reason each option sends.
     */
    private static ArrayList<String> reportReasons(Context context) {
        ArrayList<String> reasons = new ArrayList<>();
        reasons.add(context.getString(R.string.report_action_spam));
        reasons.add(context.getString(R.string.report_action_violation_title));
        reasons.add(context.getString(R.string.report_action_illegal_title));
        reasons.add(context.getString(R.string.report_action_other_title));
        return reasons;
    }

    private static void sendReport(final Activity activity, String reason, String content) {
        String version = "";
        try {
            // If the package lookup fails, the version stays empty rather than aborting the
            // report.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reason and content are joined with a comma into one info field; the contact field is
        // left empty.
        FormBody body = new FormBody.Builder()
                .add("info", reason + "," + content)
                .add("contact", "")
                .add("version", version == null ? "" : version)
                .add("type", "3")
                .build();
        RequestHelper.enqueueRequest(new Request.Builder().post(body).url(ApiUrls.buildV5Url("feedback")).build(),
                new MainThreadCallback<String>(new ResultCallback<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        JSONResult json = JSONCommonResult.fromJsonString(result);
                        // Only a parsed response with code 0 counts as success; an unparseable
                        // response or any other code shows the failure toast.
                        if (json != null && json.code == 0) {
                            ToastUtils.show(activity, "举报成功");
                        } else {
                            ToastUtils.show(activity, R.string.feedback_failed);
                        }
                    }

                    @Override
                    public void onReqFailed(String error) {
                        ToastUtils.show(activity, R.string.feedback_failed);
                    }
                }));
    }

    /** A banner at the top of the activity with the message on the given background colour. */
    public static void showSneakerMessage(Activity activity, String message, int icon, int colorRes) {
        TextView text = new TextView(activity);
        text.setText(message);
        text.setTextColor(0xFFFFFFFF);
        text.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
        // Padding and the status bar height are converted to pixels. getStatusBarHeight returns
        // dp, so it is turned back into pixels here to push the text below the status bar.
        int padding = DensityUtils.dpToPx(activity, 12);
        text.setPadding(padding, padding + DensityUtils.dpToPx(activity, getStatusBarHeight(activity)), padding, padding);
        // The icon becomes the left drawable; an icon of 0 shows none.
        text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        Sneaker.with(activity).sneakCustom(text);
    }
}
