/*
 * Contract for objects that produce a text description of themselves.
 */
package CVS.pricing2;

public interface Describable {
	String describe();
}
