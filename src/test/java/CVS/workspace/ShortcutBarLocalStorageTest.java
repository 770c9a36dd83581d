package CVS.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CVS.ProgramOnStandIn;
import CVS.login.LoginFrame4;
import CVS.quotes.FileAccess;
import CVS.quotes.ServerAPI;

import java.awt.Component;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shortcuts bar saved with Save Settings on local storage: the next login offers local storage
 * (it looks for the saved shortcuts), and loading from there brings the bar back.
 */
class ShortcutBarLocalStorageTest {

    @TempDir
    static Path workingFolder;

    @BeforeAll
    static void startProgram() throws Exception {
        ProgramOnStandIn.start(workingFolder);
        assertTrue(ProgramOnStandIn.login().isSuccess());
    }

    @AfterAll
    static void stop() throws Exception {
        ProgramOnStandIn.stop();
    }

    @Test
    void theNextLoginOffersLocalStorageAndBringsTheBarBack() throws Exception {
        ShortcutBar[] bar = new ShortcutBar[1];
        SwingUtilities.invokeAndWait(() -> {
            bar[0] = new ShortcutBar();
            bar[0].load();
            bar[0].getSettings().getProperty("Bar Type").setValue("Compressed");
        });
        // as WorkspacesFrame saves the desktop, then Save Settings with local storage ticked
        bar[0].save();
        ServerAPI.getInstance().saveSettings(new FileAccess(false, true), percent -> { });

        LoginFrame4[] login = new LoginFrame4[1];
        SwingUtilities.invokeAndWait(() -> login[0] = new LoginFrame4());
        Field localRadio = LoginFrame4.class.getDeclaredField("localRadio");
        localRadio.setAccessible(true);
        assertTrue(((Component) localRadio.get(login[0])).isEnabled(), "local storage not offered");
        SwingUtilities.invokeAndWait(login[0]::dispose);

        // as the next login with local storage chosen (SettingsLoader)
        ServerAPI.getInstance().loadSettings(false, percent -> { });
        SwingUtilities.invokeAndWait(() -> {
            bar[0] = new ShortcutBar();
            bar[0].load();
        });
        assertEquals("Compressed", bar[0].getSettings().getProperty("Bar Type").getValue());
    }
}
