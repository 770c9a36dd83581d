package CVS.ladder.view2;

import CVS.util.DebugLogger;

/**
 * Defines methods for tracking resizes and repaints inside the ladder
 */
public class RepaintTracker 
{
	/**
	 * Static, so every ladder shares this flag; it starts true and the first logResize() clears
	 * it.
	 */
	private static boolean resized = true;

	/**
	 * Resize method to call log resize
	 * 
	 */
	public static void logResize() 
	{
		// write resize event to output/debug
		DebugLogger.archiveLog("resize finished - " + System.currentTimeMillis());

		resized = false;
	}

	/**
	 * Repaint method - tracks the repaint activities of the price ladder
	 * 
	 */
	public static void logRepaint()
	{
		DebugLogger.archiveLog("repainted - " + System.currentTimeMillis());
	}
	
	/**
	 * Log bounds change.
	 */
	public static void logBoundsChange()
	{
		DebugLogger.archiveLog("bounds changed - " + System.currentTimeMillis());		
	}
}
