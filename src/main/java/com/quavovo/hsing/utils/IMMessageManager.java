/*
 * Converts server JSON and explicit fields into IMMessage objects, stores them through IMMessageDb
 * and forwards each saved message to SessionNotifier. parseIMMessage reads the optional keys of an
 * incoming message, and createIMMessage builds one from arguments. saveMessage inserts a message,
 * writes the new row id back into it and notifies the session list. The context given to the
 * constructor supplies the database instance, string resources and the notifier.
 */
package com.quavovo.hsing.utils;

import android.content.Context;

import com.km.kmusic.R;
import com.quavovo.hsing.database.IMMessageDb;
import com.quavovo.hsing.cache.TaskExecutors;
import com.quavovo.hsing.model.IMMessage;
import com.quavovo.hsing.ui.session.SessionNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageManager {
	private Context context;
	private IMMessageDb dbHelper;
	
	private final String tag = "IMMessageManager";

	public IMMessageManager(Context context){
		this.context =context;
	}

	/**
	 * Caches the database instance on first use. setMessageStatus goes through here, while the
	 * other methods call IMMessageDb.getInstance directly.
	 */
	private IMMessageDb getDbHelper(){
		if(dbHelper==null)
			dbHelper = IMMessageDb.getInstance(context);
		return dbHelper;
	}

	public IMMessage parseIMMessage(JSONObject json){
		if(json!=null){
			try{
				int oppositeId = 0;
				String name = "";
				int type = 0;
				long timestamp = 0;
				String body = "";
				String info = "";
				String speakerName="";
				// Each key is optional, and a missing one keeps its default of 0 or an empty
				// string.
				if(json.has("uid")) oppositeId = json.getInt("uid");
				if(json.has("name")) name = json.getString("name");
				if(json.has("type")) type = json.getInt("type");
				if(json.has("timestamp")) timestamp = json.getLong("timestamp");
				if(json.has("body")) body = json.getString("body");
				if(json.has("info")){
					info  = json.getString("info");
					// info must itself be a JSON string. If it does not parse, the JSONException
					// makes the whole method return null.
					JSONObject taginfo = new JSONObject(info);
					if(taginfo.has("name")){
						speakerName = taginfo.getString("name");
					}
					// The speaker name falls back from info.name to info.user.nick to
					// info.clan.name; info {"clan":{"name":"A"}} gives "A".
					if(speakerName.isEmpty()){
						JSONObject userInfo = taginfo.optJSONObject("user");
						if(userInfo!=null){
							speakerName = userInfo.optString("nick");
						}
					}
					if(speakerName.isEmpty()){
						JSONObject clanInfo  = taginfo.optJSONObject("clan");
						if(clanInfo!=null){
							speakerName = clanInfo.optString("name");
						}
					}
				}

				IMMessage mm = new IMMessage();
				mm.oppositeId = oppositeId;
				// Incoming messages use the sender uid as both the opposite party and the speaker.
				mm.speakerId = oppositeId;
				mm.number = name;
				mm.info = info;
				mm.speakerName = speakerName;
				mm.type =type;
				// A missing or zero timestamp becomes the local current time.
				if (timestamp == 0)
					mm.timestamp = System.currentTimeMillis();
				else
					mm.timestamp = timestamp;
				if(TypeChecker.isTypeGroupOne(mm.type)){
					mm.body = body;
				}else{
					// Types outside TypeChecker's group one get a localized placeholder body in
					// place of the sent body.
					mm.body = context.getResources().getString(R.string.version_too_low_to_immessage);
				}
				return mm;
			}catch(JSONException e){
				AppLog.info(tag, "Error in parser json to immessage.");
				e.printStackTrace();
			}
		}
		return null;
	}

	public IMMessage createIMMessage(int groupId, int oppositeId,int speakerId,int isOnline,int type,
                                     String content,long size, long timestamp,String speakerName){
		IMMessage mm = new IMMessage();
		mm.groupId = groupId;
		mm.oppositeId = oppositeId;
		mm.speakerId = speakerId;
		mm.type =type;
		mm.body = content;
		mm.fileTag=size;
		mm.speakerName =speakerName;
		if (timestamp == 0)
			mm.timestamp = System.currentTimeMillis();
		else
			mm.timestamp = timestamp;
		mm.status = isOnline;
		// isOnline is stored as status, and the value 2 also sets read to 2.
		if(isOnline==2){
			mm.read = 2;
		}
		return mm;
	}

	public long saveMessage(IMMessage data, boolean showName){
		long id = 0L;
		if(data!=null){
			id = IMMessageDb.getInstance(context).insert(data);
			// Only a non-zero row id counts as saved. Only then is the id written back and the
			// session list updated.
			if(id!=0){
				data._id = id;
				notifySession(data, showName);
			}
		}

		return id;
	}

	//method for session notify
	private void notifySession(IMMessage data, boolean showName){
		int msgType = data.type;
		String speakerName = data.speakerName;

        // With showName set, the notifier gets the opposite party's name in place of the
        // speaker's.
        if(showName){
            speakerName =  data.oppositeName;
        }
		int oppositeID = data.oppositeId;
		long timestamp = data.timestamp;
		String desc =data.displayBody();
		int speakerId = data.speakerId;
		boolean isOnline = data.isOnLine;

		SessionNotifier.getInstance(context).addSessionMessage(msgType,speakerName,
				oppositeID,timestamp,desc,speakerId, isOnline);
	}

	public int getUnreadCount(long id){
		int count=0;
		IMMessageDb dbHelper = IMMessageDb.getInstance(context);
		// The returned count is whatever deleteById returns for this id.
		if(dbHelper!=null)
			count = dbHelper.deleteById(id);
		return count;
	}


	public int setMessageStatus(long id,int status){
		return getDbHelper().updateStatus(id, status);
	}

	/**
	 * Runs history loading on the short-task executor and returns without waiting for it.
	 */
	public static void submitTask(int oppositeID, int oppositeType, long messageID, boolean isGroup){
		MessageHistoryLoader loader = new MessageHistoryLoader(oppositeID, oppositeType, messageID, isGroup);
		TaskExecutors.getInstance().executeShort(loader);

	}

}
