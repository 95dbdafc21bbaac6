/*
 * Room model filled by Gson from server JSON, with roles holding uid and role pairs as strings.
 * When the JSON role, or a later setRole call, is ROLE_ADMIN, an admin entry for the application's
 * uid is put into roles. getNoNeedPwdList flattens roles into a deduplicated uid list kept in ids.
 * getIntro substitutes a localized placeholder for an empty intro.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KRoom implements Serializable {
    private List<RolesBean> roles;
    int rid;
    int type;
    String passwd;
    int owner;
    String rname;
    long users;
    String pic_url;
    String intro;
    String bulletin;
    int total;
    int role;
    /**
     * Grows through getNoNeedPwdList and persists between calls.
     */
    List<String> ids = new ArrayList<String>();


    /**
     * A null or empty intro is replaced by the kroom_no_intro string and stored back, so later
     * calls return the stored text directly.
     */
    public String getIntro() {
        if (TextUtils.isEmpty(intro)){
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

    public int getTotal() {
        return total;
    }

    public int getRole() {
        return role;
    }

    /**
     * For ROLE_ADMIN (400), replaces the whole roles list with one entry for the application's
     * uid, dropping any parsed roles. Any other role leaves roles unchanged.
     */
    public void setRole(int role) {
        if (role == KRoomUserInfo.ROLE_ADMIN) {
            roles = new ArrayList<RolesBean>();
            RolesBean rolesBean = new RolesBean();
            rolesBean.setUid(String.valueOf(HSingApplication.getInstance().getUid()));
            rolesBean.setRole(String.valueOf(KRoomUserInfo.ROLE_ADMIN));
            roles.add(rolesBean);
        }
        this.role = role;
    }

    public void setTotal(int total) {
        this.total = total;
    }


    /**
     * Gson copies JSON keys onto fields by matching names. The role is then read from the raw
     * JSON. For ROLE_ADMIN, an admin entry for the application's uid is appended to the parsed
     * roles, and the list is created if Gson left it null. A JSONException is printed and the room
     * is still returned.
     */
    public static KRoom parseToKRoom(JSONObject jKRoom){
        KRoom room = (new Gson()).fromJson(jKRoom.toString(), KRoom.class);
        try {
            if (jKRoom.has("role") && jKRoom.getInt("role") == KRoomUserInfo.ROLE_ADMIN) {
                RolesBean rolesBean = new RolesBean();
                rolesBean.setUid(String.valueOf(HSingApplication.getInstance().getUid()));
                rolesBean.setRole(String.valueOf(KRoomUserInfo.ROLE_ADMIN));
                List<RolesBean> kRoomRoles = room.getRoles();
                if (kRoomRoles == null) {
                    kRoomRoles = new ArrayList<RolesBean>();
                }
                kRoomRoles.add(rolesBean);
                room.setRoles(kRoomRoles);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return room;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public long getUsers() {
        return users;
    }

    public void setUsers(long users) {
        this.users = users;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public List<RolesBean> getRoles() {
        return roles;
    }

    public void setRoles(List<RolesBean> roles) {
        this.roles = roles;
    }

    /**
     * Returns null when roles is null or empty. Otherwise it adds each role's uid to ids unless
     * already present, and returns the ids field itself. Roles with uids "5", "7", "5" yield ["5",
     * "7"]. Uids from earlier calls stay even after roles changes.
     */
    public List<String> getNoNeedPwdList() {
        if (roles == null || roles.size() == 0) {
            return null;
        }
        for (RolesBean bean : roles) {
            String uid = bean.getUid();
            if (!ids.contains(uid)) {
                ids.add(uid);
            }
        }
        return ids;
    }

    /**
     * Both values are strings; the admin entries built above use String.valueOf of the int uid and
     * of ROLE_ADMIN.
     */
    public static class RolesBean implements Serializable {
        private String uid;
        private String role;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }
    }

}
