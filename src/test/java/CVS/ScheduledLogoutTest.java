package CVS;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.util.CalendarClock;
import CVS.util.ScheduledTask;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** The daily auto-logout: scheduled at the next 16:30, within a day of its creation. */
class ScheduledLogoutTest {

    static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    void aRelogAfterTheWeekendLogoutWasScheduledStillLogsOutWithinADay() throws Exception {
        // WeekendLogout gives its calendar back to the shared pool moved to a later Sunday
        CalendarClock[] taken = new CalendarClock[10];
        for (int i = 0; i < taken.length; i++) {
            taken[i] = CalendarClock.getLocalCalendar();
            taken[i].setTimeInMillis(System.currentTimeMillis() + 5 * DAY);
        }
        for (CalendarClock c : taken) CalendarClock.setLocalCalendar(c);

        long now = System.currentTimeMillis();
        ScheduledLogout logout = new ScheduledLogout();
        try {
            Field task = ScheduledLogout.class.getDeclaredField("logoutTask");
            task.setAccessible(true);
            Field nextRun = ScheduledTask.class.getDeclaredField("nextRun");
            nextRun.setAccessible(true);
            long at = nextRun.getLong(task.get(logout));
            // 25 h when the autumn clock change falls in between
            assertTrue(at > now && at <= now + DAY + 60 * 60 * 1000L, "the logout is " + (at - now) + " ms away");
        } finally {
            logout.release();
        }
    }
}
