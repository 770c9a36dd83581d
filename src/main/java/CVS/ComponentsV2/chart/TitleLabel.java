package CVS.ComponentsV2.chart;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Title row of a chart legend: the chart title on the left and the total on the right, the total
 * kept clear of the percent column by the given width.
 */
public class TitleLabel extends ComponentPanel {

	private final JLabel titleText = new JLabel();
	private final JLabel totalText = new JLabel();

	public TitleLabel() {
		setLayout(new BorderLayout());
		setOpaque(false);
		add(titleText, BorderLayout.WEST);
		add(totalText, BorderLayout.EAST);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setTitleVisible(boolean visible) {
		titleText.setVisible(visible);
	}

	public void setTotal(String total, Color color) {
		totalText.setText(total);
		if (color != null)
			totalText.setForeground(color);
	}

	/**
	 * Width the title and the total need side by side.
	 */
	public int getTitleWidth() {
		int width = 0;
		Font font = getFont();
		if (font == null)
			return width;
		FontMetrics metrics = getFontMetrics(font);
		if (titleText.isVisible() && titleText.getText() != null)
			width += metrics.stringWidth(titleText.getText());
		if (totalText.getText() != null)
			width += 10 + metrics.stringWidth(totalText.getText());
		return width;
	}

	/**
	 * Keeps the total clear of a percent column of the given width.
	 */
	public void setWidth(int percentWidth) {
		totalText.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5 + percentWidth));
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		if (titleText != null) {
			titleText.setFont(font);
			totalText.setFont(font);
		}
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (titleText != null)
			titleText.setForeground(fg);
	}
}
