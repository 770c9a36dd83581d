/*
 * Builds a horizontal row of three buttons keyed "Yes", "No" and "Cancel", labelled from the
 * "General" messages under the caller's keys, with only "Yes" in the confirmation style.
 * resizeButtons gives all three the same size from the owner's font metrics, so those metrics must
 * be set before it runs.
 */
package CVS.chart;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.i18n.Messages;

import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

class ConfirmButtonPanel extends ControlPane {

    ConfirmButtonPanel(NewSpreadDialog owner, String yl, String rl, String cl) {
        super(BoxLayout.X_AXIS);
        this.owner = Objects.requireNonNull(owner);
        
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        addTextButton("Yes", Messages.getMessage("General", yl));
        addTextButton("No", Messages.getMessage("General", rl));
        addTextButton("Cancel", Messages.getMessage("General", cl));

        setControlUI("Yes",
                     StyledButtonUI.createConfirmation());
        setControlUI("No", StyledButtonUI.createRegular());
        setControlUI("Cancel", StyledButtonUI.createRegular());
    }

    public void resizeButtons() {
        int inr = 10;
        // Height is the font line height plus 10 pixels of inset; width is the widest of three
        // sample strings plus 180, so a widest string of 40 pixels gives 220.
        int h = owner.fontMetrics.getHeight() + inr;

        int w = Math.max(owner.fontMetrics.stringWidth("Ok"),
                Math.max(owner.fontMetrics.stringWidth("Reset"),
                    owner.fontMetrics.stringWidth("Cancel")));
        w += (9 * 20);

        setControlSize("Yes", w, h);
        setControlSize("No", w, h);
        setControlSize("Cancel", w, h);
    }
    final NewSpreadDialog owner;
}
