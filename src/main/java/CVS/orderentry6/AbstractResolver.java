/*
 * Base for single-category resolvers: lookup clears a shared list, lets the subclass populate it,
 * and returns a view of it. The last input is cached, so repeating it returns the same list
 * without calling populate again. The enabled flag is only stored here; callers set it and read
 * it.
 */
package CVS.orderentry6;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public abstract class AbstractResolver extends LifecycleObject implements Resolver {

	private ObjectList items = new ObjectList();
	
	private String lastLookup;
	
	private boolean enabled;
	
	public AbstractResolver() {
	}

	@Override
	public void release() {
		// A second release does nothing.
		if (isReleased2())
			return;
		
		items.release();
		
		super.release();
	}

	@Override
	public ObjectListView lookup(String input) {
        // the same input as last time reuses the cached result
        if (lastLookup != null && lastLookup.equals(input))
            return items.getView();
        // The same list is reused, so a view returned earlier now shows the new results.
        items.clear();
        populate(items, input);
        lastLookup = input;
        return items.getView();
    }

	protected abstract void populate(ObjectList ObjectList, String input);

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

    @Override
    public int count() {
        // Single resolvers report 0; only CompositeLookup counts its members.
        return 0;
    }
}
