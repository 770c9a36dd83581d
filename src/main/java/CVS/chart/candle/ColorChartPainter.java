/*
 * Paints a small sample of a color chart style. Thin bars follow a sine wave across the given
 * width, each bar takes one condition's color in turn, and a one-pixel shadow sits behind it.
 * Colors are adjusted for the background unless printing, and the graphics color is restored at
 * the end.
 */
package CVS.chart.candle;

import CVS.collections.ObjectListView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

class ColorChartPainter extends CandlePainterBase
{
	//----------------------------------------------------------
	//Paint the sample bar colors using the provided colors
	//----------------------------------------------------------
	@Override
	public void paint(IndicatorStyle style, Graphics g, int x, int y, boolean forPrint)
	{
		//Cast style parameter
		//--------------------
		ColorChartSettings settings = (ColorChartSettings)style;
		
		//Save the current values of the graphics properties
		//--------------------------------------------------
		Graphics2D g2 = (Graphics2D)g;
		Stroke oldStroke = g2.getStroke();
		Color oldColor = g2.getColor();
		
		int barWidth = 2;
		int barHeight = 7;
		int offset = 1+(barWidth>>1);
		int gap = 1;
		// barWidth-1>>1 is 0 and offset is 2, so count is (x-1)/3. For x=31 this gives 10 bars,
		// and never fewer than 1.
		int count = (1 + x - (barWidth-1>>1)- offset)/(barWidth + gap);
		if(count < 1)count = 1;
		
		int[] points = new int[count];
		for(int i=0;i<points.length;i++)
		{
			// The wave has an amplitude of y/4. With y=20 the bars shift by up to 5 px.
			points[i]= (int)-((y>>2)* Math.sin(i/2.0));
		}
		
		//Paint the bars
		
		for(int i=0;i<points.length;i++)
		{
			int px = offset+(i*(barWidth + gap));
			int py = (y-barHeight>>1) + points[i];
			ObjectListView conditions = settings.getConditions();
			int logicSize = conditions.size();
			// With no conditions nothing is painted, and the division by logicSize below never
			// runs.
			if(logicSize == 0)break;
			
			// Gives each condition an equal run of bars. With 10 bars and 3 conditions each run is
			// 3 bars: bars 0-2, 3-5 and 6-8 use conditions 0, 1 and 2, and bar 9 wraps back to 0.
			int idx = i/Math.max(1, points.length/logicSize)%logicSize;
			ColorCondition condition = (ColorCondition)conditions.get(idx);
			
			Color barColor = condition.getColor();
			
			//Draw the shadow
			g2.setColor(backgroundColor());
			g2.fillRect(px+1,py+1,barWidth,barHeight);
			
			//Draw the figure
			g2.setColor(forPrint?barColor:adjustForBackground(barColor));
			g2.fillRect(px,py,barWidth,barHeight);
		}
		
		//Restore previous values
		//-----------------------
		g2.setColor(oldColor);
		g2.setStroke(oldStroke);			
	}
}
