package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.listener.StartStopListener;

import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Parts of a chart's New Chart dialog: the session alignment's hours field and the time filters.
 */
class NewChartDialogTest {

    @Test
    void escapeInTheHoursFieldCancelsAndEnterConfirms() throws Exception {
        List<String> commands = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            SessionAlignmentPanel panel = new SessionAlignmentPanel(null);
            panel.addListener(new StartStopListener() {
                @Override
                public void onStart() {
                    commands.add("Ok");
                }

                @Override
                public void onStop() {
                    commands.add("Cancel");
                }
            });
            IntegerEditor hours = (IntegerEditor) find(panel);
            for (int code : new int[] {KeyEvent.VK_ESCAPE, KeyEvent.VK_ENTER}) {
                KeyEvent press = new KeyEvent(hours, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
                for (KeyListener listener : hours.getKeyListeners()) {
                    listener.keyPressed(press);
                }
            }
        });
        assertEquals(List.of("Cancel", "Ok"), commands);
    }

    @Test
    void aFilterComboIsWideEnoughForItsThirdItem() throws Exception {
        int[] width = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            TimeBasedFilterPane pane = new TimeBasedFilterPane(() -> null);
            TextComboBox combo = new TextComboBox("Hours");
            combo.addItem("all");
            combo.addItem("regular");
            combo.addItem("custom hours of the session");
            pane.fitComboWidth(combo);
            FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            width[0] = fm.stringWidth("custom hours of the session") + 35;
            width[1] = combo.getPreferredSize().width;
        });
        assertEquals(width[0], width[1]);
    }

    private static java.awt.Component find(java.awt.Container c) {
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof IntegerEditor) {
                return child;
            }
            java.awt.Component found = child instanceof java.awt.Container ? find((java.awt.Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
