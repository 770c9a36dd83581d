/*
 * Anything that can be asked to repaint; OverlayPanel implements it.
 */
package CVS.ComponentsV2.display;

public interface Repaintable
{
    public void repaint();
}
