/*
 * Static helpers for an account and login layer: they copy a login response into a Bundle, store
 * user records through DatabaseUtil, build random passwords and ids, create and delete folders on
 * external storage, count the days between two dates, and wrap clipboard, keyboard, stream copying
 * and running-task checks. The class keeps no state apart from its constants; isCreateDir builds
 * its folders from ROOT_PATH and CACHE_PATH. delete hands off to deleteFile or to deleteDirectory,
 * and deleteDirectory calls itself for each subfolder. The two window methods at the end read the
 * window manager's internal view list by reflection and pick the class and field by SDK level.
 */
package com.vellalin.mgutil;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vellalin.db.DatabaseUtil;
import com.vellalin.to.ResponseTo;
import com.vellalin.to.UserTO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Every member is static, so the class is never instantiated; the lint suppression covers the
 * whole class, and copyClip and the reflection code branch on Build.VERSION.SDK_INT at runtime.
 */
@SuppressLint("NewApi")
public class MGUtil {
	
    /**
     * Both paths are relative to the external storage root; isCreateDir prepends that root, so the
     * cache folder becomes <root>/mogu/cache/ because each constant starts and ends with a slash.
     */
    public static final String ROOT_PATH = "/mogu/";
    public static final String CACHE_PATH = ROOT_PATH + "cache/";
    public static final String APKSUXXIF = ".apk";
	
	/**根据ResponseTo 获取需要通知出去的信息
	 * @param responseTo
	 * @param appId
	 * @param sig
	 * @return
	 * 
	 */
	public static Bundle saveInfoToBundle(ResponseTo responseTo,String appId,String sig){
		// Every key carries the mg_prefix_ prefix; isBind goes in as its String.valueOf form, so a
		// reader must use getString for it rather than a typed getter.
		Bundle retBundle = new Bundle();
		retBundle.putString("mg_prefix_gameid", appId);
		retBundle.putString("mg_prefix_mid", responseTo.mid);
		retBundle.putString("mg_prefix_nickname", responseTo.nickname);
		retBundle.putString("mg_prefix_username",responseTo.username);
		retBundle.putString("mg_prefix_submitapps",responseTo.submitapps);
		retBundle.putString("mg_prefix_sig",sig);
		retBundle.putString("mg_prefix_mobile",responseTo.mobile);
		retBundle.putString("mg_prefix_isbind",String.valueOf(responseTo.isBind));
		return retBundle;
	}
	/**保存到Bundle
	 * @param appId
	 * @param mid
	 * @param nickName
	 * @param userName
	 * @param submitapp
	 * @param sig
	 * @return 
	 */
	public static Bundle saveInfoToBundle(String appId,String mid,String nickName,String userName,String submitapp,String sig){
		// Same keys as the ResponseTo overload except mg_prefix_mobile and mg_prefix_isbind, so
		// reading those two from this Bundle gives null.
		Bundle retBundle = new Bundle();
		retBundle.putString("mg_prefix_gameid", appId);
		retBundle.putString("mg_prefix_mid", mid);
		retBundle.putString("mg_prefix_nickname", nickName);
		retBundle.putString("mg_prefix_username",userName);
		retBundle.putString("mg_prefix_submitapps",submitapp);
		retBundle.putString("mg_prefix_sig",sig);
		return retBundle;
	}
	/**把用户登录信息保存在库里
	 * @param context
	 * @param responseTo
	 * @param passWord
	 * 
	 */
	public static void saveInfoToDB(Context context,ResponseTo responseTo,String passWord){		

	    // Long.parseLong throws NumberFormatException when mid is null or not numeric, and nothing
	    // here catches it; lastLoginTime is the epoch milliseconds at the moment of the call.
	    UserTO mUser = new UserTO();
		mUser.mid = Long.parseLong(responseTo.mid);
		mUser.userName = responseTo.username;
		mUser.password = passWord;
		mUser.nickName = responseTo.nickname;
		mUser.lastLoginTime = System.currentTimeMillis();
		// This differs from updateOrInsertDB only in the final DatabaseUtil call; here the record
		// always goes to inserUser.
		DatabaseUtil.getInstance(context).inserUser(mUser);
	}
	/**把用户登录信息保存在库里或者更新
	 * @param context
	 * @param responseTo
	 * @param passWord
	 * 
	 */
	public static void updateOrInsertDB(Context context,ResponseTo responseTo,String passWord){

	    // The UserTO is built exactly as in saveInfoToDB, and only the final call changes to
	    // updateOrInsert.
	    UserTO mUser = new UserTO();
		mUser.mid = Long.parseLong(responseTo.mid);
		mUser.userName = responseTo.username;
		mUser.password = passWord;
		mUser.nickName = responseTo.nickname;
		mUser.lastLoginTime = System.currentTimeMillis();
		DatabaseUtil.getInstance(context).updateOrInsert(mUser);
	}
	/**
	 * Only mid and lastLoginTime are filled in, so every other UserTO field keeps the default from
	 * its constructor when updateUser receives it.
	 */
	public static void updateInfoToDB(Context context,ResponseTo responseTo){
	    UserTO userTO = new UserTO();
	    userTO.mid = Long.parseLong(responseTo.mid);
	    userTO.lastLoginTime = System.currentTimeMillis();
	    DatabaseUtil.getInstance(context).updateUser(userTO);
	}
	
