/*
 * Registry whose commands renderer is a lazily created StopRenderer, also returned by
 * getStopRenderer.
 */
package CVS.ui.renderers;

import java.util.Objects;

public class StopRegistry extends RendererRegistry {

	private StopRenderer renderer;
	
	@Override
	protected CellRenderer createCommandsRenderer() {
		// Runs during superclass construction; the field has no initializer, so the assignment
		// made here is kept.
		if(Objects.isNull(renderer)) renderer = new StopRenderer();
		
		return renderer;
	}

	public StopRenderer getStopRenderer() {
		return renderer;
	}
}
