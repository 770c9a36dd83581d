/*
 * Draws a point-and-figure chart. Each ColumnData in the series' plot model becomes a column of X
 * crosses or O circles stacked between its low and high, with an outlined box in the month color
 * wherever a recorded entry value falls in a box. draw maps values to pixels from the graphics
 * state and hands each column to paintColumn, which picks the glyph helpers and draws the arrow
 * callout beside the first datum. Colors and bar size come from the attributes declared in
 * applyAttributes.
 */
package CVS.chart.renderer;

import CVS.util.ErrorReporter;
import CVS.util.ColorUtil;
import CVS.collections.ObjectListView;
import CVS.chart.GraphicsState;
import CVS.chart.CalloutAnnotation;
import CVS.chart.ColumnData;
import CVS.chart.SeriesAccessor;
import CVS.chart.DataSetProvider;
import CVS.chart.PaintFlags;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.currency.CurrencyManager;
import app.chart.popup.ChartColors;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class PointFigureColumn extends PlotItem {
	/**
	 * Arrow callout, registered as a listener from construction until release; clones build their
	 * own.
	 */
	private CalloutAnnotation arrowPrimitive;

	public PointFigureColumn (String in_name, DataSetProvider in_dataSource) {
		super (in_name, in_dataSource);
		arrowPrimitive = new CalloutAnnotation ("arrow");
		addListener (arrowPrimitive);
	}

	@Override
	public void release () {
		// Guards against unregistering and releasing the arrow twice.
		if (isReleased2 ()) return;
		removeListener (arrowPrimitive);
		arrowPrimitive.release ();
		super.release ();
	}

	@Override
	public void draw (Graphics g, InteractionMode pm, GraphicsState gs, PaintFlags pf) {
		try {
			Rectangle b = gs.getBounds ();
			int ox = gs.getOffsetX ();
			int oy = gs.getOffsetY ();
			double dvs = gs.getValueLow ();
			double dve = gs.getValueHigh ();
			Color axisColor = gs.getColor ();

			PropertyContainer ac = getAttributes ();
			Color xColor = (Color)ac.getProperty ("X Color").getValue ();
			Color oColor = (Color)ac.getProperty ("O Color").getValue ();
			Color mndColor = (Color)ac.getProperty ("Month Color").getValue ();

			// keep the symbols visible against a background of the same color
			if (axisColor != null) {
				if (axisColor.equals (xColor)) xColor = ColorUtil.darken (xColor);
				if (axisColor.equals (oColor)) oColor = ColorUtil.darken (oColor);
				if (axisColor.equals (mndColor)) mndColor = ColorUtil.darken (mndColor);
			}

			// Selection mode paints everything in the foreground on the background, overriding any
			// darkening above.
			if (pm == InteractionMode.SELECTION) {
				axisColor = ChartColors.BACKGROUND;
				xColor = ChartColors.FOREGROUND;
				oColor = ChartColors.FOREGROUND;
				mndColor = ChartColors.FOREGROUND;
			}

			if (dataSource == null)
				return;
			SeriesAccessor ds = dataSource.getSeries();
			if (ds == null)
				return;
			ObjectListView data = ds.getPlotModel ();

			Property p = ac.getProperty ("Bar Size");
			boolean large = false;
			if (p.getValue ().toString ().equals ("Large"))
				large = true;

			int x = b.x;
			int s = b.y;
			int e = b.y + b.height;
			// Pixels per value unit; e.g. bounds y 10, height 200 and values 100 to 200 give 2.0,
			// so low 120 maps to y1 = 170 and high 150 to y2 = 110.
			double dmtp = (e - s) / (dve - dvs);

			for (int i = 0; i < data.size (); i++) {
				Object datum = data.get (i);
				ColumnData cd = (ColumnData)datum;

				// The range's high is added to the column high, as in paintColumn's box count.
				double ro = cd.getRange () == null ? 0 : cd.getRange ().getHigh ();

				// Slots start at b.x and advance by ox + oy; the symbol is centered ox/2 pixels
				// in.
				int xHalf = x + (ox >> 1);
				int y1 = e - (int)((cd.low - dvs) * dmtp);
				int y2 = e - (int)((cd.high + ro - dvs) * dmtp);
				int cy = e - (int)((cd.last - dvs) * dmtp);

				boolean needsArrow = false;
				if (ds.getFirst () == datum)
					needsArrow = true;

				if (pm == InteractionMode.SELECTION) {
					Color gColor = ChartColors.FOREGROUND;
					paintColumn (g, ChartColors.BACKGROUND, gColor, gColor, gColor, cd, large, xHalf, y1, y2, cy, needsArrow);
				} else {
					paintColumn (g, axisColor, xColor, oColor, mndColor, cd, large, xHalf, y1, y2, cy, needsArrow);
				}

				x += (ox + oy);
			}
		} catch (Throwable t) {
			// Paint failures are reported and not rethrown.
			ErrorReporter.report (t, getClass (), "paint");
		}
	}

	private void paintColumn (Graphics g, Color axisColor, Color xColor, Color oColor, Color mndColor, ColumnData cd, boolean large, int x, int y1, int y2, int cy, boolean needsArrow) {
		int x1 = x - 2;
		int x2 = x + 2;
		if (large) {
			x1--;
			x2++;
		}

		// The range's low is the box size and its high an offset above the column high.
		double unit = cd.getRange () == null ? 0 : cd.getRange ().getLow ();
		double offset = cd.getRange () == null ? 0 : cd.getRange ().getHigh ();

		// In the example above, box size 5 and offset 0 give (150 - 120) / 5 = 6 boxes of 60 / 6 =
		// 10 pixels each.
		int nUnits = (int)Math.round ((cd.high + offset - cd.low) / unit);
		double pxUnitSize = (double)(y1 - y2) / nUnits;

		// direction 1 is an O column, 0 an X column
		Color colorByDirection = xColor;
		if (cd.getDirection () == 1)
			colorByDirection = oColor;
		g.setColor (colorByDirection);

		// too many boxes for the available height: draw a solid bar instead
		if (nUnits > (y1 - y2)) {
			g.fillRect (x1, y2, x2 - x1 + 1, (y1 - y2));
		} else {
			for (int i = 0; i < nUnits; i++) {
				// Each box leaves a one-pixel gap; box 0 spans 111 to 119 and box 1 starts at 121.
				int startY = (int)(y2 + i * pxUnitSize) + 1;
				int endY = (int)(startY + pxUnitSize) - 2;
				int indexForDate = -1;

				// Box i matches values from cd.low + i*unit up to, but excluding, cd.low +
				// (i+1)*unit; the first matching entry replaces the glyph with an outline.
				if (cd.size () > 0) {
					double dateStartValue = cd.low + i * unit;
					double dateEndValue = dateStartValue + unit;
					for (int k = 0; k < cd.size (); k++) {
						int index = cd.getEntryKey (k);
						double pvalue = cd.getValueForKey (index);
						if (dateStartValue <= pvalue && pvalue < dateEndValue) {
							indexForDate = index;
							break;
						}
					}
				}

				if (indexForDate == -1) {
					if (cd.getDirection () == 0)
						drawCross (g, x1, startY, x2, endY, large);
					else
						drawCircle (g, x1, startY, x2, endY, large);
				} else {
					g.setColor (mndColor);
					drawOutline (g, x1, startY, x2, endY, indexForDate);
					g.setColor (colorByDirection);
				}
			}
		}

		// The arrow sits two pixels right of the column at the last value's y.
		if (needsArrow)
			arrowPrimitive.drawMarker (g, axisColor, dataSource, cd, x2 + 2, cy);
	}

	/**
	 * Draws an X corner to corner; large adds four center-to-corner lines one pixel in, thickening
	 * it.
	 */
	private void drawCross (Graphics g, int x1, int y1, int x2, int y2, boolean large) {
		g.drawLine (x1, y1, x2, y2);
		g.drawLine (x2, y1, x1, y2);

		if (large) {
			int xc = x1 + ((x2 - x1) >> 1);
			int yc = y1 + ((y2 - y1) >> 1);
			int dy = 0;
			// With an even height the upper pair starts one pixel above center; e.g. y 111 to 119
			// gives center 115, upper lines from 114, lower from 116.
			if ((yc - y1) == (y2 - yc))
				dy = 1;
			g.drawLine (xc, yc - dy, x1 + 1, y1);
			g.drawLine (xc, yc - dy, x2 - 1, y1);
			dy = 1;
			g.drawLine (xc, yc + dy, x1 + 1, y2);
			g.drawLine (xc, yc + dy, x2 - 1, y2);
		}
	}

	/**
	 * Draws an O as a rectangle without its corner pixels; large adds a second outline one pixel
	 * inside.
	 */
	private void drawCircle (Graphics g, int x1, int y1, int x2, int y2, boolean large) {
		g.drawLine (x1 + 1, y1, x2 - 1, y1);
		g.drawLine (x1 + 1, y2, x2 - 1, y2);

		g.drawLine (x1, y1 + 1, x1, y2 - 1);
		g.drawLine (x2, y1 + 1, x2, y2 - 1);

		if (large) {
			g.drawLine (x1 + 1, y1 + 1, x2 - 1, y1 + 1);
			g.drawLine (x1 + 1, y2 - 1, x2 - 1, y2 - 1);

			g.drawLine (x1 + 1, y1 + 1, x1 + 1, y2 - 1);
			g.drawLine (x2 - 1, y1 + 1, x2 - 1, y2 - 1);
		}
	}

	private void drawOutline (Graphics g, int x1, int y1, int x2, int y2, int indexForDate) {
		g.drawLine (x1, y1, x2, y1);
		g.drawLine (x1, y2, x2, y2);

		g.drawLine (x1, y1, x1, y2);
		g.drawLine (x2, y1, x2, y2);
	}

	@Override
	protected void applyAttributes (PropertyVisitor pl) {
		// Declares the attributes draw reads, with their defaults; Bar Size allows Small or Large
		// and defaults to Large.
		PropertyFactory pf = PropertyFactory.getInstance ();
		pl.visit (pf.colorProperty ("X Color", new Color (0, 165, 0)));
		pl.visit (pf.colorProperty ("O Color", new Color (127, 127, 0)));
		pl.visit (pf.colorProperty ("Month Color", Color.RED));
		Vector<String> v = new Vector<String> (2);
		v.addElement ("Small");
		v.addElement ("Large");
		pl.visit (pf.stringProperty ("Bar Size", "Large", v.elements ()));
	}

	@Override
	protected void attach (Property p) {
		;
	}

	/**
	 * Small gives a 6-pixel column and any other value gives 8; getLayer reuses this width.
	 */
	public int getColumnWidth () {
		if (((String)attributes.getModel ().getProperty ("Bar Size").getValue ()).equals ("Small"))
			return 6;
		return 8;
	}

	public int getGap () {
		return 1;
	}

	@Override
	public int getLayer () {
		return getColumnWidth ();
	}

	@Override
	public Object getValueAt (int x, int y) {
		// Returns the nearest datum by x only if y lies within Zone pixels of its low-to-high
		// span, scaled as in draw but without the range offset; e.g. y1 170 and y2 110 accept y
		// from 105 to 175.
		Object datum = getNearestValue (x);
		if (datum == null)
			return datum;
		GraphicsState gs = getGraphicsState ();
		Rectangle b = gs.getBounds ();

		double l = dataSource.getLowValue(datum);
		double h = dataSource.getHighValue(datum);

		double dvs = gs.getValueLow ();
		double dve = gs.getValueHigh ();

		int s = b.y;
		int e = b.y + b.height;
		double dmtp = (e - s) / (dve - dvs);

		int y1 = e - (int)((l - dvs) * dmtp);
		int y2 = e - (int)((h - dvs) * dmtp);

		// tolerance in pixels around the column
		int Zone = 5;
		if (y2 - Zone <= y && y <= y1 + Zone)
			return datum;
		return null;
	}

	@Override
	public Object clone () {
		// The copy shares name and data source and takes the property kind.
		PointFigureColumn pfc = new PointFigureColumn (name, dataSource);
		pfc.getAttributes ().setPropertyKind (getAttributes ().getPropertyKind ());
		return pfc;
	}

	public void resetArrow () {
		if (arrowPrimitive != null)
			arrowPrimitive.setProperties (arrowPrimitive.createProperties ());
		getStyle ().fireChanged ();
	}

	public void addArrowTo (CurrencyManager cp) {
		// Pair with removeArrowFrom on the same manager.
		if (arrowPrimitive != null)
			cp.addListener (arrowPrimitive);
	}

	public void removeArrowFrom (CurrencyManager cp) {
		if (arrowPrimitive != null)
			cp.removeListener (arrowPrimitive);
	}
}
