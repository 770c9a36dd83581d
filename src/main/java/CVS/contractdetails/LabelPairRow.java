package CVS.contractdetails;

import CVS.ComponentsV2.TransparentPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * panel with two labels next to each other. the first left aligned and the
 * second right aligned
 */
class LabelPairRow extends TransparentPanel {

	private final JLabel leftLabel;
	private final JLabel rightLabel;

	/**
	 * creates the panel and set color and font
	 */
	LabelPairRow(PairEntry pair) {
		// Zero gaps keep the labels side by side. InstrumentDetailsPane sets both widths to column
		// maxima so that rows line up.
		this.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		this.leftLabel = new JLabel(pair.getLabel(), JLabel.LEFT);
		this.rightLabel = new JLabel(pair.getValue(), JLabel.RIGHT);

		// colors
		final Color color = pair.getColor();
		this.leftLabel.setForeground(color);
		this.rightLabel.setForeground(color);

		// font
		final Font font = pair.getFont();
		this.leftLabel.setFont(font);
		this.rightLabel.setFont(font);

		this.add(leftLabel);
		this.add(rightLabel);

		// Row and label heights are capped at font size + 5, for example 17 for size 12, while the
		// widths are unchanged.
		final int height = pair.getFont().getSize() + 5;
		this.leftLabel.setMaximumSize(new Dimension(
				this.leftLabel.getMaximumSize().width, height));
		this.rightLabel.setMaximumSize(new Dimension(
				this.rightLabel.getMaximumSize().width, height));

		this.setMaximumSize(new Dimension(this.getMaximumSize().width, height));
	}

	public JLabel getLeftLabel() {
		return this.leftLabel;
	}

	public JLabel getRightLabel() {
		return this.rightLabel;
	}

}
