/*
 * Registered by the renderer on its settings, this listener forwards every property change to
 * resetDirty, which clears the renderer's dirty flag.
 */
package CVS.ladder.view;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class RendererRefreshListener implements PropertyListener {
	final AbstractLadderRenderer renderer;

	RendererRefreshListener(AbstractLadderRenderer renderer) {
		Objects.requireNonNull(renderer);
		this.renderer = renderer;
	}

	/**
	 * resets the renderer's dirty flag
	 */
	@Override
	public void propertyChanged(Property p) {
		renderer.resetDirty();
	}
}
