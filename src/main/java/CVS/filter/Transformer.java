/*
 * Converts a value to another object, given the FilterField it belongs to.
 */
package CVS.filter;

public interface Transformer {

	Object transform(Object value, FilterField field);

}
