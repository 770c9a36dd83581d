/*
 * Runs every registered effect on a background thread. On each pass it holds the manager's lock,
 * gives each effect the milliseconds since the last pass, queues a repaint of that effect's
 * component on the Swing thread, and removes effects whose accepts call returns true. Between
 * passes it sleeps about a millisecond and then stores the new time step in the manager.
 */
package CVS.ComponentsV2.effects;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Iterator;
import java.util.Objects;

class EffectsLoop extends RunnableTask {
	
	/** owning manager instance */
	final EffectsManager manager;
	
	/**
	 * Creates a new EffectsLoop object.
	 */
	EffectsLoop( EffectsManager manager ) {
		
		Objects.requireNonNull( manager );
		this.manager = manager;
	}
	
	@Override
	public void execute() {

		manager.lastTime = System.currentTimeMillis();
		while( manager.running ) {
			
			synchronized( manager.lock ) {
				
				if( manager.effects != null ) {
					
					Iterator itr = manager.effects.iterator();
					
					if( itr == null ) break;
					
					while( itr.hasNext() ) {
						
						try {
							
							ComponentProvider effect = (ComponentProvider)itr.next();
							boolean removeEffect = effect.accepts( manager.elapsed );
							SwingUtils.invokeLater( new RepaintTask( this, effect ) );
	
							if( removeEffect ) {
								
								itr.remove();
							}
						}
						catch( Throwable any ) {
							// A failing effect is reported and skipped, so it stays in the set and
							// is tried again on the next pass.
							ErrorReporter.report( any, getClass(), "Problem in effects thread." );
						}
					}
				}
			}
			
			try {
				Thread.sleep( 1l );
			}
			catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			
			manager.elapsed = System.currentTimeMillis() - manager.lastTime;
			manager.lastTime = System.currentTimeMillis();
		}
	}
}
