package CVS.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.ProgramOnStandIn;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(List.of("Error: Some of the fields have invalid values."), dialogs);
    }
}
