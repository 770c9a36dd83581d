package CVS.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.util.SwingUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The indicators' Load/Save/Delete template dialog fills its list from a loader thread while
 * the dialog is already on screen.
 */
class TemplateListLoaderTest {

    @Test
    void loadedNamesReplaceThePlaceholderOnTheEventThread() throws Exception {
        TemplateDialog[] dialog = new TemplateDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new TemplateDialog("Load"));
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        dialog[0].templateList.addPropertyChangeListener("model",
                e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));

        new TemplateListLoader(dialog[0]).run();
        CountDownLatch flushed = new CountDownLatch(1);
        SwingUtils.invokeLater(flushed::countDown);
        assertTrue(flushed.await(10, TimeUnit.SECONDS));

        assertFalse(onEventThread.isEmpty());
        assertFalse(onEventThread.contains(Boolean.FALSE));
        assertEquals(dialog[0].loadTemplateNames().size(), dialog[0].templateList.getModel().getSize());
        SwingUtilities.invokeAndWait(dialog[0]::dispose);
    }
}
