package CVS.whatif.plotter;

import CVS.contract.ContractDetails;
import CVS.collections.DoubleSlice;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Canvas showing the scope of the measure
 */
class WhatIfChartPanel extends RepaintingPanel
{
	/** Model to draw with */
	private PlotterSettings settings;
	
	/** Option to measure */
	private ContractDetails series;
	
	/** Type of measure being put on the X axis */
	private InputVariable horizontalType;
	
	/** Mapper to use */
	private AxisMapper scale;
	
	/** Range describing max and min */
	private QuarterRange primaryMarker;
	
	/** Cross marker point, containing actual values to show */
	private CrosshairPoint crossMarker;
	
	/** Reference marker point, containing actual values to show */
	private PlotPoint referenceMarker;
	
	/** Strike marker point, containing actual values to show */
	private PriceValue strikeMarker;
	
	/** X axis below the canvas */
	private AxisPanel cursorView;
	
	/** Font*/
	private Font boldFont;

	/**
	 * Constructs a what-If chart panel for the given plotter settings and data
	 * @param settings plotter display settings including colors and layout
	 * @param series option contract series whose details drive the chart
	 * @param primaryMarker high/low marker range used to frame the horizontal axis
	 * @param scale mapper between horizontal axis values and pixel coordinates
	 */
	public WhatIfChartPanel( PlotterSettings settings, ContractDetails series, QuarterRange primaryMarker, AxisMapper scale )
	{
		this.settings = settings;
		this.series = series;
		this.primaryMarker = primaryMarker;
		this.scale = scale;
		this.crossMarker = null;
		this.referenceMarker = null;
		this.strikeMarker = null;
		this.cursorView = new AxisPanel(settings, settings.getHorizontalType());
		this.boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
	}
	
	/** 
	 * Removes from memory 
	 */
	@Override
	public void dispose()
	{
		// Nothing is torn down when canClose() returns true.
		if (canClose())
			return;
		
		// The axis view is disposed but not nulled, so getCursorView() still returns it after
		// dispose.
		this.cursorView.dispose();
		
		this.crossMarker = null;
		this.referenceMarker = null;
		this.strikeMarker = null;
		this.settings = null;
		this.series = null;
		this.primaryMarker = null;
		this.scale = null;
		super.dispose();
	}
	
	/**
	 * Returns the axis view displayed directly below the chart
	 * @return axis view drawing the horizontal scale
	 */
	public AxisPanel getCursorView()		{return this.cursorView;}
	
	/**
	 * Updates the horizontal measure driving the axis and notifies listeners
	 * @param newType new measure to display on the X axis
	 */
	public void setHorizontalType(InputVariable newType)
	{
		this.horizontalType = newType;
		// With no scale (for example after dispose), the type is stored but neither the panel nor
		// the axis is updated.
		if (this.scale == null)
			return;
		
		this.repaintWhenReady();
		this.cursorView.setVariable(this.horizontalType);
	}
	
	/**
	 * Paints the strike, reference, range and cross marker labels.
	 * 
	 * @param g2D current window graphics
	 */
	@Override
	protected void paintComponent(Graphics g2D)
	{
		super.paintComponent(g2D);
		
		// Skip repaints when we are uninitialized
		AxisMapper currentScale = this.scale;
		if (currentScale == null)
			return;
		
		// The font is set before the metrics are fetched so that fmBold measures the bold font
		// used by every marker label.
		g2D.setFont(this.boldFont);
		FontMetrics fmBold = g2D.getFontMetrics();
		PixelRange range = currentScale.getPixels();
		
		// The draw order sets the layering. The cross marker goes last so its filled box covers
		// the labels beneath it.
		drawStrikeMarker(g2D, fmBold, range, this.strikeMarker);
		drawReferenceMarker(g2D, fmBold, range, this.referenceMarker);
		drawPrimaryMarkers(g2D, fmBold, range, this.primaryMarker);
		drawCrossMarker(g2D, fmBold, range, this.crossMarker);
	}
	
	/**
	 * Util function for painting a text in the given color.

	 * @param g current window graphics
	 * @param aText text to paint
	 * @param aX top left X in pixels
	 * @param aY top left Y in pixels
	 * @param color color to use
	 */
	private void drawText( Graphics g, String aText, int aX, int aY, Color color )
	{
		StyledGraphics ccg = new StyledGraphics(g,color);
		ccg.drawText(aText, aX, aY);
		ccg.release();
	}

