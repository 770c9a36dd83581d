/*
 * Callback a Property invokes after each stored value, passing itself.
 */
package CVS.properties;

public interface PropertyListener {

  public void propertyChanged(Property property);

}
