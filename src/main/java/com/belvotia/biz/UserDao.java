/*
 * Stores saved accounts in the table users of users.db, one row per username, and converts between
 * User objects and rows. Each public method opens the database, does one operation and closes the
 * helper, so no connection stays open between calls.
 */
package com.belvotia.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvotia.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的账号表
 */
public class UserDao extends SQLiteOpenHelper {

	private static final String TABLE = "users";

	public UserDao(Context context) {
		super(context, "users.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// username is the primary key, so inserting a username that already exists fails. insert
		// then returns -1 without throwing and keeps the old row, and update is the way to change
		// that row.
		db.execSQL("create table " + TABLE + " (username text primary key, uid text, password text,"
				+ " nickname text, is_login integer, is_quick integer, state integer, last_time text,"
				+ " is_bind integer, mobile text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(User user) {
		getWritableDatabase().insert(TABLE, null, values(user));
		close();
	}

	public void update(User user) {
		// Rows are matched by username, so update cannot change the username itself.
		getWritableDatabase().update(TABLE, values(user), "username = ?", new String[] { user.getUsername() });
		close();
	}

	public User find(String userName) {
		List<User> users = query("username = ?", new String[] { userName });
		// Returns null when no row matches.
		return users.isEmpty() ? null : users.get(0);
	}

	/**
	 * 全部账号，最近登录的在前
	 */
	public List<User> queryAll() {
		return query(null, null);
	}

	private List<User> query(String where, String[] args) {
		List<User> users = new ArrayList<User>();
		// last_time is stored as text, so newest-first ordering holds only while every stored
		// value uses the same fixed-width format.
		Cursor cursor = getReadableDatabase().query(TABLE, null, where, args, null, null, "last_time desc");
		while (cursor.moveToNext()) {
			users.add(new User(cursor.getString(cursor.getColumnIndex("uid")),
					cursor.getString(cursor.getColumnIndex("username")),
					cursor.getString(cursor.getColumnIndex("password")),
					cursor.getString(cursor.getColumnIndex("nickname")),
					cursor.getInt(cursor.getColumnIndex("is_login")),
					cursor.getInt(cursor.getColumnIndex("is_quick")),
					cursor.getInt(cursor.getColumnIndex("state")),
					cursor.getString(cursor.getColumnIndex("last_time")),
					cursor.getInt(cursor.getColumnIndex("is_bind")),
					cursor.getString(cursor.getColumnIndex("mobile"))));
		}
		cursor.close();
		// Closes the helper after reading, as insert and update do.
		close();
		return users;
	}

	private ContentValues values(User user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUsername());
		values.put("uid", user.getUid());
		values.put("password", user.getPassword());
		values.put("nickname", user.getNickname());
		values.put("is_login", user.getIsLogin());
		values.put("is_quick", user.getIsQuick());
		values.put("state", user.getState());
		values.put("last_time", user.getLastTime());
		values.put("is_bind", user.getIsBind());
		values.put("mobile", user.getMobile());
		return values;
	}
}
