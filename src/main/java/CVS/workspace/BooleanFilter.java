/*
 * Takes a current boolean value and returns the value to use in its place.
 */
package CVS.workspace;

public interface BooleanFilter {
	
	boolean filter(boolean currentValue);

}
