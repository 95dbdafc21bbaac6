/*
 * A saved login account with its number, country code and login time; shortNumber gives the number
 * without its country prefix.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

public class GTAccount {

	public int id;

	public int loginType;

	public int countryCode;

	public String number;

	public long loginTimestamp;
	
	public String password;

	/**
	 * When countryCode is nonzero, it drops as many leading characters as "+code" has without
	 * checking that they match, so code 86 with "+861234" gives "1234". An empty or null number,
	 * code 0, or a number no longer than the prefix is returned unchanged.
	 */
	public String shortNumber() {
		String shortNumber;
		if (TextUtils.isEmpty(number)) {
			shortNumber = number;
		} else if (countryCode != 0) {
			String code = "+" + countryCode;
			if (number.length() > code.length()) {
				shortNumber = number.substring(code.length());
			} else {
				shortNumber = number;
			}
		} else {
			shortNumber = number;
		}
		return shortNumber;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("GTAccount [id=");
		sb.append(id);
		sb.append(", loginType=");
		sb.append(loginType);
		sb.append(", countryCode=");
		sb.append(countryCode);
		sb.append(", number=");
		sb.append(number);
		sb.append(", loginTimestamp=");
		sb.append(loginTimestamp);
		sb.append(", password=");
		sb.append(password);
		sb.append("]");
		return sb.toString();
	}

}
