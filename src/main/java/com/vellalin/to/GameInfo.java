/*
 * Describes one downloadable game and turns a server response into a list of them. parse reads the
 * body object and copies each gameList entry into a GameInfo, setting only the fields present. It
 * prefixes the icon path with the body's nginx_domi value and records res_info's code and message
 * in static fields. Instances pass between components as Parcelables, written and read field by
 * field in a fixed order.
 */
package com.vellalin.to;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInfo implements Parcelable {
	
	public String getGame_url() {
		return game_url;
	}

	public void setGame_url(String game_url) {
		this.game_url = game_url;
	}

	private String game_id;
	
	private String game_name;
	
	private String game_type ;
	
	private String game_size;
        
    private String game_descript ;
		
	private String game_icon ;
	
	private String game_url;
	
	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public String getGame_name() {
		return game_name;
	}

	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}

	public String getGame_type() {
		return game_type;
	}

	public void setGame_type(String game_type) {
		this.game_type = game_type;
	}

	public String getGame_size() {
		return game_size;
	}

	public void setGame_size(String game_size) {
		this.game_size = game_size;
	}

	public String getGame_descript() {
		return game_descript;
	}

	public void setGame_descript(String game_descript) {
		this.game_descript = game_descript;
	}

	public String getGame_icon() {
		return game_icon;
	}

	public void setGame_icon(String game_icon) {
		this.game_icon = game_icon;
	}


	
	/**
	 * Must read the strings in exactly the order writeToParcel writes them; a change on one side
	 * needs the same change on the other.
	 */
	public GameInfo(Parcel in){
	
		game_id= in.readString();
		game_name= in.readString();
		game_type = in.readString();
		game_size = in.readString();
		game_descript= in.readString();
		game_icon= in.readString();
		game_url=in.readString();
	}

    
	public GameInfo(){}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Static, so they hold the code and message of the latest parse call in the whole process; a
	 * response without res_info leaves the earlier values in place.
	 */
	public static String response_code;
	public static String response_msg;
	
	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeString(game_id);
		out.writeString(game_name);
		out.writeString(game_type );
		out.writeString(game_size);
		out.writeString(game_descript );
		out.writeString(game_icon);
		out.writeString(game_url);
	}
	
	 public static final Parcelable.Creator<GameInfo> CREATOR = new Parcelable.Creator<GameInfo>() {

			@Override
			public GameInfo createFromParcel(Parcel in) {
				return new GameInfo(in);
			}

			@Override
			public GameInfo[] newArray(int size) {
			   throw new UnsupportedOperationException();
			}
		};
		
		
		 /**
		  * Returns null for null or empty input and when body has a missing or null gameList;
		  * otherwise returns a list, possibly empty, in server order. Throws JSONException when
		  * body or nginx_domi is missing.
		  */
		 public static List<GameInfo> parse(String ret) throws JSONException {
		        
			 if (TextUtils.isEmpty(ret)) {
				 return null;
			 }
			 
			 JSONObject retObject = new JSONObject(ret);
			 JSONObject bodyObject = retObject.getJSONObject("body");
			 
			 // res_info is optional; inside it, a missing or null code or message becomes an empty
			 // string.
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
			
			 // Read before the list check, so it is required even when gameList is absent.
			 String url_pre = bodyObject.getString("nginx_domi");
			 
			 JSONArray gameList = null;
			  
			 // isNull is true both for a missing key and for a JSON null.
			 if(bodyObject.isNull("gameList"))
	        {
	        	gameList = null;
	        }else
	        {
			     gameList = bodyObject.getJSONArray("gameList");
	        }
			
	        JSONObject itemObject = null;  
	       
	      
	      
	        GameInfo item = null;
	        List<GameInfo> listItems = null;
	        if(gameList != null)
	        {
	            listItems = new ArrayList<GameInfo>();
	            for (int i = 0; i < gameList.length(); i++) {
	            
	                itemObject = gameList.getJSONObject(i);
	                item = new GameInfo();
	               
	                // Each field is set only when it is present and non-null, so absent ones stay
	                // null in the GameInfo.
	                if(!itemObject.isNull("_id"))
	                {
	          		    item.setGame_id(itemObject.getString("_id"));//游戏ID
	          		    
	                }
	                
	                if(!itemObject.isNull("cp_game_name"))
	                {
	          		    item.setGame_name(itemObject.getString("cp_game_name"));//游戏名称
	          		    
	                }
	                
	        		
	                if(!itemObject.isNull("cp_game_type_name"))
	                {
	        		   item.setGame_type(itemObject.getString("cp_game_type_name"));//游戏类型
	        		   
	                }
	                
	                if(!itemObject.isNull("cp_game_size"))
	                {
	        		   item.setGame_size(itemObject.getString("cp_game_size"));//游戏大小
	        		   
	                }
	                
	                if(!itemObject.isNull("cp_game_introduction"))
	                {
	        		    item.setGame_descript(itemObject.getString("cp_game_introduction"));//游戏介绍
	        		    
	                }
	                
	                
	               if(!itemObject.isNull("game_icon"))
	               {
	        		   // The path is appended to the prefix as it stands: nginx_domi "cdn/" with
	        		   // game_icon "a.png" gives "cdn/a.png", and no separator is added.
	        		   item.setGame_icon(url_pre+itemObject.getString("game_icon"));//游戏图标
	        		
	               }
	               
	               if(!itemObject.isNull("download_url"))
	               {
	            	   // Unlike the icon, the download url gets no prefix.
	            	   item.setGame_url(itemObject.getString("download_url"));
	               }
	                	          
	        		listItems.add(item);
	        	}
	            
	        	return listItems;
	        }else{
	        	return listItems;
	        }
	}
}
