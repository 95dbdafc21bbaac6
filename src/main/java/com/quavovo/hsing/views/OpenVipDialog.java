/*
 * Shows a dialog whose picture, message and buttons are chosen from the flags passed to the
 * constructor. Taps on open_vip_tv, buy_accompany_tv or buy_with_ticket_tv are handed to the
 * registered listener with that view's id; buy_tv opens a web page and the close icon cancels. The
 * views are built in onCreate, so setAccompanyCount must come before the dialog is first shown.
 * showWithAnimation adds the window animation and dimming before showing.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.utils.ApiUrls;
import com.quavovo.hsing.utils.BitmapUtils;

public class OpenVipDialog extends ActionMenu implements View.OnClickListener{
    
	protected OnActionClickListener listener;
	private ImageView closeButton,noPermissionImage;
	private RelativeLayout buyLayout;
	private TextView contentText,openVipText,buyAccompanyText,buyTicketText,buyText;
	private Context context;
	private Window window;
	boolean originPermitted,vipPermitted,isVip;
	int accompanyCount;
	
	public OpenVipDialog(Context context,boolean vipPermitted,boolean originPermitted,boolean isVip) {
		super(context);
		this.context = context;
		this.vipPermitted = vipPermitted;
		this.originPermitted = originPermitted;
		this.isVip = isVip;
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Read only while the views are built, so a later call does not change the displayed text.
	 */
	public void setAccompanyCount(int count){
		accompanyCount = count;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_openvip_layout);
		initViews();
	}
	
	private void initViews(){
		closeButton = (ImageView)findViewById(R.id.cancel_iv);
		closeButton.setOnClickListener(this);
		noPermissionImage = (ImageView)findViewById(R.id.no_permission_iv);
		buyLayout = (RelativeLayout)findViewById(R.id.buy_rl);
		buyText = (TextView)findViewById(R.id.buy_tv);
		contentText = (TextView)findViewById(R.id.content_tv);
		openVipText = (TextView)findViewById(R.id.open_vip_tv);
		openVipText.setOnClickListener(this);
		buyAccompanyText = (TextView)findViewById(R.id.buy_accompany_tv);
		buyAccompanyText.setText(String.format(HSingApplication.getInstance().getString(R.string.buy_accompany_d),accompanyCount));
		buyAccompanyText.setOnClickListener(this);
		buyTicketText = (TextView)findViewById(R.id.buy_with_ticket_tv);
		buyTicketText.setOnClickListener(this);
		buyText.setOnClickListener(this);
		
		// With isVip, shows the vip image and the group of buy options while hiding the single buy
		// text. originPermitted takes precedence over vipPermitted; if neither is set, the
		// layout's default message stays.
		if(isVip){
			Bitmap bitmap = BitmapUtils.decodeResourceStream(context.getResources(), R.drawable.vip_img, null);
			noPermissionImage.setImageBitmap(bitmap);
			buyLayout.setVisibility(View.VISIBLE);
			buyText.setVisibility(View.GONE);
			if(originPermitted){
				
				contentText.setText(String.format(context.getString(R.string.permi_accompany),context.getString(R.string.origin_permi)));
				
			}else if(vipPermitted){
				
				
				contentText.setText(String.format(context.getString(R.string.permi_accompany),context.getString(R.string.vip_permi)));
			}
		}else{
			Bitmap bitmap = BitmapUtils.decodeResourceStream(context.getResources(), R.drawable.bean_img, null);
			noPermissionImage.setImageBitmap(bitmap);
			
			contentText.setText(context.getString(R.string.permi_accompany1));
			buyLayout.setVisibility(View.GONE);
			buyText.setVisibility(View.VISIBLE);
		}
		
		
	}
	@Override
	public void onClick(View v) {
		// With no listener registered, the three forwarded actions do nothing and the dialog stays
		// open.
		switch(v.getId()){
		case R.id.open_vip_tv:
			if(listener != null)
				listener.onAction(this,R.id.open_vip_tv);
			break;
		case R.id.buy_accompany_tv:
			if(listener != null)
				listener.onAction(this,R.id.buy_accompany_tv);
			break;
		case R.id.buy_with_ticket_tv:
			if(listener != null)
				listener.onAction(this,R.id.buy_with_ticket_tv);
			break;
		// Opens the task page in the web view activity and dismisses the dialog.
		case R.id.buy_tv:
			Intent webIntent = new Intent(context, BaseWebViewActivity.class);
			webIntent.putExtra("base_webview_url", ApiUrls.taskUrl);
			context.startActivity(webIntent);
			dismiss();
			break;
		// cancel rather than dismiss, so a cancel listener set on the dialog is notified.
		case R.id.cancel_iv:
			cancel();
			break;
		}
		
	}

	/**
	 * Sets the window animation, a transparent background and a 0.6 dim before showing; a plain
	 * show() skips these.
	 */
	public void showWithAnimation() {
		window = getWindow();
		window.setWindowAnimations(R.style.windowAnimation);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.getAttributes().dimAmount = 0.6f;
		super.show();
	}
	
	public void setOnActionListener(OnActionClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Receives the dialog and the tapped view's id.
	 */
	public static interface OnActionClickListener {
		public void onAction(OpenVipDialog dialog, int actionId);
	}

}
