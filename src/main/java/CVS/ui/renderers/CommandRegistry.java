/*
 * Registry whose commands renderer is a single CommandRenderer, created lazily and also exposed
 * directly.
 */
package CVS.ui.renderers;

import java.util.Objects;

public class CommandRegistry extends RendererRegistry {

	private CommandRenderer renderer;
	
	@Override
	protected CellRenderer createCommandsRenderer() {
		// Called from the superclass field initializer; renderer has no initializer of its own, so
		// the value assigned here is kept.
		if(Objects.isNull(renderer)) renderer = new CommandRenderer();
		
		return renderer;
	}

	public CommandRenderer getCommandRenderer() {
		return renderer;
	}
}
