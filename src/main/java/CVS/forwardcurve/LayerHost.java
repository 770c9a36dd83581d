package CVS.forwardcurve;

import java.util.Iterator;

/**
 * Implemented by whatever owns bounded layers and supplies their root layout, settings and
 * iterator.
 */
public interface LayerHost {
	/** @return the root layout. */
	public DockLayout getRoot();
	/** @return the settings. */
	public ForwardCurveSettings getSettings();
	/** @return an iterator. */
	public Iterator iterator();
}
