/*
 * Room settings: id, name, member limit, type, picture URL and owner, with password, intro and
 * bulletin kept in a nested Propers. Accessors for those three delegate to Propers, which starts
 * non-null and which setPropers will not replace with null. initKRoomInfo copies only the picture
 * URL from a KRoom; the other fields are set separately.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

import java.io.Serializable;

public class KRoomInfo implements Serializable {

    private int roomId;
    private String name;
    private int limit;
    private int type;
    private String pic_url;
    private int owner;
    private Propers propers = new Propers();

    /**
     * A null room leaves pic_url unchanged.
     */
    public void initKRoomInfo(KRoom room) {
        if (room != null) {
            pic_url = room.getPic_url();
        }
    }

    public Propers getPropers() {
        return propers;
    }

    /**
     * Ignoring null keeps the password, intro and bulletin accessors from dereferencing null.
     */
    public void setPropers(Propers propers) {
        if (propers != null) {
            this.propers = propers;
        }
    }

    /**
     * pic_url has no setter; initKRoomInfo is the only method here that assigns it.
     */
    public String getPic_url() {
        return pic_url;
    }

    public String getPasswd() {
        return getPropers().getPasswd();
    }

    public void setPasswd(String passwd) {
        getPropers().setPasswd(passwd);
    }

    public String getIntro() {

        return getPropers().getIntro();
    }

    public void setIntro(String intro) {
        getPropers().setIntro(intro);
    }

    public String getBulletin() {
        return getPropers().getBulletin();
    }

    public void setBulletin(String bulletin) {
        getPropers().setBulletin(bulletin);
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public static class Propers implements Serializable {
        String passwd;
        String intro;
        String bulletin;


        /**
         * A null or empty intro is replaced by the kroom_no_intro string and stored back into
         * intro. That means a later setIntro is needed to clear it.
         */
        public String getIntro() {
            if (TextUtils.isEmpty(intro)) {
                intro = HSingApplication.getInstance().getString(R.string.kroom_no_intro);
            }
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getBulletin() {
            return bulletin;
        }

        public void setBulletin(String bulletin) {
            this.bulletin = bulletin;
        }

        public String getPasswd() {
            return passwd;
        }

        public void setPasswd(String passwd) {
            this.passwd = passwd;
        }
    }
}
