package CVS.workspace;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.OrderEntryAPI;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** After a login that loads the settings from local storage, the main window allows Save, Load Backup, Import, Export Settings and Themes; after one whose saved file cannot be read, the main window still shows, and they stay off. */
class LocalLoginSettingsTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
        OrderEntryAPI.createInstance();  // as CVSApplication.onLoggedIn does
    }

    @AfterAll
    static void stop() throws Exception {
        OrderEntryAPI.destroyInstance();
        ProgramOnStandIn.stop();
    }

    @Test
    void settingsAreAllowedAfterALocalLogin() throws Exception {
        WorkspacesFrame[] frame = new WorkspacesFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new WorkspacesFrame(text -> { }, CVSModulesFactory.getInstance()));
        // as CVSApplication opens it when the login chose local storage (LoginFrame3.isSessionActive false)
        frame[0].open(false);
        for (int i = 0; i < 120 && !frame[0].isVisible(); i++) {
            Thread.sleep(500);
        }
        assertTrue(frame[0].isVisible(), "main window not shown");
        assertTrue(frame[0].isSettingsAllowed());
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }

    @Test
    void aSavedFileTheLoadCannotReadStillShowsTheMainWindow() throws Exception {
        // a saved automated trading rule whose resolution has no range: reading it throws
        Path rules = Files.createDirectories(workingFolder.resolve("settings")).resolve("automated_trading.xml");
        Files.writeString(rules, "<automated_trading><rule><resolution type=\"day\"/></rule></automated_trading>");
        WorkspacesFrame[] frame = new WorkspacesFrame[1];
        try {
            SwingUtilities.invokeAndWait(() -> frame[0] = new WorkspacesFrame(text -> { }, CVSModulesFactory.getInstance()));
            frame[0].open(false);
            for (int i = 0; i < 120 && !frame[0].isVisible(); i++) {
                Thread.sleep(500);
            }
            assertTrue(frame[0].isVisible(), "main window not shown");
            assertFalse(frame[0].isSettingsAllowed());  // what failed to load is not saved over
        } finally {
            Files.delete(rules);
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        }
    }
}