	/** 
	 * Draw the labels of the range ends and of its inner points.
	 * 
	 * @param g current window graphics
	 * @param fmBold font metrics to use
	 * @param range current viewport
	 * @param marker what to draw
	 */
	private void drawPrimaryMarkers( Graphics g, FontMetrics fmBold, PixelRange range, QuarterRange marker )
	{
		if (marker == null)
			return;

		// Read into a local so a concurrent dispose() that nulls the field cannot cause a null
		// dereference mid-paint.
		PlotterSettings currentSettings = this.settings;
		if (currentSettings == null)
			return;
		
		Color foreground = currentSettings.getColor(ColorKey.FOREGROUND);
		
		if ( !Double.isNaN(marker.getFirst()) )
		{
			// The range ends are passed to the formatter with every value, so all labels are
			// formatted against the same bounds.
			String label = LabelFormatter.formatByTypeKind(this.series, this.horizontalType, marker.getFirst(), marker.getFirst(), marker.getLast() );
			drawText( g, label, range.getLeft(), fmBold.getAscent(), foreground);
		}

		if ( !Double.isNaN(marker.getLast()) )
		{
			String label = LabelFormatter.formatByTypeKind(this.series, this.horizontalType, marker.getLast(), marker.getFirst(), marker.getLast() );
			// Right-aligns the last label on the viewport edge. For example, right 500 and width
			// 60 give x = 440.
			int xPos = range.getRight() - fmBold.stringWidth(label);
			drawText(g, label, xPos, fmBold.getAscent(), foreground);
		}

		// Labels of the inner points
		DoubleSlice points = marker.getPoints();
		
		// Holds the source's lock so the size and elements stay consistent during the loop,
		// provided writers lock the same object.
		synchronized ( points.getSource() )
		{
			// The first and last points are skipped because the end labels above already cover
			// them. With fewer than three points, no inner label is drawn.
			if ( points.size() > 2 )
				for ( int i=1; i < (points.size()-1); i++ )
				{
					double value = points.get(i);
					String label = LabelFormatter.formatByTypeKind(this.series, this.horizontalType, value, marker.getFirst(), marker.getLast() );
					int pixel = this.scale.toPixelX( value );                    
					int width = fmBold.stringWidth(label);
					// Inner labels are centered on their pixel and, unlike the other markers, are
					// not clamped to the viewport.
					drawText( g, label, pixel-width/2, fmBold.getAscent(), foreground);
				}
		}
	}

	/** 
	 * Paint a message at marks where the mouse cursor is
	 * 
	 * @param g current window graphics
	 * @param fmBold font metrics to use
	 * @param range current viewport
	 * @param point what to draw
	 */
	private void drawCrossMarker( Graphics g, FontMetrics fmBold, PixelRange range, CrosshairPoint point )
	{
		// Skip undefined state
		if (point == null)
			return;
		
		// Skip undefined state
		QuarterRange currentRange = this.primaryMarker;
		if (currentRange == null)
			return;
		
		PlotterSettings currentSettings = this.settings;
		if (currentSettings == null)
			return;		
		
		if ( !Double.isNaN(point.getValueX()) )
		{
			// Retrieve label to show
			String label = LabelFormatter.formatByTypeKind(this.series, this.horizontalType, point.getValueX(), currentRange.getFirst(), currentRange.getLast() );
			int width = fmBold.stringWidth(label);
			// Centers on the cursor, then clamps into the viewport. For example, pixel 10, width
			// 40 and left 0 give -10, which becomes 0. If the label is wider than the viewport,
			// the right clamp wins.
			int xPos =point.getPixelX()-width/2;
			
			if ( xPos < range.getLeft() )
				xPos = range.getLeft();
			if ( (xPos+width) > (range.getRight()) )
				xPos = range.getRight()-width;

			// Uses the full line height rather than the ascent that the other labels use.
			int yPos = fmBold.getHeight();
			
			// Draw a box around
			Graphics2D g2d = (Graphics2D)g;
			// The box is padded 3 px on each side, spans the whole panel height, and has corners
			// with a 5 px arc.
			RoundRectangle2D.Float rect = new RoundRectangle2D.Float(xPos-3,0,width+6,getHeight()-1,5,5);
			
			g2d.setPaint( currentSettings.getColor(ColorKey.CROSS_BACKGROUND));
			g2d.fill(rect);
			// Fill and outline use the same paint, so the border blends with the box.
			g2d.draw(rect);
			
			drawText(g, label, xPos, yPos, currentSettings.getColor(ColorKey.CROSS_FOREGROUND));
		}
	}

