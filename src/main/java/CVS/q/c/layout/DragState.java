/*
 * Records where a drag began: pointer start and box origin.
 */
package CVS.q.c.layout;

import java.util.Objects;

class DragState
{
	int startX;
	int startY;
	int originX;
	int originY;
	DragState(DragBox owner)
	{
		super();
		Objects.requireNonNull(owner);
	}

}
