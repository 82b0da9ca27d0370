/*
 * Checks how Tool turns second counts into Chinese countdown text (minutes, hours, days), builds
 * and parses 17-digit server-time ticks, reformats stored order timestamps and compares them, with
 * DateTimeUtil as the reference. Each test runs with the default time zone forced to UTC by utc()
 * and put back by restore(), so the expected wall-clock strings hold on any machine. The ticks
 * test also stores a device-to-server clock offset in PreferenceTool and expects Tool.getTicks to
 * apply it.
 */
package com.mivanix.maiche.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivanix.eputils.DateTimeUtil;
import com.mivanix.eputils.Making;
import com.mivanix.eputils.PreferenceTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** Tool's countdown texts and server ticks, and the DateTimeUtil conversions the order pages use. */
@RunWith(RobolectricTestRunner.class)
public class ToolTimeFormatTest {
    /**
     * Zone in force before each test, kept so restore() can reinstate it; TimeZone.setDefault is
     * JVM-wide, so without this UTC would leak into later tests.
     */
    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void timeToStringRoundsUpToTheUnit() {
        // A partial unit counts as a whole one: 30 s gives 1 minute, 61 s gives 2, 3541 s (59 min
        // 1 s) gives 1 hour, and 90000 s (25 h) gives 2 days.
        assertEquals("0分钟", Tool.timeToString(0));
        assertEquals("1分钟", Tool.timeToString(30));
        assertEquals("2分钟", Tool.timeToString(61));
        assertEquals("1小时", Tool.timeToString(3541));
        assertEquals("2天", Tool.timeToString(90000));
    }

    @Test
    public void sevenDayTextDropsSecondsAboveAnHour() {
        // 7201 s is 2 h 1 s: the plain text rounds it up to 3 hours, while the seven-day text
        // drops the extra second and says 2 hours; below an hour it still rounds up, so 59 s is 1
        // minute.
        assertEquals("3小时", Tool.timeToString(7201));
        assertEquals("2小时", Tool.timeToStringForSevenDay(7201));
        assertEquals("1分钟", Tool.timeToStringForSevenDay(59));
    }

    @Test
    public void timeToStringWithHourShowsHoursAndMinutes() {
        // A negative count is shown as 0 minutes; 7260 s splits into 2 h plus 60 s, which is 1
        // minute.
        assertEquals("0分钟", Tool.timeToStringWithHour(-5));
        assertEquals("1分钟", Tool.timeToStringWithHour(59));
        assertEquals("2小时1分钟", Tool.timeToStringWithHour(7260));
        assertEquals("2小时", Tool.timeToStringWithHour(7200));
        assertEquals("1小时", Tool.timeToStringWithHour(3599)); // 59m59s rounds up to a full hour
    }

    @Test
    public void ticksAreServerTimeInSeventeenDigits() {
        // Ticks are 17 digits: a four-digit year, then month, day, hour, minute and second, then
        // three millisecond digits, read in the UTC zone set by utc().
        assertEquals("19700101000000000", DateTimeUtil.getTicks(0L));
        assertEquals("20181001090500123", DateTimeUtil.getTicks(1538384700123L));
        long ahead = 30L * 86_400_000L; // the device clock runs 30 days ahead of the server
        PreferenceTool.put(Making.TIME_DIFFERENCE, ahead);
        PreferenceTool.commit();
        String ticks = Tool.getTicks();
        assertEquals(17, ticks.length());
        long server = DateTimeUtil.getTimeForFormat(ticks, "yyyyMMddHHmmssSSS");
        // The 5000 ms tolerance covers the time between getTicks reading the clock and this line
        // reading it again.
        assertEquals(System.currentTimeMillis() - ahead, server, 5000);
    }

    @Test
    public void formatTimeStrConvertsOrKeepsTheInput() {
        assertEquals("10月1日 09时05分", Tool.formatTimeStr("2018/10/01 09:05:00", "yyyy/MM/dd HH:mm:ss", "M月d日 HH时mm分"));
        // the order list's "everything" sentinel is not in the stored format and is sent unchanged
        assertEquals("19000101000000000", Tool.formatTimeStr("19000101000000000", "yyyy/MM/dd HH:mm:ss", "yyyyMMddHHmmssSSS"));
        assertNull(Tool.formatTimeStr(null, "yyyy/MM/dd HH:mm:ss", "M月d日 HH时mm分")); // OrderFinishState hides the line
    }

    @Test
    public void orderTimesCompareAndParse() {
        assertEquals(1538384700000L, Tool.getTimeForYYYYMMDDHHMMSS("2018/10/01 09:05:00"));
        // Input not in yyyy/MM/dd HH:mm:ss form gives 0 rather than an exception.
        assertEquals(0L, Tool.getTimeForYYYYMMDDHHMMSS("2018-10-01 09:05"));
        // compareTime gives -1, 0 or 1 as the first time is earlier than, equal to or later than
        // the second.
        assertEquals(-1, Tool.compareTime("2018/10/01 09:00:00", "2018/10/01 10:00:00"));
        assertEquals(0, Tool.compareTime("2018/10/01 09:00:00", "2018/10/01 09:00:00"));
        assertEquals(1, Tool.compareTime("2018/10/02 09:00:00", "2018/10/01 09:00:00"));
    }
}
