/*
 * Holds the y pixel from which a values-scale drag last moved.
 */
package CVS.volskew;

import java.util.Objects;

class ValuesDragAnchor
{
	int anchorY;
	
	ValuesDragAnchor(VolValuesScale owner) {
		Objects.requireNonNull( owner );
	}
}
