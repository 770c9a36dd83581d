package CVS.q.c.j.widget;

/**
 * Listener notified when the `GripHandle` is dragged by the user.
 */
public interface GripListener
{
	/** Applies the captured movement delta. */
	public void moveBy( int p_deltaX, int p_deltaY );

	/** Invoked when a drag begins. */
	public void onDragStart();

	/** Invoked when a drag completes. */
	public void onDragEnd();
}
