/*
 * Adds to GroupOverlay a reference to a source overlay, which release clears before releasing the
 * children.
 */
package CVS.chart.overlay;

import CVS.chart.ui.GridDescriptor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public abstract class ContingencyGroup extends GroupOverlay
{
	private static final float[] DASH_PATTERN = {8,7};
	
	private static final Stroke DASH_STROKE = new 
	                                BasicStroke(1, BasicStroke.CAP_SQUARE, 
			                                       BasicStroke.JOIN_MITER, 1, DASH_PATTERN, 0);
	private static final Color LINK_COLOR = new Color(128,128,128);
	
	private Overlay source;
	
	public ContingencyGroup(GridDescriptor context)
	  { super(context);
	  }
	
	/**
	 * The source is cleared first, then GroupOverlay releases the children; the early return makes
	 * repeated calls do nothing.
	 */
	public void release()
	  { if (this.isReleased2()) return;
	    source = null;	    
	    super.release(); 
	  }
	
	public Overlay getSource()
	  { return source; }
}
