package CVS.ComponentsV2.effects;

import CVS.util.RunnableTask;

import java.util.HashSet;

/**
 * Singleton holding the running effects and the one thread that steps them. An effect stays in the
 * set until its accepts call returns true.
 */
public class EffectsManager {

	/** task for the main loop */
	private RunnableTask loop = new EffectsLoop( this );
	
	/** main loop thread */
	private Thread thread = null;
	
	//---------------------------------------------------------------------
	//Internal State
	//---------------------------------------------------------------------
	/** list of running effects */
	HashSet effects;
	
	/** singleton */
	private static volatile EffectsManager instance;

	/** running state */
	boolean running = false;
	
	/** synchronization lock */
	Object lock = new Object();
	
	/** animation time-step */
	long elapsed = 0l;
	
	/** last time sample */
	long lastTime = 0l;
	
	/**
	 * Creates a new EffectsManager object.
	 */
	private EffectsManager() {
		
		effects = new HashSet();
	}
	
	/** 
	 * Adds an effect to the managed collection. It is assumed that the
	 * effect needs to be updated, so start the main thread. If it doesn't
	 * then it will be removed from the list.
	 */
	public void addEffect( ComponentProvider effect ) {
		
		// The loop thread walks the set while holding this same lock, so an add never lands in the
		// middle of a pass.
		synchronized( lock ) {
			
			if( effect != null ) {
				
				// Adding an effect that is already in the set leaves the set unchanged.
				effects.add( effect );
				startThread();
			}
		}
	}
	
	/**
	 * make sure the main thread is running.
	 */
	public void startThread() {
	 
		// Only the first call creates and starts the thread. Later calls leave it running.
		if( thread == null ) {
			
			running = true;
			
			thread = new Thread( loop );
			thread.setName( "2D effects thread" );
			thread.start();
		}
	}
	
	/**
	 * Removes an effect from the managed collection. The effect needs
	 * to implement equals() and hashcode(), or client-code needs to
	 * maintain separate references to this effect object.
	 */
	public void removeEffect( ComponentProvider effect ) {
		
		synchronized( lock ) {
			
			// Removing an effect that is not in the set does nothing.
			effects.remove( effect );
		}
	}
	
	/**
	 * Gets an instance.
	 */
	public static EffectsManager getInstance() {
		
		if( instance == null ) {
			
			instance = new EffectsManager();
		}
		
		return instance;
	}
}
