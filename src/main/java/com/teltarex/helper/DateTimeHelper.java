package com.teltarex.helper;

import com.teltarex.data.Company;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class contains all methods related to date/time formatting etc.
 */

public class DateTimeHelper {

	public DateTimeHelper() {
	}
	
	/**
	 * Every format uses Locale.US, so month names, day names and AM/PM stay English on any device
	 * locale. Each uses the device default time zone.
	 */
	public static final SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd",Locale.US);
	
	public static final SimpleDateFormat time24HourFormat=new SimpleDateFormat("HH:mm",Locale.US);
	
	public static final SimpleDateFormat time12HourFormat=new SimpleDateFormat("hh:mm a",Locale.US);
	
	public static final SimpleDateFormat shortDateTimeFormat=new SimpleDateFormat("hh:mm a, dd MMM",Locale.US);
	
	public static final SimpleDateFormat dateTimeFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
	
	public static final SimpleDateFormat shortDateFormat=new SimpleDateFormat("dd MMM",Locale.US);
	
	public static final SimpleDateFormat dayDateFormat=new SimpleDateFormat("dd MMM, EEEE",Locale.US);
	
	public static final SimpleDateFormat dayDateLongFormat=new SimpleDateFormat("dd MMM yyyy, EEEE",Locale.US);
	
	public static final SimpleDateFormat longDateFormat=new SimpleDateFormat("dd MMM yyyy",Locale.US);
	
	public static final SimpleDateFormat dayLongFormat=new SimpleDateFormat("EEEE",Locale.US);
	
	public static final SimpleDateFormat dayDateShortFormat=new SimpleDateFormat("EEE dd MMM",Locale.US);	
	
	/**
	 * Format codes for getFormattedDate; any other value falls back to yyyy-MM-dd.
	 */
	public final static int LONG_DATE=0;
	
	public final static int SHORT_DATE=1;
	
	public final static int DAY_OF_WEEK=2;
	
	public final static int DAY_DATE=3;
	
	public final static int DAY_DATE_LONG=4;
	
	public final static int DAY_DATE_SHORT=5;
	
	public final static int TIME_12_HOUR=6;
	
	
	/**
	 * This method returns the current system date in yyyy-MM-dd format.
	 * @return Current system date as String
	 */
	
	public static String getSystemDate(){
		
		// The date is taken in the device default time zone.
		Calendar mycal = Calendar.getInstance();
		
		Date dt=mycal.getTime();
		
		return dateFormat.format(dt);
		
	}
	
	/**
	 * This method converts UTC date/time to local date/time
	 * @param UTCtime as String in yyyy-MM-dd HH:mm:ss format
	 * @return String Local time in yyyy-MM-dd HH:mm:ss format
	 */
	
	public static String parseUTCToLocal(String UTCtime){
		
		// A separate formatter is used because its zone is changed below; changing the shared
		// dateTimeFormat would affect every other caller.
		SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
	    parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		
		// A parse error is only logged, and parsed then reaches format() as null.
		Date parsed = null;
		try {
			parsed = parseFormat.parse(UTCtime);
		} catch (ParseException e) {
			e.printStackTrace();
		} 

	    // The parsed instant is kept and only the output zone changes. For example, 10:00:00 UTC
	    // becomes 20:00:00 in a UTC+10 zone, and the date can move to the next day.
	    parseFormat.setTimeZone(TimeZone.getDefault());

	    return parseFormat.format(parsed);
		
	}

	/**
	 * This method converts a yyyy-MM-dd HH:mm:ss (or yyyy-MM-dd) date to the requested format
	 * @param date as String in yyyy-MM-dd HH:mm:ss format
	 * @param format one of the format constants of this class
	 * @return String Date in the requested format, yyyy-MM-dd for unknown formats
	 */
	
