/*
 * The eight actions that ActionsController hit-tests, highlights and dispatches.
 */
package CVS.orders.table.actions;

public enum StrategyAction {
	REMOVE,
	EDIT,
	START,
	STOP,
	PAUSED,
	SUSPENDED,
	COMPLETED,
	FAILED
}
