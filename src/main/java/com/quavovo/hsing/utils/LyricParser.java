/*
 * Turns a per-song lyric file into a timed list of LyricObject lines, and saves or restores
 * per-line marks. parseLyric reads the file from the accompaniment or friends' song directory and
 * lets LyricLayout wrap long lines to the display width. It then reads header tags and builds one
 * LyricObject per timed line, with a lead-in line before the first. The previous line's word
 * durations are rescaled once the next start time is known. saveLyricMarks writes each line's
 * mType into JSON grouped by list index, and applyLyricMarks reads it back onto a parsed list, so
 * both depend on the same line order.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.model.LyricWord;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LyricParser {
    /**
     *解析歌词
     *@param mediaPlayerWidth 歌词显示宽度
     *@param songId songId
     *@param isFriendsSong 是否为好友的作品 true：是 false: 不是
     *@param isClean 是否为清唱 true:清唱 false:非清唱
     */
    public static LinkedList<LyricObject> parseLyric(float mediaPlayerWidth,int songId,boolean isFriendsSong,boolean isClean) {

        // flag ends the loop once a second [ar: header is seen, and artistCount counts those
        // headers. mTimeOffset comes from [offset:] and is subtracted from every start time.
        LyricObject lyric = null;
        boolean flag = true;
        int artistCount = 0;
        String singer = "";
        String song = "";
        int mTimeOffset = 0;

        LinkedList<LyricObject> mLyrics = new LinkedList<LyricObject>();
        String path;

        try {

            if (!isFriendsSong) {
                path = ApiUrls.accompanyDir + songId;
            } else {
                path = ApiUrls.friendsSongDir + songId;
            }

            File file = new File(path);
            if (file.exists()) {
                // wrapLyrics fills this with indexes into the wrapped lines list for lines that
                // belong to a part; they are matched against the loop index i below.
                ArrayList<Integer> allParticalIndexes = new ArrayList<>();
                /**
                 * 把歌词过长的一行根据最大宽度折成多行
                 */
                ArrayList<String> lines = LyricLayout.wrapLyrics(mediaPlayerWidth, file, isClean, allParticalIndexes);
                if (lines != null) {
                    for (int i = 0; i < lines.size(); i++) {
                        //一行歌词文本
                        String line = (String) lines.get(i);
                        if (!flag) break;
                        /**
                         * 文件头信息行，如[ver]、[ti]、[ar]
    					 */
                        int index = line.indexOf("]");

                        // Header tags are consumed here and never become lyric lines. index is the
                        // first ']' in the line, so [ar:Name] gives Name via substring(4, index).
                        // A header with no ']' makes index -1, the substring throws, and the outer
                        // catch returns whatever was parsed so far.
                        if (line.startsWith("[ver")
                                || line.startsWith("[ti")
                                || line.startsWith("[ar")
                                || line.startsWith("[al")
                                || line.startsWith("[by")
                                || line.startsWith("[t_time")
                                || line.startsWith("[offset")
                                || line.startsWith("[total")
                                || line.startsWith("[wr")
                                || line.startsWith("[start")
                                ) {
                            if (line.startsWith("[ver")) {
                                continue;
                            }
                            /**
                             * [ar:XXX]
                             */
                            if (line.startsWith("[ar:")) {
                                singer = line.substring(4, index);
                                ++artistCount;
                                // A second [ar: header sets flag to false, so the next iteration
                                // breaks at its top and parsing ends there.
                                if (artistCount >= 2) {
                                    flag = false;
                                }
                            }
                            /**
                             * [ti:XXX]
                             */
                            else if (line.startsWith("[ti:")) {
                                song = line.substring(4, index);
                            }

                            /**
                             * [offset:0]
                             */
                            else if (line.startsWith("[offset")) {
                                // "[offset:" is eight characters, so [offset:500] yields "500" and
                                // 500 is subtracted from each later start time. A non-numeric
                                // value throws NumberFormatException, which the outer catch turns
                                // into the end of parsing.
                                String substring = line.substring(8, index);
                                if (!substring.startsWith("[")) {
                                    mTimeOffset = Integer.valueOf(substring);
                                }
                                continue;
                            }
                            continue;
                        }
                        // Only lines that start with '[' and are longer than two characters once
                        // CR/LF are removed count as timed lines; all other lines are skipped
                        // silently.
                        String cleanLine = line.replaceAll("\r|\n", "");
                        if (!cleanLine.equals("") && cleanLine.startsWith("[") && cleanLine.length() > 2) {
                            lyric = new LyricObject();
                            ArrayList<LyricWord> wordList = new ArrayList();

                            int start = line.indexOf("[");
                            if (start == -1) {
                                break;
                            }

                            String timeText;
                            try {
                                // When the line has no ']', index is -1 and substring throws, so
                                // only this line is skipped.
                                timeText = line.substring(start + 1, index);
                            } catch (StringIndexOutOfBoundsException e) {
                                continue;
                            }
                            // Only the first comma field is the start time, e.g. [1000,2500] gives
                            // 1000; a leading '<' is removed first. A start that is not an integer
                            // skips the line.
                            String beginText = timeText.split(",")[0];
                            if (beginText.startsWith("<")) {
                                beginText = beginText.replace("<", "");
                            }
                            long begintime = 0L;
                            try {
                                begintime = Integer.parseInt(beginText);
                            } catch (NumberFormatException e) {
                                continue;
                            }

                            // Exactly one ']' is required. For "[1000,2500]<0,300>我<300,200>们",
                            // fl[1] is the word part. Any other count, including a timed line with
                            // nothing after ']', stops the whole parse and keeps the earlier
                            // lines.
                            String[] fl = line.split("]");
                            if (fl.length != 2) {
                                break;
                            }
                            // Splitting on '<' leaves an empty first element, which is why k
                            // starts at 1.
                            String[] iinTexts = fl[1].split("<");
                            String content = "";
                            int lineTime = 0;

                            long tempTime = begintime - mTimeOffset;
                            int flag1 = mLyrics.size();

                            // Start times must not decrease: a line that starts earlier than the
                            // last added one ends parsing.
                            if (flag1 > 0) {
                                long lastLineTime = mLyrics.get(flag1 - 1).begintime;
                                if (lastLineTime > tempTime) {
                                    break;
                                }
                            }

                            // Each piece looks like "0,300>我". The text after '>' is appended to
                            // content and the second comma field becomes the word's lineTime, so
                            // the example gives words 我/300 and 们/200 and content 我们. A piece with
                            // fewer than two fields adds text but no word; a non-numeric duration
                            // drops only that word, not its text.
                            for (int k = 1; k < iinTexts.length; k++) {
                                String[] sp = iinTexts[k].split(">");
                                String s = "";
                                if (sp.length > 1) {
                                    s = sp[1];
                                }
                                content += s;
                                LyricWord word = null;
                                String[] splits = sp[0].split(",");

                                if (splits.length >= 2) {
                                    lineTime = 0;
                                    try {
                                        lineTime = Integer.valueOf(splits[1]);
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }

                                    word = new LyricWord(s, lineTime);
                                    wordList.add(word);
                                }
                            }

                            //处理第一句歌词前停留的时间
                            if (flag1 == 0) {
                                LyricObject startLyric = new LyricObject();
                                if (tempTime - 3000 > 0) {
                                    startLyric.begintime = tempTime - 3000;
                                    startLyric.timeline = 3000;
                                } else {
                                    startLyric.begintime = 0;
                                    startLyric.timeline = 3000 - tempTime;
                                }
                                startLyric.Singer = singer;
                                startLyric.Song = song;

                                ArrayList<LyricWord> tempLyrics = new ArrayList<LyricWord>();
                                int tlen = 4;
                                LyricWord word;
                                // One empty word of duration 0, then three dots of timeline / 3
                                // each by long division: 3000 gives 1000 each and 2000 gives 666
                                // each.
                                for (int j = 0; j < tlen; ++j) {
                                    long tTime = 0;
                                    String temp = "";
                                    if (j == 0) {
                                        temp = "";
                                        tTime = 0;
                                    } else {
                                        tTime = startLyric.timeline / (tlen - 1);
                                        temp = "●";
                                    }
                                    word = new LyricWord(temp, tTime);
                                    tempLyrics.add(word);
                                }

                                startLyric.lrc = "●●●";
                                startLyric.wordList = tempLyrics;
                                startLyric.lrcLength = 4;
                                startLyric.changeWordList();
                                mLyrics.add(startLyric);
                                // Counting the lead-in here makes the next block treat it as the
                                // previous line and fit its dots into the gap before the first
                                // real line.
                                ++flag1;
                            }

                            //设置上一句歌词结束的时间
                            if (flag1 > 0) {
                                LyricObject lastLyrict = mLyrics.get(flag1 - 1);
                                long spacingTime = tempTime - lastLyrict.begintime;
                                int size = lastLyrict.wordList.size();
                                float totalWordLineTime = 0;
                                for (int j = 0; j < size; j++) {
                                    totalWordLineTime += lastLyrict.wordList.get(j).lineTime;
                                }
                                if (totalWordLineTime - spacingTime > 20) {
                                    spacingTime -= 20;
                                    for (int j = 0; j < size; j++) {
                                        long lineTimeTemp = (long) (((float) (lastLyrict.wordList.get(j).lineTime * 1.0) / totalWordLineTime) * spacingTime);
                                        lastLyrict.wordList.get(j).lineTime = lineTimeTemp;
                                        lastLyrict.changeWordList();
                                    }
                                }
                            }

                            /**
                             * 若为分段歌曲列表中存在该句索引则标记
                             */
                            if(allParticalIndexes.contains(i)){
                                lyric.mIsPart = true;
                            }

                            lyric.begintime = tempTime;
                            lyric.wordList = wordList;
                            lyric.lrc = content;
                            lyric.Singer = singer;
                            lyric.Song = song;
                            lyric.changeWordList();

                            //一个汉字算1个最小单位,1.5个字母算1个最小单位
                            float length = calcLyricLength(content);
                            lyric.lrcLength = length;
                            mLyrics.add(lyric);
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception whatever) {
            whatever.printStackTrace();
        }

        return mLyrics;
    }

    /**
     * 计算歌词长度  一个汉字算1个最小单位,1.5个字母算1个最小单位
     * @param content
     * @return
     */
    private static float calcLyricLength(String content){
        // Counts ASCII letters and the CJK ideographs in the range below; digits, spaces and
        // punctuation add nothing. Example: "我们ab" gives 2 + 2/1.5 ≈ 3.33, computed in double
        // before the float cast.
        Pattern p = Pattern.compile("[a-zA-Z]");
        Matcher m = p.matcher(content);
        int englishCount = 0;
        while (m.find()) {
            englishCount ++;
        }
        p = Pattern.compile("[\u4e00-\u9fa5]");
        m = p.matcher(content);
        int chineseCount = 0;
        while (m.find()) {
            chineseCount ++;
        }
        float length = (float) (chineseCount + englishCount / 1.5);
        return length;
    }

    /**
     * mode : 0--- 非唱模式  1: 清唱模式 2: part段倍速采样
     */
    public static void applyLyricMarks(File lyricMark, List<LyricObject> lyricList, int mode){
        // A missing mark file leaves the list unchanged.
        if(!lyricMark.exists()){
            return;
        }
        String lyricObject = FileUtils.readFileToString(lyricMark);
        try {
            JSONObject jo = new JSONObject(lyricObject);
            // "mark" holds comma-separated line indexes as strings, in the layout saveLyricMarks
            // writes. Slot 0 sets mType 2 when mode is 1 and mType 1 for any other mode; slot 2
            // sets mType 3; slot 1 is not read. Indexes at or beyond the list size are skipped.
            if(jo.has("mark")){
                JSONArray ja = jo.getJSONArray("mark");
                String marks = ja.getString(0);   //清唱1
                String[] split = marks.split(",");
                if(split!=null){
                    for (int i=0;i<split.length ;i++ ){
                        if (!TextUtils.isEmpty(split[i])){
                            int index = Integer.valueOf(split[i]);
                            if(index < lyricList.size()){
                                LyricObject lyricObject1 = lyricList.get(index);
                                if(mode==1){
                                    lyricObject1.mType = 2;  //变调
                                }else{
                                    lyricObject1.mType = 1;  //清唱
                                }
                            }
                        }
                    }
                }

                // Applied after slot 0, so an index listed in both slots ends as type 3.
                marks = ja.getString(2); // 提示2
                split = marks.split(",");
                if(split!=null){
                    for (int i=0;i<split.length ;i++ ){
                        if (!TextUtils.isEmpty(split[i])){
                            int index = Integer.valueOf(split[i]);
                            if(index < lyricList.size()){
                                LyricObject lyricObject1 = lyricList.get(index);
                                lyricObject1.mType = 3; // 提示
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveLyricMarks(int songId, List<LyricObject> lyricList){
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb3 = new StringBuilder();
        StringBuilder sbTemp = new StringBuilder();
        // Groups line indexes by mType: type 1 into slot 0, type 3 into slot 2, and every other
        // type, 2 included, into slot 1. Example: types [1,0,3,1] give "0,3", "1" and "2".
        for(int i=0;i<lyricList.size();i++){
            switch (lyricList.get(i).mType) {
                case 1:
                    sb1.append(",").append(i);
                    break;
                case 3:
                    sb3.append(",").append(i);
                    break;
                default:
                    sbTemp.append(",").append(i);
                    break;
            }
        }

        // Each entry is appended with a leading comma, so only the first character is removed; an
        // empty group stays "".
        if(sb1.length() > 0) {
            sb1.deleteCharAt(0);
        }
        if(sb3.length() > 0){
            sb3.deleteCharAt(0);
        }
        if(sbTemp.length() > 0){
            sbTemp.deleteCharAt(0);
        }

        // The embedded lyric is always read from the accompaniment directory and stored as
        // unwrapped base64 of its UTF-8 bytes.
        File file2 = new File(ApiUrls.accompanyDir + songId);
        String lyricText = FileUtils.readFileToString(file2);
        JSONObject  jo = new JSONObject();

        try {
            JSONArray ja = new JSONArray();
            ja.put(0,sb1.toString());
            ja.put(1,sbTemp.toString());
            ja.put(2,sb3.toString());
            jo.put("lyric", Base64.encodeToString(lyricText.getBytes("utf-8"), Base64.NO_WRAP));
            jo.put("mark", ja);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Saved in the lyric directory as lyric_mark_<songId>. If building the JSON failed, the
        // object may lack one of its keys but is still written.
        File file3 = new File(FileUtils.getLyricDir(), "lyric_mark_" + songId);
        FileUtils.writeLine(file3,jo.toString(),false);
    }


}
