package CVS.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import CVS.GeneralSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The LibreOffice path row of the general settings, as GeneralSettingsPanel builds it.
 */
class OpenOfficePathPanelTest {

    private static JFileChooser findChooser(Component root) {
        if (root instanceof JFileChooser) {
            return (JFileChooser) root;
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                JFileChooser found = findChooser(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void aCancelledBrowseKeepsTheConfiguredPath() throws Exception {
        GeneralSettings.getInstance().getProperties().getProperty("Open Office Path").setValue("/opt/office/program/scalc");
        OpenOfficePathPanel[] panel = new OpenOfficePathPanel[1];
        SwingUtilities.invokeAndWait(() -> panel[0] = OpenOfficePaths.createPathPanel());
        SwingUtilities.invokeLater(() -> panel[0].actionPerformed(null));
        JFileChooser[] chooser = new JFileChooser[1];
        for (int wait = 0; wait < 100 && chooser[0] == null; wait++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && findChooser(window) != null) {
                        chooser[0] = findChooser(window);
                    }
                }
            });
        }
        SwingUtilities.invokeAndWait(() -> chooser[0].cancelSelection());
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("/opt/office/program/scalc", panel[0].getPath());
    }
}
