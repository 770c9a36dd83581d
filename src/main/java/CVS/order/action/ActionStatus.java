/*
 * Pairs a name with a volatile ready flag, so threads see its latest value.
 */
package CVS.order.action;

class ActionStatus {
	volatile boolean ready;

	String name;

	boolean getReady () {
		return this.ready;
	}

	String getName () {
		return this.name;
	}
};
