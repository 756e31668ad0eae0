/*
 * Stores and queries rows of one SQLite table, described by a DatafieldBean that gives the table
 * name and an ordered list of field names. Rows pass in and out as maps keyed by those field
 * names, and stored values are written as strings through toString. Each public method opens the
 * database, runs one statement or query, and closes it again. The instance fields db, map,
 * listMaps, field and flag are reused as scratch space and overwritten by every call. The database
 * name is a static value, so renameDB must run before an instance is built, and tables come from
 * onCreate, onSetup or the create methods.
 */
package com.zalnera.base.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.zalnera.base.util.ObjectUtils;
import com.zalnera.base.util.StringUtils;
import com.zalnera.base.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteManager extends SQLiteOpenHelper {

	/**
	 * Shared by every instance and passed to the superclass in the constructor, so changing it
	 * affects only helpers built afterwards.
	 */
	private static String name = "draletia"; // 数据库名称
	/**
	 * Source file name that renameDB moves to the new name.
	 */
	private static String oldname = "draletia";
	/**
	 * Stays at 1 while onUpgrade is empty, so schema changes are applied by the IF NOT EXISTS and
	 * ALTER paths instead.
	 */
	private static int version = 1; // 数据库版本
	/**
	 * The order of listfield decides which cursor column is read into which map key in every
	 * search method.
	 */
	private DatafieldBean datafield;
	private SQLiteDatabase db;
	private Map<String, Object> map;
	private List<Map<String, Object>> listMaps;
	private String field = "";
	private boolean flag = false;
	private Context context;
	private String sql = "";
	/**
	 * Tables with a fixed schema or no leading _id column; onSetup creates nothing for these
	 * names.
	 */
	private String[] tables_arr={"Designer","DesignerPhoto","Message","MessageLast"};

	public SQLiteManager(Context context, DatafieldBean b) {
		super(context, name, null, version);
		datafield = b;
		this.context = context;
		Log.e("sqlite==>", datafield.table);
	}

	/**
	 * Finds the table's CREATE statement in sqlite_master and matches the column name as a
	 * substring with LIKE, so checking "id" also returns true for a table that only has "uid"; any
	 * exception gives false.
	 */
	private static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false ;
		Cursor cursor = null ;
		try{
			cursor = db.rawQuery( "select * from sqlite_master where name = ? and sql like ?", new String[]{tableName , "%" + columnName + "%" });
			result = null != cursor && cursor.moveToFirst();
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			if(null != cursor && !cursor.isClosed()){
				cursor.close();
			}
		}
		return result ;
	}
	/**
	 * Example: suffix "42" gives "CysaVik_42". The old file is moved only when it exists and
	 * the new one does not, so repeated calls leave existing data in place.
	 */
	public static void renameDB(String suffix,Context context)
	{
		// Only the static name changes here, so an instance already built keeps the file it
		// opened.
		name="CysaVik_"+suffix;
		File newdbpath=context.getDatabasePath(name);
		File olddbpath=context.getDatabasePath(oldname);
		if(!newdbpath.exists()&&olddbpath.exists())
		olddbpath.renameTo(newdbpath);//rename数据库
	}

	/**
	 * Only keys that appear in listfield and hold non-null values are inserted, so extra map keys
	 * are ignored and absent fields get the column default or NULL.
	 */
	public void Add(Map<String, Object> m) {

		// 获得Writable参数的值SQLie数据库
		db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (int i = 0; i < datafield.listfield.size(); i++) {
			if (m.containsKey(datafield.listfield.get(i))
					&& !ObjectUtils.isEquals(m.get(datafield.listfield.get(i)),
							null)) {
				values.put(datafield.listfield.get(i), m.get(datafield.listfield.get(i)).toString());
			}
		}
		// 添加数据
		db.insert(datafield.table, null, values);
		db.close();
	}

	public void AddAll(List<Map<String, Object>> m) {

		// 获得Writable参数的值SQLie数据库
		db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (int i = 0; i < m.size(); i++) {
			// One ContentValues is reused, so it is cleared before each row; otherwise a field
			// missing from this row would carry the previous row's value.
			values.clear();
			for (int j = 0; j < datafield.listfield.size(); j++) {
				if (m.get(i).containsKey(datafield.listfield.get(j))
						&& !ObjectUtils.isEquals(
								m.get(i).get(datafield.listfield.get(j)), null)) {
					values.put(datafield.listfield.get(j),
							m.get(i).get(datafield.listfield.get(j)).toString());
				}
			}
			// 添加数据
			db.insert(datafield.table, null, values);
			Log.e("add", "成功！");
		}
		db.close();
	}

	/**
	 * Returns null for an empty id, otherwise a list that may be empty, newest first by timeline.
	 * Cursor column i goes to field i, so listfield must follow the table's column order starting
	 * at column 0.
	 */
	public List<Map<String, Object>> SearchLastMsg(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		listMaps = new ArrayList<Map<String, Object>>();
		db = this.getReadableDatabase();
		field = "select * from " + datafield.table + " WHERE user_id=? OR other_id=? ORDER BY timeline desc";
		Cursor cursor = db.rawQuery(field, new String[] { userId, userId });
		while (cursor.moveToNext()) {
			map = new HashMap<String, Object>();
			for (int i = 0; i < datafield.listfield.size(); i++) {
				map.put(datafield.listfield.get(i), cursor.getString(i));
			}
			listMaps.add(map);
		}
		cursor.close();
		db.close();
		return listMaps;
	}

	public List<Map<String, Object>> SearchLastMsg(String userId, String otherId) {
		listMaps = new ArrayList<Map<String, Object>>();
		db = this.getReadableDatabase();
		// Matches the pair in either direction: user_id equals userId and other_id equals otherId,
		// or the two swapped.
		field = "select * from " + datafield.table + " WHERE (user_id=? AND other_id=?) OR (other_id=? AND user_id=?) ORDER BY timeline desc";
		// String.valueOf turns a null id into the text "null", which is then bound as an ordinary
		// value.
		String user = String.valueOf(userId);
		String other = String.valueOf(otherId);
		Cursor cursor = db.rawQuery(field, new String[] { user, other, user, other });
		while (cursor.moveToNext()) {
			map = new HashMap<String, Object>();
			for (int i = 0; i < datafield.listfield.size(); i++) {
				map.put(datafield.listfield.get(i), cursor.getString(i));
			}
			listMaps.add(map);
		}
		cursor.close();
		db.close();
		return listMaps;
	}

	/**
	 * The value under key must be non-null. The result is true only when exactly one row was
	 * removed, so a match on two rows deletes both and still returns false.
	 */
	public boolean Delete(Map<String, Object> m,String key) {
		flag = false;
		db = this.getWritableDatabase();
		String term = key+"=?";
		flag = db.delete(datafield.table, term, new String[] { m.get(key).toString() }) == 1;
		db.close();
		return flag;
	}

	/**
	 * A non-null TYPE selects the other_id/user_id columns of the last-message table, and null
	 * selects from_id/to_id of the message table. With id1 "5" and id2 "9", rows 5→9 and 9→5 both
	 * match.
	 */
	public boolean DeleteMsg(String id1,String id2,String TYPE) {
		flag = false;
		db = this.getWritableDatabase();
		String term;
		if(TYPE!=null) {
			term = "(other_id=? and user_id=?) or (other_id=? and user_id=?)";
			flag = db.delete(datafield.table, term, new String[]{id1, id2, id2, id1}) == 1;
		}
		else {
			term = "(from_id=? and to_id=?) or (from_id=? and to_id=?)";
			flag = db.delete(datafield.table, term, new String[]{id1, id2, id2, id1}) == 1;
		}

		db.close();
		return flag;
	}
	/**
	 * Deletes rows where all three named fields equal the map's values. Every one of the three
	 * must be present in the map, and the result is true only for exactly one row.
	 */
	public boolean Delete_three(Map<String, Object> m,String f1,String f2,String f3) {
		flag = false;
		db = this.getWritableDatabase();
		String term;
		term = f1+"=? and "+ f2 + "=? and " + f3 + "=?";
		flag = db.delete(datafield.table, term, new String[] { m.get(f1).toString(), m.get(f2).toString(), m.get(f3).toString() }) == 1;

		db.close();
		return flag;
	}
	/**
	 * Same as the three-field delete, with two equality conditions joined by and.
	 */
	public boolean Delete_two(Map<String, Object> m,String f1,String f2) {
		flag = false;
		db = this.getWritableDatabase();
		String term;
		term = f1+"=? and "+ f2 + "=?" ;
		flag = db.delete(datafield.table, term, new String[] { m.get(f1).toString(), m.get(f2).toString()}) == 1;

		db.close();
		return flag;
	}
	/**
	 * sign is placed between the column and the placeholder, so field "timeline" and sign "<" give
	 * "timeline<?".
	 */
	public boolean Delete(Map<String, Object> m,String field,String sign) {
		flag = false;
		db = this.getWritableDatabase();
		String term;
			term = field+sign+"?";

		flag = db.delete(datafield.table, term, new String[] { m.get(field).toString() }) == 1;
		db.close();
		return flag;
	}

	public boolean Delete(Map<String, Object> m,List<Map<String,Object>> list) {
		flag = false;
		db = this.getWritableDatabase();
		String[] args = new String[list.size()];

		String term="";

		for (int j=0;j<list.size();j++) {
			term += list.get(j).get("field").toString()+list.get(j).get("sign").toString()+" ";
			args[j]=list.get(j).get("field").toString();
		}
		Log.e("term==>",term);
		flag = db.delete(datafield.table, term, args) == 1;
		db.close();
		return flag;
	}

	public void OnDelete() {
		db = this.getWritableDatabase();
		db.execSQL("delete table " + datafield.table);
		db.close();
	}

	/**
	 * Newest rows first by rowid. Reading starts at column 1 because tables built by onCreate and
	 * onSetup put _id in column 0, and the _id value itself is not returned.
	 */
	public List<Map<String, Object>> ReadAll() {

		db = this.getReadableDatabase();
		listMaps = new ArrayList<Map<String, Object>>();
		String SQL = "select * from " + datafield.table +" ORDER BY rowid DESC";
		Cursor cursor = db.rawQuery(SQL, null);
		while (cursor.moveToNext()) {
			map = new HashMap<String, Object>();
			for (int i = 0; i < datafield.listfield.size(); i++) {
				map.put(datafield.listfield.get(i), cursor.getString(i + 1));
			}
			listMaps.add(map);
		}
		cursor.close();
		db.close();
		return listMaps;
	}

	/**
	 * Builds up to three equality filters; flag records whether "where" is already written, so
	 * later filters join with "and". With field1 empty, field2 "uid" and field3 "type", the query
	 * is "select * from T where uid=? and type=?".
	 */
	public List<Map<String, Object>> SearchAll(Map<String, Object> m,
			String field1, String field2, String field3, boolean sort,
			String order) {
		flag = false;
		db = this.getReadableDatabase();
		listMaps = new ArrayList<Map<String, Object>>();
		List<String> args = new ArrayList<String>();

		field = "select * from " + datafield.table;
		if (!StringUtils.isEmpty(field1)) {
			field += " where " + field1 + "=?";
			args.add(String.valueOf(m.get(field1)));
			flag = true;
		}
		if (!StringUtils.isEmpty(field2)) {
			if (flag) {
				field += " and " + field2 + "=?";
			} else
				field += " where " + field2 + "=?";
			args.add(String.valueOf(m.get(field2)));
			flag = true;
		}
		// The third filter leaves flag alone because no filter follows it.
		if (!StringUtils.isEmpty(field3)) {
			if (flag) {
				field += " and " + field3 + "=?";
			} else
				field += " where " + field3 + "=?";
			args.add(String.valueOf(m.get(field3)));
		}
		// With sort set, order must be non-null. An empty order sorts by _id descending, and any
		// other value sorts by that column ascending.
		if(sort){
			if(order.equals(""))
				field+=" order by _id desc ";
			else
				field+=" order by "+order+" asc ";
		}
		Log.e("Field==>", field);

		Cursor cursor = db.rawQuery(field, args.toArray(new String[0]));
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			String table = datafield.table;
			// Designer tables have no leading _id column
			if(!"Designer".equals(table) && !"DesignerPhoto".equals(table)){
				// Tables with an _id column return it as an integer under "_id", and the listed
				// fields are shifted by one column.
				map.put("_id", cursor.getInt(0));
				for (int i = 0; i < datafield.listfield.size(); i++) {
					map.put(datafield.listfield.get(i), cursor.getString(i + 1));
				}
			}
			else{
				for (int i = 0; i < datafield.listfield.size(); i++) {
					map.put(datafield.listfield.get(i), cursor.getString(i));
				}
			}
			listMaps.add(map);

		}
		cursor.close();
		db.close();
		return listMaps;
	}
	/**
	 * When both field names are given, rows match the two map values in either column order;
	 * otherwise the whole table is read. Results always come back in ascending timeline order,
	 * with columns read from index 0.
	 */
	public List<Map<String, Object>> SearchMsg(Map<String, Object> m,
									   String field1, String field2, boolean sort) {
		flag = false;
		db = this.getReadableDatabase();
		listMaps = new ArrayList<Map<String, Object>>();
		String[] args = null;

		field = "select * from " + datafield.table;
		if (!StringUtils.isEmpty(field1)&&!StringUtils.isEmpty(field2)) {
			field += " where (" + field1 + "=? and " + field2 + "=?)" +
					" or (" + field2 + "=? and " + field1 + "=?)";
			args = new String[] { String.valueOf(m.get(field1)), String.valueOf(m.get(field2)),
					String.valueOf(m.get(field1)), String.valueOf(m.get(field2)) };
			flag = true;
		}

		field+=" order by timeline";
		Log.e("Field==>", field);

		// args stays null when no filter was added, which rawQuery accepts because the query then
		// has no placeholders.
		Cursor cursor = db.rawQuery(field, args);
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			for (int i = 0; i < datafield.listfield.size(); i++) {
				map.put(datafield.listfield.get(i), cursor.getString(i));
			}
			listMaps.add(map);

		}
		cursor.close();
		db.close();
		return listMaps;
	}

	/**
	 * Sets every listed non-null field, with the row chosen by the map's value for field. It
	 * returns true when at least one row changed, unlike the deletes, which need exactly one.
	 */
	public boolean Update(Map<String, Object> m,String field) {
		db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (int i = 0; i < datafield.listfield.size(); i++) {
			if (m.containsKey(datafield.listfield.get(i))
					&& !ObjectUtils.isEquals(m.get(datafield.listfield.get(i)), null)) {
				values.put(datafield.listfield.get(i),
						m.get(datafield.listfield.get(i)).toString());
			}
		}
		flag = db.update(datafield.table, values, field +"=?",
				new String[] { m.get(field).toString() }) > 0;
		db.close();
		return flag;
	}
	/**
	 * f1 and f2 are map keys. Rows match when other_id equals m[f1] and user_id equals m[f2], or
	 * with the two swapped.
	 */
	public boolean UpdateLastMsg(Map<String, Object> m,String f1,String f2) {
		db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		for (int i = 0; i < datafield.listfield.size(); i++) {
			if (m.containsKey(datafield.listfield.get(i))
					&& !ObjectUtils.isEquals(m.get(datafield.listfield.get(i)), null)) {
				values.put(datafield.listfield.get(i),
						m.get(datafield.listfield.get(i)).toString());
			}
		}
		flag = db.update(datafield.table, values, "(other_id =? and user_id=?) or (other_id=? and user_id=?)",
				new String[] { m.get(f1).toString(),m.get(f2).toString(),m.get(f2).toString(),m.get(f1).toString() }) > 0;
		Log.e("table==>",datafield.table);
		Log.e("values==>",String.valueOf(values));
		Log.e("field==>",flag+"");
		db.close();
		return flag;
	}
	/**
	 * Sets one integer column on every message between the two ids in either direction; for
	 * example, field "read" with val 1 marks both sides of the conversation.
	 */
	public boolean UpdateMsg(String from_id,String to_id,String field,int val) {
		db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(field, val);
		flag = db.update(datafield.table, values, "(to_id =? and from_id=?) or (from_id=? and to_id=?)",
				new String[] { to_id,from_id,to_id,from_id}) > 0;
		db.close();
		return flag;
	}
	/**
	 * Runs only when the database file is first created, and builds the table for this instance's
	 * datafield only. Other tables must come from onSetup or the create methods.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		Log.e("onCreate==>",datafield.table);
			if(!datafield.table.equals("MessageLast") &&!datafield.table.equals("Message") && !datafield.table.equals("Designer") && !datafield.table.equals("DesignerPhoto")) {
				if (datafield.listfield != null && datafield.listfield.size() > 0) {
					field = "create table " + datafield.table + "(_id integer PRIMARY KEY AUTOINCREMENT, ";
					for (int i = 0; i < datafield.listfield.size(); i++) {
						field += datafield.listfield.get(i)
								+ " varchar(100) ,";
					}
					// Drops the trailing comma before closing. For fields a and b this gives
					// "create table T(_id integer PRIMARY KEY AUTOINCREMENT, a varchar(100) ,b
					// varchar(100) )".
					field = field.substring(0, field.length() - 1) + ")";
					Log.e("table==>", field);
					sqLiteDatabase.execSQL(field);

				} else {
					// An empty or null field list creates no table and only shows a toast.
					ToastUtils.show(context, "创建表" + datafield.table
							+ "失败，请查看是否存在字段！");
				}
			}

	}

//	预留onUpgrate入口
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
	}
	
	public void checktable(){
		db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + datafield.table + " WHERE 0", null);
		try {
			for(int j=0;j<cursor.getColumnNames().length;j++){
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cursor.close();
		db.close();
	}

	/**
	 * Adds the column only when checkColumnExists reports it missing, so the substring matching
	 * described there also applies here.
	 */
	public void addColumn(String table,String column,String type)
	{
		db=this.getWritableDatabase();
		if(!checkColumnExists(db,table,column))
			db.execSQL("ALTER TABLE '"+table+"' ADD '"+column+"' "+type);
		db.close();
	}

	/**
	 * Has no _id column, matching the zero-based column reads in SearchLastMsg; IF NOT EXISTS lets
	 * it run on every start.
	 */
	public void createMsgLastTable() {
		db = this.getWritableDatabase();
		sql= "CREATE TABLE IF NOT EXISTS "+"MessageLast"+"\n" +
				"                        (" +
				"                        other_id TEXT,\n" +
				"                        user_id TEXT,\n" +
				"                        data TEXT,\n" +
				"                        read_count INTEGER DEFAULT 0,\n" +
				"                        user_name VARCHAR(128),\n" +
				"                        avatar VARCHAR(256),\n" +
				"                        timeline INTEGER DEFAULT 0,\n" +
				"                        blocked INTEGER DEFAULT 0)\n";
		db.execSQL(sql);
	}
	/**
	 * type is NOT NULL, so a map passed to Add without a type value gives an insert that fails,
	 * and SQLiteDatabase.insert returns -1.
	 */
	public void createMsgTable() {
		db = this.getWritableDatabase();
		sql= "CREATE TABLE IF NOT EXISTS "+"Message"+"\n" +
				"                        (" +
				"                        from_id TEXT,\n" +
				"                        to_id TEXT,\n" +
				"                        type TEXT NOT  NULL,\n" +
				"                        body TEXT ,\n" +
				"                        objid TEXT,\n" +
				"                        objtype TEXT ,\n" +
				"                        mime TEXT, \n" +
				"                        url  TEXT ,\n" +
				"                        thumb TEXT ,\n" +
				"                        timeline INTEGER DEFAULT 0,\n" +
				"                        read INTEGER DEFAULT 0,\n" +
				"                        isnew INTEGER DEFAULT 1)\n";
		db.execSQL(sql);
	}

	/**
	 * Like onCreate but without the _id column and with IF NOT EXISTS, for tables whose rows are
	 * read from column 0.
	 */
	public void createTable()
	{
		db = this.getWritableDatabase();
		if (datafield.listfield != null && datafield.listfield.size() > 0) {
			field = "create table  if not exists " + datafield.table + "( ";
			for (int i = 0; i < datafield.listfield.size(); i++) {
				field += datafield.listfield.get(i)
						+ " varchar(100) ,";
			}
			field = field.substring(0, field.length() - 1) + " )";
			db.execSQL(field);
		} else {
			ToastUtils.show(context, "创建表" + datafield.table
					+ "失败，请查看是否存在字段！");
		}
	}
	/**
	 * Skips the names in tables_arr. The last listed field is typed smallint(5) and the others
	 * varchar(100), so fields [title, pcnt] give "title varchar(100) ,pcnt smallint(5) )".
	 */
	public void onSetup() {
		db = this.getWritableDatabase();
		Log.e("table==>", String.valueOf(Arrays.asList(tables_arr).contains(datafield.table)));
		if(!Arrays.asList(tables_arr).contains(datafield.table)) {
			if (datafield.listfield != null && datafield.listfield.size() > 0) {
				field = "create table  if not exists " + datafield.table + "(_id integer PRIMARY KEY AUTOINCREMENT, ";
				for (int i = 0; i < datafield.listfield.size(); i++) {
					if (i == datafield.listfield.size() - 1)
						field += datafield.listfield.get(i)
								+ " smallint(5) ,";
					else
						field += datafield.listfield.get(i)
								+ " varchar(100) ,";

				}
				field = field.substring(0, field.length() - 1) + ")";


				Log.e("table==>", field);
				db.execSQL(field);
				// IF NOT EXISTS leaves an existing table's columns unchanged, so fields added
				// later are appended here, each only if the column check finds it missing.
				if(datafield.table.equals("create_lookbook"))
					if(!checkColumnExists(db,datafield.table,"photo_sort"))
						db.execSQL("ALTER TABLE 'create_lookbook' ADD 'photo_sort' smallint(5) ");
				if(datafield.table.equals("lookbook"))
				{
					if(!checkColumnExists(db,datafield.table,"title"))
						db.execSQL("ALTER TABLE 'lookbook' ADD 'title' varchar(100) ");
					if(!checkColumnExists(db,datafield.table,"pcnt"))
						db.execSQL("ALTER TABLE 'lookbook' ADD 'pcnt' smallint(5) ");
					if(!checkColumnExists(db,datafield.table,"uname"))
						db.execSQL("ALTER TABLE 'lookbook' ADD 'uname' varchar(100) ");
					if(!checkColumnExists(db,datafield.table,"uid"))
						db.execSQL("ALTER TABLE 'lookbook' ADD 'uid' varchar(100) ");
				}

			} else {
				ToastUtils.show(context, "创建表" + datafield.table
						+ "失败，请查看是否存在字段！");
			}
		}
		db.close();
	}

}
