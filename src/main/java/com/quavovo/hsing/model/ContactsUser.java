/*
 * One row of a contacts list, either a section header or a contact, with type set to one of the
 * three TYPE constants.
 */
package com.quavovo.hsing.model;

public class ContactsUser {

	public static final int TYPE_SECTION = 1;
	public static final int TYPE_HSING_USER = 2;
	public static final int TYPE_NOT_HSING_USER = 3;

	public UserInfo userInfo;

	public boolean isFocus;
	public String name;
	public String mobile;
	public String section;

	public int uid;

	public int type;

}
