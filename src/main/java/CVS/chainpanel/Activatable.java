/*
 * Declares a no-argument activate and deactivate pair for implementers.
 */
package CVS.chainpanel;

public interface Activatable {

  public void activate();

  public void deactivate();

}
