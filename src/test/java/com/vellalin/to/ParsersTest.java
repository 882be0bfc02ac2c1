/*
 * Feeds hand-built JSON replies, written with single quotes that the org.json parser accepts, into
 * each reply parser and checks the fields it fills. Each test starts with a full reply, then uses
 * sparse replies to show which missing keys leave null, false or zero, and ends with inputs that
 * make the parser throw JSONException or return null. RES is the shared result block spliced into
 * most replies. Gift and GameInfo expose response_code as a static field read after parsing, so
 * those checks depend on the parse call just before them.
 */
package com.vellalin.to;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.vellalin.StubServerTest;
import com.vellalin.bean.MgInfo;
import com.vellalin.bean.Order;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;

/** The reply parsers' rules: which keys are optional, which are required, what ends a parse. */
public class ParsersTest extends StubServerTest {
	/**
	 * Result block with response_code 000 and response_msg ok; wrapped alone in braces it makes a
	 * reply with no body.
	 */
	private static final String RES = "'res_info':{'response_code':'000','response_msg':'ok'}";

	@Test
	public void responseTo() throws Exception {
		// Boolean flags arrive as strings here, and both lowercase true and uppercase TRUE count
		// as set.
		ResponseTo r = new ResponseTo("{'head':{'game_code':'110','submitapps':'a'}," + RES + ",'body':{'mid':'7',"
				+ "'game_user_name':'u','game_user_nickname':'n','maintail':'true','closeurl':'c','mobile':'m',"
				+ "'is_bind':'TRUE','gift_code':'g','ad':{'ad_name':'a','game_name':'b','channel_name':'c','ad_type_name':'d'}}}");
		// The joined string fixes the field mapping: giftCode comes from gift_code, and adTo holds
		// the nested ad object, of which only ad_type_name is checked.
		assertEquals("110 a 000 ok 7 u n c m g d", String.join(" ", r.game_code, r.submitapps, r.response_code,
				r.response_msg, r.mid, r.username, r.nickname, r.closeurl, r.mobile, r.giftCode, r.adTo.ad_type_name));
		assertTrue(r.maintail && r.isBind);

		// A body-only reply is accepted without head or res_info; is_bind of 1 does not count as
		// true, and an explicit JSON null for mid stays null.
		ResponseTo empty = new ResponseTo("{'body':{'is_bind':'1','mid':null}}");
		assertNull(empty.response_code);
		assertNull(empty.mid);
		assertFalse(empty.isBind || empty.maintail);

		// Once ad is present, an ad object holding only ad_name throws; maintail must be a boolean
		// word, so yes throws too.
		assertThrows(JSONException.class, () -> new ResponseTo("{'body':{'ad':{'ad_name':'a'}}}"));
		assertThrows(JSONException.class, () -> new ResponseTo("{'body':{'maintail':'yes'}}"));
	}

	@Test
	public void verInfoTo() throws Exception {
		// With no body the result is null, not an empty object.
		assertNull(VerInfoTo.parse("{" + RES + "}"));
		// isNewVersion and is_download_btn_disable are real JSON booleans while forceUpdate is a
		// string, and all three read as true.
		VerInfoTo v = VerInfoTo.parse("{'body':{'isNewVersion':true,'forceUpdate':'true','apkName':'game',"
				+ "'mgDownloadUrl':'u','bbsUrl':'b','is_download_btn_disable':true}}");
		assertTrue(v.isNewVersion && v.forceUpdate && v.disabledDownloadOpen);
		// disableFloatDisplay and message are absent from the body and stay false and null.
		assertFalse(v.disableFloatDisplay);
		assertEquals("game u b", String.join(" ", v.apkName, v.mgDownloadUrl, v.bbsUrl));
		assertNull(v.message);
		// A non-boolean word for isNewVersion aborts the parse instead of defaulting to false.
		assertThrows(JSONException.class, () -> VerInfoTo.parse("{'body':{'isNewVersion':'yes'}}"));
	}

