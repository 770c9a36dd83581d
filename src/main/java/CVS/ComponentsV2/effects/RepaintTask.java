/*
 * Carries one effect from the effects thread to the Swing thread and repaints that effect's
 * component when run.
 */
package CVS.ComponentsV2.effects;

import CVS.util.RunnableTask;

import java.util.Objects;

class RepaintTask extends RunnableTask {

	final ComponentProvider effect;
	
	RepaintTask( EffectsLoop loop, ComponentProvider effect ) {
		this.effect = effect;
		Objects.requireNonNull( loop );
	}
	
	/**
	 * Repaints the effect's component.
	 */
	@Override
	public void execute() {
		
		effect.getComponent().repaint();
	}
}
