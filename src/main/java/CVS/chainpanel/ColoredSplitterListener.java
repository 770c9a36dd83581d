/*
 * Receives splitter resizes, with the direction chosen by method rather than by sign.
 */
package CVS.chainpanel;

public interface ColoredSplitterListener {

  public void shrinkBy(int delta);

  public void growBy(int delta);
}
