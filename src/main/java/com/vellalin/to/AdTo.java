/*
 * Plain holder for the game, channel, ad type and ad names of one ad.
 */
package com.vellalin.to;

public class AdTo  {
	
	
	//游戏名
	public String game_name;
	//渠道名
	public String channel_name;
	//广告类型名
	public String ad_type_name;
	///广告名
	public String ad_name;
	
}
