/*
 * Single-method callback that receives a Property to act on.
 */
package CVS.properties;

public interface PropertyVisitor {

  public void visit(Property property);

}
