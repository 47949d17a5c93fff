package com.mellavo.eesylib.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mellavo.eesylib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils
{
    private final static String TAG = TimeUtils.class.getSimpleName();

    /**
     * The number of days elapsed since January 1, 4713 BC (Proleptic Julian calendar)
     * January 1, 1970 (Gregorian calendar)
     */
    private static final int EPOCH_JULIAN_DAY = 2440588;

    /**
     * Date and time format flags
     */
    public static final int FLAG_SHORT_TIME = 1;
    public static final int FLAG_SHORT_DATE = 524312;
    public static final int FLAG_SHORT_DATE_TIME = 524313;
    public static final int FLAG_LONG_TIME = 524313;

    /**
     * Accepted date formats when parsing a timestamp string
     */
    private static final SimpleDateFormat[] ACCEPTED_DATE_FORMATS = new SimpleDateFormat[]{
            new SimpleDateFormat( "yyyy-MM-dd'T'HH:mmZ", Locale.getDefault() ),
            new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault() ),
            new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault() ),
            new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss Z", Locale.getDefault() ),
            new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss Z", Locale.getDefault() ),
            new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() ),
            new SimpleDateFormat( "MM/dd/yyyy hh:mm:ss a", Locale.getDefault() ),
            new SimpleDateFormat( "MM/dd/yyyy hh:mm a", Locale.getDefault() ),
            new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss", Locale.getDefault() ),
            new SimpleDateFormat( "MM/dd/yyyy HH:mm", Locale.getDefault() ),
            new SimpleDateFormat( "MM/dd/yyyy", Locale.getDefault() ),
            new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US ),
            new SimpleDateFormat( "EEE MMM dd HH:mm:ss yyyy", Locale.US ),
            new SimpleDateFormat( "MM-dd-yyyy HH:mm", Locale.getDefault() )
    };

    static
    {
        // The trailing 'Z' marker denotes UTC
        ACCEPTED_DATE_FORMATS[2].setTimeZone( TimeZone.getTimeZone( "UTC" ) );
    }


    /**
     * Parse a timestamp to millis
     *
     * @param timeStamp
     * @return time in millis
     */
    public static long timestampToMillis( final String timeStamp )
    {
        long msLong = 0;

        if( !TextUtils.isEmpty( timeStamp ) && parseTimestamp( timeStamp ) != null )
        {
            msLong = parseTimestamp( timeStamp ).getTime();
        }

        return msLong;
    }


    /**
     * Parses a timestamp string
     *
     * @param timeStamp
     * @return
     */
    public static Date parseTimestamp( final String timeStamp )
    {
        for( SimpleDateFormat acceptedSimpleDateFormats : ACCEPTED_DATE_FORMATS )
        {
            try
            {
                Date date = acceptedSimpleDateFormats.parse( timeStamp );
                return date;
            }
            catch( Exception e )
            {
                // Try the next format
            }
        }
        return null;
    }


    /**
     * Calculates an integer number of days between the two dates, using the
     * default time zone.
     *
     * @param startTime The start of the time interval.
     * @param endTime   The end of the time interval.
     * @return the number of days between the two times
     */
    private static int dayDistance( long startTime, long endTime )
    {
        TimeZone timeZone = TimeZone.getDefault();
        return julianDay( timeZone, endTime ) - julianDay( timeZone, startTime );
    }


    /**
     * Return the Julian day number for the date.
     *
     * @param icuTimeZone The ICU timezone.
     * @param time        The time to find the Julian day for.
     * @return the Julian day number for time
     */
    @SuppressWarnings( "deprecation" ) private static int julianDay( TimeZone icuTimeZone, long time )
    {
        return ( int )( ( icuTimeZone.getOffset( time )+time )/86400000L )+EPOCH_JULIAN_DAY;
    }


    /**
     * Get the month based on the provided long of time (eg. new Date().getTime())
     *
     * @param timeMillis
     * @return Calendar.Month
     */
    public static int getMonth( long timeMillis )
    {
        Calendar calNow = new GregorianCalendar();
        calNow.setTimeInMillis( timeMillis );

        return calNow.get( Calendar.MONTH );
    }


    /**
     * Returns the start of the day (00:00:00) that is dayNo days after currentMs, in millis.
     *
     * @param currentMs
     * @param dayNo
     * @return
     */
    public static long getNthDayInMillis( long currentMs, int dayNo )
    {
        Calendar cal = getNthDay( currentMs, dayNo );
        return cal.getTimeInMillis();
    }


    /**
     * Returns a calendar set to the start of the day (00:00:00) that is dayNo days after currentMs.
     *
     * @param currentMs
     * @param dayNo
     * @return
     */
    private static Calendar getNthDay( long currentMs, int dayNo )
    {
        Calendar calNow = new GregorianCalendar();
        calNow.setTimeInMillis( currentMs );

        calNow.set( Calendar.HOUR_OF_DAY, 0 );
        calNow.set( Calendar.MINUTE, 0 );
        calNow.set( Calendar.SECOND, 0 );
        calNow.set( Calendar.MILLISECOND, 0 );

        calNow.add( Calendar.DAY_OF_MONTH, dayNo );

        return calNow;
    }


    /**
     * Returns the time in millis of the start of the day (00:00:00)
     *
     * @param currentMs
     * @return
     */
    public static long getStartOfDay( long currentMs )
    {
        Calendar calNow = new GregorianCalendar();
        calNow.setTimeInMillis( currentMs );

        calNow.set( Calendar.HOUR_OF_DAY, 0 );
        calNow.set( Calendar.MINUTE, 0 );
        calNow.set( Calendar.SECOND, 0 );
        calNow.set( Calendar.MILLISECOND, 0 );

        Date returnDate = calNow.getTime();

        return returnDate.getTime();
    }


    /**
     * Returns the time in millis of the end of the day (23:59:59.999)
     *
     * @param currentMs
     * @return
     */
    public static long getEndOfDay( long currentMs )
    {
        Calendar calNow = new GregorianCalendar();
        calNow.setTimeInMillis( currentMs );

        calNow.set( Calendar.HOUR_OF_DAY, 23 );
        calNow.set( Calendar.MINUTE, 59 );
        calNow.set( Calendar.SECOND, 59 );
        calNow.set( Calendar.MILLISECOND, 999 );

        Date returnDate = calNow.getTime();

        return returnDate.getTime();
    }


    /**
     * Returns true if session is ongoing.
     *
     * @param startTimeMillis
     * @param endTimeMillis
     * @return
     */
    public static boolean isSessionOnGoing( long startTimeMillis, long endTimeMillis )
    {
        long timeNow = System.currentTimeMillis();

        return !( timeNow<startTimeMillis || timeNow>endTimeMillis );

    }

    public static String getHumanReadableTimeString(Context context,long milliSecTime, long referenceTime) {
        String unit;
        long diff = Math.abs(referenceTime-milliSecTime);
        int plural;

        if (diff < 60000L) {
            plural = (int)(diff/1000L);
            unit = context.getResources().getQuantityString(R.plurals.sec, plural);
        } else if (diff < 3600000L) {
            plural = (int)(diff/60000L);
            unit = context.getResources().getQuantityString(R.plurals.min, plural);
        } else if (diff < 86400000L) {
            plural = (int)(diff/3600000L);
            unit = context.getResources().getQuantityString(R.plurals.hour, plural);
        } else if (diff < 604800000L){
            plural = Math.abs(dayDistance(milliSecTime, referenceTime));
            unit = context.getResources().getQuantityString(R.plurals.day, plural);
        } else {
            Calendar parsedDate = new GregorianCalendar(Locale.getDefault());
            parsedDate.setTimeInMillis(milliSecTime);
            Calendar referenceTimeCal = new GregorianCalendar(Locale.getDefault());
            referenceTimeCal.setTimeInMillis(referenceTime);
            int extraFlags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE;

            if (parsedDate.get(Calendar.YEAR) != referenceTimeCal.get(Calendar.YEAR)) {
                // Show the year
                extraFlags |= DateUtils.FORMAT_SHOW_YEAR;
            } else {
                // Omit the year
                extraFlags |= DateUtils.FORMAT_NO_YEAR;
            }
            // Format same day
            return formatDate(context, milliSecTime, milliSecTime, extraFlags);
        }
        return String.format(unit, plural);
    }

    /**
     * Format a date range using the given DateUtils flags
     * @param context
     * @param startMillis
     * @param endMillis
     * @param flags
     * @return
     */
    public static String formatDate(Context context, long startMillis, long endMillis, int flags) {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);

        return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags).toString();
    }

    /**
     * Format date to a formatted string {@code format} with the default timezone
     * @param timestamp the unix timestamp to format
     * @param format eg. 'yyyy-MM-dd'
     * @return
     */
    public static String getFormattedDate(long timestamp, String format) {
        return getFormattedDate(timestamp, null, null, format);
    }

    /**
     * Format date to a formatted string {@code format} with specified source and output timezones
     * @param timestamp the unix timestamp to format
     * @param timezoneFrom the source timezone, the default timezone is used if {@code null} is provided
     * @param timezoneTo the timezone to set for output
     * @param format eg. 'yyyy-MM-dd'
     * @return
     */
    public static String getFormattedDate(long timestamp,
                                          TimeZone timezoneFrom, TimeZone timezoneTo, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        if (timezoneFrom != null) {
            calendar.setTimeZone(timezoneFrom);
        }
        return getFormattedDate(calendar, timezoneTo, format);
    }

    /**
     * Format a Calendar date and time given the provided timezone and format
     * @param calendar
     * @param timezone if provided, will be used as the output timezone.
     *                 If {@code null}, the default timezone will be used
     * @param format eg. 'yyyy-MM-dd' or 'yyyy-MM-dd HH:mm:ss.SSSZ'
     * @return
     */
    public static String getFormattedDate(Calendar calendar, TimeZone timezone, String format) {
        if (calendar == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        if (timezone != null) {
            dateFormat.setTimeZone(timezone);
        }
        return dateFormat.format(calendar.getTime());
    }

}
