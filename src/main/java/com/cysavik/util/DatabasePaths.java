package com.cysavik.util;

import com.zalnera.base.data.DatafieldBean;

import java.util.ArrayList;
import java.util.Arrays;

import app.calendar.AppConstants;

/**
 * Local tables of the older lookbook screens, for SQLiteManager. DF* screens: the items of a
 * lookbook (the shared create_lookbook table), the user's lookbooks fetched from the server, the
 * ones created or edited on this phone (the shared my_lookbook table). The oldest screens
 * (Create_lookbook, Edit_lookbook, Edit_Txt, Lookbook_Set, Synchro) keep lookbooks, photos and
 * texts in legacy_* tables, whose lookbooks DFMyLookBookActivity moves into the other two.
 */
public class DatabasePaths {
    /** Set when an item was added, changed or removed; nothing reads it. */
    public static boolean dataChanged;

    private static DatafieldBean table(String name) {
        DatafieldBean bean = new DatafieldBean();
        bean.table = name;
        bean.listfield = new ArrayList<String>(Arrays.asList("lookbook_id", "user_id", "title", "cover",
                "islock", "view_pwd", "pcnt", "uptime", "o_id", "upd"));
        return bean;
    }

    public static DatafieldBean photoTable() {
        return AppConstants.createLookbookDraftFields();
    }

    public static DatafieldBean lookbookTable() {
        return table("synced_lookbook");
    }

    public static DatafieldBean updatedLookbookTable() {
        return AppConstants.createLookbookIdDraftFields();
    }

    public static DatafieldBean legacyLookbookTable() {
        return table("legacy_lookbook");
    }

    public static DatafieldBean legacyPhotoTable() {
        return items("legacy_photo");
    }

    public static DatafieldBean legacyTextTable() {
        return items("legacy_txt");
    }

    private static DatafieldBean items(String name) {
        DatafieldBean bean = AppConstants.createLookbookDraftFields();
        bean.table = name;
        return bean;
    }
}
