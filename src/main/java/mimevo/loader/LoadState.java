/*
 * Load state of SpreadMatrixData, set to LOADED when a load completes.
 */
package mimevo.loader;

public enum LoadState {
	LOADED, CLEARED
}
