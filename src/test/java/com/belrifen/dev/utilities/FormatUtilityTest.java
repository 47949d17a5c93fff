/*
 * Checks two FormatUtility helpers with fixed inputs: taking a file name from a URL, with a
 * fallback extension, and parsing and formatting dates in a named time zone.
 */
package com.belrifen.dev.utilities;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FormatUtilityTest {

    /** The image cache keys files by the name taken from their URL. */
    @Test
    public void fileNameIsTheLastPartOfTheUrl() {
        // An existing extension is kept, a bare last segment gets the fallback, a trailing slash
        // still yields the segment before it, and a null URL gives an empty string.
        assertEquals("frame1.png", FormatUtility.getFilenameFromUrl("https://host/frames/frame1.png", ".jpg"));
        assertEquals("frame2.jpg", FormatUtility.getFilenameFromUrl("https://host/frames/frame2", ".jpg"));
        assertEquals("frame3.jpg", FormatUtility.getFilenameFromUrl("https://host/frames/frame3/", ".jpg"));
        assertEquals("", FormatUtility.getFilenameFromUrl(null, ".jpg"));
    }

    /** Schedule tab dates are parsed with this; bad text gives null. */
    @Test
    public void datesParseInTheGivenZone() {
        Date date = FormatUtility.getFormattedDate(RuntimeEnvironment.getApplication(),
                FormatUtility.TIMEZONE_UTC, "2026-12-18", "yyyy-MM-dd");
        // 1797552000000 ms is 20805 days of 86400000 ms, which is midnight UTC on 2026-12-18.
        assertEquals(1797552000000L, date.getTime());
        // Formatting the same instant with UTC as both zones gives back the original text.
        assertEquals("2026-12-18", FormatUtility.getFormattedDate(date.getTime(),
                FormatUtility.TIMEZONE_UTC, FormatUtility.TIMEZONE_UTC, "yyyy-MM-dd"));
        // Text that does not fit the pattern, and null text, both give null here, with a null zone
        // passed.
        assertNull(FormatUtility.getFormattedDate(RuntimeEnvironment.getApplication(), null, "18/12", "yyyy-MM-dd"));
        assertNull(FormatUtility.getFormattedDate(RuntimeEnvironment.getApplication(), null, null, "yyyy-MM-dd"));
    }
}
