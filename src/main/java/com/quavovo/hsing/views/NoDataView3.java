/*
 * A placeholder inflated from a layout, with an image and a text line, plus setters for the image,
 * its visibility and the text.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

public class NoDataView3 extends RelativeLayout {
	private ImageView image;
	private TextView text;
	
	public NoDataView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_no_data_view3, this);
		image = (ImageView) findViewById(R.id.no_data_three_iv);
		text = (TextView) findViewById(R.id.no_data_three_tv);
	}
	
	public void setText(int resId) {
		// Resolves the string through the application instance's resources, not this view's
		// context.
		text.setText(HSingApplication.getInstance().getResources().getString(resId));
	}
	
	public void setImage(int id) {
		image.setImageResource(id);
	}
	
	/**
	 * true hides the image with GONE, so it takes no space; false shows it.
	 */
	public void setImageGone(boolean isGone) {
		if(isGone){
			image.setVisibility(View.GONE);
		}else{
			image.setVisibility(View.VISIBLE);            
		}
	}

}
