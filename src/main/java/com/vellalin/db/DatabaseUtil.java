/*
 * Keeps locally stored user accounts in a SQLite table named user, through one process-wide
 * instance that owns a DBHelper. Reads go through getUser, and writes go through insertUser,
 * updateUser and deleteUser. Higher-level methods such as saveUser, getAllUser and updateUser3
 * pair an _id lookup with one of those calls. Once mDbHelper is null, queries return null and
 * writes return 0. Database errors are caught inside each method and come back as null, 0, false
 * or an empty array, never as exceptions.
 */
package com.vellalin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.vellalin.to.UserTO;

/**
 * 数据库帮助类
 */
public class DatabaseUtil {
    
	/**
	 * Shared by all callers until destory or onDestory clears it.
	 */
	private static DatabaseUtil instance = null;
    /**
     * Set to null by onDestory, which every database method checks before touching the database.
     */
    private DBHelper mDbHelper;
    /**
     * Synchronized, so concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized DatabaseUtil getInstance(Context context){
        if (instance == null) {
            instance = new DatabaseUtil(context);
        }
        return instance;
    }
    
    private DatabaseUtil (Context context) {
        mDbHelper = new DBHelper(context);
    }
    
    /**
     * Does nothing when no instance exists yet.
     */
    public static void destory(){
        if (null != instance)
            instance.onDestory();
    }
    
    /**
     * Clears the static instance first, so the next getInstance builds a fresh helper; this object
     * then stays unusable because its helper is closed and nulled.
     */
    public void onDestory(){
        instance = null;
        if(null != mDbHelper){
        	mDbHelper.close();
        	mDbHelper =null;
        }
    }
    
    public UserTO[] getAllUser(){
    	return getAllUser(-1);
    }
    
    /**
     * The caller owns the returned cursor and must close it; rows come newest login first, and the
     * result is null when the database is unavailable.
     */
    public Cursor getAllUserCursor(){
    	Cursor cursor = null;
    	try{
    		cursor = getUser(UserColumns.getAll(), null, null, "LAST_LOGIN_TIME desc");
    	}catch(Exception ex){
    		if(cursor!=null)
    			cursor.close();
    	}
    	return cursor;
    }
    
