/*
 * SQLite store of accounts and their per-project sessions in gd.db. Rows map to plain model
 * classes by reflection: getInfobySql copies the first result row into fields named like the
 * columns, and insertInfo writes every non-static field except id. The singleton is bound to the
 * application Context of AppConfig.mainContext, which must be set before the first getInstance
 * call.
 */
package com.pelvotro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvotro.AppConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 帐号和会话数据库
 */
public class AppManagerSqlDao extends SQLiteOpenHelper {
	private static AppManagerSqlDao instance;
	private final Context context;

	private AppManagerSqlDao(Context context) {
		super(context, "gd.db", null, 1);
		this.context = context;
	}

	/**
	 * Builds a new helper whenever the application Context differs from the one held, so a fresh
	 * application gets its own database handle.
	 */
	public static synchronized AppManagerSqlDao getInstance() {
		Context app = AppConfig.mainContext.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new AppManagerSqlDao(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names must match the AccountModel and AppModel field names for the reflective
		// mapping to work.
		db.execSQL("create table AccountModel(id INTEGER PRIMARY KEY AUTOINCREMENT, nickname TEXT, lastlogintime INTEGER)");
		db.execSQL("create table AppModel(id INTEGER PRIMARY KEY AUTOINCREMENT, accountid INTEGER, projectid TEXT, sessionkey TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 第一行的各列放进同名字段，没有时为 null
	 */
	public <T> T getInfobySql(String sql, String[] args, Class<T> type) throws Exception {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			// An empty result gives null rather than an empty model.
			if (!cursor.moveToFirst())
				return null;
			// Needs an accessible no-argument constructor on the model class.
			T model = type.newInstance();
			for (Field field : type.getDeclaredFields()) {
				int column = cursor.getColumnIndex(field.getName());
				// Fields with no matching column keep their defaults. Static fields are skipped so
				// constants are not overwritten.
				if (column < 0 || Modifier.isStatic(field.getModifiers()))
					continue;
				field.setAccessible(true);
				// String and long fields are read by type, and every other field is set as an int.
				// For example, lastlogintime is read as a long and id as an int.
				if (field.getType() == String.class)
					field.set(model, cursor.getString(column));
				else if (field.getType() == long.class)
					field.setLong(model, cursor.getLong(column));
				else
					field.setInt(model, cursor.getInt(column));
			}
			return model;
		} finally {
			cursor.close();
		}
	}

	public void updateInfo(String sql, Object[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	public void delInfo(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	/**
	 * 插入除 id 外的各字段
	 */
	public void insertInfo(String table, Object model) throws Exception {
		ContentValues values = new ContentValues();
		for (Field field : model.getClass().getDeclaredFields()) {
			if (field.getName().equals("id") || Modifier.isStatic(field.getModifiers()))
				continue;
			field.setAccessible(true);
			Object value = field.get(model);
			// Values are stored as text or null. For example, accountid 3 is put as "3", and the
			// INTEGER column affinity stores it back as a number.
			values.put(field.getName(), value == null ? null : value.toString());
		}
		getWritableDatabase().insert(table, null, values);
	}
}
