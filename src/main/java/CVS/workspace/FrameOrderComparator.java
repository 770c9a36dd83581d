/*
 * Orders content frames top to bottom, then left to right, then by content id. For example, two
 * frames at y=0 with x=300 and x=10 put the x=10 frame first. Errors are reported and count as
 * equal.
 */
package CVS.workspace;

import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.util.Objects;

class FrameOrderComparator implements ObjectComparator {

	FrameOrderComparator(final WorkspaceDesktop desktop) {
	    Objects.requireNonNull(desktop);
	}

	@Override
	public int compare(Object o1, Object o2) {
	    try {
	        final ContentFrame f1 = (ContentFrame) o1;
	        final ContentFrame f2 = (ContentFrame) o2;
	        final int yDif = f1.getY() - f2.getY();
	        if (yDif != 0) {
	            return yDif;
	        }
	        final int xDif = f1.getX() - f2.getX();
	        if (xDif != 0) {
	            return xDif;
	        }
	        // A null content id on either side makes the frames compare equal.
	        if (f1.getContentId() == null || f2.getContentId() == null) {
	            return 0;
	        }
	        return f1.getContentId().compareTo(f2.getContentId());

	    } catch (Throwable t) {
	        ErrorReporter.report(t, getClass());
	    }
	    return 0;
	}
}
