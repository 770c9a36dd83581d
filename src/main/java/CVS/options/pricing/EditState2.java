/*
 * Enumerates three edit states: no edit, an edit, or a computation.
 */
package CVS.options.pricing;

public enum EditState2{

	NONE,
	
	EDITED,
	
	COMPUTED
}
