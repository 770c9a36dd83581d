package CVS.alarms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;

import java.awt.Component;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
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
