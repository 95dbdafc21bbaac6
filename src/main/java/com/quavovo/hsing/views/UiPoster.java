/*
 * Static helper that sends runnables from any thread to the main looper through one shared
 * handler; each runnable travels as msg.obj of an EXECUTE_RUNNABLE message.
 */
package com.quavovo.hsing.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UiPoster {
	private static final Handler handler = new PosterHandler();

	/**
	 * Runs r about 16ms later on the main (UI) thread; a null runnable is skipped.
	 */
	public static void postToUi(Runnable r){
		Message msg = new Message();
        msg.what = PosterHandler.EXECUTE_RUNNABLE;
        msg.obj = r;
		handler.sendMessageDelayed(msg, 16);
	}
	
	private static class PosterHandler extends Handler {

		public static final int EXECUTE_RUNNABLE = 1000;

		PosterHandler() {
			// The main looper is bound explicitly, so handleMessage runs on the UI thread
			// whichever thread loads the class.
			super(Looper.getMainLooper());
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case EXECUTE_RUNNABLE:
				if (msg.obj != null) {
					Runnable r = (Runnable) msg.obj;
					r.run();
				}
				break;
			}
		}
	}	
	
}
