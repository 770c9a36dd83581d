/*
 * Whether an order is placed directly, reviewed first, or handled the default way.
 */
package CVS.orderentry.settings;

public enum PlaceOrderConfirmation {
	DEFAULT, PLACE, REVIEW
}
