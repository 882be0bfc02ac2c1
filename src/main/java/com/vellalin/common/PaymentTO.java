/*
 * Plain mutable holder for payment request fields, mostly strings plus a UserInfo reference; it
 * has no behaviour or validation of its own.
 */
package com.vellalin.common;

import com.vellalin.bean.UserInfo;

public class PaymentTO {
	public String sid;
	public String adcode;
	public String count;
	public String paymoney;
	public String fixedmoney;
	public String uid;
	public String produceId;
	public String produceName;				// 道具名称
	public String channelcode;
	public String bakurl;
	public String eif;
	public String gid;						// 游戏id
	public String timestamp;
	public UserInfo userInfo;
	public String usn;
	public String nickname;
}
