/*
 * Holds the x pixel from which a strikes-scale drag last moved.
 */
package CVS.volskew;

import java.util.Objects;

class StrikesDragAnchor
{
	int anchorX;
	
	StrikesDragAnchor(VolStrikesScale owner) {
		Objects.requireNonNull( owner );
	}
}
