package CVS.alarm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import CVS.ProductConfig;
import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.VersionType;
import CVS.alarms.TimeAlarm;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Behind the price and time alarms grant: a time alarm dated today at a time two
 * minutes ahead, shown in the time alarm dialog's panel and taken from it as its Ok takes it,
 * keeps its date and time instead of being refused as past.
 */
class DatedTimeAlarmTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 6917529027641081860L);
        // the dialog as the program started without -console builds it (a console build sets no fonts)
        ProductConfig.setVersionType(VersionType.VERSION_TYPE_UNKNOWN);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void aTimeAlarmDatedTodayAheadIsKept() {
        Date ahead = new Date(System.currentTimeMillis() + 120000);
        String time = new SimpleDateFormat("HH:mm").format(ahead);
        String date = new SimpleDateFormat("MM/dd/yy").format(ahead);
        TimeAlarm[] kept = new TimeAlarm[1];
        // shown in the panel from its subject's time and its date; a refused alarm shows its error
        // in a modal window, which would hold the test
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> SwingUtilities.invokeAndWait(() -> kept[0] = new AlarmTimePanel(null,
                new TimeAlarm(new SimpleDateFormat("HH:mm aaa").format(ahead), date, null, "dated", false)).createAlarm(false)));
        assertEquals(time + " " + date, kept[0].getSubject() + " " + kept[0].getDate());
    }
}