	/** 
	 * Paint the reference price in terms of type.
	 * 
	 * @param g current window graphics
	 * @param fmBold font metrics to use
	 * @param range current viewport
	 * @param point what to draw
	 */
	private void drawReferenceMarker( Graphics g, FontMetrics fmBold, PixelRange range, PlotPoint point )
	{
		// Skip undefined state
		if (point == null)
			return;
		
		// Skip undefined state
		QuarterRange currentRange = this.primaryMarker;
		if (currentRange == null)
			return;
		
		PlotterSettings currentSettings = this.settings;
		if (currentSettings == null)
			return;		
		
		AxisMapper currentScale = this.scale;
		if (currentScale == null)
			return;
		
		if ( !Double.isNaN(point.getValue()) )
		{
			// Retrieve label to show
			String label = LabelFormatter.formatByTypeKind(this.series, this.horizontalType, point.getValue(), currentRange.getFirst(), currentRange.getLast() );
			
            // Unlike the range labels, the reference label is clamped into the viewport the same
            // way as the cross label.
            int pixels = currentScale.toPixelX( point.getValue() );
			int width = fmBold.stringWidth(label);
			int xPos = pixels-width/2;
			
			if ( xPos < range.getLeft() )
				xPos = range.getLeft();
			if ( (xPos+width) > range.getRight() )
				xPos = range.getRight()-width;

			drawText(g, label, xPos, fmBold.getAscent(), currentSettings.getColor(ColorKey.REFERENCE));
		}
	}    

	/** 
	 * Paint the strike price in terms of type.
	 * 
	 * @param g current window graphics
	 * @param fmBold font metrics to use
	 * @param range current viewport
	 * @param point what to draw
	 */
	private void drawStrikeMarker( Graphics g, FontMetrics fmBold, PixelRange range, PriceValue point )
	{
		// Skip undefined state
		if (point == null)
			return;
		
		// Skip undefined state
		QuarterRange currentRange = this.primaryMarker;
		if (currentRange == null)
			return;
		
		PlotterSettings currentSettings = this.settings;
		if (currentSettings == null)
			return;		
		
		AxisMapper currentScale = this.scale;
		if (currentScale == null)
			return;
		
		if ( !Double.isNaN(point.getValue()) )
		{
			// Retrieve label to show
			String label = LabelFormatter.formatByTypeKind(this.series, this.horizontalType, point.getValue(), currentRange.getFirst(), currentRange.getLast() );
			
            // Placed and clamped exactly like the reference label, differing only in color.
            int pixels = currentScale.toPixelX( point.getValue() );
			int width = fmBold.stringWidth(label);
			int xPos = pixels-width/2;
			
			if ( xPos < range.getLeft() )
				xPos = range.getLeft();
			if ( (xPos+width) > range.getRight() )
				xPos = range.getRight()-width;

			drawText(g, label, xPos, fmBold.getAscent(), currentSettings.getColor(ColorKey.STRIKE));
		}
	}
	
	/**
	 * Display the given point as the cursor position.
	 * @param cursor data point displayed as a crosshair
	 */
	public void setCrossMarker(CrosshairPoint cursor)
	{
		this.crossMarker = cursor; 
		// Each marker setter and clearer repaints at once so the change shows without waiting for
		// other updates.
		this.repaint();
	}
	
	/** Clears the marker */
	public void clearCrossMarker() 
	{
		this.crossMarker = null; 
		this.repaint();
	}
	
	/** 
	 * Display the reference marker.
	 * 
	 * @param ref data point displayed as reference label
	 */
	public void setReferenceMarker( PlotPoint ref )
	{
		this.referenceMarker = ref;
		this.repaint();
	}
	
	/** Clears the marker */
	public void clearReferenceMarker() 
	{
		this.referenceMarker = null;
		this.repaint();
	}

	/** 
	 * Display the price strike of the series.
	 * 
	 * @param strike data point displayed as strike label
	 */
	public void setStrikeMarker( PriceValue strike )
	{
		this.strikeMarker = strike;
		this.repaint();
	}
	
	/** Clears the marker */
	public void clearStrikeMarker() 
	{
		this.strikeMarker = null;
		this.repaint();
	}
}
