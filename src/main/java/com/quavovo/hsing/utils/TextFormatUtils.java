/*
 * Static helpers for text shown in the interface. They strip spaces and dashes, measure display
 * width and GBK length, and format durations, error codes and play counts. They also test a char
 * for CJK blocks and a string for too many symbols. Count formatting shares one DecimalFormat set
 * up in the static block.
 */
package com.quavovo.hsing.utils;

import android.content.Context;
import android.text.TextUtils;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatUtils {

    private static final String lineSeparator = System.getProperty("line.separator");
    private static DecimalFormat decimalFormat;

    static {
        // At most one fraction digit, rounded down. A grouping size of 0 means no thousands
        // separators, so 1234.56 prints as 1234.5.
        decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(1);//保留一位小数
        decimalFormat.setGroupingSize(0);
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
    }

    /***
     * 去除所有空格和横线
     */
    public static String removeSpacesAndDashes(String text) {
        if (text == null) {
            return null;
        } else {
            // Removes only the ASCII space and the hyphen-minus, e.g. "a-b c" becomes "abc"; tabs
            // and other dash characters stay.
            return text.replaceAll(" ", "").replaceAll("-", "");
        }
    }

    /**
     * 获取字符在界面上的宽度，中文字符宽度2，英文字符宽度1
     */
    public static int getDisplayWidth(String value) {
        int width = 0;
        if (!TextUtils.isEmpty(value)) {
            char[] cArr = value.toCharArray();
            int l = value.length();
            for (int i = 0; i < l; i++) {
                // Chars below 255 count 1, and every other char, including 255 itself, counts 2,
                // so "ab中" has width 4.
                if (cArr[i] < 255) {
                    width++;
                } else {
                    width += 2;
                }
            }
        }
        return width;
    }

    /**
     * Leftover milliseconds are dropped: 125999 gives 125 s and "02:05". Minutes are padded to two
     * digits but not capped, so 100 minutes print as "100:00".
     */
    public static String formatDuration(long duration) {
        int totalseconds = (int) (duration / 1000);
        int minutes = totalseconds / 60;
        int seconds = totalseconds % 60;

        String secondsStr = seconds < 10 ? "0" + seconds : "" + seconds;
        String minuteStr = minutes < 10 ? "0" + minutes : "" + minutes;
        return minuteStr + ":" + secondsStr;
    }

    /**
     * Appends the code in parentheses, e.g. 500 gives the server_error_500 text followed by
     * "(500)". Codes 401 and 404 share one string and return it without the suffix.
     */
    public static String getErrorMessage(int errorCode) {
        Context context = HSingApplication.getInstance();
        String out;
        switch (errorCode) {
            case 605:
                out = context.getString(R.string.server_error_605);
                break;
            case 606:
                out = context.getString(R.string.server_error_606);
                break;
            case 600:
                out = context.getString(R.string.server_error_600);
                break;
            case 601:
                out = context.getString(R.string.server_error_601);
                break;
            case 602:
                out = context.getString(R.string.server_error_602);
                break;
            case 603:
                out = context.getString(R.string.server_error_603);
                break;
            case 604:
                out = context.getString(R.string.server_error_604);
                break;
            case 105:
                out = context.getString(R.string.domain_name_parse_error_105); //域名解析错误
                break;
            case 401:
            case 404:
                return context.getString(R.string.password_error_401_and_404);
            case 500:
                out = context.getString(R.string.server_error_500);
                break;
            default:
                out = context.getString(R.string.unknown_error);
                break;

        }
        return out + "(" + errorCode + ")";
    }

    /**
     * 判断utf-8字符的gbk长度
     */
    public static int getGbkByteLength(String txt) {
        // Returns the byte count of the text encoded as GBK, so "ab中" gives 4: one byte per
        // letter, two for the ideograph. Null or empty gives 0, and an unsupported encoding falls
        // back to the char count.
        if (TextUtils.isEmpty(txt)) {
            return 0;
        }

        try {
            byte[] utf8bytes = txt.getBytes("utf-8");
            byte[] gbkBytes = new String(utf8bytes, "utf-8").getBytes("gbk");
            String gbkTxt = new String(gbkBytes, "gbk");
            return gbkBytes.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return txt.length();
        }
    }

    public static String formatCountK(int count) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(1);//保留一位小数
            decimalFormat.setGroupingSize(0);
            decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        }

        BigDecimal bg = new BigDecimal(count);
        String str = bg.toString();

        char[] arr = str.toCharArray();
        // The tens digit rounds half up by hand before FLOOR formatting. 12345 has tens digit 4,
        // so 12.345 gives "12.3k"; 12355 has 5, so 0.1 is added and the result is "12.4k".
        int value = Integer.parseInt("" + arr[arr.length - 2]);
        if (value >= 5) {
            return decimalFormat.format(count * 0.001 + 0.1) + "k";
        } else {
            return decimalFormat.format(count * 0.001) + "k";
        }
    }

    /**
     * Below 10000 the count prints as is; from 10000 up it becomes thousands, e.g. 10000 gives
     * "10k".
     */
    public static String formatCount(int listenCount) {
        if (listenCount >= 10000) {
            return formatCountK(listenCount);
        } else {
            return String.valueOf(listenCount);
        }
    }

    /**
     * Besides ideographs this accepts general punctuation, CJK symbols and full-width forms, so a
     * full-width comma counts.
     */
    public static boolean isCjkChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
                ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
                ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
                ub == UnicodeBlock.GENERAL_PUNCTUATION ||
                ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||
                ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }


    public static boolean isMostlyPunctuation(String value) {
        boolean ret = false;
        // Whitespace is removed first, then every Unicode punctuation char. The loop therefore
        // counts what remains that is neither a letter, a digit nor in a CJK block, such as '+' or
        // '$'.
        Pattern p = Pattern.compile("\\s*|\t*|\r*|\n*");
        Matcher m = p.matcher(value);
        String rs = m.replaceAll("");
        rs = rs.replaceAll("\\p{P}", "").trim();
        char[] cArr = rs.toCharArray();

        float letterCount = cArr.length;
        float punctuationCount = 0;
        for (int i = 0; i < cArr.length; i++) {
            char c = cArr[i];
            if (!Character.isLetterOrDigit(c) && !isCjkChar(c)) {
                punctuationCount++;
                System.out.print(c);
            }
        }

        // True when such chars make up over 40% of what remains: "a+$" gives 2/3 and true. If
        // nothing remains, 0/0 is NaN and the result is false.
        if (punctuationCount / letterCount > 0.4) {
            ret = true;
        }

        return ret;
    }
}
