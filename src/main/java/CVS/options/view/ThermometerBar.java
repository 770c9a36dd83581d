package CVS.options.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.OptionType;
import CVS.look.settings.LookSettings;
import CVS.eventbased.strikes.OptionData;
import CVS.eventbased.strikes.PriceField;
import CVS.eventbased.strikes.PriceListener;
import CVS.eventbased.strikes.QuoteMonitor;
import CVS.eventbased.strikes.StrikeData;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import javax.swing.JToolTip;

public class ThermometerBar extends ComponentPanel implements PriceListener {

	private final ThermometerMouseHandler mouseHandler;
	private final ThermometerTooltip tooltip;

	private QuoteMonitor model;
	private StrikeData pair;

	public ThermometerBar(QuoteMonitor model, StrikeData pair) {
		this.model = model;
		this.pair = pair;
		// pair must not be null; the tooltip is built from the above strike.
		this.tooltip = new ThermometerTooltip(pair.getAboveStrike().getStrike());
		tooltip.setComponent(this);
		// 18 leaves room for the ask marker above the bar (y 0 to 5) and the bid marker below it
		// (y 13 to 18).
		this.setHeight2(18);

		if(model != null) {
			model.addListener(this);
		}


		mouseHandler = new ThermometerMouseHandler(this);
		this.addMouseListener(mouseHandler);
		this.setOpaque(false);


		// A non-null text registers the bar with the ToolTipManager; the shown content comes from
		// ThermometerTooltip.
		this.setToolTipText(" ");
	}

	@Override
	public void dispose() {
		if(canClose()) { return; }

		this.removeMouseListener(mouseHandler);


		if(model != null) {
			model.removeListener(this);
		}
		// Cleared only after unregistering the listener.
		model = null;
		pair = null;
		super.dispose();
	}

	@Override
	public JToolTip createToolTip() {
		return tooltip;
	}

	final void updateTooltip() {
		double higherPosition = computePosition(PriceField.ASK);
		double lowerPosition = computePosition(PriceField.BID);
		tooltip.setRange(higherPosition, lowerPosition);
	}


	/**
	 * Returns the price position in -1..1, and 0 (center) when no price or strike price is
	 * available or an error is reported.
	 */
	private double computePosition(PriceField field) {

		double relativePosition = 0;

		try {
			double marketPrice;
			if(field == PriceField.ASK) {
				marketPrice = model.getPrice(PriceField.ASK);
			} else {
				marketPrice = model.getPrice(PriceField.BID);
			}

			// Falls back from ask or bid, to trade, to settlement.
			if(Double.isNaN(marketPrice)) {
				marketPrice = model.getPrice(PriceField.TRADE); //fall to last
			}
			if(Double.isNaN(marketPrice)) {
				marketPrice = model.getPrice(PriceField.SETTLEMENT); //fall to close
			}

			if(Double.isNaN(marketPrice)) {
				return relativePosition; // no value available to calculate
			}

			OptionData data;
			// The bid is measured against the above strike and the ask against the below strike.
			if(field == PriceField.BID) {
				data = pair.getAboveStrike();
			} else {
				data = pair.getBellowStrike();
			}

			double basePrice = data.getStrike().getPrice();
			if(Double.isNaN(basePrice)) {
				return relativePosition; // no value available to calculate
			}

			// calculate position in range

			double lowerBound = Double.NaN;
			double upperBound = Double.NaN;

			double sd = model.getDeviation();

			// Without a usable deviation the range is 1000 ticks either side of the strike.
			if(Double.isNaN(sd) || Double.compare(sd, 0d) == 0) { // Deviation value is NaN or zero
				double tick = model.getInstrument().getTickSize();
				lowerBound = basePrice - 1000 * tick;
				upperBound = basePrice + 1000 * tick;
			} else {
				lowerBound = basePrice - sd;
				upperBound = basePrice + sd;
			}
				
			// Calls count positive above the strike, puts below. The divisor is the full range
			// width, so one deviation away gives 0.5. Example: strike 100, price 102, sd 4 gives 2
			// / 8 = 0.25.
			if(data.getOption().getOptionType() == OptionType.CALL) {
				relativePosition = (marketPrice - basePrice) / (upperBound - lowerBound);
			} else {
				relativePosition = (basePrice - marketPrice) / (upperBound - lowerBound);
			}

			relativePosition = Math.max(-1, relativePosition);
			relativePosition = Math.min(1, relativePosition);

		} catch(Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "EB - on the money pane - determine position in range");
		}

