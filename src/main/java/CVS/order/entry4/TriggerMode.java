/*
 * Chooses whether the offset editor is driven by a price or a tick offset; saved settings write it
 * as "price" or "offset".
 */
package CVS.order.entry4;

enum TriggerMode {
	PRICE, OFFSET
}
