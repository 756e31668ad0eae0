package app.calendar;

import android.os.Environment;

import com.zalnera.base.data.DatafieldBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;

/**
 * App-wide constants and the shared state the screens pass to each other, plus the table
 * descriptors handed to SQLiteManager. All tables live in SQLiteManager's one database.
 */
public class AppConstants {

    public static final String FILE_PROVIDER_AUTHORITY = "com.cysavik.activity.fileprovider";
    public static final MediaType IMAGE_TYPE = MediaType.parse("image/jpeg");
    public static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");
    /** More devices than this on one account sends the login to the device manager. */
    public static final int MAX_DEVICE_COUNT = 3;
    /** Daily lookbook views: preferences file suffix and its two keys. */
    public static final String VIEWS_COUNT_KEY = "views_count";
    public static final String VIEWS_COUNT_FIELD = "count";
    public static final String VIEWS_DATE_FIELD = "date";
    /** Camera captures and avatar crops; ends with a separator. */
    public static String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;

    /** Push registration id waiting to be uploaded as "iostoken". */
    public static String pendingToken;
    /** Agreement version from the server config. */
    public static int lastStatus;
    /** Chat enabled (server config enable_chat > 0). */
    public static boolean isLoading;
    public static String appVersion;
    /** Share being reported when the WeChat result comes back: object type and id. */
    public static String lastError = "";
    public static String lastMessage = "";
    public static String lastShareType = "";
    public static String lastShareId = "";
    /** Result text of the last WeChat share, shown by the screen that started it. */
    public static String pendingUrl = "";
    public static String thumbWidth;
    public static int largeSize, photoWidth, photoHeight, smallSize;

    /** Lookbook edits waiting to be marked / synced. */
    public static boolean isUploading;
    public static boolean isSyncing;

    /** Paths picked in SelectPhotoActivity, one list per pick type. */
    public static List<String> goodsList = new ArrayList<String>();
    public static List<String> tagList = new ArrayList<String>();
    public static List<String> uploadQueue = new ArrayList<String>();
    public static List<String> syncQueue = new ArrayList<String>();
    public static List<String> photoPaths = new ArrayList<String>();
    public static List<String> selectedGoods = new ArrayList<String>();

    private static DatafieldBean table(String name, String... fields) {
        DatafieldBean bean = new DatafieldBean();
        bean.table = name;
        bean.listfield = new ArrayList<String>(Arrays.asList(fields));
        return bean;
    }

    /** Local lookbooks (drafts and edited copies of the user's lookbooks). */
    public static final DatafieldBean createLookbookIdFields = createLookbookIdDraftFields();
    /** Items (photos, videos, texts) of the local lookbooks; lookbook_id is the lookbook's _id. */
    public static final DatafieldBean createLookbookFields = createLookbookDraftFields();
    /** Purchase points of an item photo. */
    public static final DatafieldBean createShopFields = table("shop", "lookbook_id", "brand", "store",
            "goods", "goods_url", "photo_id");

    public static DatafieldBean createLookbookIdDraftFields() {
        return table("my_lookbook", "lookbook_id", "user_id", "title", "cover", "islock", "view_pwd",
                "pcnt", "uptime", "upd");
    }

    public static DatafieldBean createLookbookDraftFields() {
        return table("create_lookbook", "lookbook_id", "user_id", "id", "photo_id", "photo", "video",
                "txt", "txt_type", "type", "pdesc", "width", "height", "link", "goods", "photo_sort");
    }

    /** Column order as in SQLiteManager.createMsgTable. */
    public static DatafieldBean createMessageFields() {
        return table("Message", "from_id", "to_id", "type", "body", "objid", "objtype", "mime", "url",
                "thumb", "timeline", "read", "isnew");
    }

    /** Column order as in SQLiteManager.createMsgLastTable. */
    public static DatafieldBean createMessageLastFields() {
        return table("MessageLast", "other_id", "user_id", "data", "read_count", "user_name", "avatar",
                "timeline", "blocked");
    }

    public static DatafieldBean createDesignerFields() {
        return table("Designer", "user_id", "apply_type", "name", "principal", "license_no", "idcard_no",
                "mobile_phone", "wechat_id", "address", "address_detail", "bank_account", "deposit_bank",
                "honor", "honor_desc");
    }

    public static DatafieldBean createDesignerPhotoFields() {
        return table("DesignerPhoto", "user_id", "type", "photo");
    }

    /** Offline lookbooks; order as left by SQLiteManager.onSetup's ALTERs. */
    public static DatafieldBean lookbookTable() {
        return table("lookbook", "lookbook_id", "title", "pcnt", "uname", "uid");
    }

    public static DatafieldBean getDatabasePath() {
        return lookbookTable();
    }
}
