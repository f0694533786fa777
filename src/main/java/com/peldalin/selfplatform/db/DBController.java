/*
 * Persists the logged-in account and the current family member in SQLite so a restart can restore
 * the session. init must run before any other method, because every query goes through the helper
 * it creates; calling one earlier throws NullPointerException. Saves go through replace, which
 * empties a table and inserts one row in a single transaction. Each table therefore keeps at most
 * one row, and a failed insert leaves the old row in place. All public methods lock the same
 * instance, so saves, reads and clear never interleave.
 */
package com.peldalin.selfplatform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldalin.selfplatform.common.utils.Logger;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 本地数据库（SQLite）：保存登录的账户和当前家庭成员，下次启动时恢复登录。
 * 每张表最多一行。
 */
public enum DBController {
	INSTANCE;

	private static final String TAG = DBController.class.getSimpleName();

	private static final String DB_NAME = "selfplatform.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_USER = "t_user_info";
	private static final String TABLE_FAMILY = "t_phr_base_info";

	private Context mContext;
	private SQLiteOpenHelper mHelper;

	/** 用应用的 Context 打开数据库；Context 变了（新的进程环境）才重新打开 */
	public synchronized void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// With the same application Context and an open helper there is nothing to do, which keeps
		// repeated init calls cheap.
		if (mHelper != null && mContext == app) {
			return;
		}
		if (mHelper != null) {
			// The old helper is closed before it is replaced, so its database connection is not
			// left open.
			mHelper.close();
		}
		mContext = app;
		mHelper = new SQLiteOpenHelper(app, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Runs only when the database file is first created; the columns mirror the fields
				// saved and read below.
				db.execSQL("CREATE TABLE " + TABLE_USER
						+ " (UserId INTEGER, MobilePhone TEXT, EhrId TEXT, UserPwd TEXT)");
				db.execSQL("CREATE TABLE " + TABLE_FAMILY
						+ " (EhrID TEXT, Name TEXT, IDCard TEXT, SelfPhone TEXT, Sex INTEGER, BirthDay TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 保存登录的账户（替换原来保存的） */
	public synchronized boolean saveUser(T_UserInfo user) {
		ContentValues values = new ContentValues();
		values.put("UserId", user.getUserId());
		values.put("MobilePhone", user.getMobilePhone());
		values.put("EhrId", user.getEhrId());
		values.put("UserPwd", user.getUserPwd());
		return replace(TABLE_USER, values);
	}

	/** 保存当前家庭成员（替换原来保存的） */
	public synchronized boolean saveFamilyAccount(T_Phr_BaseInfo member) {
		ContentValues values = new ContentValues();
		values.put("EhrID", member.getEhrID());
		values.put("Name", member.getName());
		values.put("IDCard", member.getIDCard());
		values.put("SelfPhone", member.getSelfPhone());
		values.put("Sex", member.getSex());
		// Dates are stored as yyyy-MM-dd text and read back with the same pattern, so any time of
		// day is lost.
		values.put("BirthDay", member.getBirthDay() == null ? null : dateFormat().format(member.getBirthDay()));
		return replace(TABLE_FAMILY, values);
	}

	/** 保存的账户，没有时为 null */
	public synchronized T_UserInfo getUser() {
		// Limit "1" reads only the first row; replace keeps at most one row anyway.
		Cursor c = mHelper.getReadableDatabase().query(TABLE_USER,
				new String[] { "UserId", "MobilePhone", "EhrId", "UserPwd" }, null, null, null, null, null, "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			T_UserInfo user = new T_UserInfo();
			// The isNull checks keep a missing UserId, and below a missing Sex, as null instead of
			// 0.
			user.setUserId(c.isNull(0) ? null : c.getLong(0));
			user.setMobilePhone(c.getString(1));
			user.setEhrId(c.getString(2));
			user.setUserPwd(c.getString(3));
			return user;
		} finally {
			c.close();
		}
	}

	/** 保存的家庭成员，没有时为 null */
	public synchronized T_Phr_BaseInfo getFamilyAccount() {
		Cursor c = mHelper.getReadableDatabase().query(TABLE_FAMILY,
				new String[] { "EhrID", "Name", "IDCard", "SelfPhone", "Sex", "BirthDay" }, null, null, null, null,
				null, "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			T_Phr_BaseInfo member = new T_Phr_BaseInfo();
			member.setEhrID(c.getString(0));
			member.setName(c.getString(1));
			member.setIDCard(c.getString(2));
			member.setSelfPhone(c.getString(3));
			member.setSex(c.isNull(4) ? null : c.getInt(4));
			if (!c.isNull(5)) {
				try {
					// An unparsable BirthDay is logged and left unset, and the rest of the member
					// is still returned.
					member.setBirthDay(dateFormat().parse(c.getString(5)));
				} catch (ParseException e) {
					Logger.e(TAG, "bad BirthDay " + c.getString(5));
				}
			}
			return member;
		} finally {
			c.close();
		}
	}

	/** 注销：删除保存的账户和家庭成员 */
	public synchronized void clear() {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// Both deletes share one transaction, so the account and the member are removed together
		// or not at all.
		db.beginTransaction();
		try {
			db.delete(TABLE_USER, null, null);
			db.delete(TABLE_FAMILY, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 清空表再插入一行 */
	private boolean replace(String table, ContentValues values) {
		try {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.delete(table, null, null);
				boolean ok = db.insert(table, null, values) != -1;
				// Only a successful insert commits; otherwise endTransaction rolls back the delete
				// and the previous row survives.
				if (ok) {
					db.setTransactionSuccessful();
				}
				return ok;
			} finally {
				db.endTransaction();
			}
		} catch (SQLException e) {
			// An SQLException from opening or writing is logged and reported as false instead of
			// being thrown.
			Logger.e(TAG, "save " + table + " failed", e);
			return false;
		}
	}

	private static SimpleDateFormat dateFormat() {
		// A new formatter is made per call, because SimpleDateFormat instances are not
		// thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	}
}
