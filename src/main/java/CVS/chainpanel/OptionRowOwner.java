/*
 * Lets a container learn that one of its option rows changed.
 */
package CVS.chainpanel;

public interface OptionRowOwner {

  public void onRowChanged(OptionRow childRow);
}
