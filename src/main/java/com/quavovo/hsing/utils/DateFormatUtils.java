/*
 * Turns millisecond timestamps into display strings using fixed SimpleDateFormat patterns,
 * choosing a pattern by comparing the timestamp's calendar date with the current date. The
 * relative formatters share one ladder. The same day gives hours and minutes, and the previous day
 * of the same month gives a localized yesterday label plus the time. The same year gives month and
 * day, and anything else gives a two-digit-year date. They differ only in how much detail each
 * step shows. The chat, feed and list methods delegate to those ladders, and splitDurationPadded
 * separately breaks a length in seconds into zero-padded parts.
 */
package com.quavovo.hsing.utils;

import android.content.Context;

import com.km.kmusic.R;
import com.quavovo.hsing.HSingApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils
{
    /**
     * Each formatter is created once and held in a static field, so every call reuses the same
     * instance; all use the China locale and the default time zone, so output follows the device's
     * zone.
     */
    private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
    private static SimpleDateFormat minuteDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
    private static SimpleDateFormat dottedDateFormat = new SimpleDateFormat("yyyy.MM.dd",Locale.CHINA);
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd",Locale.CHINA);
    /**
     * Two spaces separate the date from the time in this pattern and in shortDateTimeFormat.
     */
    private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd  HH:mm",Locale.CHINA);
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("yy-MM-dd",Locale.CHINA);
    private static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("yy-MM-dd  HH:mm",Locale.CHINA);
    private static SimpleDateFormat timeWithSecondsFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
    private static SimpleDateFormat dashedDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss", Locale.CHINA);
    private static SimpleDateFormat slashDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm", Locale.CHINA);
    private static SimpleDateFormat timeMillisFormat = new SimpleDateFormat("HH:mm:ss:SSS", Locale.CHINA);
    private static SimpleDateFormat dashedDateTimeMillisFormat = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS", Locale.CHINA);
    private static SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    /**
     * Same pattern as hourMinuteFormat, so formatHourMinute and formatTime produce identical text.
     */
    private static SimpleDateFormat timeFormatHm = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * Inputs here and below are milliseconds since the epoch; a value at 14:05 local time yields
     * "14:05".
     */
    public static String formatTime(long timeStamp)
    {
        return hourMinuteFormat.format(new Date(timeStamp));
    }

    public static String formatDateTime(long timeStamp)
    {
        return dateTimeFormat.format(new Date(timeStamp));
    }

    public static String formatDate(long timeStamp)
    {
        return dateFormat.format(new Date(timeStamp));
    }

    public static String formatDateMinute(long timeStamp)
    {
        return minuteDateTimeFormat.format(new Date(timeStamp));
    }

    public static String formatDotDate(long timeStamp)
    {
        return dottedDateFormat.format(new Date(timeStamp));
    }

    public static String formatMonthDay(long timeStamp)
    {
        return monthDayFormat.format(new Date(timeStamp));
    }

    public static String formatMonthDayTime(long timeStamp)
    {
        return monthDayTimeFormat.format(new Date(timeStamp));
    }

    public static String formatShortDate(long timeStamp)
    {
        return shortDateFormat.format(new Date(timeStamp));
    }

    public static String formatShortDateTime(long timeStamp)
    {
        return shortDateTimeFormat.format(new Date(timeStamp));
    }

    public static String formatHourMinute(long value)
    {
        return timeFormatHm.format(new Date(value));
    }

    /**
     * The suppression covers the Date getters getDate, getMonth and getYear used for the calendar
     * comparison.
     */
    @SuppressWarnings("deprecation")
    public static String formatRelativeTime(Context context, long value)
    {
        Date valueDate = new Date(value);
        Date now = new Date();
        int day1 = valueDate.getDate();
        int day2 = now.getDate();
        long days = (now.getTime() - valueDate.getTime() + 1000000L) / 86400000L;

        // Year, month and day-of-month all match the current moment, so only the time is shown.
        if ((now.getYear() == valueDate.getYear()) && (now.getMonth() == valueDate.getMonth())
                && (day2 == day1))
        {
            return formatTime(value);
        }
        else if ((now.getYear() == valueDate.getYear()) && (now.getMonth() == valueDate.getMonth())
                && (day2 - day1 == 1))
        {
            // Reached only when the value is exactly one day-of-month earlier in the same month; a
            // value on the 31st seen on the 1st of the next month fails the month test and falls
            // through to the full date.
            return context.getString(R.string.yesterday)+" "+formatHourMinute(value);
        }
        else
        {
            // Any other case gets the full yyyy-MM-dd date followed by HH:mm.
            return formatDate(value) + " " + formatTime(value);
        }
    }

    /**
     * Chat times use the ladder that keeps the time at every step.
     */
    public static String formatChatTime(Context context, long value)
    {
    	return formatRecentTime(context, value);
    }

    /**
     * Feed times add a just-now step before the same ladder.
     */
    public static String formatFeedTime(Context context, long value)
    {
    	return formatRecentTimeOrJustNow(context, value);
    }
    
    /**
     * List times drop the time once the value is older than yesterday.
     */
    public static String formatListTime(Context context, long value)
    {
    	return formatRecentShortDate(context, value);
    }

    /**
     * Compares Calendar fields of the value and of the current moment, both in the default time
     * zone; Calendar.MONTH is zero-based but only tested for equality, so that offset does not
     * affect the result.
     */
    public static String formatRecentTime(Context context, long value)
    {
        Calendar valueCal = Calendar.getInstance();
        valueCal.setTimeInMillis(value);
        Calendar nowCal = Calendar.getInstance();

        int vYear = valueCal.get(Calendar.YEAR);
        int nYear = nowCal.get(Calendar.YEAR);
        int vMonth = valueCal.get(Calendar.MONTH);
        int nMonth = nowCal.get(Calendar.MONTH);
        int vDay = valueCal.get(Calendar.DAY_OF_MONTH);
        int nDay = nowCal.get(Calendar.DAY_OF_MONTH);

        if ((vYear == nYear) && (vMonth == nMonth) && (vDay == nDay))
        {
            return formatTime(value);
        }
        else if((vYear == nYear) && (vMonth == nMonth) && (nDay - vDay == 1))
        {
        	return context.getString(R.string.yesterday)+" "+formatHourMinute(value);
        }
        else if (vYear == nYear)
        {
            // Same year but older than yesterday, for example three days ago, gives MM-dd followed
            // by two spaces and HH:mm.
            return formatMonthDayTime(value);
        }
        // A different year, past or future, gives yy-MM-dd followed by two spaces and HH:mm.
        return formatShortDateTime(value);
    }
    
    /**
     * Same ladder as formatRecentTime, preceded by a just-now check that uses elapsed milliseconds
     * rather than calendar fields.
     */
    public static String formatRecentTimeOrJustNow(Context context, long value)
    {
        Calendar valueCal = Calendar.getInstance();
        valueCal.setTimeInMillis(value);
        Calendar nowCal = Calendar.getInstance();

        int vYear = valueCal.get(Calendar.YEAR);
        int nYear = nowCal.get(Calendar.YEAR);
        int vMonth = valueCal.get(Calendar.MONTH);
        int nMonth = nowCal.get(Calendar.MONTH);
        int vDay = valueCal.get(Calendar.DAY_OF_MONTH);
        int nDay = nowCal.get(Calendar.DAY_OF_MONTH);
        
        
        long now = System.currentTimeMillis();
    	long delayTime = now - value;
    	
    	// 10*60*1000 is 600000 ms, or ten minutes: a value 9 minutes old returns the just-now
    	// text, while one 11 minutes old reaches the ladder; a future value gives a negative delay
    	// and also returns just now.
    	if(delayTime<=10*60*1000)
    	{
    		// The just-now label comes from the application instance, not from the passed context.
    		return HSingApplication.getInstance().getString(R.string.just_now);
    	}

        if ((vYear == nYear) && (vMonth == nMonth) && (vDay == nDay))
        {
            return formatTime(value);
        }
        else if((vYear == nYear) && (vMonth == nMonth) && (nDay - vDay == 1))
        {
        	return context.getString(R.string.yesterday)+" "+formatHourMinute(value);
        }
        else if (vYear == nYear)
        {
            return formatMonthDayTime(value);
        }
        return formatShortDateTime(value);
    }
    
    /**
     * Date-only variant: beyond yesterday it drops the time, giving MM-dd within the current year
     * and yy-MM-dd otherwise.
     */
    public static String formatRecentShortDate(Context context, long value)
    {
    	Calendar valueCal = Calendar.getInstance();
        valueCal.setTimeInMillis(value);
        Calendar nowCal = Calendar.getInstance();

        int vYear = valueCal.get(Calendar.YEAR);
        int nYear = nowCal.get(Calendar.YEAR);
        int vMonth = valueCal.get(Calendar.MONTH);
        int nMonth = nowCal.get(Calendar.MONTH);
        int vDay = valueCal.get(Calendar.DAY_OF_MONTH);
        int nDay = nowCal.get(Calendar.DAY_OF_MONTH);

        if ((vYear == nYear) && (vMonth == nMonth) && (vDay == nDay))
        {
            return formatTime(value);
        }
        else if((vYear == nYear) && (vMonth == nMonth) && (nDay - vDay == 1))
        {
        	return context.getString(R.string.yesterday)+" "+formatHourMinute(value);
        }
        else if (vYear == nYear)
        {
            return formatMonthDay(value);
        }
        return formatShortDate(value);
    }
    
    /**
     * True when the value falls on today's calendar date in the default time zone, whatever the
     * hour.
     */
    public static boolean isSameDay(long milldseconds) {
    	Calendar valueCal = Calendar.getInstance();
    	valueCal.setTimeInMillis(milldseconds);
    	Calendar nowCal = Calendar.getInstance();
    	
    	int vYear = valueCal.get(Calendar.YEAR);
    	int nYear = nowCal.get(Calendar.YEAR);
    	int vMonth = valueCal.get(Calendar.MONTH);
    	int nMonth = nowCal.get(Calendar.MONTH);
    	int vDay = valueCal.get(Calendar.DAY_OF_MONTH);
    	int nDay = nowCal.get(Calendar.DAY_OF_MONTH);
    	
    	return vYear == nYear && vMonth == nMonth && vDay == nDay;
	}
    
    /**
     * Keeps the time for same-year values (MM-dd followed by two spaces and HH:mm) but drops it
     * for other years (yy-MM-dd).
     */
    public static String formatRecentLongDate(Context context, long value)
    {
    	Calendar valueCal = Calendar.getInstance();
        valueCal.setTimeInMillis(value);
        Calendar nowCal = Calendar.getInstance();

        int vYear = valueCal.get(Calendar.YEAR);
        int nYear = nowCal.get(Calendar.YEAR);
        int vMonth = valueCal.get(Calendar.MONTH);
        int nMonth = nowCal.get(Calendar.MONTH);
        int vDay = valueCal.get(Calendar.DAY_OF_MONTH);
        int nDay = nowCal.get(Calendar.DAY_OF_MONTH);

        if ((vYear == nYear) && (vMonth == nMonth) && (vDay == nDay))
        {
            return formatTime(value);
        }
        else if((vYear == nYear) && (vMonth == nMonth) && (nDay - vDay == 1))
        {
        	return context.getString(R.string.yesterday)+" "+formatHourMinute(value);
        }
        else if (vYear == nYear)
        {
            return formatMonthDayTime(value);
        }
        return formatShortDate(value);
    }

    /**
     * 把一个以秒为单位的时间长度按小时，分，秒的方式拆开，结果以字符串数组的方式返回如果秒的位数不足2位，
     * 会以0进行补齐，比如01、02。
     */
    public static String[] splitDurationPadded(long durationSec)
    {
        // Index 0 holds hours, 1 holds minutes and 2 holds seconds.
        String[] result = new String[3];
        // 小时
        long tmp = durationSec / 3600;
        // Hours are not capped or wrapped, so 360000 seconds gives "100", which is left unpadded.
        result[0] = String.valueOf(tmp);
        // Subtracting whole hours leaves 0 to 3599 seconds for non-negative input, so minutes stay
        // within 0 to 59.
        durationSec -= tmp * 3600;
        // 分钟（0-59）
        tmp = durationSec / 60;
        result[1] = String.valueOf(tmp);
        durationSec -= tmp * 60;

        // 秒（0-59）
        result[2] = String.valueOf(durationSec);

        // Pads each single-character part with one leading zero: 3725 s splits into 1 h with 125 s
        // left, then 2 min with 5 s left, giving {"01","02","05"}.
        for (int i = 0; i < result.length; i++)
        {
            if (result[i].length() < 2)
            {
                result[i] = "0" + result[i];
            }
        }

        return result;
    }
}
