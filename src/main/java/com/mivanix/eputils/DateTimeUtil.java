/*
 * Converts between epoch milliseconds and formatted date strings, and builds Chinese display
 * labels for durations and message times. Each method creates its own SimpleDateFormat, and the
 * default device time zone applies unless one is set. getIMMessageTimeDisplay sets GMT+8 on its
 * calendars and on its HH:mm formatter. The parsing helpers swallow errors and return 0, or the
 * input string unchanged.
 */
package com.mivanix.eputils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {
    /**
     * 获取当前时间
     * @return:yyyy/MM/dd HH:mm:ss
     */
    public static String getNow() {
        // Returns "" if formatting throws.
        String ret="";
        try{
            //取时间
            Calendar c = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            ret = format.format(c.getTime());
        }
        catch(Exception ex)
        {
        }
        return ret;
    }

    /**
     *
     * @param mTime 传入的毫秒
     * @return yyyy/MM/dd HH:mm:ss 字符串格式
     */
    public static String getServerTimeYYYYMMDDHHMMSS(long mTime){
        // Formats in the device's default time zone, so the same millis can print differently on
        // devices in different zones.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return format.format(c.getTime());
    }

    public static String getServerTimeYYYYMMDD(long mTime){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(c.getTime());
    }

    public static String getServerTimeYYYY_MM_DDHHMMSS(long mTime){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(c.getTime());
    }

    public static String getTicks() {
        long ticks = System.currentTimeMillis();
        return getTicks(ticks);
    }

    /**
     * Produces 17 digits with no separators. Strings of this layout sort in the same order as the
     * times they represent.
     */
    public static String getTicks(long ticks){
        Calendar c=Calendar.getInstance();
        c.setTimeInMillis(ticks);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(c.getTime());
    }

    // 秒数换成时间描述
    public static String timeToString(long ticks){
        // Input is in seconds, and each unit rounds up. Over 82800 (23 h) gives days, so 82801
        // becomes 0.96 and then 1天. Over 3540 (59 min) gives hours, so 3541 becomes 1小时. Over 60
        // gives minutes, so 90 becomes 1.5 and then 2分钟. From 1 to 60 gives 1分钟, and zero or less
        // gives 0分钟.
        String strReturn="";
        if(ticks<=0)
            strReturn="0分钟";
        else if(ticks>82800)
        {
            double dDay=(ticks/86400.0F);
            int iDay=(int)Math.ceil(dDay);
            strReturn=iDay+"天";
        }
        else if(ticks>3540)
        {
            double dHour=(ticks/3600.0F);
            int iHour=(int)Math.ceil(dHour);
            strReturn=iHour+"小时";
        }
        else if(ticks>60)
        {
            double dMin=(ticks/60.0F);
            int iMin=(int)Math.ceil(dMin);
            strReturn=iMin+"分钟";
        }
        else//ticks<=60
        {
            strReturn="1分钟";
        }
        return strReturn;
    }

    public static String timeToStringForSevenDay(long ticks){
        String strReturn="";
        // Above one hour the value is first cut to whole minutes, so leftover seconds cannot push
        // the rounding up. For example, 7201 becomes 7200 and gives 2小时, where timeToString gives
        // 3小时; likewise 86401 gives 1天 instead of 2天.
        if(ticks>3600)
            ticks=(int)(ticks/60)*60;

        if(ticks<=0)
            strReturn="0分钟";
        else if(ticks>82800)
        {
            double dDay=(ticks/86400.0F);
            int iDay=(int)Math.ceil(dDay);
            strReturn=iDay+"天";
        }
        else if(ticks>3540)
        {
            double dHour=(ticks/3600.0F);
            int iHour=(int)Math.ceil(dHour);
            strReturn=iHour+"小时";
        }
        else if(ticks>60)
        {
            double dMin=(ticks/60.0F);
            int iMin=(int)Math.ceil(dMin);
            strReturn=iMin+"分钟";
        }
        else//ticks<=60
        {
            strReturn="1分钟";
        }
        return strReturn;
    }

    public static long getTimeForFormat(String strTime,String formatString) {
        // Returns 0 on a null string or a parse failure, which cannot be told apart from the epoch
        // itself.
        long resultTime=0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(formatString);
            Date curDate = format.parse(strTime);
            resultTime = curDate.getTime();
        } catch (Exception e) {
        }
        return resultTime;
    }

    /**
     *yyyy/MM/dd HH:mm:ss 格式化
     * @param strTime
     * @return
     */
    public static long getTimeForYYYYMMDDHHMMSS(String strTime) {
        long resultTime=0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date curDate = format.parse(strTime);
            resultTime = curDate.getTime();
        } catch (Exception e) {
        }
        return resultTime;
    }

    /**
     *yyyy/MM/dd 格式化
     * @param strTime
     * @return
     */
    public static long getTimeForYYYYMMDD(String strTime) {
        long resultTime=0;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            Date curDate = format.parse(strTime);
            resultTime = curDate.getTime();
        } catch (Exception e) {
        }
        return resultTime;
    }

    /**
     * 长时间字符串转短时间字符串
     * @Title: LongTimeString2ShortTimeString
     * @param longTime
     * @return
     * @return String
     */
    public static String LongTimeString2ShortTimeString(String longTime){
        // If parsing fails, the input is returned unchanged rather than an empty string.
        String str = longTime;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = format.parse(longTime);
            SimpleDateFormat format2 = new SimpleDateFormat("MM月dd日");
            str = format2.format(date);
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * 转换时间字符串的格式
     * @param strTime
     * @param oldFormat "yyyy/MM/dd HH:mm"
     * @param newFormat "yyyy-MM-dd HH:mm"
     * @return
     */
    public static String formatTimeStr(String strTime, String oldFormat, String newFormat) {
        // Same fallback as above, but the parse error's stack trace is printed.
        String result = strTime;
        try {
            SimpleDateFormat format1 = new SimpleDateFormat(oldFormat);
            Date date = format1.parse(strTime);
            SimpleDateFormat format2 = new SimpleDateFormat(newFormat);
            result = format2.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * 毫秒 转 yyyy-MM-dd HH:mm:ss 字符串
     * @Title: LongToYYYYMMDDHHMMSS
     * @param lTime
     * @return
     * @return String
     */
    public static String longToYYYYMMDDHHMMSS(long lTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(lTime);
        return sdf.format(date);
    }


    /**
     * 获取IM消息的时间
     */
    public static String getIMMessageTimeDisplay(long msgUTime,long sUTime) {
        // Both times are cut to midnight in GMT+8, and integer division gives whole days. For
        // example, a message at 23:50 seen at 00:10 the next day gives 1, which becomes "昨天23:50".
        // Exactly one branch below matches; a message dated after sUTime gives a negative count
        // and "".
        Date updateDate = new Date(msgUTime);
        Date sdate = new Date(sUTime);

        Calendar updateCalendar = Calendar.getInstance();
        updateCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        updateCalendar.setTime(updateDate);

        updateCalendar.set(Calendar.HOUR_OF_DAY,0);
        updateCalendar.set(Calendar.MINUTE,0);
        updateCalendar.set(Calendar.SECOND,0);
        updateCalendar.set(Calendar.MILLISECOND,0);

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        currentCalendar.setTime(sdate);
        currentCalendar.set(Calendar.HOUR_OF_DAY,0);
        currentCalendar.set(Calendar.MINUTE,0);
        currentCalendar.set(Calendar.SECOND,0);
        currentCalendar.set(Calendar.MILLISECOND,0);

        int currentDay = (int) ((currentCalendar.getTime().getTime() - updateCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
        //小时:分钟 今天，昨天，星期几，日期
        String value = "";
        SimpleDateFormat updateTimeFormat = new SimpleDateFormat("HH:mm",Locale.CHINA);
        updateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String updateTime = updateTimeFormat.format(updateDate);
        if(currentDay<0){
            value = "";
        }
        if(currentDay==0){
            value = updateTime;
        }
        if(currentDay==1){
            value = "昨天"+updateTime;
        }
        if(currentDay == 2 || currentDay == 3 || currentDay == 4 || currentDay == 5 || currentDay == 6){
            String weekDayValue = "";
            // The weekday is read from the truncated GMT+8 calendar, so it is the message's own
            // day.
            int weekDay = updateCalendar.get(Calendar.DAY_OF_WEEK);
            if(Calendar.MONDAY == weekDay){
                weekDayValue = "星期一";
            }else if(Calendar.TUESDAY == weekDay){
                weekDayValue = "星期二";
            }else if(Calendar.WEDNESDAY == weekDay){
                weekDayValue = "星期三";
            }else if(Calendar.THURSDAY == weekDay){
                weekDayValue = "星期四";
            }else if(Calendar.FRIDAY == weekDay){
                weekDayValue = "星期五";
            }else if(Calendar.SATURDAY == weekDay){
                weekDayValue = "星期六";
            }else if(Calendar.SUNDAY == weekDay){
                weekDayValue = "星期日";
            }
            value = weekDayValue+updateTime;
        }
        if(currentDay >= 7){
            String updateTimeDay = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA).format(updateDate);
            value = updateTimeDay;
        }
        return value;
    }

    /**
     * @param updateUTime 更新时间
     * @param sUTime 当前时间
     * @return
     */
    public static String getIMListTimeDisplay(long updateUTime,long sUTime) {
        // Uses the default time zone. Rounding the difference means a day of 23 or 25 hours across
        // a clock change still counts as 1. Only today's entries show a time; yesterday and
        // weekdays show a label alone, and 7 or more days show a date.
        Date updateDate = new Date(updateUTime);
        Date sdate = new Date(sUTime);

        Calendar updateCalendar = Calendar.getInstance();
        updateCalendar.setTime(updateDate);

        updateCalendar.set(Calendar.HOUR_OF_DAY,0);
        updateCalendar.set(Calendar.MINUTE,0);
        updateCalendar.set(Calendar.SECOND,0);
        updateCalendar.set(Calendar.MILLISECOND,0);

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(sdate);
        currentCalendar.set(Calendar.HOUR_OF_DAY,0);
        currentCalendar.set(Calendar.MINUTE,0);
        currentCalendar.set(Calendar.SECOND,0);
        currentCalendar.set(Calendar.MILLISECOND,0);

        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);

        int currentDayTime = (int) Math.round((currentCalendar.getTime().getTime() - updateCalendar.getTime().getTime()) / (double) (1000 * 60 * 60 * 24));
        //小时:分钟 今天，昨天，星期几，日期，年份
        String value = "";
        String updateTime = new SimpleDateFormat("HH:mm").format(updateDate);
        // A negative difference, meaning an update later than sUTime, matches no branch and
        // returns "".
        if(currentDayTime==0){
            value = updateTime;
        }
        if(currentDayTime==1){
            value = "昨天";
        }
        if(currentDayTime == 2 || currentDayTime == 3 || currentDayTime == 4 || currentDayTime == 5 || currentDayTime == 6){
            String weekDayValue = "";
            int weekDay = updateCalendar.get(Calendar.DAY_OF_WEEK);
            if(Calendar.MONDAY == weekDay){
                weekDayValue = "星期一";
            }else if(Calendar.TUESDAY == weekDay){
                weekDayValue = "星期二";
            }else if(Calendar.WEDNESDAY == weekDay){
                weekDayValue = "星期三";
            }else if(Calendar.THURSDAY == weekDay){
                weekDayValue = "星期四";
            }else if(Calendar.FRIDAY == weekDay){
                weekDayValue = "星期五";
            }else if(Calendar.SATURDAY == weekDay){
                weekDayValue = "星期六";
            }else if(Calendar.SUNDAY == weekDay){
                weekDayValue = "星期日";
            }
            value = weekDayValue;
        }
        if(currentDayTime >= 7){
            String updateTimeDay = new SimpleDateFormat("yyyy/MM/dd").format(updateDate);
            value = updateTimeDay;
        }
        return value;
    }

    /**
     * 按传入的格式解析时间字符串
     * @param strTime
     * @param formatStr
     * @return
     */
    public static long getTimeForYYYYMMDDHHMMSS(String strTime,String formatStr) {
        // Same as getTimeForFormat; returns 0 on failure.
        long resultTime=0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(formatStr);
            Date curDate = format.parse(strTime);
            resultTime = curDate.getTime();
        } catch (Exception e) {
        }
        return resultTime;
    }

}