		return relativePosition;
	}


	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		try {
			Graphics2D g2 = (Graphics2D) g;
			// The bar spans x 4 to w - 4 and y 5 to 13, red to white on the left half and white to
			// green on the right.
			int w = getWidth();

			// left half
			int x = 4;
			int y = 5;
			int width = w/2 - x;
			int height = 8;

			// right half
			int x2 = x + width;
			int y2 = 5;
			int width2 = w - x2 - 4;
			int height2 = 8;

			// paint left half
			GradientPaint paint1 = new GradientPaint(x, y, LookSettings.ERROR_RED, x + width, y + height, Color.WHITE);
			g2.setPaint(paint1);
			// shape to fill
			g2.fill(new Rectangle2D.Float(x, y, width, height));

			// paint right half
			GradientPaint paint2 = new GradientPaint(x2, y2 + height2, Color.WHITE, x2 + width2, y2, LookSettings.DARK_GREEN);
			g2.setPaint(paint2);
			// shape to fill
			g2.fill(new Rectangle2D.Float(x2, y2, width2, height2));

			// paint rect
			g.setColor(Color.BLACK);
			g.drawRect(x - 1, 5, w - 8, 8);

			//graphics: turn on  anti-aliasing
			Object oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// The markers are drawn with antialiasing, which is then restored for later painting.
			paintAskMarker(g2);
			paintBidMarker(g2);

			// restore the previous anti-aliasing hint
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);


		} catch(Throwable ex) {
			ErrorReporter.report(ex, this.getClass(), "EB - on the money pane - paint thermometer");
		}
	}



	/**
	 * the marker sits above the thermometer line
	 * @param g
	 */
	private void paintAskMarker(Graphics2D g) {
		// Maps -1..1 onto the bar. Example: width 208, position 0.25 gives 4 + round(200 * 1.25 /
		// 2) = 129.
		int x = 4 + (int)Math.round((getWidth() - 8) * (computePosition(PriceField.ASK) + 1) / 2);
		int y = 0;

		int x1 = x; // tip of triangle
		int y1 = 5; // tip of triangle at the top of the bar
		int x2 = x1 - 4; // left point of triangle
		int y2 = y; // left point of triangle
		int x3 = x1 + 4; // right point of triangle
		int y3 = y2;


		GeneralPath triangle = new GeneralPath();
		triangle.moveTo(x2, y2);
		triangle.lineTo(x1, y1);
		triangle.lineTo(x3, y3);
		triangle.closePath();

		g.fill(triangle);
	}

	/**
	 * the marker sits below the thermometer line
	 * @param g
	 */
	private void paintBidMarker(Graphics2D g) {
		// Same mapping as the ask marker; this triangle points up from the component bottom to the
		// bar bottom at y 13.
		int x = 4 + (int)Math.round((getWidth() - 8) * (computePosition(PriceField.BID) + 1) / 2);
		int y = getHeight();

		int x1 = x; // tip of triangle
		int y1 = 13; // tip of triangle at the bottom of the bar
		int x2 = x1 - 4; // left point of triangle
		int y2 = y; // left point of triangle
		int x3 = x1 + 4; // right point of triangle
		int y3 = y2;


		GeneralPath triangle = new GeneralPath();
		triangle.moveTo(x2, y2);
		triangle.lineTo(x1, y1);
		triangle.lineTo(x3, y3);
		triangle.closePath();

		g.fill(triangle);
	}

	/**
	 * Any price change repaints; the marker positions are recomputed while painting.
	 */
	@Override
	public void onPrice(PriceField priceField, double v) {
		repaint();

	}


	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// setFont can run from the superclass constructor before the tooltip is assigned.
		if(tooltip == null) { return; }
		tooltip.setFont(font);
	}
}
