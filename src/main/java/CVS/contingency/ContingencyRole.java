/*
 * Classifies how an order, entry or contingency relates to a contingency.
 */
package CVS.contingency;

public enum ContingencyRole {

	ENTRY, EXIT, OCO, NONE;
}
