/*
 * Base for ranking rows that pair a user with one integer score and its label text.
 */
package com.quavovo.hsing.model;

public abstract class CharmUserItem extends UserItem {
	public int mValue;

	public abstract String getItemValueText();
	

}
