/*
 * Choices for an existing order: cancel, update, both, or nothing.
 */
package CVS.marketmaker.orders;

public enum CancelAction {
	DO_CANCEL, DO_UPDATE, DO_UPDATE_AND_CANCEL, DO_NOTHING;
}
