/*
 * A scroll pane that caps its own preferred and maximum size at a share of the screen, so large
 * content scrolls instead of growing the window. The constructor turns the scales into pixel
 * limits, then registers a ScrollResizeListener on the content. Each resize of the content calls
 * updateSize, which applies the caps again to the content's current preferred size.
 */
package CVS.ComponentsV2;

import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ScrollPaneConstants;

public class LimitedScrollPane extends StyledScrollPane {
	private ComponentPanel content;
	private int maxWidth;
	private int maxHeight;

  public LimitedScrollPane(ComponentPanel content)
  {
		// By default the pane takes at most 85% of the screen width and 55% of its height.
		this(content, .85f, .55f);
  }

	public LimitedScrollPane(ComponentPanel content, double maxScaleX, double maxScaleY)

	{
    super(content, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    this.content = content;
    try{
  		// Each scale is clamped to 0.1 through 1; for example, 1.5 becomes 1 and 0.05 becomes 0.1.
  		maxScaleX = Math.min(1, Math.max(.1, maxScaleX));
  		maxScaleY = Math.min(1, Math.max(.1, maxScaleY));
  		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
  		// With the default scales on a 1920x1080 screen, maxHeight is 1080 * 0.55 = 594 and
  		// maxWidth is 1920 * 0.85 = 1632.
  		maxHeight = (int) (dim.height * maxScaleY);
  		maxWidth = (int) (dim.width * maxScaleX);
    }
    catch(Throwable ee)
    {
      // If the screen size can't be read, the error is reported and both limits keep their initial
      // value of 0.
      ErrorReporter.report(ee, getClass(), "Scroll pane - determine limits");
    }
		setBorder(BorderFactory.createEmptyBorder());
    content.addComponentListener(new ScrollResizeListener(this));
    applyLimits(content.getPreferredSize());
  }

  final void updateSize()
	{
    // content is assigned in the constructor, so this check only matters if the listener fires
    // before that assignment.
    if (content == null)
    {
      return;
    }
    applyLimits(content.getPreferredSize());
	}

  // Caps the preferred and maximum size at the screen-based limits.
  private void applyLimits(Dimension p)
  {
    try
    {
    int height = p.height;
    int width = p.width;

    {
      // Each dimension is capped on its own, and the width step reuses the height already capped.
      // For example, content at 2000x700 with limits 1632x594 ends at 1632x594. If neither
      // dimension exceeds its limit, the preferred size is not touched here.
      if (height > maxHeight)
      {
        height = maxHeight;
        Dimension dimension = new Dimension(width, height);
        setPreferredSize(dimension);
      }
      if (width > maxWidth)
      {
        width = maxWidth;

        Dimension dimension = new Dimension(width,height);
        setPreferredSize(dimension);
      }
    }
    Dimension md = getMaximumSize();
    // The maximum size is lowered per dimension, and only when one of them is over its limit.
    if(md.height>maxHeight || md.width>maxWidth)
    {
      int mHeight=Math.min(md.height,maxHeight);
      int mWidth=Math.min(md.width, maxWidth);
      Dimension md_ = new Dimension(mWidth,mHeight);
      setMaximumSize(md_);
    }
  }
    catch(Throwable ee)
    {
      ErrorReporter.report(ee, getClass(), "Scroll pane - update size");
    }
  }
}
