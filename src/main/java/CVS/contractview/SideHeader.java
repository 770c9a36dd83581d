/*
 * Paints a one-line chain header: a C circle at the left, centred text, and a P circle after the
 * text. Each circle is filled with its side's colour when that side is selected and outlined in
 * white otherwise. The setters only store state and trigger no repaint, so new colours and
 * selections appear at the next paint.
 */
package CVS.contractview;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.JComponent;

class SideHeader extends JComponent {

	final OptionChainPanel panel;

	private String text;
	private Font textFont;
	private Font headerFont;

	private boolean putSelected;
	private boolean callSelected;
	private Color callFillColor;
	private Color putFillColor;
	private Color outlineColor;
	private Color textColor;
	private Color backgroundColor;

	public SideHeader(OptionChainPanel panel, LookSettings settings, String text) {
		super();

		if (panel == null) {
			throw new NullPointerException();
		}
		else {
			this.panel = panel;
		}

		this.text = text;
		// The bold default-size font is for the centre text, and the 11-point bold dialog font is
		// for the C and P letters.
		textFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD), FontFactory.getInstance().resolveDefaultSize());
		headerFont = FontFactory.getFontByFamily(FontFamily.FAMILY_DIALOG, 11.0F, FontStyle.STYLE_BOLD);

		// Only the call fill starts from a theme colour; the put fill stays unset until
		// setPutFillColor is called.
		callFillColor = settings.getColor(ThemeColor.DATA_STRIKES);
		outlineColor = Color.WHITE;

		textColor = settings.getColor(ThemeColor.DATA_STRIKES);
		backgroundColor = settings.getColor(ThemeColor.TABLE_STRIKES_BG);
	}

	public void setCallFillColor(Color color) {
		callFillColor = color;
	}

	public void setPutFillColor(Color color) {
		putFillColor = color;
	}

	public void setCallSelected(boolean selected) {
		callSelected = selected;
	}

	public void setPutSelected(boolean selected) {
		putSelected = selected;
	}

	@Override
	public void paintComponent(Graphics graphics) {
		final Graphics2D g2 = (Graphics2D)graphics;

		final RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
		// Saves the current hints and restores them at the end, so later painting with the same
		// Graphics keeps its settings.
		final Map oldHints = hintsCache.getHints(g2);
		hintsCache.setHints(g2, hintsCache.getDesktopHints());

		final Rectangle bounds = getBounds();
		final int LEFT = 0;
		final int BOTTOM = 0;

		int baseline = BOTTOM;
		int left = LEFT;

		g2.setColor(backgroundColor);
		g2.fillRect(left, baseline, bounds.width, bounds.height);

		if (callSelected) {
			g2.setColor(callFillColor);
			g2.fillOval(1, 2, 14, 14);
		}
		else {
			g2.setColor(outlineColor);
			g2.drawOval(1, 2, 14, 14);
		}

		g2.setFont(headerFont);
		g2.setColor(textColor);
		// The letter is placed inside the 14 px circle that spans x 1–15.
		g2.drawString("C", 5, 13);
		left += 21;

		int currentWidth = getBounds().width;
		FontMetrics metrics = FallbackFont.getMetrics(textFont);
		int stringWidth = metrics.stringWidth(text);
		// Reserves 42 px for the two circle areas and splits the rest evenly. For a width of 200
		// and text width 60, indent is (200 - 60 - 42) / 2 = 49, and the text starts at 21 + 49 =
		// 70.
		int indent = (currentWidth - stringWidth - 42) / 2;
		int x = left + indent;

		g2.setFont(textFont);
		g2.setColor(textColor);
		g2.drawString(text, x, 13);

		// Continuing the example, x becomes 70 + 60 + 49 = 179, then 184 for the P circle. P
		// itself is drawn at 189, inside that circle.
		x += stringWidth + indent;

		x += 5;

		if (putSelected) {
			g2.setColor(putFillColor);
			g2.fillOval(x, 2, 14, 14);
		}
		else {
			g2.setColor(outlineColor);
			g2.drawOval(x, 2, 14, 14);
		}

		x += 5;

		g2.setFont(headerFont);
		g2.setColor(textColor);
		g2.drawString("P", x, 13);

		hintsCache.setHints(g2, oldHints);
	}

}
