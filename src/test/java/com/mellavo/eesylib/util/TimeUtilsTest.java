/*
 * Checks TimeUtils with instants built from Calendar in the default time zone. It covers the
 * human-readable age between two instants, the start of a day, and the month of a timestamp. The
 * age test fixes now at noon and subtracts exact spans, so each expected string names the largest
 * whole unit that fits.
 */
package com.mellavo.eesylib.util;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The notification inbox shows each notice's age with this. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimeUtilsTest {

    @Test
    public void ageIsTheLargestWholeUnitThenADate() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar calendar = Calendar.getInstance();
        // set keeps the current milliseconds, but every age is a difference from the same now, so
        // the spans stay exact.
        calendar.set(2026, Calendar.DECEMBER, 18, 12, 0, 0);
        long now = calendar.getTimeInMillis();

        assertEquals("1 second", TimeUtils.getHumanReadableTimeString(context, now - 1000L, now));
        assertEquals("5 minutes", TimeUtils.getHumanReadableTimeString(context, now - 5 * 60000L, now));
        assertEquals("1 hour", TimeUtils.getHumanReadableTimeString(context, now - 3600000L, now));
        assertEquals("3 days", TimeUtils.getHumanReadableTimeString(context, now - 3 * 86400000L, now));
        // 400 days before 18 December 2026 falls in mid-November 2025, past the unit range, so a
        // date containing the year is expected.
        assertTrue(TimeUtils.getHumanReadableTimeString(context, now - 400 * 86400000L, now).contains("2025"));
    }

    /** The schedule reads each day's sessions between this and the day's end. */
    @Test
    public void startOfDayIsMidnightToTheMillisecond() {
        Calendar midnight = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, so the expected midnight is exact. The
        // 12 hours and 345 ms added below are what getStartOfDay must drop.
        midnight.clear();
        midnight.set(2026, Calendar.DECEMBER, 18);
        assertEquals(midnight.getTimeInMillis(), TimeUtils.getStartOfDay(midnight.getTimeInMillis() + 12 * 3600000L + 345));
    }

    @Test
    public void theMonthIsReadFromTheWholeMillisecondValue() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 18);
        // getMonth is given the full millisecond timestamp and must return Calendar.DECEMBER,
        // which is 11 because months count from zero.
        assertEquals(Calendar.DECEMBER, TimeUtils.getMonth(day.getTimeInMillis()));
    }
}
