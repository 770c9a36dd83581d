/*
 * Confirm and cancel buttons side by side, both reporting to the same StringActionListener. The
 * confirm button keeps ColorButton's default blue and the cancel button starts white, laid out in
 * two GridBag columns. setFont makes confirm bold and gives both buttons one shared preferred and
 * minimum size. applyTheme recolours both buttons from a LookSettings theme.
 */
package CVS.options.view;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ui.format.LayoutUtils;
import CVS.ui.format.LocalizedText;
import CVS.look.settings.LookSettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class ConfirmCancelPanel extends TransparentPanel {
	private final ColorButton confirmButton;
	private final ColorButton cancelButton;


	public ConfirmCancelPanel(final StringActionListener listener) {
		super();

		confirmButton = new ColorButton("confirm");

		confirmButton.setText(LocalizedText.text("confirm"));

		cancelButton = new ColorButton("cancel");
		cancelButton.setBackground(Color.WHITE);

		cancelButton.setText(LocalizedText.text("cancel"));
		confirmButton.addFireListener(listener);
		cancelButton.addFireListener(listener);

		layoutButtons();


	}

	@Override
	public void dispose() {
		if(canClose()) { return; }


		confirmButton.dispose();
		cancelButton.dispose();
		super.dispose();
	}

	private void layoutButtons() {
		this.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		// The constraints object is reused, so both cells get weight 1 and share the spare width
		// equally. Confirm is anchored east and cancel west, which keeps the pair together in the
		// middle with cancel's 5 pixel left inset as the gap.
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.EAST;
		add(confirmButton, constraints);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.insets = new Insets(0, 5, 0, 0);
		add(cancelButton, constraints);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// If setFont runs before the constructor has assigned the buttons, such as from the
		// superclass constructor, they are null and only the panel font is set.
		if(confirmButton == null) { return; }
		Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
		cancelButton.setFont(font);
		confirmButton.setFont(boldFont);

		// Both buttons get the same size, so they match in width whatever their text lengths.
		Dimension size = LayoutUtils.wideSize(font);

		confirmButton.setPreferredSize(size);
		cancelButton.setPreferredSize(size);
		confirmButton.setMinimumSize(size);
		cancelButton.setMinimumSize(size);
	}

	public void applyTheme(LookSettings theme) {
		Color accentColor = theme.getColor("background light accent color");
		// ColorButton.setBackground also derives the confirm button's hover colour from this
		// accent.
		this.confirmButton.setBackground(accentColor);

		Color darkColor = theme.getColor("foreground");
		this.cancelButton.setForeground(darkColor);
	}


}
