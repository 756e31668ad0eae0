package com.draletia.base.db;

import android.content.Context;

import com.zalnera.base.data.DatafieldBean;
import com.zalnera.base.data.SQLiteManager;

import java.util.List;
import java.util.Map;

/**
 * The oldest screens' name for one local table: open() creates it if needed, then rows are added,
 * found by up to three matching columns, updated and deleted by one column (SQLiteManager).
 */
public class DataStore extends SQLiteManager {

    public DataStore(Context context, DatafieldBean table) {
        super(context, table);
    }

    public void open() {
        onSetup();
    }

    public void insert(Map m) {
        Add(m);
    }

    public List<Map<String, Object>> query(Map m, String f1, String f2, String f3, boolean and) {
        return SearchAll(m, f1, f2, f3, and, "");
    }

    public boolean update(Map m, String field) {
        return Update(m, field);
    }

    public boolean delete(Map m, String field) {
        return Delete(m, field);
    }

    public List<Map<String, Object>> queryAll() {
        return ReadAll();
    }
}
