/*
 * Shows a wide panel in a JViewport between a left and a right arrow button and scrolls it
 * sideways in steps of 190 pixels. The arrow buttons' listeners and two viewport change listeners
 * each hold this strip. scrollBy clamps the new view position to the range 0 through maxScrollX,
 * and updateButtons then hides the arrow at whichever end has been reached. dispose detaches the
 * handlers it kept and disposes of both buttons.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.toolbar.ToolBarButton;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;

public class ScrollableStrip extends ComponentPanel
  {
    JViewport viewport;
    /**
     * Built by the field initialiser; the constructor then sets its font and its 15x40 size.
     */
    private ToolBarButton leftButton = new ToolBarButton(
      "Left",
      CVS.IconLoader.loadIcon("Expand Left Gaphical Large"));

    private ToolBarButton rightButton;
    private LeftArrowListener leftHandler;
    private RightArrowListener rightHandler;
    private ViewportStateListener viewportListener;

    public ScrollableStrip(JPanel panel)
    {
      leftButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      leftButton.setButtonWidth(15);
      leftButton.setButtonHeight(40);
      rightButton = new ToolBarButton("Right", CVS.IconLoader.loadIcon("Expand Right Graphical Large"));
      rightButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      rightButton.setButtonWidth(15);
      rightButton.setButtonHeight(40);

      viewport = new JViewport();

      viewport.setView(panel);

      // This listener is not kept in a field, so dispose cannot remove it; only viewportListener
      // is removed there.
      viewport.addChangeListener(new ViewportChangeListener(this));
      leftHandler = new LeftArrowListener(this);
      rightHandler = new RightArrowListener(this);
      viewportListener = new ViewportStateListener(this);
      leftButton.addActionListener(leftHandler);
      rightButton.addActionListener(rightHandler);
      layoutParts();
      viewport.addChangeListener(viewportListener);
    }

    @Override
    public void dispose()
    {
      // Handlers are detached before the buttons are disposed. Unlike ComponentPanel.dispose, this
      // method sets no disposed flag.
      leftButton.removeActionListener4(leftHandler);
      rightButton.removeActionListener4(rightHandler);
      viewport.removeChangeListener(viewportListener);
      leftButton.dispose();
      rightButton.dispose();
    }

    private void layoutParts()
    {
      setLayout(new BorderLayout());
      add(viewport, BorderLayout.CENTER);
      add(leftButton, BorderLayout.WEST);
      add(rightButton, BorderLayout.EAST);
    }

    void scrollBy(int steps)
    {
      Point p = viewport.getViewPosition();
      // For example, with a view 1000 wide and a viewport 400 wide, maxScrollX is 595. From x =
      // 500, one step right gives 690, which is lowered to 595. From x = 100, one step left gives
      // -90, which is raised to 0.
      p.x += 190 * steps;
      p.x = Math.min(maxScrollX(), p.x);
      // Last, so that a strip narrower than its viewport (a negative maximum) stays at 0.
      p.x = Math.max(0, p.x);
      viewport.setViewPosition(p);

      // The arrows are updated from the clamped position that was actually set.
      updateButtons(p);
    }

    void updateButtons(Point p)
    {
      // The left arrow shows only when the view is scrolled away from 0. The right arrow shows
      // only while x is below maxScrollX, so a strip narrower than its viewport hides both arrows.
      if (p.x == 0)
      {
        setVisibleIfChanged(leftButton, false);
      }
      else
      {
        setVisibleIfChanged(leftButton, true);
      }
      if (p.x >= maxScrollX())
      {
        setVisibleIfChanged(rightButton, false);
      }
      else
      {
        setVisibleIfChanged(rightButton, true);
      }
    }

    private void setVisibleIfChanged(JComponent component, boolean visible)
    {
      if (component.isVisible() != visible)
      {
        component.setVisible(visible);
      }
    }

    int maxScrollX()
    {
      // The maximum is the width by which the view overhangs the viewport, less 5 pixels. As a
      // result, the view's right edge stays 5 pixels past the viewport at the far right.
      return viewport.getView().getWidth() - viewport.getWidth() - 5;
    }
  }
