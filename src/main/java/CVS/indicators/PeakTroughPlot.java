/*
 * Draws a small triangle at each swing peak and trough among the plot model's bars, with an
 * optional price label, and hit-tests points under the mouse. draw walks the bars left to right,
 * advancing x by offset plus offsetY per bar whether or not it marks one. It asks the
 * SwingApexSource data source which bars are extremes and what value and label each has. draw and
 * updateFont read settings by the names applyAttributes registers, so a renamed property must
 * change in both places.
 */
package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.GraphicsState;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.ChartSurface;
import CVS.chart.SeriesAccessor;
import CVS.chart.PaintFlags;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.FontFactory;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class PeakTroughPlot extends PlotItem
{
	//Label font
	private Font labelFont;
	
	final SwinglinesIndicator owner; 
	public PeakTroughPlot(SwinglinesIndicator owner, String name, DataSetProvider dataSetProvider)
	{
		super(name, dataSetProvider);
		this.owner=Objects.requireNonNull(owner);
	}

	
	@Override
	public void draw(Graphics g, InteractionMode mode, GraphicsState state, PaintFlags sr) 
	{
		try
		{
			Rectangle r=state.getBounds();
			int offset=state.getOffsetX();
			int offsetY=state.getOffsetY();
			double valueLow=state.getValueLow();
			double valueHigh=state.getValueHigh();
			Color lineColor=state.getColor();
			int x=r.x;
			int top=r.y;
			int bottom=r.y+r.height;
			
			double plotRange=valueHigh-valueLow;
			// Pixels per price unit: a 200-pixel area showing 10 to 20 gives 20, so a value of 15
			// lands 100 pixels above bottom.
			double scale=(bottom-top)/plotRange;
			
			SwingApexSource ss=null;
			// A data source of another type throws ClassCastException here, leaving ss null so
			// nothing is drawn.
			try{
				ss=(SwingApexSource)dataSource;
			} catch (Exception e){ss=null;}
			if(ss==null)return;
			
			PropertyContainer c=getAttributes();
			SeriesAccessor sa =dataSource.getSeries();
			if(sa==null)return;
			
			Boolean showPeakText=(Boolean)c.getProperty("Display Peak Labels").getValue();
			Boolean showTroughText=(Boolean)c.getProperty("Display Trough Labels").getValue();
			Boolean showLastOnly=(Boolean)c.getProperty("Display Only Last Peak And Trough").getValue();
			Color peakColor=(Color)c.getProperty("Peak Color").getValue();
			Color troughColor=(Color)c.getProperty("Trough Color").getValue();
			// Keep the marks distinguishable from a line of the same color.
			if(lineColor!=null && lineColor.equals(peakColor))peakColor=ColorUtil.darken(peakColor);
			if(lineColor!=null && lineColor.equals(troughColor))troughColor=ColorUtil.darken(troughColor);
			
			updateFont();
			g.setFont(labelFont);
			ObjectListView pm =sa.getPlotModel();
			for(int i=0;i<pm.size();i++)
			{
				Object addr=pm.get(i);
				boolean isPeak=ss.isPeak(addr);
				boolean isTrough=ss.isTrough(addr);
				
				// In last-only mode, a peak that is not the last peak or a trough that is not the
				// last trough is skipped, but x still advances so later bars stay aligned.
				if(showLastOnly.equals(Boolean.TRUE) && (isPeak && !ss.isLastPeak(addr) || isTrough && !ss.isLastTrough(addr)))
				{
					x+=(offset+offsetY);
					continue;
				}
				
				double value=ss.extremeValue(addr, isPeak, isTrough);
				if(Double.isNaN(value))
				{
					x+=(offset+offsetY);
					continue;
				}
				// offset>>1 halves the bar width to center the mark, so an 8-pixel bar starting at
				// x puts it at x+4.
				int x_center_bar=x+(offset>>1);
				int y=bottom-(int)((value-valueLow)*scale);
				// A bar that is neither peak nor trough keeps the current color and draws nothing.
				if(mode==InteractionMode.SELECTION)g.setColor(ChartColors.FOREGROUND);
				else if(isPeak)g.setColor(peakColor);
				else if(isTrough)g.setColor(troughColor);
				
				if(isPeak)drawPeakMarker(g, x_center_bar, y, (showPeakText.equals(Boolean.FALSE) ? null :ss.peakLabel(addr)));
				else if(isTrough)drawTroughMarker(g, x_center_bar, y, (showTroughText.equals(Boolean.FALSE) ? null : ss.troughLabel(addr)) );
				x+=(offset+offsetY);
			}//end of loop
		}catch (IndexOutOfBoundsException ignored) {
		} catch (Throwable t)
		{
			// Any other failure is reported under paint instead of escaping draw; an index overrun
			// just ends the loop silently.
			ErrorReporter.report(t, getClass(), "paint");
		}
	}


	/**
	 * Stacks six lines, 1 to 11 pixels wide, downward from two pixels below the point, forming a
	 * wedge under the trough with the label 20 pixels lower.
	 */
	private void drawTroughMarker(Graphics g, int x, int y, String label)
	{
		try
		{
			y+=2;
			for(int i=0;i<6;i++)g.drawLine(x-i, y+i, x+i, y+i);
			if(label!=null)g.drawString(label, x-6, y+20);
		}catch (Throwable t){ErrorReporter.report(t, getClass(), "paint");}
	}
	
	/**
	 * Mirror of the trough marker: the lines widen upward from two pixels above the point, with
	 * the label 10 pixels above that.
	 */
	private void drawPeakMarker(Graphics g, int x, int y, String label)
	{
		try
		{
			y-=2;
			for(int i=0;i<6;i++)g.drawLine(x-i, y-i, x+i, y-i);
			if(label!=null)g.drawString(label, x-6, y-10);
		}catch (Throwable t){ErrorReporter.report(t, getClass(), "paint");}
	}

	/**
	 * Derives a new label font only when Font Size differs from the current one; with no style, no
	 * base font or any error, the previous labelFont stays.
	 */
	private void updateFont() 
	{
		ChartSurface rs=getStyle();
		if(rs==null)return;
		Font baseFont=rs.getFont();
		if(baseFont==null)return;
		try
		{
			Integer size=(Integer)getAttributes().getProperty("Font Size").getValue();
			if(labelFont==null || Float.compare(size.floatValue(), labelFont.getSize2D())!=0) labelFont=FontFactory.deriveFontBySize(baseFont, size.floatValue());
		} catch (Throwable ignore){return;}
	}

	@Override
	protected void applyAttributes(PropertyVisitor visitor) 
	{
		PropertyFactory f=PropertyFactory.getInstance();
		visitor.visit(f.colorProperty("Peak Color", Color.RED));
		visitor.visit(f.colorProperty("Trough Color", Color.BLUE));
		visitor.visit(f.intProperty("Font Size", 12, 5, 100));
		visitor.visit(f.boolProperty("Display Peak Labels", true));
		visitor.visit(f.boolProperty("Display Trough Labels", true));
		visitor.visit(f.boolProperty("Display Only Last Peak And Trough", true));
	}

	@Override
	protected void attach(Property p) { }
	

	@Override
	public Object getValueAt(int x, int y) 
	{
		// The hit test uses the data source's point value, not the extreme value that draw
		// positions marks by.
		Object addr=getNearestValue(x);
		if(addr==null)return addr;
		
		GraphicsState state=getGraphicsState();
		Rectangle r=state.getBounds();
		
		double value=dataSource.getPointValue(addr);
		if(Double.isNaN(value))return null;
		
		double valueLow=state.getValueLow();
		double valueHigh=state.getValueHigh();
		int top=r.y;
		int bottom=r.y+r.height;
		
		//Compute the scaling value (vertical).
		double plotRange=valueHigh-valueLow;
		double scale=(bottom-top)/plotRange;
		
		//Compute the pixels for one point.
		int pointY=bottom-(int)((value-valueLow)*scale);
		
		// A point within 5 pixels above or below is hit: for pointY 100, y from 95 to 105.
		int d=5;
		if( pointY-d <= y && y<= pointY+d ) return addr;
		return null;
	}



	@Override
	public Object clone() 
	{
		// The copy shares owner, name and data source and takes the property kind; labelFont is
		// not copied.
		PeakTroughPlot plot=new PeakTroughPlot(owner,name, dataSource);
		plot.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
		return plot;
	}

	
	
}
