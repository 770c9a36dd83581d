package CVS.alarms;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.Provisioning;
import CVS.ComponentsV2.SortableTable;
import CVS.collections.ObjectListView;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Behind the alarms grant: a price alarm made as the New Alarm dialog makes it, with no message, is
 * hit when the stand-in's last crosses its price, and its Hits Log (as the Alarms window's button
 * opens it) lists the hit. Once open, the Alarms window leaves each key to the key post-processors
 * registered after it.
 */
class AlarmHitsLogTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
        Method grant = Provisioning.class.getDeclaredMethod("setFeatureBit", long.class);
        grant.setAccessible(true);
        grant.invoke(Provisioning.getInstance(), 6917529027641081860L);
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void alarmWithoutMessageIsHitAndItsHitsLogListsTheHit() throws Exception {
        PriceAlarm[] alarm = new PriceAlarm[1];
        SwingUtilities.invokeAndWait(() -> {
            // as AlarmEditorPanel builds it from an empty message, and AlarmTablePanel stores it
            alarm[0] = new PriceAlarm("ESH27", "6130.00", "Last >= ", null, "", false, false);
            alarm[0].setSent(true);
            AlarmManager.getInstance().storeAlarm(alarm[0]);
        });
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6129.00);
        Thread.sleep(1000);
        ProgramOnStandIn.server.setPrice("ESH27", "last", 6131.00);
        // the cache registers the alarm before it keeps the hit's value: wait for the value
        Method hits = AlarmCache.class.getDeclaredMethod("findSnapshot", EmailNotification.class);
        hits.setAccessible(true);
        for (int i = 0; i < 200 && !(hits.invoke(AlarmCache.getInstance(), alarm[0]) instanceof ObjectListView kept && kept.size() > 0); i++) {
            Thread.sleep(100);
        }
        assertTrue(AlarmCache.getInstance().isRegistered(alarm[0]), "hit");

        // the Hits Log as AlarmCache.showAlarm builds it, with the hits the cache keeps of the alarm
        SortableTable[] log = new SortableTable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                log[0] = table(new AlarmLogPanel(alarm[0], (ObjectListView) hits.invoke(AlarmCache.getInstance(), alarm[0])));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(1, log[0].getRowCount());
    }

    @Test
    void theOpenedAlarmsWindowLeavesKeysToLaterPostProcessors() throws Exception {
        // as the Alarms menu opens it; then a post-processor registered later, as the paper
        // trading editor registers its Escape
        AlarmManager.showAlarmDialog(null);
        List<KeyEvent> seen = new CopyOnWriteArrayList<>();
        KeyEventPostProcessor later = e -> {
            seen.add(e);
            return false;
        };
        KeyboardFocusManager keys = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        keys.addKeyEventPostProcessor(later);
        try {
            SwingUtilities.invokeAndWait(() -> keys.dispatchKeyEvent(
                    new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_A, 'a')));
        } finally {
            keys.removeKeyEventPostProcessor(later);
        }
        assertEquals(1, seen.size());
    }

    @Test
    void aValueStoredWhileTheHitsLogClosesReachesNoLog() throws Exception {
        Field open = AlarmCache.class.getDeclaredField("activeShow");
        open.setAccessible(true);
        PriceAlarm alarm = new PriceAlarm("ESH27", "6200.00", "Last >= ", null, "", false, false);
        AlarmLogPanel[] log = new AlarmLogPanel[1];
        SwingUtilities.invokeAndWait(() -> log[0] = new AlarmLogPanel(alarm, null) {
            @Override
            public boolean isOwnedBy(EmailNotification shown) {
                try {
                    open.set(AlarmCache.getInstance(), null);  // meanwhile the event thread closes it
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return super.isOwnedBy(shown);
            }
        });
        open.set(AlarmCache.getInstance(), log[0]);  // as showAlarm shows it
        // a value from the feed's thread
        assertDoesNotThrow(() -> AlarmCache.getInstance().onPriceUpdate(alarm, "ESH27", "6201.00"));
    }

    private static SortableTable table(Component c) {
        if (c instanceof SortableTable) {
            return (SortableTable) c;
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                SortableTable found = table(k);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
