/*
 * Room member profile: uid, nick, name and a role code. Singer levels, avatar, fan count, zone and
 * signature live in a nested Propers, which the outer accessors delegate to. Role codes are
 * ascending constants from ROLE_NONE (0) to ROLE_OTHER (9999), and getRoleName gives localized
 * labels for five of them. convertKroomFromUserInfo copies a UserInfo profile into an existing
 * instance. Equality and hashing depend on the uid alone.
 */
package com.quavovo.hsing.model;

import android.content.Context;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

import java.io.Serializable;

public class KRoomUserInfo implements Serializable {
    /**
     * Role codes are matched by exact value, here in getRoleName and in KRoom's ROLE_ADMIN checks.
     */
    public static final int ROLE_NONE = 0;
    public static final int ROLE_GUEST = 10;
    public static final int ROLE_MEMBER = 100;
    public static final int ROLE_TVIP = 200;
    public static final int ROLE_VIP = 300;
    public static final int ROLE_ADMIN = 400;
    public static final int ROLE_OWNER = 500;
    public static final int ROLE_SOWNER = 1000;
    public static final int ROLE_BLACK = 2000;
    public static final int ROLE_OTHER = 9999;

    private int uid;
    private String nick;
    private String name;
    private int role;

    /**
     * Created with the object and never set to null by setPropers, so every delegating accessor
     * can dereference it.
     */
    private Propers propers = new Propers();


    public int getSingerLv() {
        return getPropers().getSingerLv();
    }

    public void setSingerLv(int singerLv) {
        getPropers().setSingerLv(singerLv);

    }

    public int getSingerTitleLv() {
        return getPropers().getSingerTitleLv();
    }

    public void setSingerTitleLv(int singerTitleLv) {
        getPropers().setSingerTitleLv(singerTitleLv);
    }

    public Propers getPropers() {
        return propers;
    }

    /**
     * Null is ignored so the profile accessors keep a non-null target.
     */
    public void setPropers(Propers propers) {
        if (propers != null) {
            this.propers = propers;
        }
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole() {
        return role;
    }

    /**
     * Returns a localized label for ROLE_GUEST, ROLE_VIP, ROLE_ADMIN, ROLE_OWNER and ROLE_BLACK.
     * Any other code, such as ROLE_MEMBER (100) or ROLE_SOWNER (1000), yields an empty string.
     * Strings are read through the application instance, so that instance must exist when this
     * runs.
     */
    public String getRoleName() {
        Context instance = HSingApplication.getInstance();
        String roleName = "";
        switch (role) {
            case KRoomUserInfo.ROLE_GUEST:
                roleName = instance.getString(R.string.audience);
                break;
            case KRoomUserInfo.ROLE_VIP:
                roleName = instance.getString(R.string.kroom_vip);
                break;
            case KRoomUserInfo.ROLE_ADMIN:
                roleName = instance.getString(R.string.kroom_admin);
                break;
            case KRoomUserInfo.ROLE_OWNER:
                roleName = instance.getString(R.string.kroom_owner);
                break;
            case KRoomUserInfo.ROLE_BLACK:
                roleName = instance.getString(R.string.ban_to_post);
                break;

        }
        return roleName;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Writes through the field directly rather than getPropers(); both refer to the same object.
     */
    public void setAvatar(String avatarUrl) {
        propers.setAvatar(avatarUrl);
    }

    public String getAvatar() {
        return getPropers().getAvatar();
    }

    public String getSign() {
        return getPropers().getSign();
    }

    public void setSign(String sign) {
        getPropers().setSign(sign);
    }

    public String getZone() {
        return getPropers().getZone();
    }

    public void setZone(String zone) {
        getPropers().setZone(zone);
    }

    public int getFansNum() {
        return getPropers().getFansNum();
    }

    public void setFansNum(int fansNum) {
        getPropers().setFansNum(fansNum);

    }

    /**
     * Fills the passed-in kUserInfo in place and returns that same object. It copies uid, nick and
     * all six Propers values, with headImg becoming the avatar. Name and role keep their previous
     * values. Both arguments must be non-null.
     */
    public static KRoomUserInfo convertKroomFromUserInfo(KRoomUserInfo kUserInfo, UserInfo usInfo) {
        kUserInfo.setUid(usInfo.uid);
        kUserInfo.setNick(usInfo.nick);
        kUserInfo.setSingerTitleLv(usInfo.singerTitleLv);
        kUserInfo.setSingerLv(usInfo.singerLv);
        kUserInfo.setZone(usInfo.zone);
        kUserInfo.setSign(usInfo.sign);
        kUserInfo.setFansNum(usInfo.fansNum);
        kUserInfo.setAvatar(usInfo.headImg);
        return kUserInfo;
    }


    public static class Propers implements Serializable {
        private int singerLv;
        private int singerTitleLv;
        private String avatar;
        private int fansNum;
        private String zone;
        private String sign;

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getZone() {
            return zone;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public int getFansNum() {
            return fansNum;
        }

        public void setFansNum(int fansNum) {
            this.fansNum = fansNum;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getSingerLv() {
            return singerLv;
        }

        public void setSingerLv(int singerLv) {
            this.singerLv = singerLv;
        }

        public int getSingerTitleLv() {
            return singerTitleLv;
        }

        public void setSingerTitleLv(int singerTitleLv) {
            this.singerTitleLv = singerTitleLv;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        KRoomUserInfo info = (KRoomUserInfo) o;
        return getUid() == info.getUid();
    }

    @Override
    public int hashCode() {
        return (getUid() * getUid() - getUid());
    }
}
