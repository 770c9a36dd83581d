/*
 * Holds the state shared by chart overlay elements: the grid context given at construction, a size
 * kept in a rectangle whose origin stays at 0,0, a grid position pair, an enabled flag and a label
 * style. Subclasses override geometry, hit tests and painting. The default tooltip and label are
 * each a one-entry list holding an empty string.
 */
package CVS.chart.overlay;

import CVS.LifecycleObject;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;
import CVS.collections.ObjectList;
import CVS.orderentry3.LabelStyle;

import java.awt.Rectangle;

public abstract  class BaseOverlay extends LifecycleObject implements OverlayElement
{
	private GridDescriptor context;
	private Rectangle bounds;
	private IntPair position;
	private boolean enabled;
	private LabelStyle displayMode;
	
	public BaseOverlay(GridDescriptor context)
	  { this.context = context;
		bounds = new Rectangle();
		displayMode = LabelStyle.ICON_ONLY;
		enabled = true;
	  }
	public GridDescriptor getContext()
	  { return context; }
	public void setSize(int width, int height)
	  { bounds.width = width;
		bounds.height = height;
	  }

	 
	public int getWidth2()
	  { return bounds.width; }	
	public int getHeight2()
	  { return bounds.height;}	
	/**
	 * Tests against the rectangle at its 0,0 origin, so a point hits only within width by height
	 * of that origin; the grid position plays no part.
	 */
	public boolean contains(int x, int y)
	  { return bounds.contains(x,y); }	
	public IntPair defaultPosition()
	  { return new IntPair(0,0); }
	public void setPosition(IntPair position)
	  { this.position = position; }
	/**
	 * setPosition must have been called first, since this writes into the stored pair rather than
	 * creating one.
	 */
	public void setX(int index)
	  { position.setFirst(index); }	
	public void setY(int index)
	  { position.setSecond(index); }	
	public IntPair getPoint()
	  { return position; }	
	public void setEnabled(boolean value)
	  { enabled = value; }	
	public boolean isEnabled()
	  { return enabled; }	
	public void setVisible(boolean value)
	  { }	
	
	public ObjectList createTooltip()
	  { ObjectList m = new ObjectList();
		m.add("");
	    return m;
	  }
	public ObjectList createLabel()
	  { ObjectList m = new ObjectList();
		m.add("");
	    return m;
	  }
	public LabelStyle getDisplayMode()
	  { return displayMode; }
}
