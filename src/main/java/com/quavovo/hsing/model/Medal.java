/*
 * Turns one JSON object into a serializable medal record. Each known key is copied only when
 * present, so absent keys leave the Java defaults of 0, false or null.
 */
package com.quavovo.hsing.model;

import com.quavovo.hsing.utils.ApiUrls;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Medal implements Serializable{

    public String mUrl;
    public int mId;
    public long mFrom;
    public long mTo;
    public String mDesc;
    public String mName;
    public String mType;
    public boolean mHasOwn;


    public static Medal parseToMedals(JSONObject object){
        Medal medal = new Medal();
        try {

            if(object.has("id")){
                medal.mId = object.getInt("id");
                // The image URL is derived from the id: with id 12 it becomes
                // ApiUrls.medalImageUrl + "12/large.png". Without an id, mUrl stays null.
                medal.mUrl = ApiUrls.medalImageUrl+medal.mId+ "/large.png";
            }
            if(object.has("vfrom")){
                // Both validity bounds are scaled by 1000, so a vfrom of 1500 is stored as
                // 1500000.
                medal.mFrom = object.getLong("vfrom")*1000;
            }
            if(object.has("vto")){
                medal.mTo = object.getLong("vto")*1000;
            }
            if(object.has("desc")){
                medal.mDesc = object.getString("desc");
            }
            if(object.has("name")){
                medal.mName = object.getString("name");
            }
            if(object.has("type")){
                medal.mType = object.getString("type");
            }
            if (object.has("hasOwn")){
                medal.mHasOwn = object.getBoolean("hasOwn");
            }
        } catch (JSONException e) {
            // This is reached when a key holds a wrong-typed value. The medal is still returned,
            // with only the fields set before that key.
            e.printStackTrace();
        }
        return medal;
    }

}
