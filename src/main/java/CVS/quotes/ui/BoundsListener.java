/*
 * Callback that PageHeader uses to report the estimated size of its date text.
 */
package CVS.quotes.ui;

import java.awt.Rectangle;

interface BoundsListener {
    public void boundsChanged(final Rectangle prevBounds);
}
