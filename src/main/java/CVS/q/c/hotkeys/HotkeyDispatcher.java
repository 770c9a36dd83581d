/*
 * Collects key binding sources and routes a key binding to the first source that handles it. Every
 * register or unregister rebuilds a merged list of the sources' bindings, skipping any already
 * found by indexOfEqual. dispatch walks levels from 4 downward and, within a level, sources in
 * list order, stopping at the first match.
 */
package CVS.q.c.hotkeys;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Iterator;

public class HotkeyDispatcher extends LifecycleObject {
	private ObjectList handlers = new ObjectList(1);
	private ObjectList activeBindings = new ObjectList(1);
	
	public HotkeyDispatcher() {
	}
	
	public void release() {
		if(isReleased2())
			return;
			
		activeBindings.release();
		handlers.release();
		
		super.release();
	}
	
	public void register(KeyBindingSource map) {
		handlers.add(map);
		rebuildBindings();
	}
	
	public void unregister(KeyBindingSource map) {
		handlers.removeIdentity(map);
		rebuildBindings();
	}
	
	public ObjectListView getBindings() {
		return activeBindings.getView();
	}
	
	/**
	 * The merged list is a snapshot: bindings added to a source after it was registered only
	 * appear after the next register or unregister.
	 */
	private void rebuildBindings() {
		activeBindings.clear();

		Iterator j;
		
		for(KeyBindingSource map : (Iterable<KeyBindingSource>)handlers) {
			if(map == null)
				continue;
				
			j = ((Iterable)map.getBindings()).iterator();

			while(j.hasNext()) {
				KeyBinding hi = (KeyBinding)j.next();

				// avoid duplicate hotkeys
				if(activeBindings.indexOfEqual(hi) < 0)
					activeBindings.add(hi);
			}
		}
	}
	
	public boolean dispatch(KeyBinding binding) {
		// try levels from the highest down; focused keys stop at level 3
		
		byte minLevel = binding.isFocus() ? (byte)3 : 0;
		byte level;
		
		// A focused key tries only levels 4 and 3; any other key tries 4, 3, 2, 1, 0. Sources with
		// a level outside 0 to 4 are never asked.
		for(level = 4; level >= minLevel; level--) {
			if(tryDispatch(binding, level))
				return true;
		}
		
		return false;
	}
	
	private boolean tryDispatch(KeyBinding binding, byte level) {
		for(int i = 0; i < handlers.size(); i++) {
			KeyBindingSource map = (KeyBindingSource)handlers.get(i);
			
			if(map == null)
				continue;
				
			if(map.getLevel() != level)
				continue;
				
			if(map.matches(binding))
				return true;
		}
		
		return false;
	}
}
