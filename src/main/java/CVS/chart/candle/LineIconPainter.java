/*
 * Draws a small legend icon for a line indicator: a horizontal stroke across the vertical middle
 * of the icon, drawn first in the background color one pixel down and to the right as a shadow,
 * then in the line color on top. The stroke is solid or dashed according to the style. When color
 * conditions are on and the list is not empty, the width is split into one segment per condition,
 * each in that condition's color. Colors go through adjustForBackground unless the icon is
 * selected, and the caller's stroke and color are restored at the end.
 */
package CVS.chart.candle;

import CVS.collections.ObjectListView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

class LineIconPainter
	extends CandlePainterBase
{
	public LineIconPainter()
	{
	}

	public void paint(IndicatorStyle brief, Graphics g, final int width, final int height, boolean selected)
	{
		LineProperties style = (LineProperties)brief;
		final int thickness = style.getThickness();
		// The ends are inset by about half the stroke width so the butt-capped line stays inside
		// the icon; for thickness 3, x1 = 2 and x2 = width.
		final int x1		= 1 + (thickness >> 1);
		final int x2		= 1 + width  - ((thickness - 1) >> 1);

		Graphics2D g2		= (Graphics2D)g;
		Stroke savedStroke	= g2.getStroke();
		Color savedColor	= g2.getColor();
		Stroke stroke;

		if(style.getStyle() == LineStyle.CONTINUOUS)
		{
			stroke = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
		} else
		{
			// The dash pattern is three thicknesses drawn and one thickness skipped, so thickness
			// 2 gives 6 on and 2 off; the thickness is also passed as the miter limit.
			final float dashes[] = {thickness * 3, thickness};
			stroke = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
								     thickness,	dashes,	0.0f);
		}
		
		g2.setStroke(stroke);
        
        Color color;        
        
		if(style.isUseColorConditions())
		{
			ObjectListView colors = style.getColors();
			if(colors.size()>0)
			{
			    // The segment length is the span divided evenly and truncated. For a span of 20
			    // and 3 colors, step is 6, so segments start at x1, x1 + 6 and x1 + 12, and the
			    // last one is stretched to x2 to absorb the leftover pixels.
			    int step = (int)((1.0 / colors.size()) * Math.abs(x2 - x1));
	            for(int i = 0; i < colors.size(); i++)
            	{
                	int sx1 = x1 + i * step;
                	int sx2 = x1 + (i + 1) * step;
	                if(i == colors.size() - 1)
	                    sx2 = x2;
	                        	                        
	    			// The shadow is drawn before the colored segment so that the colored segment
	    			// covers it.
	    			g2.setColor(backgroundColor());    	        	                        	    			
	                g.drawLine(sx1 + 1, (height >> 1) + 1, sx2 + 1, (height >> 1) + 1);	                
 	    			ColorCondition ca = (ColorCondition)colors.get(i);
	                color = ca.getColor();
				    if(!selected)
				        color = adjustForBackground(color);                
					g2.setColor(color);
					g.drawLine(sx1, height >> 1, sx2, height >> 1);					
            	}                
            }
            else
            {
    			g2.setColor(backgroundColor());    	        	            
                g.drawLine(x1 + 1, (height >> 1) + 1, x2 + 1, (height >> 1) + 1);	                
			    color = style.getColor();
			    if(!selected)
			        color = adjustForBackground(color);                
				g2.setColor(color);
				g.drawLine(x1, height >> 1, x2, height >> 1);             
	        }
		} 
		else
		{
			g2.setColor(backgroundColor());
			g2.drawLine(x1 + 1, (height >> 1) + 1, x2 + 1, (height >> 1) + 1);
            color = style.getColor();
            if(!selected)
                color = adjustForBackground(color);
            
			g2.setColor(color);
			g2.drawLine(x1, height >> 1, x2, height >> 1);
        }

		g2.setColor(savedColor);
		g2.setStroke(savedStroke);
	}

}
