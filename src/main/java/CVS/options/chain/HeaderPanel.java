/*
 * Shows one line of text, white on black in the bold default font, centred between horizontal
 * glue. Whenever the font changes, the panel's preferred size follows the label's. setHeaderText
 * puts the same text in the tooltip so clipped text can still be read.
 */
package CVS.options.chain;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;

class HeaderPanel extends ComponentPanel {

	private AutoSizeLabel headerLabel;
	final OptionChainTable table;

	public HeaderPanel(OptionChainTable outer) {
		table = Objects.requireNonNull(outer);
		headerLabel = new AutoSizeLabel("HEADER");
		headerLabel.setForeground(Color.WHITE);
		// Glue on both sides centres the label horizontally.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalGlue());
		add(headerLabel);
		add(Box.createHorizontalGlue());
		setBackground(Color.BLACK);
		// By now the label exists, so this call also sizes the panel to the bold label.
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
	}

	@Override
    public void dispose() {
		if(canClose()) { return; }
		super.dispose();
	}

	public void setHeaderText(String text) {
		headerLabel.setText(text);
		headerLabel.setToolTipText(text);
	}

	@Override
	public void setFont(Font font) {
		// the super constructor may call this before the label exists
		if (headerLabel != null) {
			headerLabel.setFont(font);
			setPreferredSize(headerLabel.getPreferredSize());
		}
		super.setFont(font);


	}
}
