/*
 * One entry identified by id, holding a user id, a song id and a Propers object with start,
 * duration, song name and lyric URL. The outer start, time, song name and lyric URL accessors all
 * delegate to Propers. Propers is created with the object and setPropers ignores null, so the
 * delegation always has a target. Equality and hashing depend on the id alone.
 */
package com.quavovo.hsing.model;

import com.quavovo.hsing.HSingApplication;

import java.io.Serializable;

public class KMicItem {

    private int id;
    private int uid;
    private int song;
    private Propers propers = new Propers();

    /**
     * Compares this entry's uid with the uid reported by the application instance.
     */
    public boolean isMyMic() {
        return getUid() == HSingApplication.getInstance().getUid();
    }

    public Propers getPropers() {
        return propers;
    }

    /**
     * Ignoring null keeps every delegating getter and setter below able to dereference propers.
     */
    public void setPropers(Propers propers) {
        if (propers != null) {
            this.propers = propers;
        }
    }

    public int getStart() {
        return getPropers().getStart();
    }

    public void setStart(int start) {
        getPropers().setStart(start);
    }

    public int getTime() {
        return getPropers().getTimeLong();
    }

    /**
     * Stored as timeLong in Propers; getTime reads the same value back.
     */
    public void setTime(int timeLong) {
        getPropers().setTimeLong(timeLong);
    }

    public String getSongName() {
        return getPropers().getSongName();
    }

    public void setSongName(String songName) {
        getPropers().setSongName(songName);
    }

    public String getLyricUrl() {
        return getPropers().getLyricUrl();
    }

    public void setLyricUrl(String lyricUrl) {
        getPropers().setLyricUrl(lyricUrl);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSong() {
        return song;
    }

    public void setSong(int song) {
        this.song = song;
    }

    public static class Propers implements Serializable {

        private int start;
        private int timeLong;
        private String songName;
        private String lyricUrl;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getTimeLong() {
            return timeLong;
        }

        public void setTimeLong(int timeLong) {
            this.timeLong = timeLong;
        }

        public String getLyricUrl() {
            return lyricUrl;
        }

        public void setLyricUrl(String lyricUrl) {
            this.lyricUrl = lyricUrl;
        }

        public String getSongName() {
            return songName;
        }

        public void setSongName(String songName) {
            this.songName = songName;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        KMicItem kMicItem = (KMicItem) o;
        return getId() == kMicItem.getId();
    }

    @Override
    public int hashCode() {
        return (getId() * getId() - getId());
    }

}
