/*
 * A blue rectangular marker numbered from its own static counter. moveBy resizes it rather than
 * moving it, and drag changes only its time index. The hit area and the painted block are centred
 * horizontally on the time index's pixel x and start at the price row's pixel y, both relative to
 * the grid origin.
 */
package CVS.chart.overlay;

import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.GridMath;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class UserAction extends BaseOverlay
{
	private static int count = 0;
	
	private int serial;
	
	public UserAction(GridDescriptor context)
	  { super(context);
		serial = ++count;
	  }
	
	public int getSerial()
	  { return serial; }
	/**
	 * The arguments become width and height; the position is left unchanged.
	 */
	public void moveBy(int step, int delta)
	  { setSize(step,delta); }
	public boolean contains(int x, int y)
	  { boolean hit = false;
	  
	    int step = this.getPoint().getFirst();
		int delta = this.getPoint().getSecond();
	
		GridDescriptor context = this.getContext();
		// Example: pixel x 200, grid x 50 and width 20 give left = 200 - (50 + 10) = 140, so x
		// from 140 to 159 hits.
		int left = GridMath.indexToX(step,context) - (context.getX() + (this.getWidth2()>>1));
		int top = GridMath.indexToY(delta,context) - context.getY();
				
		Rectangle bounds = new Rectangle(left,top,getWidth2(),getHeight2());
		if (bounds.contains(x,y)) hit=true;		
		return hit;
	  }	
	/**
	 * Has no sub-elements, so this is null even where contains is true.
	 */
	public OverlayElement hitTest(int x, int y)
	  { return null; }
	public void paint2(Graphics2D g)
	  { GridDescriptor context = this.getContext();
	  	// This uses the same geometry as contains, so the painted block matches the hit area.
	  	int gridStep = GridMath.indexToX(this.getPoint().getFirst(),context) - (context.getX() + (this.getWidth2() >> 1));
	    int gridDelta = GridMath.indexToY(this.getPoint().getSecond(),context) - (context.getY());
		
		g.setColor(Color.BLUE);
		g.fillRect(gridStep, gridDelta, getWidth2(), getHeight2());
	  }
	/**
	 * Only the horizontal pixel is converted; vertical drag is ignored, and the position must
	 * already be set since setX writes into it.
	 */
	public void drag(OverlayElement child, int gridStep, int gridDelta)
	  { 
		GridDescriptor context = this.getContext(); 
	    int position = GridMath.xToIndex(gridStep,context);
	    this.setX(position);
	  }
	
	/**
	 * Gives the serial and the time index, for example "#3 USER ACTION (12)".
	 */
	public String describe()
	  { StringBuffer buffer = new StringBuffer();
		  buffer.append("#" + this.getSerial() + " ");		
		  buffer.append("USER ACTION ");
		  buffer.append("(" + this.getPoint().getFirst() + ")");
		return buffer.toString();
	  }
	
	public void handle(UserAction command)
	  { }

	public String toString()
	  { StringBuffer buffer = new StringBuffer();
	  
	    buffer.append("userAction["); 
	    buffer.append("id=" + this.getSerial() + ", ");
		buffer.append("step=" + this.getPoint().getFirst() + ", ");
		buffer.append("delta=" + this.getPoint().getSecond() + ", ");
		buffer.append("enabled=" + this.isEnabled());
		buffer.append("]");
		return buffer.toString();
	  }
	
}
