package swing.ComponentsV2.Skins.Mac;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * Menus drawn by Swing's basic look on the Mac, to match the menu items of CustomMacMenuItemUI.
 */
public class CustomMacMenuUI extends BasicMenuUI {
    /**
     * Creates a UI for the given component.
     */
    public static ComponentUI createUI(JComponent comp) {
        return new CustomMacMenuUI();
    }
}
