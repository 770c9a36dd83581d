package CVS.themes;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import CVS.ProgramOnStandIn;
import CVS.account.ui.AccountThemeModule;
import CVS.quotes.ServerAPI;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The themes list's Save As: the copy of a user theme is saved to the file its entry names. */
class ThemeSaveAsTest {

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

    @Test
    void saveAsWritesTheCopysOwnFile() throws Exception {
        ThemesManager manager = ThemesManager.getInstance();
        Theme2[] copy = new Theme2[1];
        SwingUtilities.invokeAndWait(() -> {
            manager.addTheme("Mine", Color.BLUE, false, false);
            // Save As with the new theme selected, as the Save As button does
            new ThemesModel().renameTheme(manager.getActiveTheme().getSettings(), "Mine Copy");
            copy[0] = manager.getActiveTheme().getSettings();
        });
        String file = manager.buildThemeFileName("Mine Copy", copy[0].getId());
        XmlNode saved = null;
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(100);
            saved = ServerAPI.getInstance().getCachedSetting(file);
        }
        assertNotNull(saved, file + " not saved");
    }

    @Test
    void aDarkThemeKeepsTheAccountsProfitAndLossColoursApart() throws Exception {
        ThemesManager manager = ThemesManager.getInstance();
        AccountThemeModule[] account = new AccountThemeModule[1];
        SwingUtilities.invokeAndWait(() -> {
            manager.addTheme("Night", new Color(20, 40, 80), false, false);
            account[0] = (AccountThemeModule) manager.getActiveTheme().getModule("Account Information");
        });
        assertNotEquals(account[0].getColor("positive color"), account[0].getColor("negative color"));
    }
}
