/*
 * Event kinds: trading mode switch, reconnect, account change and initialization.
 */
package CVS.trade.ticket;

enum TradeTicketEvent {

	SWITCH_TRADING_MODE, RECONNECT, ACCOUNT_CHANGED, INIT
}
