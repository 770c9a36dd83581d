/*
 * Shows one ColorRule as two rows: its name and formatted value on top, and below them an InfoLine
 * bar for the slice's fraction next to a percent label. The view registers itself as the slice's
 * ChartTheme listener in buildControls, so a resetColors from the slice re-runs refresh and
 * setAccentColor recolors the bar, and dispose unregisters it. refresh copies the name, value,
 * fraction and percent text, then picks the value label's color from the sign of the amount
 * against the current background. setFont gives the children plain and bold fonts and recomputes
 * the fixed percent width and the panel height, while getPreferredWidth measures the texts so a
 * container can size the rows.
 */
package CVS.ComponentsV2.chart;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.orderentry.CurrencyLabel;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SliceBarView extends ComponentPanel implements ChartTheme {

	/**
	 * 40% opacity, drawn over the existing pixels, used to dim slices that are not selected.
	 */
	private static final Composite dimComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);

	/**
	 * Fixed once in the constructor; a neutral slice forces it false whatever the caller asks.
	 */
	private final boolean showValues;

	private InfoLine titleBar;

	private ColorRule slice;

	private final JLabel nameLabel;

	private AutoSizeLabel valueLabel;
	private AutoSizeLabel percentLabel;

	private ComponentPanel topRow;
	private ComponentPanel bottomRow;

	private ChartOptions highlight;

	public SliceBarView(ColorRule slice, boolean showValues) {
		this.slice = slice;

		// Neutral slices don't display values
		if (slice.isNeutral()) {
			this.showValues = false;
		} else {
			this.showValues = showValues;
		}

		// Built before buildControls and buildLayout, which style this label and add it;
		// subclasses may supply another label.
		this.nameLabel = createNameLabel(slice.getName());

		buildControls();

		buildLayout();

		// Comes after buildLayout because the overridden setBackground passes the color to topRow
		// and the labels without checking them for null.
		setBackground(Color.WHITE);

		// Fills the texts, bar value and value color for the first time.
		refresh();
	}

	protected JLabel createNameLabel(String text) {
		return new AutoSizeLabel(text);
	}

	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}

		super.dispose();

		if (this.slice != null) {
			// Unregistering stops the slice from calling back into this view once it is disposed.
			this.slice.removeListener(this);
			this.slice = null;
		}

		if (this.titleBar != null) {
			this.titleBar.dispose();
			this.titleBar = null;
		}

		if (this.bottomRow != null) {
			this.bottomRow.dispose();
			this.bottomRow = null;
		}

		if (this.topRow != null) {
			this.topRow.dispose();
			this.topRow = null;
		}

		this.percentLabel = null;

		this.valueLabel = null;

		this.highlight = null;
	}

	private void buildControls() {
		this.slice.addListener(this);

		// Name component
		this.nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

		// Value component
		this.valueLabel = new AutoSizeLabel("");
		this.valueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.valueLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

		// Percent component
		this.percentLabel = new AutoSizeLabel("");
		this.percentLabel.setForeground(CurrencyLabel.DEFAULT_NEUTRAL);
		this.percentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.percentLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

		// The bar starts at the slice's current fraction and takes the slice's color as its own.
		this.titleBar = new InfoLine(getFraction());
		this.titleBar.setForeground(slice.getColor());
	}

	private void buildLayout() {
		// Layout
		try {
			// First row
			this.topRow = new ComponentPanel();
			topRow.setLayout(new BoxLayout(topRow, BoxLayout.X_AXIS));
			topRow.add(nameLabel);
			topRow.add(Box.createGlue());
			topRow.add(valueLabel);

			// Percent row
			this.bottomRow = new ComponentPanel();
			bottomRow.setLayout(new BoxLayout(bottomRow, BoxLayout.X_AXIS));
			bottomRow.add(titleBar);
			bottomRow.add(percentLabel);

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			add(Box.createVerticalGlue());

			add(this.topRow);

			if (this.bottomRow != null) {
				add(this.bottomRow);
			}

			add(Box.createVerticalGlue());
		} catch (Throwable err) {
			ErrorReporter.report(err, getClass(), "Slice Bar Chart - Build content");
		}
	}

	public ColorRule getSlice() {
		return this.slice;
	}

	public double getFraction() {
		return this.slice.getFraction();
	}

	public void refresh() {
		// Does nothing once dispose has cleared the slice.
		if (this.slice == null || canClose()) {
			return;
		}

		// Name
		if (this.nameLabel != null) {
			this.nameLabel.setText(this.slice.getName());
		}

		// Value
		if (this.valueLabel != null) {
			this.valueLabel.setText(this.slice.getFormattedValue());
		}

		// Draw the percentages
		if (this.titleBar != null) {
			// When values are hidden the bar is marked inactive, though its value is still
			// updated.
			this.titleBar.setActive(this.showValues);
			this.titleBar.setValue(getFraction());
		}

		if (this.percentLabel != null) {
			if (this.showValues) {
				this.percentLabel.setText(this.slice.getPercentText());
			} else {
				this.percentLabel.setText("");
			}
		}

		updateForeground();
	}

	private void updateForeground() {
		if (this.slice == null) {
			return;
		}

		Color bg = getBackground();

		double value = slice.getValue();

		// Example: 250.0 takes the positive color, -3.0 the negative one, and 0 or NaN (reported
		// as 0) the neutral one.
		if (value > 0.0) {
			applyPositiveColor(bg);
		} else if (value < 0.0) {
			applyNegativeColor(bg);
		} else {
			applyNeutralColor(bg);
		}
	}

	private void applyPositiveColor(Color bg) {
		// When the background is distinct from the default color, a contrast color is derived from
		// the two; otherwise the default is used unchanged.
		if (ColorUtil.isDistinctFrom(bg, CurrencyLabel.DEFAULT_POSITIVE)) {
			Color fg = ColorUtil.getContrastColor(bg, CurrencyLabel.DEFAULT_POSITIVE);

			this.valueLabel.setForeground(fg);
		} else {
			this.valueLabel.setForeground(CurrencyLabel.DEFAULT_POSITIVE);
		}
	}

	private void applyNegativeColor(Color bg) {
		if (ColorUtil.isDistinctFrom(bg, CurrencyLabel.DEFAULT_NEGATIVE)) {
			Color fg = ColorUtil.getContrastColor(bg, CurrencyLabel.DEFAULT_NEGATIVE);

			this.valueLabel.setForeground(fg);
		} else {
			this.valueLabel.setForeground(CurrencyLabel.DEFAULT_NEGATIVE);
		}
	}

	private void applyNeutralColor(Color bg) {
		if (ColorUtil.isDistinctFrom(bg, CurrencyLabel.DEFAULT_NEUTRAL)) {
			// Neutral values go through adjustForBackground with the flag set, not through
			// getContrastColor.
			Color fg = ColorUtil.adjustForBackground(bg, CurrencyLabel.DEFAULT_NEUTRAL, true);

			this.valueLabel.setForeground(fg);
		} else {
			this.valueLabel.setForeground(CurrencyLabel.DEFAULT_NEUTRAL);
		}
	}

	@Override
	public void resetColors() {
		// Called through the slice's change notification, so every field is read again from the
		// slice.
		refresh();
	}

	@Override
	public void setAccentColor(Color color) {
		// Called from ColorRule.applyColor when the slice's color is set.
		this.titleBar.setForeground(color);
	}

	@Override
	public void setBackground(Color background) {
		super.setBackground(background);

		propagateBackground(background);
	}

	private void propagateBackground(Color background) {
		// The slice null check turns this into a no-op after dispose.
		if (this.slice == null) {
			return;
		}

		this.nameLabel.setBackground(background);
		this.valueLabel.setBackground(background);
		this.topRow.setBackground(background);

		if (this.bottomRow != null) {
			this.bottomRow.setBackground(background);
		}

		if (this.titleBar != null) {
			this.titleBar.setBackground(background);
		}

		if (this.percentLabel != null) {
			this.percentLabel.setBackground(background);
		}
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);

		propagateForeground(color);
	}

	private void propagateForeground(Color color) {
		if (this.slice == null) {
			return;
		}

		// The value label and the bar are left alone: their colors come from updateForeground and
		// setAccentColor.
		this.nameLabel.setForeground(color);

		if (this.topRow != null) {
			this.topRow.setForeground(color);
		}

		if (this.percentLabel != null) {
			this.percentLabel.setForeground(color);
		}
	}

	public void setHighlight(ChartOptions options) {
		this.highlight = options;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// setHighlight must have been called before the first paint. Otherwise the dim composite
		// is left on the Graphics after this panel paints, so under Swing's paint order the
		// children drawn next appear at 40% opacity.
		if (this.highlight.isInteractive()) {
			return;
		}

		final Graphics2D g2 = (Graphics2D) g;

		if (this.slice.isSelected() == false && this.highlight.isActive()) {
			g2.setComposite(dimComposite);
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);

		if (this.slice == null || canClose()) {
			return;
		}

		// The value, the bottom row and the percent label get the bold form, while the name and
		// top row keep the plain font.
		Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);

		// Propagate the font
		if (this.topRow != null) {
			this.topRow.setFont(font);
		}

		if (this.nameLabel != null) {
			this.nameLabel.setFont(font);
		}

		if (this.valueLabel != null) {
			this.valueLabel.setFont(boldFont);
		}

		if (this.bottomRow != null) {
			this.bottomRow.setFont(boldFont);
		}

		if (this.percentLabel != null) {
			this.percentLabel.setFont(boldFont);
		}

		updateFont();
	}

	private void updateFont() {
		// Update the sizes
		updateBarWidth();

		int height = getPreferredHeight();

		setHeight2(height);
	}

	private void updateBarWidth() {
		// Set the percentage width to fit
		Font boldFont = FontFactory.deriveFontByStyle(getFont(), FontStyle.STYLE_BOLD);

		FontMetrics metrics = getFontMetrics(boldFont);

		if (this.percentLabel != null) {
			// Sized for the widest expected text, "-100.00%", plus 10 px, so the bar does not
			// shift as the percent changes; a 52 px text width gives 62.
			int width = 10 + metrics.stringWidth("-100.00%");

			this.percentLabel.setFixedSize(width, metrics.getHeight());
		}
	}

	public int getPreferredHeight() {
		return heightFor(getFont());
	}

	public int heightFor(Font font) {
		FontMetrics metrics = getFontMetrics(font);

		int value = metrics.getHeight();

		// Three text lines tall; a 16 px line height gives 48.
		int height = value * 3;

		return height;
	}

	public int getPreferredWidth() {
		if (canClose() == true || this.nameLabel == null || this.valueLabel == null) {
			return 0;
		}

		// Set the bar width to as large as the label texts
		int width = 15;

		if (this.nameLabel.getText() != null) {
			FontMetrics metrics = getFontMetrics(this.nameLabel.getFont());

			width = width + metrics.stringWidth(this.nameLabel.getText());
		}

		if (this.valueLabel.getText() != null) {
			FontMetrics metrics = getFontMetrics(this.valueLabel.getFont());

			width = width + metrics.stringWidth(this.valueLabel.getText());
		}

		// Adjust the width
		int textWidth = 0;

		if (this.percentLabel != null) {
			if (this.percentLabel.getText() != null) {
				FontMetrics metrics = getFontMetrics(this.percentLabel.getFont());

				textWidth = metrics.stringWidth(this.percentLabel.getText());
			}
		}

		if (this.titleBar != null) {
			Dimension size = this.titleBar.getPreferredSize();

			textWidth = textWidth + size.width;
		}

		textWidth = Math.max(textWidth, width);

		return textWidth;
	}

	public void setValueBorderGap(int width) {
		JLabel label = this.valueLabel;

		if (label == null) {
			return;
		}

		// The gap is added to the default 5 px right padding, so 8 gives 13.
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5 + width));
	}
}