	/**
	 * The caller's ContentValues go to updateUser3 unchanged; this method adds no fields and does
	 * no checks.
	 */
	public static void saveInfoToDB3(Context context,ContentValues values){
		DatabaseUtil.getInstance(context).updateUser3(values);
	}
	
	/**
	 * The alphabet has 60 characters: digits 1-9 (no 0), 26 lowercase letters and 25 uppercase
	 * letters (no O). Each of the 6 positions is an independent nextInt(60) draw, which gives 60^6
	 * = 46,656,000,000 possible passwords.
	 */
	public static String randomPsd(){
		String alphabet="123456789poiuytrewqasdfghjklmnbvcxzQWERTYUIPLKJHGFDSAZXCVBNM";
		StringBuffer password = new StringBuffer();
		// 密码使用安全随机数生成
		SecureRandom random = new SecureRandom();
		int length=6;
		for (int i = 0; i < length; i++) {
			password.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return password.toString();
	}
	
	/**
	 * The first character comes from the 51 letters only, so the id always starts with a letter;
	 * each index is ceil(random*1e8) modulo the set size, for example 123 % 51 = 21.
	 */
	public static String randomUId(){
		StringBuffer uid = new StringBuffer();
		String letters="poiuytrewqasdfghjklmnbvcxzQWERTYUIPLKJHGFDSAZXCVBNM";
		uid.append(letters.charAt((int) (Math.ceil(Math.random()*100000000)%letters.length())));
		String alphanumerics="123456789poiuytrewqasdfghjklmnbvcxzQWERTYUIPLKJHGFDSAZXCVBNM";
		// (int)(random*4+5) is 5, 6, 7 or 8, so the full id is 6 to 9 characters long, leading
		// letter included.
		int length=(int) (Math.random()*4+5);
		for (int i = 0; i < length; i++) {
			uid.append(alphanumerics.charAt((int) (Math.ceil(Math.random()*100000000)%alphanumerics.length())));
		}
		return uid.toString();
	}
	/**
	 * The method returns true whenever storage is mounted, whatever mkdirs returns. It returns
	 * false without touching the file system when storage is not mounted.
	 */
	public static boolean isCreateDir(){
		String info = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(info)){
			String ROOT = Environment.getExternalStorageDirectory().getPath();
			
			File path = new File(ROOT + ROOT_PATH);
			if(!path.exists()){
				path.mkdirs();
			}
			path = new File(ROOT + CACHE_PATH);
			if(!path.exists()){
				path.mkdirs();
			}
			return true;
		}
		return false;
	}

