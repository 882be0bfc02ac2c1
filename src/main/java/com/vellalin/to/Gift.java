/*
 * Describes a gift package and parses a server response into a list of them. parse handles two
 * body shapes: giftList entries keyed by _id, gift_end_time and change_get_code, and myGiftList
 * entries keyed by fk_gift_package_id, gift_out_time and gift_package_code. Both shapes compute
 * the remaining count as total minus used, and the days left from gift_server_time through
 * MGUtil.quotDate. res_info's code and message go into static fields shared by all callers. Gifts
 * pass between components as Parcelables, written and read in a fixed field order.
 */
package com.vellalin.to;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vellalin.mgutil.MGUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gift implements Parcelable {

	private String gift_id;

	private String gift_name;

	/**
	 * Remaining amount, total minus used; stays 0 when either number is missing.
	 */
	private int gift_count ;

	/**
	 * Days left as text from MGUtil.quotDate, or "0" when the end time or the server time is
	 * missing.
	 */
	private String gift_use_date ;

	private String gift_end_date ;

	private String gift_code;
	
	/**
	 * The server's is_get text, or "false" when it is missing, null or empty; only the giftList
	 * shape sets it.
	 */
	private String is_get ;
	
	private String gift_descript;
	
	private String gift_explain;
	
	public String getGift_explain() {
		return gift_explain;
	}

	public void setGift_explain(String gift_explain) {
		this.gift_explain = gift_explain;
	}

	public String getGift_descript() {
		return gift_descript;
	}

	public void setGift_descript(String gift_descript) {
		this.gift_descript = gift_descript;
	}

	public String getIs_get() {
		return is_get;
	}

	public void setIs_get(String is_get) {
		this.is_get = is_get;
	}

	public String getGift_end_date() {
		return gift_end_date;
	}

	public void setGift_end_date(String gift_end_date) {
		this.gift_end_date = gift_end_date;
	}

	public String getGift_code() {
		return gift_code;
	}

	public void setGift_code(String gift_code) {
		this.gift_code = gift_code;
	}

	public String getGift_id() {
		return gift_id;
	}

	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}

	public String getGift_name() {
		return gift_name;
	}

	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}

	public int getGift_count() {
		return gift_count;
	}

	public void setGift_count(int gift_count) {
		this.gift_count = gift_count;
	}

	public String getGift_use_date() {
		return gift_use_date;
	}

	public void setGift_use_date(String gift_use_date) {
		this.gift_use_date = gift_use_date;
	}

	
	/**
	 * Must read the fields in the order writeToParcel writes them, including the int in third
	 * place.
	 */
	public Gift(Parcel in){
	
		gift_id= in.readString();
		gift_name= in.readString();
		gift_count= in.readInt();
		gift_use_date = in.readString();
		gift_end_date= in.readString();
		gift_code= in.readString();
		is_get = in.readString();
		gift_descript = in.readString();
		gift_explain=in.readString();
		
	}

	/**
	 * Static, so the latest parse in the process wins; a response without res_info keeps the
	 * earlier values.
	 */
	public static String response_code;
	public static String response_msg;
	public Gift(){}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeString(gift_id);
		out.writeString(gift_name);
		out.writeInt(gift_count);
		out.writeString(gift_use_date);
		out.writeString(gift_end_date);
		out.writeString(gift_code);
		out.writeString(is_get);
		out.writeString(gift_descript);
		out.writeString(gift_explain);
		
	}
	
	 public static final Parcelable.Creator<Gift> CREATOR = new Parcelable.Creator<Gift>() {

			@Override
			public Gift createFromParcel(Parcel in) {
				return new Gift(in);
			}

			@Override
			public Gift[] newArray(int size) {
			   throw new UnsupportedOperationException();
			}
		};
		
		
		 /**
		  * Returns null for null or empty input. Throws JSONException when body is missing, when
		  * giftList and myGiftList are both missing or null, or when an entry lacks
		  * gift_package_name.
		  */
		 public static List<Gift> parse(String ret) throws JSONException {
		        
			 if (TextUtils.isEmpty(ret)) {
				 return null;
			 }
			 
			 String serverTime= "";
			 
			 JSONObject retObject = new JSONObject(ret);
			 JSONObject bodyObject = retObject.getJSONObject("body");
			
			 
			 if(!retObject.isNull("res_info"))
			 {
			 JSONObject infoObject = retObject.getJSONObject("res_info");
			 
			 if(!infoObject.isNull("response_code") )
			 {
				 response_code = infoObject.getString("response_code");
			 }else
			 {
				 response_code = "";
			 }
			 
			 if(!infoObject.isNull("response_msg") )
			 {
				 response_msg = infoObject.getString("response_msg");
			 }else
			 {
				 response_msg = "";
			 }
			 }

			 
			 
			 JSONArray giftList = null;     
			
	         // A missing or null giftList falls back to myGiftList; when both are present,
	         // giftList wins.
	         if(bodyObject.isNull("giftList"))
	         {
	        	 giftList = bodyObject.getJSONArray("myGiftList");
	         }else
	         {
	        	 giftList = bodyObject.getJSONArray("giftList");
	        	 
	         }
	         
	       
	        // Without gift_server_time, serverTime stays empty and every gift's days-left becomes
	        // "0".
	        if (!bodyObject.isNull("gift_server_time"))
	        {
	        	serverTime = bodyObject.getString("gift_server_time");
	        	
	        }
	        
	       

	        JSONObject itemObject = null;  
	        Gift item = null;
	        List<Gift> listItems = null;
	        // Branches on which key supplied the array, since giftList may hold either the
	        // giftList or the myGiftList array.
	        if(giftList != null && (!bodyObject.isNull("giftList")))
	        {
	            listItems = new ArrayList<Gift>();
	            for (int i = 0; i < giftList.length(); i++) {
	            
	           
	                itemObject = giftList.getJSONObject(i);
	                item = new Gift();
	                if(!itemObject.isNull("_id"))
	                {
	          		    item.setGift_id(itemObject.getString("_id"));//礼包ID
	          		  
	                }
	          		   item.setGift_name(itemObject.getString("gift_package_name"));//礼包名称
	          		   
	          		   // gift_total 50 and gift_use_count 12 give 38.
	          		   if(!itemObject.isNull("gift_total")&& !itemObject.isNull("gift_use_count"))
	          		   {
	          		      item.setGift_count(itemObject.getInt("gift_total")-itemObject.getInt("gift_use_count"));//礼包余量
	          		      
	          		   }
	                   
	          		  if (!itemObject.isNull("gift_end_time"))
	          		  {
	          			item.setGift_end_date(itemObject.getString("gift_end_time"));//有效时间
	          			
	          		  }
	          		   
	                 if(!itemObject.isNull("gift_end_time")&& !serverTime.equals(""))//计算有效时间差
	                 {
	                	 
	                	 // The server time goes first and the end time second; an int result such
	                	 // as 7 is stored as "7".
	                	 int day= MGUtil.quotDate(serverTime, itemObject.getString("gift_end_time"));
	                	 item.setGift_use_date(String.valueOf(day));
	                 }else
	                 {
	                	 item.setGift_use_date("0");
	                 }
	                 
	        		
	        		   
	          		   if (!itemObject.isNull("change_get_code"))
	          		   {
	          			   
	          			   item.setGift_code(itemObject.getString("change_get_code"));//礼包码
	          			   
	          		   }
	          		   
	                    // isNull is tested first so that getString is never called on a missing
	                    // key, which would throw; empty text counts as not received.
	                    if(itemObject.isNull("is_get") || "".equals(itemObject.getString("is_get")))                          //是否领取
	                    {
	                	    item.setIs_get("false");
	                   
	                    }else
	                    {
	               
	                   	    item.setIs_get(itemObject.getString("is_get"));
	                	
	                    }
	                    
	                    if (!itemObject.isNull("gift_content"))
	                    {
	        			    item.setGift_descript(itemObject.getString("gift_content"));//礼包内容
	        			
	                    }
	        			
	        			
	        			if(!itemObject.isNull("gift_explain"))
	        			{
	        				item.setGift_explain(itemObject.getString("gift_explain"));//礼包说明
	        			}
	                    
	                  listItems.add(item);
	                }
	        	return listItems;	 
	         }else if(giftList != null && (!bodyObject.isNull("myGiftList")))
	         {
	              // Reached when giftList is missing or null, so the array holds the myGiftList
	              // entries, which use different keys for id, end time and code.
	              listItems = new ArrayList<Gift>();
	              for (int i = 0; i < giftList.length(); i++) {
	            	  
	            	  itemObject = giftList.getJSONObject(i);
	                  item = new Gift();
	                  if(!itemObject.isNull("fk_gift_package_id"))
	                  {
	                	  item.setGift_id(itemObject.getString("fk_gift_package_id"));//礼包ID
	                  
	                  }
	                  
	                  // As in the giftList shape, a missing gift_package_name throws and aborts
	                  // the whole parse.
	                  item.setGift_name(itemObject.getString("gift_package_name"));//礼包名称
	                  
	                  if(!itemObject.isNull("gift_total")&& !itemObject.isNull("gift_use_count"))
	                  {
	               	         item.setGift_count(itemObject.getInt("gift_total")-itemObject.getInt("gift_use_count"));//礼包余量
		              }
	                         
	                  // gift_out_time takes the place of gift_end_time here and feeds both the end
	                  // date and the days left.
	                  if(!itemObject.isNull("gift_out_time"))
	                  {
	                	     item.setGift_end_date(itemObject.getString("gift_out_time"));//有效时间
	                  }
	                      
	                  if(!itemObject.isNull("gift_out_time")&& !serverTime.equals(""))//计算有效时间差
	                  {
	                      int day= MGUtil.quotDate(serverTime, itemObject.getString("gift_out_time"));
	                      item.setGift_use_date(String.valueOf(day));
	                  }else
	                  {
	                       item.setGift_use_date("0");
	                  }
	                      
	                      
	                      if(!itemObject.isNull("gift_package_code"))
	                      {
	                    	  item.setGift_code(itemObject.getString("gift_package_code"));//礼包码
	                      }
	                      
	                      if(!itemObject.isNull("gift_content"))
		                  {
		                	    item.setGift_descript(itemObject.getString("gift_content"));//礼包内容
		                      
		                  }
	                      
	                      if(!itemObject.isNull("gift_explain"))
	          			  {
	          				  item.setGift_explain(itemObject.getString("gift_explain"));//礼包说明
	          			  }
	                       listItems.add(item);
	               		    
	                   
	              }
	                 
	              return listItems;
	         }else
	         {
	        	 return listItems;
	         }
	       
	}
}
