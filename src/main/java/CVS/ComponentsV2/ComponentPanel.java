package CVS.ComponentsV2;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Panel base that sets all size hints in one call and gives subclasses hooks for the first paint
 * and for size changes.
 */
public class ComponentPanel extends JPanel implements ActionCallback
{
   
	private boolean disposed = false;

  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
  }

  public boolean canClose()
  {
    return disposed;
  }

	public void dispose()
	{
		if (canClose()) {
			return;
		}
		disposed = true;

	}

	/**
	 * The same as dispose; subclasses and callers use both names.
	 */
	public void destroy()
	{
		dispose();
	}

	/**
	 * Other names under which subclasses and callers dispose of the panel; all the same as
	 * dispose.
	 */
	public void release()
	{
		dispose();
	}

	public void cleanup()
	{
		dispose();
	}

	public void cleanUp()
	{
		dispose();
	}

	public void releasePanel()
	{
		dispose();
	}

	public void close()
	{
		dispose();
	}

	public void onClose()
	{
		dispose();
	}

	/**
	 * Whether the panel has been disposed of; the same as canClose.
	 */
	public boolean isDisposed()
	{
		return canClose();
	}

	public boolean isDestroyed()
	{
		return canClose();
	}

	public boolean isReleased()
	{
		return canClose();
	}

	public boolean isClosed()
	{
		return canClose();
	}

  /**
   * Setting maximum, minimum and preferred size to the same value keeps the panel at exactly d
   * under any layout that honours one of them.
   */
  public void setSize2(Dimension d)
  {
    setMaximumSize(d);
    setMinimumSize(d);
    setPreferredSize(d);
  }

	public void moveBy(int x, int y)
	{
		setSize2(new Dimension(x, y));
	}

	/**
	 * The names under which callers fix the panel's size: setFixedSize and its kin are moveBy
	 * (or setSize2 for a Dimension), setFixedWidth is setWidth2 and setFixedHeight is setHeight2.
	 */
	public void setFixedSize(int width, int height)
	{
		moveBy(width, height);
	}

	public void setFixedSize(Dimension d)
	{
		setSize2(d);
	}

	public void setComponentSize(int width, int height)
	{
		moveBy(width, height);
	}

	public void setSize2(int width, int height)
	{
		moveBy(width, height);
	}

	public void applySize(Dimension d)
	{
		setSize2(d);
	}

	public void setFixedWidth(int width)
	{
		setWidth2(width);
	}

	public void setPanelWidth(int width)
	{
		setWidth2(width);
	}

	public void setFixedHeight(int height)
	{
		setHeight2(height);
	}

	public void setHeight(int height)
	{
		setHeight2(height);
	}
  /**
   * Only the width changes; each hint keeps its own current height.
   */
  public void setWidth2(int width)
  {
    setMaximumSize(new Dimension(width,getMaximumSize().height));
    setMinimumSize(new Dimension(width,getMinimumSize().height));
    setPreferredSize(new Dimension(width,getPreferredSize().height));
  }


  public void setHeight2(int height)
  {
    setMaximumSize(new Dimension(getMaximumSize().width,height));
    setMinimumSize(new Dimension(getMinimumSize().width,height));
    setPreferredSize(new Dimension(getPreferredSize().width,height));
  }

  // Reports repaint requests to the EDT monitor while it is enabled.
  @Override
  public void repaint()
  {
    CVS.util.EdtMonitor monitor = CVS.util.EdtMonitor.getInstance();
    // Reporting happens only while the monitor is enabled and the panel is on screen;
    // super.repaint runs in every case.
    if (monitor.isEnabled() && isShowing())
    {
      Thread thread = Thread.currentThread();
      StackTraceElement[] stack = monitor.filterStack(thread.getStackTrace());
      monitor.record(CVS.util.EdtCallType.REPAINT, thread, stack);
    }
    super.repaint();

	}

  private boolean initialized = false;
  private int lastWidth = 0;
  private int lastHeight = 0;

	@Override
  public void paint(Graphics g)
	{
		// onFirstPaint runs once, before the first super.paint.
		if (!initialized) {
			onFirstPaint();
			initialized = true;
    }
    int w = getWidth();
    int h = getHeight();
    // Both fields start at 0, so the first paint of a non-empty panel counts as a size change.
    if (lastWidth != w || lastHeight != h)
    {
      onRightClick();
      lastWidth = w;
      lastHeight = h;
    }

    // Any Throwable from painting is reported and swallowed so one failing child does not abort
    // the paint pass.
    try
    {
      super.paint(g);
    }
     catch(Throwable ee)
    {
    	CVS.util.ErrorReporter.report(ee, getClass());
    }
  }

  /**
   * Lays the panel out again and repaints it, so changed fonts and colours take effect.
   */
  public void refreshStyle()
  {
    revalidate();
    repaint();
  }

  /**
   * A disposed panel keeps its style; subclasses skip refreshStyle then.
   */
  public boolean isStyleLocked()
  {
    return canClose();
  }

  protected void onFirstPaint()
  {

  }

  protected void onRightClick()
  {

  }

  @Override
  public void onAction() {};
}
