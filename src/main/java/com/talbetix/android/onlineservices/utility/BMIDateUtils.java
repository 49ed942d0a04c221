package com.talbetix.android.onlineservices.utility;

import com.talbetix.android.onlineservices.data.model.Performance;
import com.talbetix.android.onlineservices.data.model.PerformanceDate;

import java.util.Calendar;

/**
 * Holds the parsed parts of one date in public fields, so each convert call overwrites the values
 * left by the previous one and one instance cannot be shared between threads.
 */
public class BMIDateUtils {

	private Performance performance = null;
	public Calendar DateTime = null;
	public int Year = -1;
	public int Month = -1;
	public int Day = -1;
	public int Hour = -1;
	public int Minute = -1;
	/**
	 * 0 means AM and 1 means PM; -1 means no date has been parsed yet.
	 */
	public int AMPM = -1;
	/**
	 * 1 while Month holds a 1-based month (a stored date read with fromPicker false), else 0.
	 */
	private int monthBase = 0;


	/**
	 * Reads the fields as set by a convert method, so Month is 0-based (1-based only after a
	 * convert call with fromPicker false) and Hour already on the 12-hour clock.
	 */
	public PerformanceDate buildPerformanceDate(PerformanceDate performanceDate) {
		
		Calendar Cal = Calendar.getInstance();
		// monthBase turns a 1-based Month into the Calendar's 0-based month, so e.g. May gives
		// Calendar month 4 and the names come out as "May" either way. Hour is 1-12 here even
		// for PM times; this only affects the names when Hour is 12 (AM) or higher. Seconds and
		// milliseconds keep the current time's values.
		Cal.set(Year,Month-monthBase,Day,Hour,Minute);	
		
		performanceDate.setDayString(this.getDayString(Cal));
		performanceDate.setMonthString(this.getMonthString(Cal));
		
		performanceDate.setYear(Year);
		performanceDate.setMonthInt(Month);
		performanceDate.setDayInt(Day);
		performanceDate.setHour(Hour);
		performanceDate.setMin(Minute);
		performanceDate.setAmPMInt(AMPM);
		performanceDate.setAmPMString(this.getAMPMString(AMPM));
		
		return performanceDate;
	}

	/**
	 * Returns null if the month is outside 0-11, which Calendar normalisation otherwise prevents.
	 */
	public String getMonthString(Calendar calMonth) {
		String monthString = null;
		// Get the month. The Calendar month value is 0 based, meaning it uses a range from 0-11 
		int monthOfYear = calMonth.get(Calendar.MONTH);
		// Get the name of the month based on the month value
		switch (monthOfYear) {
			case 0:
				monthString = "Jan";
				break;
			case 1:
				monthString = "Feb";
				break;
			case 2:
				monthString = "Mar";
				break;
			case 3:
				monthString = "Apr";
				break;
			case 4:
				monthString = "May";
				break;
			case 5:
				monthString = "Jun";
				break;
			case 6:
				monthString = "Jul";
				break;
			case 7:
				monthString = "Aug";
				break;
			case 8:
				monthString = "Sep";
				break;
			case 9:
				monthString = "Oct";
				break;
			case 10:
				monthString = "Nov";
				break;
			case 11:
				monthString = "Dec";
				break;
			default:
				break;
		}
		return monthString;
	}	

	/**
	 * Method to get day of week (normally called "Day of Week")
	 * Based on Calendar instance
	 * @param dayCal
	 * @return
	 */
	public String getDayString(Calendar dayCal) {
		// Returns null if the value is outside 1-7.
		String dayString = null;
		// Get the day of week from the calendar 
		int dayOfWeek = dayCal.get(Calendar.DAY_OF_WEEK);
		// Get the name of the day of week 
		switch (dayOfWeek) {
		case 1:
			dayString = "Sun";
			break;
		case 2:
			dayString = "Mon";
			break;
		case 3:
			dayString = "Tue";
			break;
		case 4:
			dayString = "Wed";
			break;
		case 5:
			dayString = "Thu";
			break;
		case 6:
			dayString = "Fri";
			break;
		case 7:
			dayString = "Sat";
			break;		
		default:
			break;
		}
		return dayString;
	}
	
	/**
	 * Maps hour 0 to 12 for display; every other value, including 13-23, is returned unchanged.
	 */
	public int convertTo12hr(int hour) {
		int correct12hr;
		if (hour != 0) { correct12hr=hour; }
		else { correct12hr= 12; }
		return correct12hr;
	}
	
	/**
	 * Any value other than 0, including -1, gives "PM".
	 */
	public String getAMPMString(int amPMInt) {
		String amPMString;
		if (amPMInt==0) {			
			amPMString="AM";  			
		} else {
			amPMString="PM";
		}
		return amPMString;
	}	


	/** Method to convert the date format returned by BMI into our local version of the DateTime.
	 * @param bmiDate
	 * @return
	 */
	public PerformanceDate convertBMIDateToPerformanceDate(String bmiDate) {
		// Expects "yyyy-MM-ddTHH:mm..." with fixed offsets, e.g. "2013-05-04T18:30:00.0Z" gives
		// Year 2013, Month 4, Day 4, Hour 6, AMPM 1. A shorter string throws
		// StringIndexOutOfBoundsException and a non-digit throws NumberFormatException.
		PerformanceDate performanceDate = new PerformanceDate();
		// Get the hour, day, etc.
		Year = Integer.parseInt(bmiDate.substring(0,4));
		Month = Integer.parseInt(bmiDate.substring(5,7));
		Day = Integer.parseInt(bmiDate.substring(8,10));
		Hour = Integer.parseInt(bmiDate.substring(11,13));
		Minute = Integer.parseInt(bmiDate.substring(14,16));
		// Arghhh... subtract 1, so January = 0 as per Java Calendar standards.
		Month = Month-1;
		monthBase = 0;
		
		
		// Convert to 12 hour time.
		if (Hour >= 12) {
			// Hour 12 stays 12 with AMPM 1, and hour 0 stays 0 with AMPM 0; convertHourToMilitary
			// passes 12 straight back, so 12 PM round-trips.
			AMPM = 1;
			Hour = this.convertHourToNonMilitary(Hour); 			
		} else {
			AMPM = 0;
		}		
		return this.buildPerformanceDate(performanceDate);
	}