	public static String getFormattedDate(String date,int format){
		
		// Date-only input gets midnight appended so that dateTimeFormat can parse it; input that
		// already has a time part is left as is.
		if(date.trim().split(" ").length==1){
			date+=" 00:00:00";
		}
		
		String strDate;
		
		Date dt=null;
		
		try {
			dt = dateTimeFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(format==LONG_DATE)
			strDate=longDateFormat.format(dt);
		else if(format==SHORT_DATE)
			strDate=shortDateFormat.format(dt);
		else if(format==DAY_OF_WEEK)
			strDate=dayLongFormat.format(dt);
		else if(format==DAY_DATE)
			strDate=dayDateFormat.format(dt);
		else if(format==DAY_DATE_LONG)
			strDate=dayDateLongFormat.format(dt);
		else if(format==DAY_DATE_SHORT)
			strDate=dayDateShortFormat.format(dt);
		else if(format==TIME_12_HOUR)
			strDate=time12HourFormat.format(dt);
		else
			strDate=dateFormat.format(dt);		
		
		return strDate;
		
	}

	
	/**
     * This method increments the date by specified number and returns the new date.
     * @param sdate as String date in yyyy-MM-dd format
     * @param num_days number of days to be incremented
     */
	
    public static String addDaysToDate(String sdate,int num_days) {
    	
    	Date dt = null;
		try {
			// A negative num_days moves backward. Calendar.add rolls over month and year ends, so
			// 7 days after the 28th of a 30-day month is the 5th.
			dt = dateFormat.parse(sdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Calendar cal=Calendar.getInstance();
		
		cal.setTime(dt);
		cal.add(Calendar.DATE,num_days);
		dt=cal.getTime();
		
        return dateFormat.format(dt);
    }
	
	/**
	 * This method converts the given date/time to 12 hour format time.
	 * @param strDateTime date/time in yyyy-MM-dd HH:mm:ss format
	 * @param doUTCToLocal if true performs UTC to Local conversion of date/time
	 * @return String time in "hh:mm a, Today" format for today, otherwise "hh:mm a, dd MMM"
	 */

	public static String get12HourTime(String strDateTime,boolean doUTCToLocal){
		
		// Converts first so that "Today" is judged against the local date, not the UTC date.
		if(doUTCToLocal){
			strDateTime=parseUTCToLocal(strDateTime);
		}
		
		String time="";
		
		Date dt=null;
		
		try {
			dt = dateTimeFormat.parse(strDateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Only the yyyy-MM-dd part is compared with the system date.
		if(getSystemDate().equals(dateFormat.format(dt)))
			time=time12HourFormat.format(dt)+", Today";
		else
			time=shortDateTimeFormat.format(dt);
		
		return time;
		
	}
	
	/**
	 * This method returns the difference between two times.
	 * @param fromTime String time in HH:mm format
	 * @param toTime String time in HH:mm format
	 * @return Float Hours difference between from and to time
	 */
	
	public static float getHoursDifference(String fromTime,String toTime){
		
		Date dt1=null,dt2=null;
		
		try {
			dt1=time24HourFormat.parse(fromTime);
			dt2=time24HourFormat.parse(toTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Example: 09:00 to 17:30 gives 30,600,000 ms. Both values are parsed onto the same day,
		// so the long division gives 0 days and hours becomes 8.5.
		long diff=dt2.getTime()-dt1.getTime();
		float days=(float) (diff/(1000*60*60*24));
        float hours=(diff-(1000*60*60*24*days))/(1000*60*60);
        
        // Math.abs makes the order irrelevant, so 17:30 to 09:00 also gives 8.5.
        return Math.abs(hours);
		
	}

	/**
	 * This method calculates the date range for the next / previous week, fortnight and month
	 * @param fromDate String range start date in yyyy-MM-dd format 
	 * @param toDate String range end date in yyyy-MM-dd format 
	 * @param dateRangeOffset integer value
	 * @return String array of range start and end date
	 */
	
	public static String[] getRangeDates(String fromDate,String toDate,int dateRangeOffset){
		
		String[] dates=new String[2];
		
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		int currentFortnightStart;
				
		Date date1 = null,date2 = null;
		try {
			date1 = dateFormat.parse(fromDate);
			date2 = dateFormat.parse(toDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal1.setTime(date1);
		cal2.setTime(date2);
		
		// 0 is weekly, 1 is half-month, 2 is monthly. Any other value returns a two-element array
		// of nulls.
		switch(Company.self.scheduleType){
		
			case 0:
						dates=getWeekDates(fromDate, toDate, dateRangeOffset);
						break;
			// Half-month periods run from day 1 to 15 and from day 16 to month end. A start on any
			// other day is returned reformatted but unmoved.
			case 1:		currentFortnightStart=cal1.get(Calendar.DAY_OF_MONTH);
						if(currentFortnightStart==1){
							// Only -1 goes back a month. Any other offset from the first half
							// lands on the second half of the same month.
							if(dateRangeOffset==-1){
								cal1.add(Calendar.MONTH, -1);
								cal2.add(Calendar.MONTH, -1);
							}
							cal1.set(Calendar.DAY_OF_MONTH,16);
							// The actual maximum follows the month, giving 28 to 31.
							cal2.set(Calendar.DAY_OF_MONTH,cal2.getActualMaximum(Calendar.DAY_OF_MONTH));
						}
						else if(currentFortnightStart==16){
							// Only 1 goes forward a month. Any other offset from the second half
							// lands on the first half of the same month.
							if(dateRangeOffset==1){
								cal1.add(Calendar.MONTH, 1);
								cal2.add(Calendar.MONTH, 1);
							}
							cal1.set(Calendar.DAY_OF_MONTH,1);
							cal2.set(Calendar.DAY_OF_MONTH,15);
						}
						
						
						dates=new String[]{dateFormat.format(cal1.getTime()),dateFormat.format(cal2.getTime())};
						break;
			// The month is shifted before the day is pinned. A day-31 end moved into a 30-day
			// month clamps to 30, and getActualMaximum then confirms the month end.
			case 2:		cal1.add(Calendar.MONTH, dateRangeOffset);
						cal2.add(Calendar.MONTH, dateRangeOffset);
						cal1.set(Calendar.DAY_OF_MONTH,1);
						cal2.set(Calendar.DAY_OF_MONTH,cal2.getActualMaximum(Calendar.DAY_OF_MONTH));
						dates=new String[]{dateFormat.format(cal1.getTime()),dateFormat.format(cal2.getTime())};
						break;
						
							
		}
		return dates;
	}
	
	
	public static String[] getWeekDates(String fromDate,String toDate,int weekOffset){
		
		// The offset counts whole weeks, so -1 moves both ends back 7 days.
		String weekStartDate=addDaysToDate(fromDate,weekOffset*7);
		String weekEndDate=addDaysToDate(toDate,weekOffset*7);
		return new String[]{weekStartDate,weekEndDate};
		
	}
	
	/**
	 * This method returns the time without seconds
	 * @param time in HH:mm:ss format
	 * @return String time without seconds
	 */
	
	public static String getShortTime(String time){
		// Example: "09:30:00" becomes "09:30". The input needs at least one colon.
		String[] arr=time.split(":");
		return arr[0]+":"+arr[1];
	}
	
}
