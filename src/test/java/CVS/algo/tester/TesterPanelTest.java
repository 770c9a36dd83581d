package CVS.algo.tester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Test Trading Algorithm: Load disables its button on the event thread before the lists reload
 * on the worker, and enables it again when done.
 */
class TesterPanelTest {

    @Test
    void loadDisablesTheButtonOnTheEventThreadUntilTheListsAreReloaded() throws Exception {
        TesterPanel[] panel = new TesterPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = new TesterPanel());
        List<Boolean> disabledOnEventThread = new CopyOnWriteArrayList<>();
        CountDownLatch enabledAgain = new CountDownLatch(1);
        panel[0].loadButton.addPropertyChangeListener("enabled", e -> {
            if (Boolean.FALSE.equals(e.getNewValue()))
                disabledOnEventThread.add(SwingUtilities.isEventDispatchThread());
            else
                enabledAgain.countDown();
        });

        SwingUtilities.invokeAndWait(() -> panel[0].actionPerformed("load"));

        assertTrue(enabledAgain.await(10, TimeUnit.SECONDS));
        assertEquals(List.of(true), disabledOnEventThread);
    }
}
