/*
 * Holds a user's profile and parses it from server JSON. It also converts medal ids to and from a
 * comma string and derives a star sign from the birthday. When the uid equals the app's logged-in
 * uid, parseFromJson reuses UserInfoManager's current-user object, so parsing updates that shared
 * instance in place; other uids get a new object. Only keys present overwrite fields, so on a
 * reused object absent keys keep their earlier values. After the keys are read, a non-empty
 * birthday recomputes constellation.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.UserInfoManager;

import java.io.Serializable;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable{
	
	private static final long serialVersionUID = -8115706523509391462L;
	public int uid;
	public String mobile;
	public String nick;
	public int sex;
	public String sign;
	public String birthday;
	/**
	 * Default until getConstellationByBirthday replaces it.
	 */
	public String constellation = ApiUrls.defaultConstellation;
	public String country;
	public String fbName;
	public String zone;
	public String singerTitle;
	public int singerTitleLv;
	public int singerLv;
	public int singerExp;
	public int richLv;
	public int flowerCount;
	public String headImg;
	public int fansNum;
	public int musicAmount;
	public int coin;
	public int charmValue;
	/**
	 * Not set by parseFromJson.
	 */
	public long modify;
	public int fid;
	public String familyName;
	public String familyAvatar;
	public int clanId;
	public int[] recentMedals;	//最近获得的勋章id
	/**
	 * Read from wallet.balance.
	 */
	public int balance;
	/**
	 * Read from myFlower.
	 */
	public int flowerLeftCount;
	public int mVipLevel;
	public int mIsVip;
	/**
	 * Stored exactly as received, with no seconds-to-milliseconds scaling.
	 */
	public long mVipBeginTime;
	public long mVipEndTime;
	public int mVipExp;
	/**
	 * Read from music_ticket.total.
	 */
	public int mMusicTicketNum;
	
	/**
	 * True only when mIsVip is exactly 1.
	 */
	public boolean isVip() {
		return mIsVip == 1;
	}
	/**
	 * Prefixes each id with a comma, then drops the first one. Example: {3,7} builds ",3,7", which
	 * becomes "3,7". An empty array or null gives "".
	 */
	public String getRecentMedals() {
		if (recentMedals == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i : recentMedals) {
			sb.append(",").append(i);
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(0);
		}
		return sb.toString();
	}
	
	/**
	 * Parses and returns the ids without storing them in the field, so the caller must assign the
	 * result. Example: "3,7" gives {3,7}, and "3,7," also gives {3,7} because split drops trailing
	 * empties. "3,,7" or "3,x" log a NumberFormatException and return null, as does empty or null
	 * input.
	 */
	public int[] setRecentMedals(String recentMedals) {
		if (!TextUtils.isEmpty(recentMedals)) {
			try {
				String[] ids = recentMedals.split(",");
				int[] medalIds = new int[ids.length];
				for (int i = 0; i < ids.length; i++) {
					medalIds[i] = Integer.valueOf(ids[i]);
				}
				return medalIds;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}catch(PatternSyntaxException e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 解析Json格式的用户信息
	 */
	public static UserInfo parseFromJson(JSONObject json) throws JSONException {
		UserInfo user;
		// A missing uid key leaves 0, and that 0 is still compared against the app's uid.
		int uid = 0;
		if(json.has("uid")){
			uid = json.getInt("uid");
		}
		if (uid == HSingApplication.getInstance().getUid()) {
			user = UserInfoManager.getInstance().getCurrentUser();
		} else {
			user = null;
		}
		// Falls back to a fresh object when the uid differs or no current user is available.
		if (user == null) {
			user = new UserInfo();
		}
		// Always written, even on the reused object.
		user.uid = uid;
		if(json.has("mobile")){
			user.mobile = json.getString("mobile");
		}
		if(json.has("sex")){
			user.sex = json.getInt("sex");
		}
		if(json.has("nick")){
			user.nick = json.getString("nick");
		}
		if(json.has("sign")){
			user.sign = json.getString("sign");
		}
		if(json.has("birthday")){
			user.birthday = json.getString("birthday");
		}
		if(json.has("country")){
			user.country = json.getString("country");
		}
		if(json.has("fb_name")){
			user.fbName = json.getString("fb_name");
		}
		if(json.has("zone")){
			user.zone = json.getString("zone");
			// A zone holding the text "null" is replaced with the default zone string resource.
			if(user.zone == null || user.zone.equals("null")){
				user.zone = HSingApplication.getInstance().getString(R.string.default_zone_name);
			}
		}
		if(json.has("singerTitle")){
			user.singerTitle = json.getString("singerTitle");
		}
		if(json.has("singerTitleLv")){
			user.singerTitleLv = json.getInt("singerTitleLv");
		}
		if(json.has("singerLv")){
			user.singerLv = json.getInt("singerLv");
		}
		if(json.has("singerExp")){
			user.singerExp = json.getInt("singerExp");
		}
		if(json.has("richLv")){
			user.richLv = json.getInt("richLv");
		}
		if(json.has("flower")){
			user.flowerCount = json.getInt("flower");
		}
		if(json.has("headImg")){
			user.headImg = json.getString("headImg");
		}
		if(json.has("fansNum")){
			user.fansNum = json.getInt("fansNum");
		}
		
		if(json.has("musicAmount")){
			user.musicAmount = json.getInt("musicAmount");
		}
		
		if(json.has("coin")){
			user.coin = json.getInt("coin");
		}
		
		if(json.has("charmValue")){
			user.charmValue = json.getInt("charmValue");
		}
		
		if (json.has("fid")) {
			user.fid = json.getInt("fid");
		}
		
		if (json.has("familyName")) {
			user.familyName = json.getString("familyName");
		}
		
		if (json.has("familyAvatar")) {
			user.familyAvatar = json.getString("familyAvatar");
		}
		//获取最近获得的勋章id
		if (json.has("medals")) {
			// Any failure is swallowed. Because the array is allocated first, a bad element leaves
			// recentMedals at full size with zeros from that index on.
			try {
				JSONArray ja = json.getJSONArray("medals");
				int size = ja.length();
				user.recentMedals = new int[size];
				for (int i = 0; i < size; i++) {
					user.recentMedals[i] = ja.getInt(i);
				}
			} catch (Exception e) {
			}
		}
		
		// Unlike medals, wallet and music_ticket are not guarded, so a missing inner key throws
		// JSONException out of the whole parse.
		if (json.has("wallet")) {
			JSONObject walletJe = json.getJSONObject("wallet");
			user.balance = walletJe.getInt("balance");
		}
		
		if (json.has("myFlower")) {
			user.flowerLeftCount = json.getInt("myFlower");
		}
		
		// Runs after all keys so it sees this birthday, or an earlier one on a reused object. Its
		// return value is ignored because the method sets constellation itself.
		if(!TextUtils.isEmpty(user.birthday)){
			user.getConstellationByBirthday(user.birthday);
		}
		if(json.has("vipExp")){
			user.mVipExp = json.getInt("vipExp");
		}
		if (json.has("isVip")) {
			user.mIsVip = json.getInt("isVip");
		}
		if (json.has("beginTime")) {
			user.mVipBeginTime = json.getLong("beginTime");
		}
		if (json.has("endTime")) {
			user.mVipEndTime = json.getLong("endTime");
		}
		if (json.has("vipLevel")) {
			user.mVipLevel = json.getInt("vipLevel");
		}
		if (json.has("music_ticket")) {
			JSONObject ticketJe = json.getJSONObject("music_ticket");
			user.mMusicTicketNum = ticketJe.getInt("total");
		}
		
		return user;
	}
	
	/**
	 * Expects "year-month-day" and uses split parts 1 and 2. Example: "1990-03-25" gives month 3
	 * and day 25, which is over 20, so the result is aries. A null date returns the capricornus
	 * string without changing the field. Fewer than three parts or non-numeric parts throw, and so
	 * does parseFromJson. A month outside 1–12 matches no case and returns constellation
	 * unchanged.
	 */
	public String getConstellationByBirthday(String constellateDate){
		if(constellateDate == null){
			return HSingApplication.getInstance().getString(R.string.capricornus);
		}
		HSingApplication hSing = HSingApplication.getInstance();
		String[] birthdayArray = constellateDate.split("-");
		int month = Integer.parseInt(birthdayArray[1]);
		int day = Integer.parseInt(birthdayArray[2]);
		// In each month, a day at or below the cutoff gets the earlier sign; a later day gets the
		// next sign.
		switch(month){
		case 1:
			if(day <= 19){
				constellation = hSing.getString(R.string.capricornus);
			}else{
				constellation = hSing.getString(R.string.aquarius);
			}
			break;
		case 2:
			if(day <= 18){
				constellation = hSing.getString(R.string.aquarius);
			}else{
				constellation = hSing.getString(R.string.pisces);
			}
			break;
		case 3:
			if(day <= 20){
				constellation = hSing.getString(R.string.pisces);
			}else{
				constellation = hSing.getString(R.string.aries);
			}
			break;
		case 4:
			if(day <= 19){
				constellation = hSing.getString(R.string.aries);
			}else{
				constellation = hSing.getString(R.string.taurus);
			}
			break;
		case 5:
			if(day <= 20){
				constellation = hSing.getString(R.string.taurus);
			}else{
				constellation = hSing.getString(R.string.gemini);
			}
			break;
		case 6:
			if(day <= 21){
				constellation = hSing.getString(R.string.gemini);
			}else{
				constellation = hSing.getString(R.string.cancer);
			}
			break;
		case 7:
			if(day <= 22){
				constellation = hSing.getString(R.string.cancer);
			}else{
				constellation = hSing.getString(R.string.leo);
			}
			break;
		case 8:
			if(day <= 22){
				constellation = hSing.getString(R.string.leo);
			}else{
				constellation = hSing.getString(R.string.virgo);
			}
			break;
		case 9:
			if(day <= 22){
				constellation = hSing.getString(R.string.virgo);
			}else{
				constellation = hSing.getString(R.string.libra);
			}
			break;
		case 10:
			if(day <= 23){
				constellation = hSing.getString(R.string.libra);
			}else{
				constellation = hSing.getString(R.string.scorpio);
			}
			break;
		case 11:
			if(day <= 21){
				constellation = hSing.getString(R.string.scorpio);
			}else{
				constellation = hSing.getString(R.string.sagittarius);
			}
			break;
		// December after the 21st wraps back to capricornus, matching January up to the 19th.
		case 12:
			if(day <= 21){
				constellation = hSing.getString(R.string.sagittarius);
			}else{
				constellation = hSing.getString(R.string.capricornus);
			}
			break;
		}
		return constellation;
	}
	
	
}
