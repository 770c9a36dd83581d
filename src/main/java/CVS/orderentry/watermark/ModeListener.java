package CVS.orderentry.watermark;

/** Listener for mode changes. */
public interface ModeListener
{
	/** Called when the volume mode has been changed. */
	void onModeChanged();
}
