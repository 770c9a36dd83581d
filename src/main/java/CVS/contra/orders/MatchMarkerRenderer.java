/*
 * Draws a small circle in a cell to show pairing: a matched row gets a circle filled with a color
 * chosen by the parity of its pair number, and an unmatched row gets an empty outline. The row's
 * order is captured when Swing asks for the renderer component and is used by the paint that
 * follows. The circle shape is cached per cell size. The two colors are recomputed, reduced to
 * coarse channel levels, only when the color settings report a new modification time.
 */
package CVS.contra.orders;

import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.JTable;

@SuppressWarnings("serial")
class MatchMarkerRenderer extends ContraOrderCellRenderer
{
	private ContraOrdersModel model;
	private ContraOrderRow currentOrder;
	private Shape marker;
	private Dimension markerSize;
	private ContraTableSettings colorSettings;
	private long lastSettingsVersion;
	private Color oddColor;
	private Color evenColor;

	public MatchMarkerRenderer(ContraOrdersModel modelValue, ContraTableSettings settingsValue)
	{
		super(settingsValue);

		this.model = modelValue;
		this.colorSettings = settingsValue;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		// paintComponent gets no row argument, so the row's order is stored here for the paint
		// that follows.
		this.currentOrder = this.model.getOrder(row);
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	@Override
	public void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);

		try
		{
			boolean isMatched = ((this.currentOrder != null) &&
					((this.currentOrder.getMatchStatus() == MatchState.MATCHED) ||
					(this.currentOrder.getMatchStatus() == MatchState.UNMATCHED)));

			if (isMatched)
			{
				// paint the matching marker

				int width = this.getWidth();
				int height = this.getHeight();

				// The shape is rebuilt only when the cell size changes; a 60 by 20 cell gets a 10
				// pixel circle with its corner at (25, 5).
				if ((this.marker == null) || (this.markerSize == null) ||
						(this.markerSize.width != width) || (this.markerSize.height != height))
				{
					this.marker = new Ellipse2D.Double(
							(width / 2) - 5,
							(height / 2) - 5,
							10,
							10);

					this.markerSize = new Dimension(width, height);
				}

				Graphics2D g2d = (Graphics2D) graphics;
				g2d.setRenderingHint(
						RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

				// paint the color alternative indicator
				if (this.currentOrder.getMatchStatus() == MatchState.MATCHED)
				{
					g2d.setPaint(this.pickColor(this.currentOrder.getMatchSequence()));
					g2d.fill(this.marker);
				}

				// use a neutral color to paint the border
				g2d.setPaint(Color.BLACK);
				g2d.draw(this.marker);
			}
		}
		catch (Throwable thr)
		{
			ErrorReporter.report(thr, this.getClass(), "COM - paint the matching marker");
		}
	}

	private Color pickColor(int rowSequence)
	{
		// get the last modified time stamp
		long timeStamp = this.colorSettings.getLastModified();

		// The colors are recomputed whenever the settings' modification time differs from the
		// stored one, which starts at zero.
		if (this.lastSettingsVersion != timeStamp)
		{
			// reduce the configured colors to simple colors
			this.evenColor = this.toPastel(
					this.colorSettings.getColor("Even Matched Set Color"));
			this.oddColor = this.toPastel(
					this.colorSettings.getColor("Odd Matched Set Color"));

			// remember the settings version
			this.lastSettingsVersion = timeStamp;
		}

		// Pair numbers alternate colors: 0 and 2 take the even color, and 1 takes the odd color.
		if ((rowSequence % 2) == 0)
		{
			return this.evenColor;
		}
		else
		{
			return this.oddColor;
		}
	}

	private Color toPastel(Color color)
	{
		int r = this.quantizeChannel(color.getRed());
		int g = this.quantizeChannel(color.getGreen());
		int b = this.quantizeChannel(color.getBlue());

		return new Color(r, g, b);
	}

	/**
	 * Each channel drops to one of three levels: below 85 gives 0, below 240 gives 127, and
	 * anything else gives 255, so (200, 50, 250) becomes (127, 0, 255).
	 */
	private int quantizeChannel(int channel)
	{
		if (channel < 85)
		{
			return 0;
		}
		else if (channel < 240)
		{
			return 127;
		}

		return 255;
	}
}
