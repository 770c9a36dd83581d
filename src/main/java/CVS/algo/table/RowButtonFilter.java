package CVS.algo.table;

/**
 * Interface to be implemented for returning a boolean if a button or button type is enabled or not.
 * 
 */
public interface RowButtonFilter {

	/**
	 * For the "Remove button" column, true makes the controller show and dispatch Add instead of
	 * Remove.
	 */
	boolean isEnabledFor(int row);
}
