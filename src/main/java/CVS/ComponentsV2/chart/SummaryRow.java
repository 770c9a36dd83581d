/*
 * Shows a bold title and value on one row above a horizontal separator, with 5 px of padding
 * around them. setValue writes the value text and its color only while details are enabled, and
 * turning details off blanks the value. setFont makes every font bold, sets both labels one point
 * larger and sets the panel height from that size, while getContentWidth measures the two texts so
 * a container can size the row.
 */
package CVS.ComponentsV2.chart;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ToolsBarSeparator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class SummaryRow extends ComponentPanel {

	private boolean detailsEnabled;

	private ComponentPanel row;

	private AutoSizeLabel titleLabel;
	private AutoSizeLabel valueLabel;

	public SummaryRow() {
		super();

		// Details start enabled, so setValue shows values until told otherwise.
		this.detailsEnabled = true;

		initComponents();

		layoutComponents();

		// Runs after layout so the row and labels exist to receive the font, and it also sets the
		// initial height.
		setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
	}

	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}

		super.dispose();

		if (this.row != null) {
			this.row.dispose();
			this.row = null;
		}

		this.titleLabel = null;
		this.valueLabel = null;

		// The row is disposed and the labels dropped, then removeAll detaches every child.
		removeAll();
	}

	private void initComponents() {
		this.row = new ComponentPanel();

		this.titleLabel = new AutoSizeLabel("");
		this.valueLabel = new AutoSizeLabel("");
	}

	private void layoutComponents() {
		this.row.setLayout(new BoxLayout(this.row, BoxLayout.X_AXIS));
		this.row.add(this.titleLabel);
		this.row.add(Box.createHorizontalGlue());
		this.row.add(this.valueLabel);

		final ToolsBarSeparator sep = new ToolsBarSeparator(
				Orientation.HORIZONTAL);

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(this.row);
		add(sep);
	}

	public void setTitle(String title) {
		if (this.titleLabel == null) {
			return;
		}

		this.titleLabel.setText(title);
	}

	public void setDetailsEnabled(boolean details) {
		this.detailsEnabled = details;

		if (this.detailsEnabled == false) {
			// While details are disabled the value stays blank, because setValue returns early.
			this.valueLabel.setText("");
		}
	}

	public void setValue(String value, Color color) {
		if (this.detailsEnabled == false) {
			return;
		}

		if (this.valueLabel != null) {
			if (value == null) {
				// A null value shows as empty text; the color is applied either way.
				this.valueLabel.setText("");
			} else {
				this.valueLabel.setText(value);
			}

			this.valueLabel.setForeground(color);
		}
	}

	public int getContentWidth() {
		if (canClose() == true || this.titleLabel == null
				|| this.valueLabel == null) {
			return 0;
		}

		// Set the bar width to as large as the label texts
		int width = 25;

		if (this.titleLabel.getText() != null) {
			FontMetrics metrics = getFontMetrics(this.titleLabel.getFont());

			width = width + metrics.stringWidth(this.titleLabel.getText());
		}

		if (this.valueLabel.getText() != null) {
			FontMetrics metrics = getFontMetrics(this.valueLabel.getFont());

			width = width + metrics.stringWidth(this.valueLabel.getText());
		}

		return width;
	}

	@Override
	public void setFont(Font font) {
		// Any incoming font is made bold: a plain 12 pt font gives a 12 pt bold panel and 13 pt
		// bold labels.
		Font ff = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);

		super.setFont(ff);

		if (this.row != null) {
			this.row.setFont(ff);
		}

		int height = 0;

		// Without labels, as after dispose, the height stays 0 and the panel is only 10 px tall.
		if (this.titleLabel != null) {
			int size = ff.getSize();
			size++;

			Font tif = FontFactory.deriveFontBySizeAndStyle(ff, size,
					FontStyle.STYLE_BOLD);

			this.titleLabel.setFont(tif);

			this.valueLabel.setFont(tif);

			FontMetrics metrics = getFontMetrics(tif);

			height = metrics.getHeight();
		}

		// Reset the height
		setHeight2(10 + height);
	}

	public void setValueGap(int gap) {
		JLabel label = this.valueLabel;

		if (label == null) {
			return;
		}

		// The gap is the whole right padding of the value label, so 0 removes it.
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, gap));
	}

	@Override
	public void setBackground(Color background) {
		super.setBackground(background);

		if (this.row != null) {
			this.row.setBackground(background);
		}

		if (this.titleLabel != null) {
			this.titleLabel.setBackground(background);
		}

		if (this.valueLabel != null) {
			this.valueLabel.setBackground(background);
		}
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);

		// The value label is skipped because setValue sets its color.
		if (this.titleLabel != null) {
			this.titleLabel.setForeground(color);
		}

		if (this.row != null) {
			this.row.setForeground(color);
		}
	}
}
