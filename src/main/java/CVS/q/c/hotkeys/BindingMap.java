/*
 * Maps key bindings to action names and, when a lookup finds one, runs it through the subclass's
 * invoke. The list keeps bindings in insertion order for listing, the table serves lookups, and
 * the level orders the dispatcher's search.
 */
package CVS.q.c.hotkeys;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.Hashtable;

public abstract class BindingMap extends LifecycleObject implements KeyBindingSource {
	private ObjectList bindings = new ObjectList(5);
	private byte level = 0;
	private Hashtable actions = new Hashtable(5);
	
	public void release() {
		if(isReleased2())
			return;
			
		actions.clear();
		bindings.release();
		
		super.release();
	}
	
	public ObjectListView getBindings() {
		return bindings.getView();
	}
	
	public void bind(KeyBinding binding, String action) {
		bindings.add(binding);
		// An equal binding replaces the earlier action in the table, but the list keeps both
		// entries.
		actions.put(binding, action);
	}
	
	public byte getLevel() {
		return this.level;
	}
	
	public void setLevel(byte level) {
		this.level = level;
	}
	
	public boolean matches(KeyBinding hi) {
		String action = (String)actions.get(hi);
		if(action != null)
			this.invoke(action);
			
		return action != null;
	}
	
	protected abstract void invoke(String action);
}
