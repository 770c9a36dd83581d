package CVS.workspace;

/**
 * Told when a window is closed by its own Close command, before the window goes.
 */
public interface ComponentCleanup {
	void cleanup();
}
