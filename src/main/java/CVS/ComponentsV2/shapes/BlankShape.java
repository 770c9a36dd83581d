/*
 * Empty class with no members; it does not extend OutlineShape.
 */
package CVS.ComponentsV2.shapes;

public class BlankShape {}
