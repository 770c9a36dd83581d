/*
 * Receives splitter drag amounts, split into shrink and grow calls.
 */
package CVS.chainpanel;

public interface SplitterListener {

  public void shrinkBy(int delta);

  public void growBy(int delta);

}
