/*
 * Where the order quantity comes from: the default, the available size, or a custom number.
 */
package CVS.orderentry.settings;

public enum PlaceOrderQtySource {
	DEFAULT, AVAILABLE_SIZE, CUSTOM_SIZE
}