	@Test
	public void gift() throws Exception {
		List<Gift> gifts = Gift.parse("{" + RES + ",'body':{'gift_server_time':'2014-03-01','giftList':["
				+ "{'_id':'1','gift_package_name':'A','gift_total':10,'gift_use_count':4,'gift_end_time':'2014-03-04',"
				+ "'is_get':'','gift_content':'c','gift_explain':'e'},"
				+ "{'gift_package_name':'B','is_get':'true','change_get_code':'X1'}]}}");
		Gift a = gifts.get(0);
		assertEquals("000", Gift.response_code);
		// The 3 matches the day gap from gift_server_time 2014-03-01 to gift_end_time 2014-03-04,
		// and the 6 matches gift_total minus gift_use_count (10 - 4); an empty is_get reads as
		// false.
		assertEquals("1 A 2014-03-04 3 false c e", String.join(" ", a.getGift_id(), a.getGift_name(),
				a.getGift_end_date(), a.getGift_use_date(), a.getIs_get(), a.getGift_descript(), a.getGift_explain()));
		assertEquals(6, a.getGift_count());
		// The second entry has no end time and gets 0 there; its code comes from change_get_code.
		assertEquals("0 true X1", String.join(" ", gifts.get(1).getGift_use_date(), gifts.get(1).getIs_get(),
				gifts.get(1).getGift_code()));

		// A myGiftList reply maps other keys: fk_gift_package_id to the id, gift_out_time to the
		// end date and gift_package_code to the code.
		Gift mine = Gift.parse("{'body':{'myGiftList':[{'fk_gift_package_id':'3','gift_package_name':'C',"
				+ "'gift_out_time':'2014-03-02','gift_package_code':'X3'}]}}").get(0);
		assertEquals("3 C 2014-03-02 0 X3", String.join(" ", mine.getGift_id(), mine.getGift_name(),
				mine.getGift_end_date(), mine.getGift_use_date(), mine.getGift_code()));

		// An empty reply gives null, a reply with no gift list throws, and so does an entry
		// carrying only an _id.
		assertNull(Gift.parse(""));
		assertThrows(JSONException.class, () -> Gift.parse("{" + RES + "}"));
		assertThrows(JSONException.class, () -> Gift.parse("{'body':{'giftList':[{'_id':'1'}]}}"));
	}

	@Test
	public void gameInfo() throws Exception {
		// The second game entry is an empty object and still parses.
		List<GameInfo> games = GameInfo.parse("{" + RES + ",'body':{'nginx_domi':'http://h','gameList':[{'_id':'1',"
				+ "'cp_game_name':'G','cp_game_type_name':'t','cp_game_size':'4KB','cp_game_introduction':'i',"
				+ "'game_icon':'/icons/g.png','download_url':'http://d/g.apk'},{}]}}");
		GameInfo g = games.get(0);
		assertEquals("000", GameInfo.response_code);
		// The icon path is appended to nginx_domi, while download_url is kept as given.
		assertEquals("1 G t 4KB i http://h/icons/g.png http://d/g.apk", String.join(" ", g.getGame_id(),
				g.getGame_name(), g.getGame_type(), g.getGame_size(), g.getGame_descript(), g.getGame_icon(),
				g.getGame_url()));
		// With no game_icon the icon stays null rather than becoming the bare domain.
		assertNull(games.get(1).getGame_icon());
		// The read position must be reset to 0 after writing before the copy is created from the
		// same Parcel.
		Parcel parcel = Parcel.obtain();
		g.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		GameInfo copy = GameInfo.CREATOR.createFromParcel(parcel);
		assertEquals("4KB http://d/g.apk", copy.getGame_size() + " " + copy.getGame_url());
		// No gameList gives null, but an empty gameList throws.
		assertNull(GameInfo.parse("{'body':{'nginx_domi':'http://h'}}"));
		assertThrows(JSONException.class, () -> GameInfo.parse("{'body':{'gameList':[]}}"));
	}

