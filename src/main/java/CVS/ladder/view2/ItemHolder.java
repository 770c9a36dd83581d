/*
 * Keeps a scroll state and reports a change when another state's position differs from it.
 */
package CVS.ladder.view2;

class ItemHolder {

    ScrollState2 state;

    public ItemHolder(PriceLadderRecenterer table, ScrollState2 state) {
	super();
	java.util.Objects.requireNonNull(table);
	this.state = state;
    }

    public boolean isChangedFrom(ScrollState2 other) {
	// Only positions are compared, and other must not be null.
	if ( state.getPosition() != other.getPosition()) {
	    return true;
	}
	return false;
    }

    public ScrollState2 getState() {
	return state;
    }
}
