/*
 * Clickable text span that opens one of three destinations depending on which constructor built
 * it. A user id opens the user's space, a song id opens the song-friends screen, and a URL opens a
 * web page. It draws in the app's orange color without an underline.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;

public class LinkSpan extends ClickableSpan
{

	private int userId;
	private String songId;
	private Context context;
	private String url;

	public LinkSpan(Context context, String songId)
	{
		this.songId = songId;
		this.context = context;
	}

	public LinkSpan(int userId, Context context)
	{
		this.userId = userId;
		this.context = context;
	}

	public LinkSpan(String url,Context context)
	{
		this.url = url;
		this.context = context;
	}

	@Override
	public void onClick(View widget)
	{
		// The three checks are independent rather than exclusive. Each constructor sets one field,
		// so normally one branch runs; a userId of 0 means there is no user link.
		if (userId != 0)
			openUserSpace();
		if (!TextUtils.isEmpty(songId))
			openSongFriends();
		if(!TextUtils.isEmpty(url)){
			Intent intent = new Intent(context, BaseWebViewActivity.class);
			// The placeholders are appended with &, so the URL is expected to already carry a
			// query string; a URL ending in ?a=1 becomes ...?a=1&uid=#ID#&token=#TOKEN#.
			intent.putExtra("base_webview_url", url+"&uid=#ID#&token=#TOKEN#");
			// NEW_TASK lets startActivity succeed when the context is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	@Override
	public void updateDrawState(TextPaint ds)
	{
		// The superclass applies the link color and an underline; both are overridden right after.
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
		ds.setColor(HSingApplication.getInstance().getResources().getColor(R.color.orange));
	}

	private void openUserSpace()
	{
		Intent intent = new Intent(context, UserSpaceActivity.class);
		intent.putExtra("uid", userId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void openSongFriends()
	{
		Intent intent = new Intent(context, FriendsSongActivity.class);
		// songId must parse as an integer, or Integer.valueOf throws NumberFormatException.
		intent.putExtra("extra_song_id", Integer.valueOf(songId));
		context.startActivity(intent);
	}

}
