/*
 * Names the book fields whose one-time setting RetryFlags tracks by ordinal.
 */
package CVS.dom;

public enum DomField {
	EXPIRATION_DATE, MD, PFI;
}
