package CVS.alarms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;

import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Behind the price and time alarms grant (the demo account lacks it; the test's own call sets it
 * in the client's provisioning after the login): a price alarm stored as the Alarms window's Add
 * Alarm stores it is listed in that window and is hit once the stand-in's last crosses its price.
 */
class PriceAlarmTest {

    private static final long PRICE_TIME_ALARMS = 6917529027641081860L;

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), PRICE_TIME_ALARMS);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void addedAlarmIsListedAndHitWhenTheLastCrossesItsPrice() throws Exception {
        List<String> hits = new CopyOnWriteArrayList<>();
        AlarmManager manager = AlarmManager.getInstance();
        manager.addAlarmListener(new AlarmUpdateListener() {
            public void onPriceUpdate(PriceAlarm alarm, String value, String timeStamp) {
                hits.add(alarm.getRecipient() + " " + value);
            }
            public void onVolumeUpdate(VolumeAlarm alarm, String value, String timeStamp) {
            }
            public void onTradeUpdate(TradeSizeAlarm alarm, String value, String timeStamp) {
            }
            public void onTimeAlarm(TimeAlarm alarm) {
            }
            public void onAlarmRemoved(EmailNotification alarm) {
            }
        });
        StringBuilder listed = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            // as AlarmEditorPanel builds it from the New Alarm dialog, and AlarmTablePanel stores it
            PriceAlarm alarm = new PriceAlarm("ESH27", "6130.00", "Last >= ", null, "ESH27 alarm", false, true);
            alarm.setSent(true);
            manager.storeAlarm(alarm);
            for (JTable table : tables(AlarmPanel.getInstance(), new java.util.ArrayList<>())) {
                for (int row = 0; row < table.getRowCount(); row++) {
                    for (int col = 0; col < table.getColumnCount(); col++) {
                        listed.append(table.getValueAt(row, col)).append(" | ");
                    }
                    listed.append('\n');
                }
            }
        });
        assertTrue(listed.toString().contains("ESH27 | Last >=  | 6130.00 | ESH27 alarm"), listed.toString());

        ProgramOnStandIn.server.setPrice("ESH27", "last", 6129.75);
        Thread.sleep(1500);
        assertEquals(List.of(), hits, "below its price");
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6130.25);
        for (int i = 0; i < 300 && hits.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("ESH27 6130.25"), hits);
    }

    @Test
    void aPassedOneTimeAlarmLeavesTheAlarmsAfterItScheduled() throws Exception {
        AlarmManager manager = AlarmManager.getInstance();
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yy"), time = new SimpleDateFormat("HH:mm");
        long now = System.currentTimeMillis();
        SwingUtilities.invokeAndWait(() -> {
            // one-time alarms as the New Time Alarm dialog stores them, 2, 30 and 40 minutes ahead
            List<TimeAlarm> stored = new ArrayList<>();
            for (int minutes : new int[] {2, 30, 40}) {
                Date at = new Date(now + minutes * 60000L);
                stored.add(new TimeAlarm(time.format(at), date.format(at), TimeZone.getDefault(), "t" + minutes, false));
                manager.storeAlarm(stored.get(stored.size() - 1));
            }
            // the first one's time passes (as once it fired); storing another reschedules them all
            Date past = new Date(now - 3600000L);
            stored.get(0).setDate(date.format(past));
            stored.get(0).setTime(time.format(past));
            Date at = new Date(now + 50 * 60000L);
            manager.storeAlarm(new TimeAlarm(time.format(at), date.format(at), TimeZone.getDefault(), "t50", false));
        });
        Field tasks = AlarmManager.class.getDeclaredField("scheduledTasks");
        tasks.setAccessible(true);
        Field alarmOf = AlarmTask.class.getDeclaredField("alarm");
        alarmOf.setAccessible(true);
        List<String> scheduled = new ArrayList<>();
        for (Object task : (Vector<?>) tasks.get(manager)) {
            scheduled.add(((TimeAlarm) alarmOf.get(task)).getBody());
        }
        assertTrue(scheduled.containsAll(List.of("t30", "t40", "t50")), scheduled.toString());
    }

    @Test
    void aTimeAlarmPopUpKeepsItsDisableBoxTickedWhenItsMessageAppears() throws Exception {
        TimeAlarm alarm = new TimeAlarm("11:58 PM", null, null, "", false);
        TimeAlarmPanel[] popUp = new TimeAlarmPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            popUp[0] = alarm.getPanel();  // the pop-up of the hit alarm, with no message
            popUp[0].boxCheckBox.setSelected(true);  // its Disable box ticked
            alarm.setRecipient("Wake up");  // then a message, as the alarm's editor sets it
        });
        SwingUtilities.invokeAndWait(() -> { });  // after the pop-up is rebuilt with the message
        assertTrue(popUp[0].boxCheckBox.isSelected());
    }

    private static List<JTable> tables(Component c, List<JTable> out) {
        if (c instanceof JTable) {
            out.add((JTable) c);
        }
        if (c instanceof java.awt.Container) {
            for (Component k : ((java.awt.Container) c).getComponents()) {
                tables(k, out);
            }
        }
        return out;
    }
}