	@Test
	public void mgInfo() {
		assertNull(MgInfo.parseJson(""));
		MgInfo ok = MgInfo.parseJson("{'head':{'game_code':'110'}," + RES + ",'body':{'mid':'7','game_user_name':'u',"
				+ "'qiHu_data':{'status':'ok','qihu_user_id':'q','data':{'access_token':'at','expires_in':'3600',"
				+ "'scope':'s','refresh_token':'rt'}}}}");
		assertEquals("110 7 u 000 ok q", String.join(" ", ok.getGame_code(), ok.getMid(), ok.getGame_user_name(),
				ok.getResponse_code(), ok.getResponse_msg(), ok.getQihooUserId()));
		assertNull(ok.getGame_user_nickname());
		assertEquals("at s rt", String.join(" ", ok.getTokenInfo().getAccessToken(), ok.getTokenInfo().getScope(),
				ok.getTokenInfo().getRefreshToken()));
		// expires_in is sent as a string and comes back as the Long 3600.
		assertEquals(Long.valueOf(3600), ok.getTokenInfo().getExpiresIn());

		// A status of error drops the token info but keeps the user id.
		MgInfo error = MgInfo.parseJson("{'head':{'game_code':'110'}," + RES + ",'body':{'mid':'7',"
				+ "'qiHu_data':{'status':'error','qihu_user_id':'q','data':{}}}}");
		assertEquals("q", error.getQihooUserId());
		assertNull(error.getTokenInfo());
		// A non-numeric expires_in also drops the whole token info instead of failing the parse.
		MgInfo badExpiry = MgInfo.parseJson("{'head':{'game_code':'110'}," + RES + ",'body':{'mid':'7','qiHu_data':"
				+ "{'status':'ok','qihu_user_id':'q','data':{'access_token':'at','expires_in':'soon'}}}}");
		assertNull(badExpiry.getTokenInfo());

		// With res_info present but an empty body, game_code is kept while response_code stays
		// null.
		MgInfo noMid = MgInfo.parseJson("{'head':{'game_code':'110'}," + RES + ",'body':{}}");
		assertEquals("110", noMid.getGame_code());
		assertNull(noMid.getResponse_code());
		// Without a head, mid stays null even though the body carries it.
		MgInfo noHead = MgInfo.parseJson("{" + RES + ",'body':{'mid':'7'}}");
		assertNull(noHead.getMid());
	}

	@Test
	public void order() {
		// A null reply returns null instead of throwing.
		assertNull(Order.parseJson(null));
		Order o = Order.parseJson("{" + RES + ",'body':{'order_id':'o1','rate':'10','notifyUri':'n','productName':'p',"
				+ "'productId':'9','eif':'e','amount':'600','vivoOrder':5,'signature':'6'}}");
		assertEquals("000 ok o1 10 n p 9 e", String.join(" ", o.getResponse_code(), o.getResponse_msg(),
				o.getOrder_id(), o.getRate(), o.getNotifyUri(), o.getProductName(), o.getProductId(), o.getEif()));
		assertEquals(600, o.getAmount());
		// vivoOrder and signature are collected into a separate map of ints, so the string 6
		// becomes the number 6.
		assertEquals(Map.of("vivoOrder", 5, "signature", 6), o.getSepInfo());

		// Without those keys the map is null and amount defaults to 0.
		Order plain = Order.parseJson("{" + RES + ",'body':{'order_id':'o2'}}");
		assertNull(plain.getSepInfo());
		assertEquals(0, plain.getAmount());
		// With no res_info, even order_id is left unset.
		assertNull(Order.parseJson("{'body':{'order_id':'o3'}}").getOrder_id());

		// A non-numeric amount does not fail the parse: order_id survives, but the map is not
		// built.
		Order badAmount = Order.parseJson("{" + RES + ",'body':{'order_id':'o4','amount':'x','vivoOrder':5}}");
		assertEquals("o4", badAmount.getOrder_id());
		assertNull(badAmount.getSepInfo());
		// An unparsable signature drops only that entry, leaving vivoOrder in the map.
		Order badSignature = Order.parseJson("{" + RES + ",'body':{'vivoOrder':5,'signature':'x'}}");
		assertEquals(Map.of("vivoOrder", 5), badSignature.getSepInfo());
	}
}
