/*
 * TextView for nicknames whose setNickText sets the text and its color in one call.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.km.kmusic.R;

public class UserNickTextView extends TextView {
	
	private Context context = null;
	public UserNickTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
	}

	public UserNickTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
	}

	public UserNickTextView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Both branches set a color, so a reused view never keeps the previous nickname's red or
	 * black.
	 */
	public void setNickText(CharSequence text,boolean system ){
		super.setText(text);
		if(system){
			setTextColor(context.getResources().getColor(R.color.red));
		}else{
			setTextColor(context.getResources().getColor(R.color.black));
		}	
	}
}
