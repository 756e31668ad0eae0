package com.cysavik.util;

import com.cysavik.model.Area;
import com.zalnera.base.data.DatafieldBean;

import java.util.List;

import app.calendar.AppConstants;

/**
 * Shared state of the older screens (the logged-in user is User.getCurrentUser()): their local
 * tables, the photos picked for the lookbook being edited, cached page text and flags they set
 * for one another.
 */
public class AppConfig {
    public static DatafieldBean lookbookTable = DatabasePaths.legacyLookbookTable();
    public static DatafieldBean photoTable = DatabasePaths.legacyPhotoTable();
    public static DatafieldBean itemTable = photoTable;
    public static DatafieldBean textTable = DatabasePaths.legacyTextTable();
    public static DatafieldBean extraTable = AppConstants.createShopFields;

    /** Photos picked for the lookbook being edited (SelectPhotoActivity's list); the editor stores and clears them. */
    public static List<String> selectedPhotos = AppConstants.photoPaths;
    public static boolean itemsAdded, lookbookUpdated, coverChanged, needRefresh, txtUpdated, weeklyShowing;

    /** HTML of the writer-platform wiki page; nothing in this version loads it. */
    public static String wikiContent;
    public static String currentActivityName;
    public static String shareType, shareId, shareObjType, shareObjId;
    /** The OS release as a number of at least three digits (4.4.2 gives 440), set by HomeNewActivity. */
    public static int osVersion;
    /** Provinces with their cities, parsed from district.json once by HomeNewActivity. */
    public static List<Area> districts;
}
