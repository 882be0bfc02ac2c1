/*
 * Raw HashMap whose typed setters store most values as strings and whose typed getters parse them
 * back, returning a default when a key is missing or holds an empty string. Byte arrays, objects
 * and timestamps are stored as given and read back by cast.
 */
package com.vellalin.mgutil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

/**
 * 按键值对存储，getter和setter兼备，增强用法，在使用过程中无须再作format操作。
 */
public class HashMapUtil extends HashMap{
	private static final long serialVersionUID = 1L;

	public HashMapUtil() {
		super();
	}

	/****** Setters ******/
	/**
	* 保存String类型
	* @param key 对应JSON或者map的k
	* @param value map的值
	**/
	public void setString(String key, String value) {
		// Strings are trimmed, and null or empty becomes "". Getters such as getInt then read that
		// as their default.
		if(value != null && value.length() > 0)
			setKey(key,value.trim());
		else
			setKey(key,"");
	}

	/**
	* 保存int类型值
	* @param key 对应JSON或者map的k
	* @param value map的值
	**/
	public void setInt(String key, int value) {
		setKey(key, String.valueOf(value));
	}

	/**
	* 保存double类型值，并且处理精度值
	* @param key 对应JSON或者map的k
	* @param digit 需要保留的精度位数
	* @param value map的值
	**/
	public void setDouble(String key, int digit, double value) {
		// A digit of -1 skips rounding. Otherwise ROUND_FLOOR rounds toward negative infinity:
		// 2.567 with digit 2 stores "2.56", and -2.561 stores "-2.57".
		if(digit != -1){
			BigDecimal bd = BigDecimal.valueOf(value);
			bd = bd.setScale(digit, BigDecimal.ROUND_FLOOR);

			setKey(key, String.valueOf(bd.doubleValue()));
		}else{
			setKey(key, String.valueOf(value));
		}

	}

	/**
	* 保存boolean类型值
	* @param key 对应JSON或者map的k
	* @param value map的值
	**/
	public void setBoolean(String key, boolean value) {
		setKey(key,String.valueOf(value));
	}

	/**
	* 保存byte类型值
	* @param key 对应JSON或者map的k
	* @param value map的值
	**/
	public void setBytes(String key, byte[] value) {
		setKey(key, value);
	}

	/**
	* 保存object类型值
	* @param key 对应JSON或者map的k
	* @param value map的值
	**/
	public void setObject(String key, Object value) {
		setKey(key, value);
	}

	/**
	* 保存值
	* @param key 对应JSON或者map的k
	* @param value map的值
	**/
	private void setKey(String key, Object value) {
		super.put(key, value);
	}

	/**
	* 保存Timestamp类型值
	* @param key 对应JSON或者map的k
	* @param value map的值
	**/
	@SuppressWarnings("unused")
	private void setTimestamp(String key, Timestamp value) {
		setKey(key, value);
	}

	/****** Getter ******/
	/**
	* 获取存储键对应的integer，并且返回
	* @param key 对应JSON或者map的k
	**/
	public int getInt(String key) {
		// A missing or empty value gives 0; a non-numeric string makes Integer.parseInt throw
		// NumberFormatException.
		if(getString(key) != null && getString(key).length() > 0){
			return Integer.parseInt(getString(key));
		}else{
			return 0;
		}
	}

	/**
	* 获取存储键对应的float，并且返回
	* @param key 对应JSON或者map的k
	**/
	public float getFloat(String key) {
		if(getString(key) != null && getString(key).length() > 0) {
			return Float.parseFloat(getString(key));
		} else{
			return 0;
		}
	}

	/**
	* 获取存储键对应的Long，并且返回
	* @param key 对应JSON或者map的k
	**/
	public long getLong(String key) {
		if(getString(key) != null && getString(key).length() > 0) {
			return Long.parseLong(getString(key));
		} else{
			return 0L;
		}
	}

	/**
	* 获取存储键对应的double，并且返回
	* @param key 对应JSON或者map的k
	**/
	public double getDouble(String key) {
	if(getString(key) != null && getString(key).length() > 0){
		return Double.parseDouble(getString(key));
	}else{
		return 0;
	}
	}

	/**
	* 获取存储键对应的double，并且返回，为空时返回1
	* @param key 对应JSON或者map的k
	**/
	public double getPolicyMoney(String key) {
		// Unlike getDouble, a missing or empty value yields 1 instead of 0.
		if(getString(key) != null && getString(key).length() > 0){
			return Double.parseDouble(getString(key));
		}else{
			return 1;
		}
	}

	/**
	* 获取存储键对应的String，并且返回
	* @param key 对应JSON或者map的k
	**/
	public String getString(String key) {
		// A null value is returned as null. Anything else, such as an Integer stored via
		// setObject, is converted with toString.
		if(super.get(key) == null)
			return (String)super.get(key);
		else
			return super.get(key).toString();
	}

	/**
	* 获取存储键对应的List，并且返回
	* @param key 对应JSON或者map的k
	**/
	public List getList(String key) {
		// This cast, like those in getBytes and getTimestamp, throws ClassCastException if the key
		// holds another type, such as a String stored by setString.
		return (List)super.get(key);
	}

	/**
	* 获取存储键对应的byte，并且返回
	* @param key 对应JSON或者map的k
	**/
	public byte[] getBytes(String key) {
		return (byte[])super.get(key);
	}

	/**
	* 获取存储键对应的BigDecimal，并且返回
	* @param key 对应JSON或者map的k
	**/
	public BigDecimal getBigDecimal(String key) {
		if(getString(key) != null && getString(key).length() > 0){
			return new BigDecimal(getString(key));
		}else{
			// A missing or empty value gives -1 rather than zero.
			return new BigDecimal(-1);
		}
	}

	/**
	* 获取存储键对应的Timestamp，并且返回
	* @param key 对应JSON或者map的k
	**/
	public Timestamp getTimestamp(String key) {
		return (Timestamp)super.get(key);
	}

	/**
	* 获取存储键对应的RMS ID，并且返回
	* @param key 对应JSON或者map的k
	**/
	public String getRMSID(String key) {
		StringBuffer sb = new StringBuffer();
		// Expects a String[]: {"12","34"} yields "12,34", and a missing key yields an empty
		// string.
		if(super.get(key) != null){
			String[] rmsid=(String[]) super.get(key);
			for (int i = 0; i<rmsid.length; i++) {
				if (i>0) {
					sb.append(",");
				}
				sb.append(rmsid[i]);
			}
		}
		return sb.toString();
	}
}
