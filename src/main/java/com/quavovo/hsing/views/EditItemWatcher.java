/*
 * Forwards each TextWatcher callback unchanged to the text-change listener of an EditItem. The
 * listener field is read on every call, so it may be set or swapped after the watcher is attached,
 * and a null listener drops the event.
 */
package com.quavovo.hsing.views;

import android.text.Editable;
import android.text.TextWatcher;

class EditItemWatcher implements TextWatcher{
	final EditItem item ;
	EditItemWatcher(EditItem item){
		this.item = item;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(item.textChangeListener != null){
			item.textChangeListener.onTextChanged(s,start,before,count);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if(item.textChangeListener != null){
			item.textChangeListener.beforeTextChanged(s,start,count,after);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(item.textChangeListener != null){
			item.textChangeListener.afterTextChanged(s);
		}
	}
};