	/** Method to convert the date format returned by BMI into our local version of the DateTime.
	 * @param bmiDate
	 * @param fromPicker
	 * @return
	 */
	public PerformanceDate convertBMIDateToPerformanceDate(String bmiDate, boolean fromPicker) {
		PerformanceDate performanceDate = new PerformanceDate();
		// Get the hour, day, etc.
		Year = Integer.parseInt(bmiDate.substring(0,4));
		Month = Integer.parseInt(bmiDate.substring(5,7));
		Day = Integer.parseInt(bmiDate.substring(8,10));
		Hour = Integer.parseInt(bmiDate.substring(11,13));
		Minute = Integer.parseInt(bmiDate.substring(14,16));
		
		// When fromPicker is false the month stays 1-based, and convertPerformanceDateToBMIDate
		// must then be called with the same flag so no +1 is added on the way back.
		monthBase = fromPicker ? 0 : 1;
		if (fromPicker==true) {
			// Arghhh... subtract 1, so January = 0 as per Java Calendar standards.
			Month = Month-1;			
		}				
		
		// Convert to 12 hour time.
		if (Hour >= 12) {
			AMPM = 1;
			Hour = this.convertHourToNonMilitary(Hour); 			
		} else {
			AMPM = 0;
		}		
		return this.buildPerformanceDate(performanceDate);
	}

	

	/**
	 * Only 13-23 are changed; 0-12 and out-of-range values pass through.
	 */
	public int convertHourToNonMilitary(int hour) {
		int newHour;
		switch (hour) {
			case 13:
				newHour=1;
				break;
			case 14:
				newHour=2;
				break;
			case 15:
				newHour=3;
				break;
			case 16:
				newHour=4;
				break;
			case 17:
				newHour=5;
				break;
			case 18:
				newHour=6;
				break;
			case 19:
				newHour=7;
				break;
			case 20:
				newHour=8;
				break;				
			case 21:
				newHour=9;
				break;
			case 22:
				newHour=10;
				break;		
			case 23:
				newHour=11;
				break;						
			default:
				newHour=hour;
				break;		
		}
		
		return newHour;
 
	}

	/**
	 * Only 1-11 are changed, so 12 PM stays 12; 12 AM is never produced because parsing keeps
	 * midnight as hour 0.
	 */
	public int convertHourToMilitary(int hour) {
		int militaryHour;
		switch (hour) {
			case 1:
				militaryHour=13;
				break;
			case 2:
				militaryHour=14;
				break;
			case 3:
				militaryHour=15;
				break;
			case 4:
				militaryHour=16;
				break;
			case 5:
				militaryHour=17;
				break;
			case 6:
				militaryHour=18;
				break;
			case 7:
				militaryHour=19;
				break;
			case 8:
				militaryHour=20;
				break;				
			case 9:
				militaryHour=21;
				break;
			case 10:
				militaryHour=22;
				break;		
			case 11:
				militaryHour=23;
				break;						
			default:
				militaryHour=hour;
				break;		
		}
		return militaryHour;
	}	

	
	/**
	 * Assumes the month is 0-based and adds 1, e.g. month 4, day 4, 6 PM, 30 minutes gives
	 * "2013-05-04T18:30:00.0Z". Seconds are always written as zero.
	 */
	public String convertPerformanceDateToBMIDate(PerformanceDate performanceDate) {
		String bmiDateString = String.valueOf(performanceDate.getYear());
		bmiDateString = bmiDateString +"-"+String.format("%02d", performanceDate.getMonthInt()+1);
		bmiDateString = bmiDateString +"-"+String.format("%02d", performanceDate.getDayInt());
		if (performanceDate.getAmPMInt()==1) {
			bmiDateString = bmiDateString +"T"+String.format("%02d", this.convertHourToMilitary(performanceDate.getHour()));
		} else  {
			bmiDateString = bmiDateString +"T"+String.format("%02d", performanceDate.getHour());
		}
		bmiDateString = bmiDateString +":"+String.format("%02d", performanceDate.getMin());
		bmiDateString = bmiDateString+":00.0Z";	
		return bmiDateString;
	}
	
	/**
	 * fromPicker must match the flag used when parsing, or the month comes out one off.
	 */
	public String convertPerformanceDateToBMIDate(PerformanceDate performanceDate, boolean fromPicker) {
	
		String bmiDateString = String.valueOf(performanceDate.getYear());
		if (fromPicker==true) {
			bmiDateString = bmiDateString +"-"+String.format("%02d", performanceDate.getMonthInt()+1);
		} else {
			bmiDateString = bmiDateString +"-"+String.format("%02d", performanceDate.getMonthInt());
		}
		bmiDateString = bmiDateString +"-"+String.format("%02d", performanceDate.getDayInt());
		if (performanceDate.getAmPMInt()==1) {
			bmiDateString = bmiDateString +"T"+String.format("%02d", this.convertHourToMilitary(performanceDate.getHour()));
		} else  {
			bmiDateString = bmiDateString +"T"+String.format("%02d", performanceDate.getHour());
		}
		bmiDateString = bmiDateString +":"+String.format("%02d", performanceDate.getMin());
		bmiDateString = bmiDateString+":00.0Z";	
		return bmiDateString;

	}
	
	
}
