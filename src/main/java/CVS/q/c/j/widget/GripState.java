package CVS.q.c.j.widget;

import java.util.Objects;

/**
 * Mutable holder for drag state tracked by `GripHandle`.
 */
class GripState
{
	/** Last pointer coordinates. */
	int anchorX;

	/** Last pointer coordinates. */
	int anchorY;

	/** Pending drag deltas since the last event. */
	int deltaX;

	/** Pending drag deltas since the last event. */
	int deltaY;

	GripState( GripHandle owner )
	{
		// The owner is only checked for null. It is not stored.
		Objects.requireNonNull( owner );
	}

}
