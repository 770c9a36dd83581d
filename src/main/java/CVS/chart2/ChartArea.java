/*
 * Paints a bar chart for one OptionChartView into a rectangle: each point becomes a bar scaled
 * between the view's minimum and maximum, and the selected point also gets a dashed vertical
 * marker. The point list and the layout (left padding, bar width, spacing, bottom margin) all come
 * from the view, so setView and setBounds must be called before paint draws anything, and
 * setColors supplies the colors. Any failure while painting is reported rather than thrown.
 */
package CVS.chart2;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class ChartArea extends LifecycleObject 
{
    private OptionChartView view;
	private Rectangle bounds;
	private Color barColor;
	private Color selectedBarColor;
	
  	public ChartArea()
    {
        bounds = new Rectangle();
    }

	/*
	** Disconnects this instance from its view.
	*/
	@Override
	public void release()
	{
		if(isReleased2())
			return;

		view = null;
		super.release();
	}

    public void setView(OptionChartView cv)
    {
        view = cv;
    }

    public Rectangle getBounds()
    {
        return bounds;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        bounds.setBounds(x, y, width, height);
    }

    public void setColors(Color selBarColor, Color barColor)
    {
        this.barColor = barColor;
        // The selected color is passed through ColorUtil.deriveColor rather than stored as given,
        // while barColor is kept unchanged.
        selectedBarColor = ColorUtil.deriveColor(selBarColor);
    }

    public void paint(Graphics g)
    {
        try {
            OptionChartView cv = view;
            // Nothing is drawn without a view, with zero width, with no points, or when min or max
            // is NaN, which the view reports when no point has a value.
            if(cv == null) return;
            Rectangle b = bounds;
            if(b.width == 0) return;

            ObjectListView pts = cv.getPoints();
            if(pts.size() == 0) return;

		    double min = cv.getMinValue();
        	if(Double.isNaN(min))
        		return;
            double max = cv.getMaxValue();
            if(Double.isNaN(max))
        		return;
            
        	// Equal min and max would make the scaling below divide by zero, so a flat series is
        	// not drawn.
        	if(Double.compare(min, max) == 0)
        		return;
        	
            g.setColor(barColor);

            // The list behind the view is locked for the whole loop so its size and entries do not
            // change between the size check and each get.
            synchronized(pts.getList()) {
                ChartEntry selected = cv.getSelectedEntry();

                int x = cv.getLeftPadding();

                for(int loop=0; loop < pts.size(); loop++) {
                    ChartEntry entry = (ChartEntry) pts.get(loop);

                    if(entry == selected) {
                        // Dashed vertical marker through the selected bar
                        g.setColor(selectedBarColor);
                        // The marker sits at the bar's horizontal centre; each dash is 3 pixels
                        // long and starts 5 pixels after the previous one, stopping above the
                        // bottom 3 pixels.
                        int cx = x + (cv.getBarWidth() >> 1);
                        for(int cy = b.y; cy < b.y + b.height - 3; cy += 5) {
                            g.drawLine(cx, cy, cx, cy + 3);
                        }
                        g.setColor(barColor);
                    }

                    // A point with a NaN value leaves a gap, but x still advances below so later
                    // bars keep their places.
                    if(!Double.isNaN(entry.getValue())) {
			                int base = b.height - cv.getBottomMargin();
			                // Values are scaled into the height minus the bottom margin, and the
			                // bar is filled down to the bottom edge. Example: height 103, margin
			                // 3, min 0, max 50, value 25 gives base 100, barHeight 50, top b.y+50
			                // and a fill 53 pixels tall, so the minimum value still shows a 3
			                // pixel bar.
			                int barHeight = (int) Math.round(base * (entry.getValue()-min) / (max-min));
			                barHeight = b.y + base - barHeight;

			                g.fillRect(x, barHeight, cv.getBarWidth(), (b.y + b.height) - barHeight);
                    }

                    x += cv.getBarSpacing() + cv.getBarWidth();
                }
            }
        }catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Option Charts Area - paint");
        }
    }
}
