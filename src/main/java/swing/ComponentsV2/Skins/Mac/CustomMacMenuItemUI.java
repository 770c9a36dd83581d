package swing.ComponentsV2.Skins.Mac;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * Menu items (plain, check box and radio) drawn by Swing's basic look on the Mac, so that they
 * take the application's fonts and colours.
 */
public class CustomMacMenuItemUI extends BasicMenuItemUI {
    /**
     * Creates a UI for the given component.
     */
    public static ComponentUI createUI(JComponent comp) {
        return new CustomMacMenuItemUI();
    }
}
