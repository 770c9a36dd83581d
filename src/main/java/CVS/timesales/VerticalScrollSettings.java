package CVS.timesales;

import CVS.util.RunnableTask;
import CVS.util.ContextRegistry;
import CVS.util.ThreadSupport;

/**
 * Stores loaded and saved vertical scroll orientation
 *
 */
public class VerticalScrollSettings {

	private static volatile VerticalScrollSettings instance = null;
	
	/**
	 * Last loaded or saved scroll state
	 */
	volatile Boolean verticalScroll = null;
	
	private VerticalScrollSettings() {
	}
	
	/**
	 * Load or create instance
	 */
	public static VerticalScrollSettings getInstance(){
		
		// Double-checked creation; the volatile field makes the new instance visible to other
		// threads.
		if (VerticalScrollSettings.instance == null) {
			
			synchronized(VerticalScrollSettings.class) {
				if (VerticalScrollSettings.instance == null) {
					VerticalScrollSettings.instance = new VerticalScrollSettings();
				}
			}
		}
		
		return VerticalScrollSettings.instance;
	}
	
	public boolean isVerticalScroll(){
		
		if (verticalScroll == null)
		{
			RunnableTask fetchRunner = new ScrollSettingsLoader(this);
			// load in the background when called on the event thread
			if (ThreadSupport.isOnEventThread()) {
				ContextRegistry.getOrCreateInstance().getContext("TS").execute(fetchRunner);
			} else {
				fetchRunner.run();
			}
		}
		return verticalScroll == null ? false : verticalScroll;
	}
	
	void setVerticalScroll(boolean scroll) {
		verticalScroll = scroll;
	}
}
