/*
 * Lays out and draws the horizontal strike axis below the option chart. setChart and setBounds
 * both rebuild a list of StrikeMark entries from the chart's points; paint then draws the axis
 * line, a small tick per entry and each strike label. The list is the state shared between
 * rebuilding and painting, and both lock on it. Labels are thinned out so that a label is placed
 * only where it does not run into the previous one, so the axis shows at most one label per bar.
 */
package CVS.chart2;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

/**
 * Horizontal strike axis of the option chart.
 */
class StrikeScale extends LifecycleObject {

	private OptionChartView chart;
	private Rectangle bounds = new Rectangle();
	private Color textColor;
	private Color lineColor;
	private Font font;
	private ObjectList strikes = new ObjectList();
	private int fontHeight;

	/**
	 * Constructor
	 */
	public StrikeScale() {

	}

	/** @see LifecycleObject#release() **/
	@Override
	public void release() {
		// Makes a second release a no-op, so the list is not released twice.
		if (isReleased2()) {
			return;
		}
		this.strikes.release();
		this.chart = null;
		super.release();
	}

	public void setChart(OptionChartView chart) {
		this.chart = chart;
		// Rebuilding returns early until bounds have a width and the chart has points, so setChart
		// and setBounds may be called in either order.
		rebuildStrikes();
	}

	public Rectangle getBounds() {
		return this.bounds;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.bounds.setBounds(x, y, width, height);
		rebuildStrikes();
	}

	public void setColors(Color badgeColor, Color textColor) {
		this.textColor = textColor;
		// The line colour is derived from the badge colour, not passed in directly.
		this.lineColor = ColorUtil.deriveLineColor(badgeColor);
	}

	public void setFont(Font font) {
		Font plainFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
		// An equal font is ignored. setFont does not rebuild, so a new font changes label spacing
		// only at the next setChart or setBounds.
		if (this.font != null && this.font.equals(plainFont)) {
			return;
		}
		this.font = plainFont;
		// The point size is used in paint as the baseline offset below the axis line.
		this.fontHeight = plainFont.getSize();
	}

	/**
	 * Places a strike label at each chart point whose label does not overlap the previous one.
	 */
	private void rebuildStrikes() {
		try {
			OptionChartView chart = this.chart;
			if (chart == null) {
				return;

			}
			Rectangle chartBounds = this.bounds;
			// A zero-width scale has nothing to lay out, so the old entries are kept.
			if (chartBounds.width == 0) {
				return;

			}
			ObjectListView chartPoints = chart.getPoints();
			final int pointCount = chartPoints.size();
			if (pointCount == 0) {
				return;
			}
			FontMetrics labelMetrics = null;
			if (this.font != null) {
				labelMetrics = FallbackFont.getMetrics(this.font);
			}
			StrikeMark strikeLabel;
			synchronized (this.strikes) {
				this.strikes.clear();
				// The first label sits at the centre of the first bar. For example, left padding
				// 10 and bar width 20 give x = 20.
				int nextX = chart.getLeftPadding() + chart.getBarWidth() / 2;
				// Starting at 0 means the first point is always labelled.
				int lastLabelEndX = 0;
				int labelEndX;
				ChartEntry nextPoint;
				for (int idx = 0; idx < pointCount; idx = idx + 1) {
					nextPoint = (ChartEntry) chartPoints.get(idx);
					if (nextPoint == null) {
						// A null point ends the layout, so later points get no label.
						break;
					}
					// A point is labelled only if it starts at or after the end of the last placed
					// label. For example, if the last label ends at 60 and bars are 20 wide with
					// spacing 5, x = 45 is skipped and x = 70 is labelled.
					if (nextX >= lastLabelEndX) {
						strikeLabel = new StrikeMark(this);
						strikeLabel.strike = nextPoint.getItem();
						strikeLabel.xPos = nextX;
						strikeLabel.yOffset = 15;
						this.strikes.add(strikeLabel);
						if (labelMetrics != null) {
							// The label's right edge plus a 10 px gap. A 30 px label at x = 20
							// ends at 60.
							labelEndX = nextX + labelMetrics.stringWidth(strikeLabel.strike.getLabel());
							labelEndX = labelEndX + 10;
						} else {
							// Without font metrics, each label is assumed to take 50 px.
							labelEndX = nextX + 50;
						}
						lastLabelEndX = labelEndX;
					}
					// Steps to the centre of the next bar whether or not this point was labelled.
					nextX = nextX + chart.getBarSpacing() + chart.getBarWidth();
				}
			}
		} catch (Throwable t) {
			// Errors are reported rather than thrown, leaving whatever entries were built so far.
			ErrorReporter.report(t, this.getClass(), "Option Charts Strikes Scale - rebuild");
		}
	}

	/**
	 * Paints strikes scale for specified area
	 *
	 * @param g Graphics object for paint
	 */
	public void paint(Graphics g) {
		try {
			Rectangle chartBounds = this.bounds;

			if (this.lineColor != null) {
				g.setColor(this.lineColor);
			}
			// Axis line along the top edge of the bounds; entry x positions are offsets from
			// bounds.x.
			g.drawLine(chartBounds.x, chartBounds.y, chartBounds.x + chartBounds.width, chartBounds.y);
			StrikeMark sm;
			synchronized (this.strikes) {
				for (int idx = 0; idx < this.strikes.size(); idx = idx + 1) {
					sm = (StrikeMark) this.strikes.get(idx);
					// Ticks are 3 px long, hanging down from the axis line.
					g.drawLine(chartBounds.x + sm.xPos, chartBounds.y, chartBounds.x + sm.xPos, chartBounds.y + 3);
				}
			}
			if (this.textColor != null) {
				g.setColor(this.textColor);
			}
			if (this.font != null) {
				g.setFont(this.font);
			}
			Graphics2D g2d = (Graphics2D) g;
			RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
			Map oldHints = hintsCache.getHints(g2d);
			// Labels are drawn with the desktop rendering hints, and the caller's hints are put
			// back afterwards.
			hintsCache.setHints(g2d, hintsCache.getDesktopHints());
			synchronized (this.strikes) {
				for (int idx = 0; idx < this.strikes.size(); idx = idx + 1) {
					sm = (StrikeMark) this.strikes.get(idx);
					// The baseline sits one font size plus 3 px below the axis line, just under
					// the ticks.
					g.drawString(sm.strike.getLabel(), chartBounds.x + sm.xPos, chartBounds.y + this.fontHeight + 3);
				}
			}
			hintsCache.setHints(g2d, oldHints);
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "Option Charts Strikes Scale - paint");
		}
	}
}
