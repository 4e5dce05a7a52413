/*
 * Static helpers turning date strings and Unix timestamps into epoch-second strings, ages in
 * years, and Chinese relative or calendar labels for display. All of them use the device's default
 * time zone, and each call builds its own formatter, so no state is shared. Some methods swallow
 * errors and return a fallback ("" or the unknown-age text), while others throw ParseException to
 * the caller.
 */
package com.cyvidor.hongdapay.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/**
	 * Any parse failure, including a null date or a bad pattern, yields "" rather than an
	 * exception. Example: "1970-01-02" with "yyyy-MM-dd" in a UTC zone gives "86400".
	 */
	@SuppressLint("SimpleDateFormat") public static String javaToPHPTimestamp(String dateString, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String seconds = "";
        try {
            Date date = sdf.parse(dateString);
            seconds = String.valueOf(date.getTime() / 1000);
        }catch (Exception e) {}
        return seconds;
	}
    
    /**
     * birthDay is in epoch seconds. The age is the difference in calendar years, minus one if this
     * year's birthday is still ahead. Example: a birth month 6, day 15 checked on month 6, day 14
     * loses one year. Non-numeric input falls back to the unknown text.
     */
    public static String Time2Age(String birthDay){
    	String age="未知";
    	try{
    		Long longTime = Long.parseLong(birthDay);
    		longTime = longTime * 1000;
	        Calendar cal = Calendar.getInstance();  
	        cal.setTimeInMillis(longTime);
	        Calendar now = Calendar.getInstance();
	        int years = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
	        if (now.get(Calendar.MONTH) < cal.get(Calendar.MONTH)) {
	            years--;
	        } else {
	            if (now.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
	                if (now.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH)) {
	                	years--;
	                }
	            }
	        }
	        age = String.valueOf(years);
    	}catch(Exception e){
    	}
        return age;
    }
    
    @SuppressLint("SimpleDateFormat") 
    public static String Time2Age(String birthDay, String pattern){
    	String age="未知";
    	try{
    		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    		long longTime = sdf.parse(birthDay).getTime();
	        Calendar cal = Calendar.getInstance();
	        cal.setTimeInMillis(longTime);
	        Calendar now = Calendar.getInstance();
	        int years = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
	        if (now.get(Calendar.MONTH) < cal.get(Calendar.MONTH)) {
	            years--;
	        } else {
	            if (now.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
	                if (now.get(Calendar.DAY_OF_MONTH) < cal.get(Calendar.DAY_OF_MONTH)) {
	                	years--;
	                }
	            }
	        }
	        age = String.valueOf(years);
    	}catch(Exception e){
    	}
        return age;
    }
    

    public static String time2Constellation(String sDt) throws ParseException {

        String constellation = "";

        return constellation;
    }
    
    /**
     * Parse then re-format with the same pattern normalises the string. Lenient parsing rolls
     * overflow forward, so a time of 10:75 comes back as 11:15. Trailing seconds are dropped.
     */
    public static String timeFormat(String sDt) throws ParseException{
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
	    Date date=sdf.parse(sDt);  
	    String sDateTime = sdf.format(date);
	    System.out.println(sDateTime);
		return sDateTime;
    }
    
    public static String timeFormat(String sDt,String format) throws ParseException{
    	
    	SimpleDateFormat sdf = new SimpleDateFormat(format);  
	    Date date=sdf.parse(sDt);  
	    String sDateTime = sdf.format(date);
	    System.out.println(sDateTime);
		return sDateTime;
    }
    
    
    
    
    /**
     * Returns whole epoch seconds as text and throws on any unparsable input.
     */
    public static String time2Long(String sDt) throws Exception
    {
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
        Date date=sdf.parse(sDt);  
        long lTime =date.getTime()/1000;  
        return lTime+"";
    }
	
    /**  
     * 将格式为yyyy-MM-dd HH:mm:ss 的时间 --> （转换为显示格式）
     * 与今天同一天：kk:mm  
     * 不同年份：yyyy-MM  
     * 其他：MM-dd 
     * @param sDt
     * @return
     * @throws ParseException 
     */ 
	public static String chatFriendlyTime(String sDt) throws ParseException{
		 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		Date date=sdf.parse(sDt);  
		Calendar cdr=Calendar.getInstance();
		cdr.setTime(date);
		Calendar cdrCurrent=Calendar.getInstance();
		// Both year and day-of-year must match to count as today. kk runs 1–24, so just after
		// midnight shows as 24:05.
		if(cdrCurrent.get(Calendar.YEAR)==cdr.get(Calendar.YEAR)
				&& cdrCurrent.get(Calendar.DAY_OF_YEAR)==cdr.get(Calendar.DAY_OF_YEAR)){
			return DateFormat.format("kk:mm",cdr).toString();
		}else if(cdrCurrent.get(Calendar.YEAR)!=cdr.get(Calendar.YEAR)){
			return DateFormat.format("yyyy-MM",cdr).toString();
		}
		return DateFormat.format("MM-dd",cdr).toString();
	}
	
	/**  
	 * 将秒（10位）或毫秒时间戳字符串 --> （转换为显示格式）
	 * 7天之内：刚刚、xx分钟前、xx小时前、xx天前  
	 * 当前年：MM-dd
	 * 往年：yy-MM-dd
	 * @param timeStr
	 * @return
	 */   
	public static String timeAgo(String timeStr) {
		try {
			if (TextUtils.isEmpty(timeStr))
				return "";
			
			long time = Long.parseLong(timeStr);
			// A 10-digit string is taken as seconds and scaled to milliseconds; any other length,
			// such as a 13-digit value, is used as milliseconds.
			if (timeStr.length() == 10)
				time = time*1000;
			
			long currentTime = System.currentTimeMillis();
			// Integer division makes every band truncate. Example: 7200 seconds gives 120 minutes,
			// which is not under 120, then 2 hours, so the result is "2小时前". A timestamp in the
			// future gives a negative value and falls into the first band.
			long sjc = (currentTime - time) / 1000;
			
			if(sjc <= 15){
				return "刚刚";
			}else if(sjc < 120){
				return "1分钟前";
			}else if((sjc/60)<60){
				return sjc/60+"分钟前";
			}else if((sjc/60)<120){
				return "1小时前";
			}else if((sjc/60/60)<24){
				return sjc/60/60+"小时前";
			}else if((sjc/60/60)<48){
				return "1天前";
			}else if((sjc/60/60/24)<7){
				return sjc/60/60/24+"天前";
			}else{
				Calendar cdrCurrent=Calendar.getInstance();
				Calendar cdr=Calendar.getInstance();
				cdr.setTimeInMillis(time);
				if(cdrCurrent.get(Calendar.YEAR)>cdr.get(Calendar.YEAR)){
					return DateFormat.format("yy-MM-dd", time).toString();
				}
				return DateFormat.format("MM-dd", time).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static String timeAgoForPHP(long time) {
		// Converts seconds to milliseconds and reuses the Java ladder.
		return timeAgoForJava(time*1000);
	}
	
	/**
	 * Same bands as the string version, without parsing or the 10-digit check.
	 */
	public static String timeAgoForJava(long time) {
		long currentTime = System.currentTimeMillis();
		long sjc = (currentTime - time) / 1000;

		if(sjc <= 15){
			return "刚刚";
		}else if(sjc < 120){
			return "1分钟前";
		}else if((sjc/60)<60){
			return sjc/60+"分钟前";
		}else if((sjc/60)<120){
			return "1小时前";
		}else if((sjc/60/60)<24){
			return sjc/60/60+"小时前";
		}else if((sjc/60/60)<48){
			return "1天前";
		}else if((sjc/60/60/24)<7){
			return sjc/60/60/24+"天前";
		}else{
			Calendar cdrCurrent=Calendar.getInstance();
			Calendar cdr=Calendar.getInstance();
			cdr.setTimeInMillis(time);
			if(cdrCurrent.get(Calendar.YEAR)>cdr.get(Calendar.YEAR)){
				return DateFormat.format("yy-MM-dd", time).toString();
			}
			return DateFormat.format("MM-dd", time).toString();
		}
	}
	
	public static String friendlyTimeForChatJava(long timestamp) {
		long currentTime = System.currentTimeMillis();
		
		// Anything under 3 seconds old reads as just now. After that, the year, the month and the
		// day of month are compared in turn, and the first difference picks the format. Example:
		// earlier today-month but another day gives "MM-dd kk:mm".
		if (currentTime - timestamp < 3*1000)
			return "刚刚";
		
		Calendar cdrTaday=Calendar.getInstance();
		Calendar cdrTimestamp=Calendar.getInstance();
		cdrTimestamp.setTimeInMillis(timestamp);
		if(cdrTaday.get(Calendar.YEAR) != cdrTimestamp.get(Calendar.YEAR)){
			return DateFormat.format("yyyy-MM-dd", timestamp).toString();
		}else if(cdrTaday.get(Calendar.MONTH) != cdrTimestamp.get(Calendar.MONTH)){
			return DateFormat.format("MM-dd", timestamp).toString();
		}else if(cdrTaday.get(Calendar.DATE) != cdrTimestamp.get(Calendar.DATE)){
			return DateFormat.format("MM-dd kk:mm", timestamp).toString();
		}else{
			return DateFormat.format("kk:mm", timestamp).toString();
		}
	}
	
	public static String timeAgo(String timeStr, String format) {
		Date date;
		try {
			// timeStr is in seconds; a null value becomes 0, the epoch, which lands in the last
			// band and is formatted with format.
			long time = Long.parseLong((timeStr == null ? "0" : timeStr)) * 1000;
			
			date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
			
		long timeStamp = date.getTime();
		Date currentTime = new Date();
		long currentTimeStamp = currentTime.getTime();
		long sjc = (currentTimeStamp - timeStamp) / 1000;
		long m = Math.abs(sjc / 60);
		long h = Math.abs(m / 60);
		long d = Math.abs(h / 24);
		
		
		// Unlike the other ladders, 16–59 seconds report a seconds count, and days keep counting
		// up to 29 before switching to the caller's format.
		if(sjc <= 15){
			return "刚刚";
		}else if(sjc < 60){
			return sjc + "秒前";
		}else if(sjc < 120){
			return "1分钟前";
		}else if(m < 60){
			return m + "分钟前";
		}else if(m < 120){
			return "1小时前";
		}else if(h < 24){
			return h + "小时前";
		}else if(h < 48){
			return "1天前";
		}else if(d < 30){
			return d + "天前";
		}else{
			return DateFormat.format(format, date).toString();
		}
	}
}
