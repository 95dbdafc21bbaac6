/*
 * Loads lyric lines and breaks each line too wide for the screen into two timed lines. wrapLyrics
 * reads the file, strips the angle-bracket timing tags from each line, measures the visible text
 * with a shared Paint, and prefixes == to any line at or above 80% of the screen width.
 * splitLyricLines then cuts each marked line in two. The head keeps the original start time, and
 * the new tail line gets a start time and per-word offsets recomputed from the head's durations.
 * The tail line's index is appended to the caller's splitLines list.
 */
package com.quavovo.hsing.utils;

import android.graphics.Paint;
import android.util.Base64;

import com.quavovo.hsing.HSingApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LyricLayout {
    /**
     * Shared across calls; each call sets its own text size before measuring.
     */
    private static final Paint paint = new Paint();

    public static ArrayList<String> wrapLyrics(float fontSize, File lyricFile, boolean isStudio, ArrayList<Integer> splitLines) {
        paint.setTextSize(fontSize);

        ArrayList results = null;
        ArrayList lines = readLyricLines(lyricFile, isStudio);
        if (lines == null) {
            // An unreadable file gives null rather than an empty list.
            return null;
        }
        boolean isNeedSplit = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            StringBuilder sb = new StringBuilder();
            // Dropping everything up to the first < also drops the leading [start,dur] header, so
            // only the word tags and their text remain.
            int index = line.indexOf("<");
            int rightIndex;

            if (index >= 0) {
                line = line.substring(index + 1);
            }

            // Keeps the text that follows each > up to the next <; for example,
            // [0,9]<0,4,0>ab<4,4,0>cd measures as abcd.
            while ((rightIndex = line.indexOf(">")) >= 0) {
                int leftIndex = line.indexOf("<");

                if (leftIndex < 0) {
                    sb.append(line.substring(rightIndex + 1));
                    break;
                }

                if (leftIndex < rightIndex) {
                    line = line.substring(leftIndex + 1);
                }
                else {
                    sb.append(line.substring(rightIndex + 1, leftIndex));
                    line = line.substring(leftIndex + 1);
                }
            }

            float width = paint.measureText(sb.toString());
            if (width >= DensityUtils.getScreenWidthLegacy(HSingApplication.getInstance()) * 0.8F) {
                isNeedSplit = true;
                // Replaces the line in place with the same text marked by a leading ==, so the
                // list size and the loop index stay valid.
                lines.add(i, "==" + (String)lines.get(i));
                lines.remove(i + 1);
            }
        }
        if (isNeedSplit)
        {
            // The split list is the same lines object, modified in place.
            results = splitLyricLines(lines, splitLines);
        }
        else {
            results = null;
        }

        if (results == null) {
            results = lines;
        }
        return results;
    }

    private static ArrayList<String> splitLyricLines(ArrayList<String> lyricLines, ArrayList<Integer> splitLines){
        if (lyricLines == null) {
            return null;
        }

        for (int i = 0; i < lyricLines.size(); i++) {
            String line = (String) lyricLines.get(i);
            // Unmarked lines, including tail lines inserted by earlier passes, are skipped.
            if (!line.startsWith("=="))
            {
                continue;
            }

            String[] subLines = line.split("<");
            int lineCount = subLines.length;

            ArrayList sl;
            String tmp;
            String headLine;
            // A marked line with one word has a split length of 2, so it cannot be cut and only
            // loses its == mark.
            if (lineCount == 2) {
                lyricLines.add(i, line.substring(2));
                lyricLines.remove(i + 1);
            }
            else {
                // Cuts at word tag max(2, count/2), so the head keeps at least one word. Example:
                // ==[1000,3000]<0,400,0>a<400,300,0>b<700,500,0>c has a count of 4 and is cut
                // before the b tag.
                int splitIndex = line.indexOf(subLines[Math.max(2, lineCount / 2)]);

                sl = new ArrayList();
                sl.add(line.substring(splitIndex - 1));
                tmp = line.substring(0, splitIndex - 1);

                String[] ss = tmp.split("]");
                headLine = ss[1];

                // substring(3) skips the == mark and the [, so the first field of [1000,3000]
                // gives a start of 1000, which is parsed as a float and truncated.
                String[] startTimes = ss[0].substring(3).split(",");
                int timeOffset = Float.valueOf(startTimes[0]).intValue();

                lyricLines.add(i, tmp.substring(2));
                lyricLines.remove(i + 1);
                // Moves past the head so the tail line is inserted right after it.
                i++;

                int previousTime = 0;
                for (int n = 0; (n < sl.size()) && 
                  (((String)sl.get(n)).startsWith("<")); n++) {
                    ss = headLine.split(">");
                    for (int k = 0; k < ss.length - 1; k++) {
                        // Adds the second field of every head tag, so the head <0,400,0>a
                        // contributes 400.
                        previousTime += Integer.valueOf(ss[k].split("<")[1].split(",")[1]).intValue();
                    }

                    headLine = (String)sl.get(n);
                    int newTime = timeOffset + previousTime;

                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    // The tail's start is the head start plus the head durations (1000 + 400 =
                    // 1400 in the example), and its duration is written as 0.
                    sb.append(newTime).append(",");
                    sb.append(0).append("]");

                    int lastTime = 0;
                    ss = headLine.split("<");
                    for (int m = 1; m < ss.length; m++) {
                        String[] array = ss[m].split(">");
                        String[] tmpArray = array[0].split(",");
                        String textColumn = " ";
                        int nextTime = Integer.valueOf(tmpArray[0]).intValue();
                        if (m == 1) {
                            lastTime = nextTime;
                        }
                        // First fields become offsets from the tail's first word, so 400 and 700
                        // turn into 0 and 300, giving [1400,0]<0,300,0>b<300,500,0>c.
                        int offset = nextTime - lastTime;
                        if (array.length > 1) {
                            // A tag with no following text gets a single space as its text.
                            textColumn = array[1];
                        }

                        sb.append("<").append(offset).append(",").append(tmpArray[1]);
                        sb.append(",").append(tmpArray[2]).append(">");
                        sb.append(textColumn);
                    }

                    lyricLines.add(i + n, sb.toString());
                    // Records the index of the new tail line in the caller-supplied list.
                    splitLines.add(Integer.valueOf(i + n));
                }
            }
        }

        return lyricLines;
    }

    private static ArrayList<String> readLyricLines(File lyricFile, boolean isStudio)
    {
        ArrayList lyricLines = null;
        BufferedReader br = null;
        try
        {
            lyricLines = new ArrayList();

            if (!isStudio)
            {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(lyricFile), "UTF-8"));
            } else {
                String lyricString = FileUtils.readFileToString(lyricFile);
                JSONObject jsonObject = new JSONObject(lyricString);
                String lyricDataString = jsonObject.getString("lyric");
                // Studio files are JSON whose lyric field holds Base64 text; flag 0 is
                // Base64.DEFAULT.
                String lyric = new String(Base64.decode(lyricDataString, 0));
                br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(lyric.getBytes("utf-8"))));
            }

            String line;
            while ((line = br.readLine()) != null) {
                lyricLines.add(line);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            // Any read, I/O or JSON failure returns null instead of a partial list.
            lyricLines = null;
        }
        catch (IOException e) {
            e.printStackTrace();

            lyricLines = null;
        }
        catch (JSONException e) {
            e.printStackTrace();
            lyricLines = null;
        } finally {
            if (br != null)
                try {
                    br.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return lyricLines;
    }
}
