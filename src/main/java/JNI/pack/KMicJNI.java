/*
 * Static bridge to native methods. getMicItems asks native code for a JSON string, takes its
 * "itemlist" field and has a shared Gson build a list of KMicItem from it. getFirstMicItem then
 * picks the first entry of that list.
 */
package JNI.pack;

import com.google.gson.Gson;
import com.quavovo.hsing.model.KMicItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KMicJNI {
	public static native void joinQueue(int uid, int type, String originKey,String singerName);
	public static native void leaveQueue();
	public static native int getVoiceData(byte[] pData, int[] tick);
	public static native void setMicMode(int mode);
	public static native int getMicMode();
	
	public static native void watch();
	public static native void clear();
	public static native void removeItem(int index);
	public static native void changeOrder(int oldOrder, int newOrder);
	public static native void changeTime(int index, int startTime);
	public static native int setJitterGap(float jitterGap);
	public static native void syncList();
	public static native String getItem(int idx);
	private static native String getItemList();
	public static List<KMicItem> getMicItems() {
		String itemList = getItemList();
		try {
			// Text that is not a JSON object, or that has no "itemlist" field, throws
			// JSONException; the exception is printed and the method then returns null.
			JSONObject json = new JSONObject(itemList);
			return gson.fromJson(json.getString("itemlist"),new KMicItemListType().getType());
		}catch (JSONException e){
			e.printStackTrace();
		}
		return null;
	}

	public static KMicItem getFirstMicItem(){
		List<KMicItem> items = getMicItems();
		// Null covers both a failed parse and an empty list, so callers cannot tell the two apart.
		if(items == null || items.isEmpty())return null;
		return items.get(0);
	}

	public static native void start();
	public static native void stop();

	/**
	 * Static fields are initialized when the class loads, before any static method here can run,
	 * so gson is ready even though it is declared last.
	 */
	private static Gson gson = new Gson();
}