    /**
     * 根据文件绝对路径删除文件
     * 
     * @param sPath
     *            被删除文件的绝对路径
     * @return 删除成功返回true,否则返回false
     */
    public static boolean delete(String sPath) {
        // A path that does not exist gives false at once. Anything that exists but is not a plain
        // file is treated as a directory.
        boolean flag = false;
        File file = new File(sPath);
        // 路径不存在则返回false
        if (!file.exists()) {
            return false;
        }
        if (file.isFile()) {
            flag = deleteFile(sPath);
        } else {
            flag = deleteDirectory(sPath);
        } 
        return flag;
    }
    /**
     * 删除文件
     * 
     * @param sPath
     *            被删除文件的路径
     * @return 删除成功返回true,否则返回false
     */
    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }
    /**
     * 删除文件
     * 
     * @param file
     *            被删除的文件
     * @return 删除成功返回true,否则返回false
     */
    public static boolean deleteFile(File file) {
        boolean flag = false;
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }
    /**
     * 删除目录（文件夹）以及目录下的文件
     * 
     * @param sPath
     *            被删除目录的文件路径
     * @return 目录删除成功返回true,否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        // The trailing separator added above does not change what File resolves to; only the
        // directory checks below decide whether to continue.
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Children are removed depth first, and the loop stops at the first failure. Anything
        // deleted before that failure stays deleted, so a false result can leave a partly emptied
        // tree.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
         
        }
    
        // The directory itself is deleted only after all its children are gone, because
        // File.delete fails on a non-empty directory.
        if (!flag) {
          
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
           
            return false;
        }
    
    }
	
    /**
     * 返回两个日期相差的天数(fromDate < toDate)
     * 
     * @param fromDate
     * @param toDate
     * @return
     */
    public static int quotDate(String fromDate, String toDate) {
        // day starts at 0, and a ParseException is only printed, so a bad date string returns 0,
        // the same result as two equal dates.
        int day = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // days counted in UTC, where every day has 86,400,000 ms
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date_1 = sdf.parse(fromDate);
            Date date_2 = sdf.parse(toDate);
            long quot = date_2.getTime() - date_1.getTime();
            // Integer division truncates toward zero: three days apart is 259,200,000 / 86,400,000
            // = 3, and the same dates in reverse order give -3 rather than an error.
            day = (int) (quot / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }
    @SuppressLint("NewApi")
	public static void copyClip(Context context,String copyStr){
    	// Before API 11 only the text-only android.text.ClipboardManager exists; later versions
    	// take a ClipData, here plain text under the label "label".
    	if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clip = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(copyStr);
		} else {
			android.content.ClipboardManager clip = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipdata = ClipData.newPlainText("label", copyStr);
			clip.setPrimaryClip(clipdata);
		}
    }

    public static void hideKeyboard(Context ctx,View v){
    	 // 隐藏输入法键盘
		  InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);	 
		  // The view only supplies the window token that picks which window's keyboard to hide;
		  // flag 0 means no extra hide conditions.
		  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              // Data is copied in 1024-byte chunks until read returns -1. Neither stream is closed
              // here, so the caller still owns both; a read or write error is passed on to it.
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){ throw ex; }
    }
    
    /**
    * 检测某应用是否正在运行
    * @param mContext 上下文
    * @param pkgName 需要检测的包名
    * @return 结果
    */
    public static boolean checkAppRunning(final Context mContext ,String pkgName) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(
                Context.ACTIVITY_SERVICE);
        // At most 100 running tasks are examined. A task matches when either its top or its base
        // activity belongs to pkgName, and the loop stops at the first match.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        boolean isAppRunning = false;
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(pkgName) 
                    || info.baseActivity.getPackageName().equals(pkgName)) {
                isAppRunning = true;
                Log.i("tag",info.topActivity.getPackageName() 
                        + " info.baseActivity.getPackageName()=" 
                        + info.baseActivity.getPackageName());
                break;
            }
        }
        return isAppRunning;
    }
    
    /**
     * 判断该视图的浮窗是否已经添加到WindowManager
     * @param context
     * @param floatView 判断的view 例如imageView.getRootView();
     * @return true 表示存在于WindowManager中
     */
    public static boolean checkIsExsistFloatWindow(Context context,View floatView) {
     
      // flag stays false unless a matching view is found; any reflection failure below is printed
      // and caught, so the method then returns false.
      boolean flag = false;
      try{
        
        // 通过反射获取WindowManager实例及其mViews字段
        Object windowManager = null;
        Field viewsField = null;
        // The SDK level picks where the view list lives: 14-16 reads sWindowManager from
        // WindowManagerImpl, 17 and up reads sDefaultWindowManager from WindowManagerGlobal, and
        // anything lower reads mWindowManager from WindowManagerImpl; each branch then opens
        // mViews on that class.
        if(Build.VERSION.SDK_INT>=14&&Build.VERSION.SDK_INT < 17){
        	Class windowManagerClass = Class.forName("android.view.WindowManagerImpl");
        	Constructor constructor = windowManagerClass.getDeclaredConstructor();    
        	constructor.setAccessible(true);
        	// A fresh instance is made through the private no-argument constructor so that
        	// field.get below has an object to read from.
        	Object instance = constructor.newInstance();
        	
        	Field field = windowManagerClass.getDeclaredField("sWindowManager");    
        	field.setAccessible(true);
        	windowManager = field.get(instance);
        	   
        	viewsField = windowManagerClass.getDeclaredField("mViews");
        	viewsField.setAccessible(true);
        }else{
        	if(Build.VERSION.SDK_INT>=17){
        		Class windowManagerClass = Class.forName("android.view.WindowManagerGlobal");
        		Constructor constructor = windowManagerClass.getDeclaredConstructor();    
            	constructor.setAccessible(true);
            	Object instance = constructor.newInstance();
            	
            	// The returned Method is not used. The line only throws NoSuchMethodException,
            	// caught below, when getInstance is missing.
            	windowManagerClass.getMethod("getInstance");
            	
            	Field field = windowManagerClass.getDeclaredField("sDefaultWindowManager");    
            	field.setAccessible(true);
            	windowManager = field.get(instance);
            	   
            	viewsField = windowManagerClass.getDeclaredField("mViews");
            	viewsField.setAccessible(true);
        	}else{
        		Class windowManagerClass = Class.forName("android.view.WindowManagerImpl");
            	Constructor constructor = windowManagerClass.getDeclaredConstructor();    
            	constructor.setAccessible(true);
            	Object instance = constructor.newInstance();
            	
            	Field field = windowManagerClass.getDeclaredField("mWindowManager");    
            	field.setAccessible(true);
            	windowManager = field.get(instance);
            	   
            	viewsField = windowManagerClass.getDeclaredField("mViews");
            	viewsField.setAccessible(true);
        	}
        }
        // mViews is handled either as an ArrayList or as a View array. Any other type leaves flag
        // false, and the scan does not stop early, so every entry is compared.
        if(viewsField.get(windowManager) instanceof ArrayList){
        	ArrayList<View> viewList = (ArrayList<View>)  viewsField.get(windowManager);
        	for(int i=0;i<viewList.size();i++) {
        		if(viewList.get(i).equals(floatView)){
        			flag = true;
        		}
        	}
        }else if(viewsField.get(windowManager) instanceof View[]){
        	View[] views =  (View[])  viewsField.get(windowManager);
        	for(int i=0;i<views.length;i++) {
        		if(views[i].equals(floatView)){
        			flag = true;
        		}
        	}
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      }
      // The result is also printed to standard output on every call, both for a match and for no
      // match.
      System.out.println("悬浮窗是否存在:"+flag);
      return flag;
    }

    /**
     * 返回当前添加到WindowManager的View数量
     * @param context
     * @return View数量，获取失败返回-1
     */
	public static int getWindowManagerViewsCount(Context context) {
		// -1 means the count could not be read: reflection threw, or mViews was neither an
		// ArrayList nor a View array.
		int count = -1;
		try {
			// 通过反射获取WindowManager实例及其mViews字段
			Object windowManager = null;
			Field viewsField = null;
			// The class and field lookup by SDK level is the same as in checkIsExsistFloatWindow;
			// a change to one needs the same change in the other.
			if (Build.VERSION.SDK_INT >= 14
					&& Build.VERSION.SDK_INT < 17) {
				Class windowManagerClass = Class.forName("android.view.WindowManagerImpl");
				Constructor constructor = windowManagerClass.getDeclaredConstructor();
				constructor.setAccessible(true);
				Object instance = constructor.newInstance();

				Field field = windowManagerClass.getDeclaredField("sWindowManager");
				field.setAccessible(true);
				windowManager = field.get(instance);

				viewsField = windowManagerClass.getDeclaredField("mViews");
				viewsField.setAccessible(true);
			} else {
				if (Build.VERSION.SDK_INT >= 17) {
					Class windowManagerClass = Class
							.forName("android.view.WindowManagerGlobal");
					Constructor constructor = windowManagerClass.getDeclaredConstructor();
					constructor.setAccessible(true);
					Object instance = constructor.newInstance();

					windowManagerClass.getMethod("getInstance");

					Field field = windowManagerClass
							.getDeclaredField("sDefaultWindowManager");
					field.setAccessible(true);
					windowManager = field.get(instance);

					viewsField = windowManagerClass.getDeclaredField("mViews");
					viewsField.setAccessible(true);
				} else {
					Class windowManagerClass = Class.forName("android.view.WindowManagerImpl");
					Constructor constructor = windowManagerClass.getDeclaredConstructor();
					constructor.setAccessible(true);
					Object instance = constructor.newInstance();

					Field field = windowManagerClass.getDeclaredField("mWindowManager");
					field.setAccessible(true);
					windowManager = field.get(instance);

					viewsField = windowManagerClass.getDeclaredField("mViews");
					viewsField.setAccessible(true);
				}
			}
			// The count is the number of entries in mViews: the list size or the array length.
			if (viewsField.get(windowManager) instanceof ArrayList) {
				ArrayList<View> viewList = (ArrayList<View>) viewsField
						.get(windowManager);
				count = viewList.size();
			} else if (viewsField.get(windowManager) instanceof View[]) {
				View[] views = (View[]) viewsField.get(windowManager);
				count = views.length;
			}
			System.out.println("windowManager的view数量:" + count);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
 
		return count;
	}

    
}
