/*
 * Holds one renderer per column key, all built once when the registry is constructed, with the
 * commands renderer supplied by the subclass hook. Lookups fall back to the default renderer for a
 * null or unknown key. Font and theme changes are pushed to every stored renderer.
 */
package CVS.ui.renderers;

import CVS.LifecycleObject;
import CVS.q.G.lookSettings.LookSettings;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public abstract class RendererRegistry extends LifecycleObject {

	/**
	 * Built from a field initializer, so createCommandsRenderer runs before any subclass field
	 * initializer or constructor body.
	 */
	private final Map renderers = createRenderers();

	@Override
	public void release() {
		// A second call to release returns early.
		if (isReleased2())
			return;
		
		renderers.clear();
		super.release();
	}
	
	private Map createRenderers() {
		Map result = new HashMap();
		result.put("commands", createCommandsRenderer());
		result.put("default renderer", new DefaultRenderer());
		result.put("profit/loss", new PriceRenderer());
		result.put("monetary", new CurrencyRenderer());
		result.put("side", new OrderCellRenderer());
		
		return result;
	}

	@SuppressWarnings("unchecked")
	public CellRenderer getRenderer(String key) {
		if (key == null)
			return (CellRenderer) renderers.get("default renderer");
		
		CellRenderer renderer = (CellRenderer) renderers.get(key);
		if (renderer == null) {
			return (CellRenderer) renderers.get("default renderer");
		}

		return renderer;
	}

	@SuppressWarnings("unchecked")
	public void applyFont(Font f)	{
		renderers.values().forEach(renderer -> { 
			CellRenderer cell = (CellRenderer)renderer;
			cell.setFont(f);
		});
	}
	
	@SuppressWarnings("unchecked")
	public void applyTheme(LookSettings l) {
		renderers.values().forEach(renderer -> { 
			CellRenderer cell = (CellRenderer)renderer;
			cell.setTheme(l);
		});
	}

	protected abstract CellRenderer createCommandsRenderer();
	
}