    /**
     * Reads at most count users, newest login first; a negative count means all of them.
     */
    public UserTO[] getAllUser(int count){
    	Cursor cursor = null;
    	try {
    		cursor = getUser(UserColumns.getAll(), 
					 null, null, "LAST_LOGIN_TIME desc");
			if(cursor != null){
				// Array size is the row count when count is negative or there are fewer rows than
				// count. For example, with 5 rows, count 3 gives length 3 and count 10 gives
				// length 5.
				int length = (count < 0 || cursor.getCount() < count) ? cursor.getCount() : count;
				UserTO[] result = new UserTO[length];
				int index = 0;
				// On an empty table moveToFirst fails, isAfterLast is already true, and an empty
				// array is returned.
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					UserTO to = new UserTO();
					to.mid = cursor.getLong(cursor.getColumnIndex("_id"));
					to.token = cursor.getString(cursor.getColumnIndex("TOKEN"));
					to.userName = cursor.getString(cursor.getColumnIndex("USERNAME"));
					to.nickName = cursor.getString(cursor.getColumnIndex("NICKNAME"));
					to.password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
					to.lastLoginTime = cursor.getLong(cursor.getColumnIndex("LAST_LOGIN_TIME"));
					result[index] = to;
					index++;
					// Stops once count users are read; with a negative count this never matches,
					// so the loop ends at the last row.
					if(index==count)
						break;
					cursor.moveToNext();
				}
				return result;
			}
		} catch (Exception e) {
		}finally{
			if(cursor != null)
				cursor.close();
		}
		// Reached when the database is unavailable or reading failed; the cursor is still closed
		// by the finally block.
		return new UserTO[0];
    }
    
    /**
     * Insert first; when the _id already exists or the insert fails, it falls back to updateUser,
     * which writes only non-empty fields.
     */
    public void saveUser(UserTO user){
    	if(user==null)
    		return;
    	if(!inserUser(user)){
    		updateUser(user);
    	}
    	
    }
    
    /**
     * Returns true only when a new row was inserted; false means the _id already existed, the user
     * was null, or the insert did not succeed.
     */
    public boolean inserUser(UserTO user){
    	if(user==null)
    		return false;
    	Cursor cursor = null;
    	boolean exists = false;
    	String queryWhere = "_id=?";
    	 String[] whereArgs = {
    			 Long.toString(user.mid),
    	 };
    	try {
    		cursor = getUser(new String[]{"_id"}, 
    				 queryWhere, 
    				whereArgs, null);
    		// Any row with this _id marks the user as existing, so no insert is tried.
    		if(cursor != null && cursor.getCount() > 0 ){
    			exists = true;
    		}
    	} catch (Exception e) {
    		// 删除该用户记录
    		deleteUser(user.mid);
    	}finally{
			if(cursor != null)
				cursor.close();
		}
    	if (exists)
    		return false;
    	ContentValues cv = new ContentValues();
		cv.put("_id", user.mid);
		cv.put("TOKEN", user.token);
		cv.put("USERNAME", user.userName);
		cv.put("NICKNAME", user.nickName);
		cv.put("PASSWORD", user.password);
		cv.put("LAST_LOGIN_TIME", user.lastLoginTime);
		
		// Values of 0 or less are treated as failure; insertUser itself returns 0 when the helper
		// is gone or an error is caught.
		long id = insertUser(cv);
		if( id> 0 ){
			return true;
		}
    	return false;
    	
    }
    
    /**
     * Central read path for the user table; the caller must close the returned cursor. A destroyed
     * helper or a failed query gives null.
     */
    public Cursor getUser(String[] projection, String where,String[] whereArgs,String orderBy) {
		if(null==mDbHelper)
			return null;
		try{
			SQLiteDatabase database = mDbHelper.getReadableDatabase();
			Cursor user = database.query(
					"user",
					projection, where,
					whereArgs, null, null, orderBy);
			return user;
		}catch(Exception ex){
		}
		return null;
	}
	
	/**
	 * Returns the new row id from SQLiteDatabase.insert, or 0 when there is no helper or an
	 * exception is caught.
	 */
	public long insertUser(ContentValues values) {
		if(null!=mDbHelper){
			long result = 0;
			try {
				SQLiteDatabase database = mDbHelper.getWritableDatabase();
				result = database.insert("user", null, values);
				return result;
			} catch (Exception ex) {
			}
		}
		return 0;
	}
	
	/**
	 * Partial update by _id: empty strings and a lastLoginTime of 0 or less are left out, so the
	 * stored values for those columns are kept.
	 */
	public int updateUser(UserTO user){
		String where ="_id=?";
		String[] whereArg = new String[] { Long.toString(user.mid) };
		ContentValues newValues = new ContentValues();
		if (!TextUtils.isEmpty(user.token)){
			newValues.put("TOKEN", user.token);}
		if (!TextUtils.isEmpty(user.userName))
			newValues.put("USERNAME", user.userName);
		if (!TextUtils.isEmpty(user.nickName))
			newValues.put("NICKNAME", user.nickName);
		if (!TextUtils.isEmpty(user.password))
			newValues.put("PASSWORD", user.password);
		if (user.lastLoginTime > 0)
			newValues.put("LAST_LOGIN_TIME", user.lastLoginTime);
		return updateUser(newValues, where, whereArg);
	
	}
	/**
	 * Builds the same partial values as updateUser, but always includes _id, so updateUser3 can
	 * both look up the row and insert it.
	 */
	public boolean updateOrInsert(UserTO user){
		// update or insert
		ContentValues newValues = new ContentValues();
		newValues.put("_id", user.mid);
		if (!TextUtils.isEmpty(user.token)){
			newValues.put("TOKEN", user.token);
		}
		if (!TextUtils.isEmpty(user.userName))
			newValues.put("USERNAME", user.userName);
		if (!TextUtils.isEmpty(user.nickName))
			newValues.put("NICKNAME", user.nickName);
		if (!TextUtils.isEmpty(user.password))
			newValues.put("PASSWORD", user.password);
		if (user.lastLoginTime > 0)
			newValues.put("LAST_LOGIN_TIME", user.lastLoginTime);
		return updateUser3(newValues);
	}
	
	/**
	 * Unlike updateUser(UserTO), the password is written even when it is empty or null.
	 */
	public void updateUserPassword(long mid,String password){
		String where ="_id=?";
		String[] whereArg = new String[] { Long.toString(mid) };
		ContentValues newValues = new ContentValues();
		newValues.put("PASSWORD",password);
		updateUser(newValues, where, whereArg);
	}
	
	/**
	 * Returns the number of rows changed, or 0 when there is no helper or an error is caught.
	 */
	public int updateUser(ContentValues newValues, String whereClause,String[] whereArgs) {
		if(null == mDbHelper)
			return 0;
		try{
			SQLiteDatabase database = mDbHelper.getWritableDatabase();
			return database.update("user", newValues,whereClause, whereArgs);
		}catch(Exception ex){
			
		}
		
		return 0;
	}
	
	/**
	 * Deletes by primary key and returns the count of removed rows, 0 if none or on error.
	 */
	public int deleteUser(long mid){
		try{
			String[] whereArgs = { Long.toString(mid) };
			String queryWhere = "_id=?";
			int count = deleteUser(queryWhere,whereArgs);
			return count;
		}catch(Exception ex){
			
		}
		return 0;
	}
	
	public int deleteUser(String where, String[] whereArgs) {
		if(null != mDbHelper ){
			try{
				int count = mDbHelper.getWritableDatabase().delete(
						"user", where, whereArgs);
				return count;
			}catch(Exception ex){
				
			}
		}
		return 0;
	}
	
	/**
	 * The cursor must already be on a row; a missing column throws IllegalArgumentException.
	 * LAST_LOGIN_TIME is not read, so lastLoginTime keeps its default.
	 */
	public UserTO parseUserTO(Cursor cursor) {
		UserTO userTO = new UserTO();
		userTO.mid = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		userTO.userName = cursor.getString(cursor.getColumnIndexOrThrow("USERNAME"));
		userTO.password = cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD"));
		userTO.nickName = cursor.getString(cursor.getColumnIndexOrThrow("NICKNAME"));
		userTO.token = cursor.getString(cursor.getColumnIndexOrThrow("TOKEN"));
		return userTO;
	}
	
	/***
     * 用户信息：存在则更新，否则插入
     */
	public boolean updateUser3(ContentValues values) {
		// Upsert keyed on the _id inside values. It returns true only when a new row was inserted,
		// and false for a null map, an update of an existing row, or a failed insert.
		if (values == null)
			return false;
		Cursor cursor = null;
		boolean exists = false;
		String mid = values.getAsString("_id");
		String queryWhere = "_id=?";
		String[] whereArgs = { mid };
		try {
			cursor = getUser(new String[] { "_id" }, queryWhere,
					whereArgs, null);
			if (cursor != null && cursor.getCount() > 0) {
				exists = true;
			}
		} catch (Exception e) {
			// 删除该用户记录
			deleteUser(Long.parseLong(mid));
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// An existing row is updated in place, and the return value stays false, the same as a
		// failed insert.
		if (exists) {
			updateUser(values,queryWhere,whereArgs);
			return false;
		}
		long id = insertUser(values);
		if (id > 0) {
			return true;
		}
		return false;
	}
    
}
