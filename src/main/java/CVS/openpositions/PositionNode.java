/*
 * Base for rows that own child rows: children are added only through addChild and exposed as a
 * view, and release() releases each child under the list's monitor before releasing the list
 * itself. The name is the key NodeExpansionState uses to remember expansion, so two nodes with the
 * same name share that state.
 */
package CVS.openpositions;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Row that also organizes child rows.
 */
abstract class PositionNode extends PositionRow {
    private String name;
    private ObjectList children;

	protected PositionNode(String name, int decimals) {
	    super(decimals);
        this.name = name;
	   	this.children = new ObjectList(2);
	}

	/**
	 * Clean up.
	 */
	@Override
	protected void release() {
		// Repeat calls return early, so children are not released twice.
		if(isReleased2()) return;
		synchronized(this.children) {
			for(int i=0; i<this.children.size(); i++) {
				PositionRow row = (PositionRow)this.children.get(i);
				row.release();
			}

		}
		this.children.release();

		super.release();
	}

    public String getName() {
	    return this.name;
    }

	public ObjectListView getChildren() {
		return this.children.getView();
	}

	/**
	 * Add a child node.
	 */
	protected void addChild(PositionRow row) {
    	this.children.add(row);
	}
}
