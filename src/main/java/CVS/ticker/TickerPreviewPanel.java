/*
 * Paints a fixed two-row sample quote so theme colours can be judged. The first row holds the
 * description, the last price and a triangle; the second holds the symbol, net change and percent
 * change. The colours are read from the owning TickerPreview's config on every paint, so setting
 * changes show at the next repaint. The block is measured first and then centred in the panel, and
 * the antialiasing hint is restored at the end.
 */
package CVS.ticker;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.themes.ModuleConfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

class TickerPreviewPanel extends ComponentPanel {
	/**
	 * Supplies the ModuleConfig whose colour settings are painted.
	 */
	final TickerPreview owner;

	TickerPreviewPanel(TickerPreview tickerPreview) {
		super();
		owner = tickerPreview;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g1) {
		paintTicker(g1);
	}

	private void paintTicker(Graphics g1) {
		Graphics2D g = (Graphics2D) g1;
		Object aaHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		ModuleConfig theme = owner.getConfig();

		Color bg_color = (Color) theme.getSetting("background color").getValue();
		Color fg_color = (Color) theme.getSetting("text color").getValue();
		Color lower_color = (Color) theme.getSetting("lower value color").getValue();
		Color higher_color = (Color) theme.getSetting("higher value color").getValue();

		int size = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize();
		// ar is the width and ah the height in pixels of the triangle drawn after the last price;
		// ah also sets the minimum height of the first row.
		int ar = 16;
		int ah = 10;

		Font f1 = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL,
				size, FontStyle.STYLE_BOLD);
		Font f2 = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL,
				size, FontStyle.STYLE_BOLD);
		Font f3 = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL,
				size, FontStyle.STYLE_BOLD);
		Font f4 = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL,
				size, FontStyle.STYLE_BOLD);
		Font f5 = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL,
				size, FontStyle.STYLE_BOLD);

		FontMetrics fm1 = g1.getFontMetrics(f1);
		FontMetrics fm2 = g1.getFontMetrics(f2);
		FontMetrics fm4 = g1.getFontMetrics(f4);
		FontMetrics fm5 = g1.getFontMetrics(f5);
		FontMetrics fm3 = g1.getFontMetrics(f3);

		int lw = 10;

		String description = Messages.getMessage("ContractDescriptions", "Soybean Oil") + "("
				+ Messages.getMessage("Charts", "daily_view") + ")";
		String symbol = "BOH04";
		String last_price = "33.70 S";
		String net_change = "+1.50";
		String net_change_percent = "+4.6 %";

		// The sample change "+1.50" parses to 1.5, so the positive branches below are the ones
		// taken and the higher-value colour is used.
		double chg = Double.parseDouble(net_change);
		// The width is the wider of the two rows, each made of its texts plus lw gaps; the first
		// row also reserves ar for the triangle.
		int width = Math.max(
				fm1.stringWidth(description) + lw + fm2.stringWidth(last_price)
						+ lw + ar + lw, fm1.stringWidth(symbol) + lw
						+ fm4.stringWidth(net_change) + lw
						+ fm5.stringWidth(net_change_percent) + lw);
		// The first row is at least ah tall so the triangle fits.
		int r1_height = Math.max(
				Math.max(fm1.getHeight(), fm2.getHeight()),
				ah);
		int r2_height = Math.max(
				Math.max(fm3.getHeight(), fm4.getHeight()),
				fm5.getHeight());
		int height = r1_height + r2_height;

		g1.setColor(bg_color);
		// The fill covers the whole panel before the translate, so the margins around the centred
		// block get the background colour too.
		g1.fillRect(0, 0, getWidth(), getHeight());

		// center ticker in the panel
		g1.translate((getWidth() - width) >> 1, (getHeight() - height) >> 1);

		int tx = 0;
		int ty = 0;
		g1.setColor(fg_color);
		g1.setFont(f1);
		// The baseline sits a quarter of the font height plus one below the row top; for example,
		// a height of 16 gives 16/2/2+1 = 5.
		g1.drawString(description, tx + 0, ty + (fm1.getHeight() / 2 / 2) + 1);
		// last price
		tx += (fm1.stringWidth(description) + lw);
		Color so;
		// The price colour follows the sign of the change; a zero or NaN change leaves so as null.
		if (!Double.isNaN(chg) && chg < 0) {
			so = lower_color;
		} else if (!Double.isNaN(chg) && chg > 0) {
			so = higher_color;
		} else {
			so = null;
		}
		g1.setColor(so);
		g1.setFont(f2);
		int hb = (fm2.getHeight() / 2 / 2) + 1;
		g1.drawString(last_price, tx, ty + hb);
		tx += fm2.stringWidth(last_price) + lw;
		int[] xp = { 1, 2, 3 };
		int[] yp = { 4, 5, 6 };
		if (!Double.isNaN(chg) && chg < 0) {
			g1.setColor(lower_color);
			xp[0] = tx;
			yp[0] = ty + hb - ah + 1;
			xp[1] = tx + ar + 1;
			yp[1] = ty + hb - ah + 1;
			xp[2] = tx + (ar / 2);
			yp[2] = (ah / 2) - 1;
			g1.fillPolygon(xp, yp, 3);
			// Each triangle gets a contrasting highlight line along one edge: light grey for a
			// drop, white for a rise.
			g1.setColor(Color.LIGHT_GRAY);
			g1.drawLine(xp[0] + 2, yp[0] + 1, xp[2], yp[2] - 2);
		} else if (!Double.isNaN(chg) && chg > 0) {
			g1.setColor(higher_color);
			xp[0] = tx;
			yp[0] = (ah / 2) - 1;
			xp[1] = tx + ar + 3;
			yp[1] = (ah / 2) - 1;
			xp[2] = tx + (ar / 2) + 2;
			yp[2] = ty + hb - ah;
			g1.fillPolygon(xp, yp, 3);
			g1.setColor(Color.WHITE);
			g1.drawLine(xp[0] + 4, yp[0] - 2, xp[2], yp[2] + 2);
		}

		// The second row starts r1_height down. The symbol reuses the price colour so, while both
		// change texts use the text colour.
		ty += r1_height;
		tx = 0;
		g1.setColor(so);
		g1.setFont(f3);
		g1.drawString(symbol, tx, ty
				+ (fm3.getHeight() / 2 / 2) + 1);

		tx += fm3.stringWidth(symbol) + lw;
		g1.setColor(fg_color);
		g1.setFont(f4);
		g1.drawString(net_change, tx, ty
				+ (fm4.getHeight() / 2 / 2) + 1);

		tx += fm4.stringWidth(net_change) + lw;
		g1.setFont(f5);
		g1.drawString(net_change_percent, tx, ty
				+ (fm5.getHeight() / 2 / 2) + 1);

		tx += fm5.stringWidth(net_change_percent) + lw;

		// Restores the saved hint so later painting with this Graphics does not inherit the
		// antialiasing switched on above.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				aaHint);
	}
}
