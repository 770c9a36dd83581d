/*
 * Draws the menu's header bar: a black panel with the contract text centered in white between two
 * horizontal glue boxes. Each font change resizes the panel to fit the label.
 */
package CVS.contextmenu;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;

class HeaderPanel extends ComponentPanel {
	/**
	 * Starts with the same placeholder text showFor uses when there is no contract.
	 */
	private AutoSizeLabel label = new AutoSizeLabel("HEADER");
	final ContractContextMenu owner;

	public HeaderPanel(ContractContextMenu owner) {
		super();

		Objects.requireNonNull(owner);

		this.owner = owner;

		this.label.setForeground(Color.WHITE);
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(Box.createHorizontalGlue());
		this.add(this.label);
		this.add(Box.createHorizontalGlue());

		this.setBackground(Color.BLACK);
		this.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

		return;
	}

	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}

		super.dispose();

		return;
	}

	public void setHeaderText(String text) {
		this.label.setText(text);
		this.label.setToolTipText(text);

		return;
	}

	@Override
	public void setFont(Font font) {
		// The null check covers calls made before the label field initializer has run, such as
		// from a superclass constructor.
		if (this.label != null) {
			this.label.setFont(font);

			this.updateSize();
		}

		super.setFont(font);
	}

	private void updateSize() {
		int width, height;
		Dimension size;

		// Pads the label by 10 pixels in width and 5 in height; for example, an 80 by 15 label
		// gives 90 by 20.
		width = this.label.getPreferredSize().width + 10;
		height = this.label.getPreferredSize().height + 5;
		size = new Dimension(width, height);

		this.setPreferredSize(size);
		this.setMinimumSize(size);
		// Unbounded maximum width with a fixed height lets a BoxLayout parent stretch the bar
		// horizontally only.
		this.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));

		return;
	}

}
