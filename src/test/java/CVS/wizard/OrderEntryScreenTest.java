package CVS.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.util.SwingUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The first-run wizard's Order Entry step, as WizardStepBuilder builds it after the login. */
class OrderEntryScreenTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        ProgramOnStandIn.login();
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    /**
     * Next with an empty user name stays on the step and says why in an error dialog (the console
     * build shows no dialog, so the dialog's title and text are kept here).
     */
    @Test
    void nextWithAnEmptyFieldShowsTheError() throws Exception {
        List<String> dialogs = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> new OrderEntryScreen("Order Entry", "wizard", (byte) 1, false) {
            @Override
            protected void showDialog(String title, String message) {
                dialogs.add(title + ": " + message);
            }
        }.onCommand("Next"));
        // Next hands its step to the program's own event queue, which posts it in order
        CountDownLatch stepRun = new CountDownLatch(1);
        SwingUtils.invokeLater(stepRun::countDown);
        assertTrue(stepRun.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("Error: Some of the fields have invalid values."), dialogs);
    }
}
