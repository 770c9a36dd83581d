/*
 * Four close outcomes, which OutcomePanel.update turns into its status text.
 */
package app.trade.state;

public enum CloseState {
	CLOSED_BELOW,
	CLOSED_ABOVE,
	DIDNT_CLOSE_BELOW,
	DIDNT_CLOSE_ABOVE
}
