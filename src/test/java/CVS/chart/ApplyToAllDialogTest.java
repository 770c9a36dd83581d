package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Chart preferences > Apply to All asks which chart types to apply the settings to, as
 * ChartPreferencesPanel shows it: modal, then a null choice leaves the charts untouched.
 */
class ApplyToAllDialogTest {

    @Test
    void closingTheQuestionWithItsWindowChoosesNothing() throws Exception {
        ApplyToAllDialog[] dialog = new ApplyToAllDialog[1];
        boolean[] closed = new boolean[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new ApplyToAllDialog());
        SwingUtilities.invokeLater(() -> {
            dialog[0].showDialog(null, true);
            closed[0] = true;
        });
        for (int i = 0; i < 100 && !dialog[0].isShowing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(dialog[0].isShowing());
        Window window = SwingUtilities.getWindowAncestor(dialog[0]);
        SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        for (int i = 0; i < 100 && !closed[0]; i++) {
            Thread.sleep(100);
        }
        assertTrue(closed[0]);
        assertNull(dialog[0].getSelectedTypes());
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
    }
}
