/*
 * Horizontal bar holding the Apply, Apply to All and Cancel buttons for the indicators dialog. The
 * buttons are sized from the dialog's font metrics so the longest localized label fits.
 */
package CVS.chart;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.i18n.Messages;

import java.util.Objects;
import javax.swing.BoxLayout;

class IndicatorButtonBar extends ControlPane {
	final IndicatorsDialog owner; //This reference
	
	IndicatorButtonBar(final IndicatorsDialog owner) { //constructor
		super(BoxLayout.X_AXIS);
		this.owner = Objects.requireNonNull(owner);
		// The first argument is the key that setControlUI and setControlSize use below, and the
		// second is the localized text shown on the button.
		addTextButton("Apply", Messages.getMessage("General", "Apply"));
		addTextButton("Apply to All", Messages.getMessage("General", "Apply to All"));
		addTextButton("Cancel", Messages.getMessage("General", "Cancel"));
		setControlUI("Apply", StyledButtonUI.createConfirmation());
		setControlUI("Apply to All", StyledButtonUI.createRegular());
		setControlUI("Cancel", StyledButtonUI.createRegular());
		// All three buttons get the same size: the widest label plus 40 pixels. For example, a
		// widest label of 70 px gives 110. The height is the font height plus 10.
		int w = Math.max(owner.fontMetrics.stringWidth(Messages.getMessage("General", "Apply")),
			Math.max(owner.fontMetrics.stringWidth(Messages.getMessage("General", "Apply to All")),
			owner.fontMetrics.stringWidth(Messages.getMessage("General", "Cancel")))) + 40;
		int h = owner.fontMetrics.getHeight() + 10;
		setControlSize("Apply", w, h);
		setControlSize("Apply to All", w, h);
		setControlSize("Cancel", w, h);
	}
}
