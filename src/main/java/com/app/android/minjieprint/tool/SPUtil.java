/*
 * Reads and writes settings in one private SharedPreferences file, and stores whole objects under
 * a key as Gson JSON strings. Every write uses commit, which saves at once on the calling thread.
 * getObjectValue reads back what putObjectValue wrote when given the matching class.
 */
package com.app.android.minjieprint.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SPUtil {
	public final static String SHAREPREFERENCE_NAME="gameplay";
	public static void putValue(Context mCtx,String key,Object obj){
		SharedPreferences sPreferences=mCtx.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sPreferences.edit();
		// Only String, Integer and Boolean are stored. Any other type, or null, leaves the key
		// unchanged, though commit still runs.
		if(obj instanceof String ){
			edit.putString(key, (String)obj);
		}else if(obj instanceof Integer ){
			edit.putInt(key, (Integer)obj);
		}else if(obj instanceof Boolean ){
			edit.putBoolean(key, (Boolean)obj);
		}
		edit.commit();
	}

	public static String getStringValue(Context mCtx,String key,String defValue){
		SharedPreferences sPreferences=mCtx.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sPreferences.getString(key, defValue);
	}

	public static int getIntValue(Context mCtx,String key, int defValue){
		SharedPreferences sPreferences=mCtx.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sPreferences.getInt(key, defValue);
	}

	public static boolean getBoolValue(Context mCtx,String key,boolean defValue){
		boolean result = false;
		try {
			SharedPreferences sPreferences=mCtx.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
			result=sPreferences.getBoolean(key, defValue);
		}catch (Exception e){
			result=defValue;
		}
		return result;

	}
	
	public static void putObjectValue(Context mCtx,String key,Object obj){
		SharedPreferences sPreferences=mCtx.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit=sPreferences.edit();
		edit.putString(key, new Gson().toJson(obj));
		edit.commit();
	}
	public static  Object getObjectValue(Context context,Class<?> clz,String key){
		try {
			SharedPreferences sPreferences=context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
			// A missing key reads as an empty string. Any read or parse failure returns null, so
			// callers must check the result before casting it to clz.
			String json=sPreferences.getString(key, "");
		    Log.i("json:"+json);
			return new Gson().fromJson(json, clz);
		}catch (Exception e){
			return null;
		}
	}
}
