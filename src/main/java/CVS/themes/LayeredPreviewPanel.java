/*
 * Shows a preview of a module configuration on two stacked layers. The subclass's content sits on
 * layer 0, and a transparent overlay on layer 1 receives the mouse listeners and tooltip. Every
 * size setter ends in updateBounds, which gives both layers the same bounds. An ancestor listener
 * repaints the preview when the panel is added to a hierarchy. dispose removes that listener and
 * releases the listener list, and it does so only once.
 */
package CVS.themes;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

public abstract class LayeredPreviewPanel extends ComponentPanel
{
  private ComponentPanel overlayPanel;

  private ComponentPanel contentPanel;

  private ObjectList listeners;

  private ModuleConfig config;

  private boolean disposed12;

  private PreviewAncestorListener ancestorListener;

  protected abstract ComponentPanel createContent();

  public abstract boolean isActive();

  /**
   * The abstract createContent is called from this constructor, so a subclass override runs before
   * the subclass's own field initializers.
   */
  public LayeredPreviewPanel(ModuleConfig p_config)
  {
    super();
    config = p_config;
    disposed12 = false;

    listeners = new ObjectList(1);

    JLayeredPane layeredPane = new JLayeredPane();

    contentPanel = new ComponentPanel();
    ComponentPanel mcp = createContent();
    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(mcp, BorderLayout.CENTER);

    // Adds a one-pixel empty gap outside an etched frame.
    contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createEtchedBorder()));

    // create overlay
    overlayPanel = new ComponentPanel();
    overlayPanel.setOpaque(false);

    // JLayeredPane has no layout manager, so both children stay unsized until updateBounds sets
    // their bounds. The layer with the higher number paints on top.
    layeredPane.add(contentPanel, Integer.valueOf(0));
    layeredPane.add(overlayPanel, Integer.valueOf(1));

    this.setLayout(new BorderLayout());
    this.add(layeredPane, BorderLayout.CENTER);
    // The overridden setSize2 runs here after both layers exist, so it also performs the first
    // updateBounds with the content's preferred size.
    this.setSize2(mcp.getPreferredSize());

    ancestorListener = new PreviewAncestorListener(this);
    this.addAncestorListener(ancestorListener);
  }

  public void dispose()
  {
    if(disposed12)
      return;

    // The flag is set before the release, so a second dispose call returns at once.
    disposed12 = true;

    this.removeAncestorListener(ancestorListener);

    listeners.release();
    config = null;
  }

  /**
   * Returns true only after dispose has run.
   */
  public boolean canClose()
  {
    return disposed12;
  }

  public void setHeight2(int height)
  {
    super.setHeight2(height);
    updateBounds();
  }

  public void setWidth2(int width)
  {
    super.setWidth2(width);
    updateBounds();
  }

  public void setSize2(Dimension dim)
  {
    super.setSize2(dim);
    updateBounds();
  }

  public void setPreviewSize(int width, int height)
  {
    setSize2(new Dimension(width, height));
  }

  private void updateBounds()
  {
    // Both layers are sized from the preferred size, not from getSize, and both get the same
    // bounds so the overlay covers all of the content.
    Dimension dim = getPreferredSize();
    overlayPanel.setBounds(0, 0, dim.width, dim.height);
    contentPanel.setBounds(0, 0, dim.width, dim.height);
  }

  public void addListener(StringActionListener listener)
  {
    listeners.add(listener);
  }

  public void removeListener(StringActionListener listener)
  {
    // Removal goes by identity, so an equal but distinct listener object stays registered.
    listeners.removeIdentity(listener);
  }

  /**
   * Mouse listeners go to the overlay because it lies on top of the content and covers it, so the
   * overlay is what receives the events.
   */
  public void addMouseListener(MouseListener l)
  {
    overlayPanel.addMouseListener(l);
  }

  public void removeMouseListener(MouseListener l)
  {
    overlayPanel.removeMouseListener(l);
  }

  public ModuleConfig getConfig()
  {
    return config;
  }

  public void setToolTipText(String p_tooltip)
  {
    overlayPanel.setToolTipText(p_tooltip);
  }

  public void repaintPreview()
  {
    repaint();
  }
}
