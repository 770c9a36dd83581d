/*
 * Names the static quote fields whose ordinals FieldUpdateTracker uses as bits.
 */
package CVS.quotes;

public enum QuoteField2 {
	EXPIRATION_DATE,
	PFI,
	TICK_SIZE,
	CURRENCY,
	FORMULA;
}
