/*
 * Choices for an existing order: replace, update, both, or nothing.
 */
package CVS.marketmaker.orders;

public enum ReplaceAction {
	DO_REPLACE, DO_UPDATE, DO_UPDATE_AND_REPLACE, DO_NOTHING;
}
