/*
 * Static date helpers: truncate the current date and time to midnight, parse a string with a given
 * pattern, and test whether a date lies in a range inclusive at both ends.
 */
package com.pelnonix.android.gas.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Utils to manage dates and dates operations.
 * 
 *
 */
@SuppressWarnings("JavaDoc")
public abstract class DateManager {

    public static Date getCurrentDateOnly(){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Setting HOUR only clears the 12-hour field, so a PM time would become noon; zeroing
        // HOUR_OF_DAY last gives midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        return cal.getTime();
    }


    public static Date getDateFromString(String stringDate, String pattern){
        DateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            date = dateFormat.parse(stringDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when parsing fails; the exception is only printed.
        return date;
    }

    public static boolean isDateBetweenTwoDates(Date date, Date beginDate, Date finishDate){
        return (beginDate.before(date) || beginDate.equals(date)) && (finishDate.after(date) || finishDate.equals(date));
    }
}
