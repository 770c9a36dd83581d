/*
 * Row of Yes, No and Cancel buttons with localized labels, all sized alike from the widest label
 * in the bold form of the panel's base font. Yes uses the confirmation style and the other two the
 * regular style.
 */
package CVS.workspace;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.i18n.Messages;

import java.awt.FontMetrics;

class YesNoCancelDialog extends ControlPane {
    
    final NewWorkspacePanel dataSet;
    
    YesNoCancelDialog(NewWorkspacePanel dataSet, String yesName, String noName, String cancelName) {        
        super(0);
        
        if (dataSet == null)
            throw new NullPointerException();
        
        this.dataSet = dataSet;
        
        // The first argument of each add is the command id, which is also used to size and style
        // the button and by pressButton.
        addTextButton("Yes", Messages.getMessage("General", yesName));
        addTextButton("No", Messages.getMessage("General", noName));
        addTextButton("Cancel", Messages.getMessage("General", cancelName));

        // Each button is the font height plus 10 pixels tall and the widest label plus 20 wide:
        // label widths of 30, 25 and 48 give a width of 68 for all three.
        FontMetrics fm = FallbackFont.getMetrics(FontFactory.deriveFontByStyle(dataSet.baseFont, FontStyle.STYLE_BOLD));
        int height = fm.getHeight() + 10;
        int width1 = fm.stringWidth(Messages.getMessage("General", yesName));
        int width2 = fm.stringWidth(Messages.getMessage("General", noName));
        int width3 = fm.stringWidth(Messages.getMessage("General", cancelName));
        int width4 = Math.max(Math.max(width1, width2), width3) + 20;
        
        setControlSize("Yes", width4, height);
        setControlSize("No", width4, height);
        setControlSize("Cancel", width4, height);
        
        setControlUI("Yes", StyledButtonUI.createConfirmation());
        setControlUI("No", StyledButtonUI.createRegular());
        setControlUI("Cancel", StyledButtonUI.createRegular());
    }
    
    /**
     * Acts as if the button with the given id had been pressed.
     */
    void pressButton(String id) {
        fireAction(id);
    }

}
