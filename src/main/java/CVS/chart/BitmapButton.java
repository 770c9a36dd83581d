/*
 * Draws a small clickable icon from a byte matrix, where each nonzero cell becomes one pixel,
 * inside a rectangle that is also its hit area. Mouse code drives the hover and pressed flags
 * through updateHover, pressAt, releaseAt and consumeClick. paintButton reads those flags,
 * together with the inherited active state, to pick the fill, icon and bevel colours. Enter and
 * Space are bound to one action name, and invoke passes the label to the handler; activate and
 * deactivate ask the handler to refresh. After release, the handler and matrix are dropped and
 * painting returns at once.
 */
package CVS.chart;

import CVS.q.c.hotkeys.HotkeyAction;
import CVS.q.c.hotkeys.KeyBinding;
import app.chart.popup.ChartColors;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

/**
 * Button that paints a monochrome bitmap and tracks its hover and pressed state.
 */
public class BitmapButton extends HotkeyAction
{
  /** Label passed to the action handler. */
  private String label;

  /** Monochrome bitmap matrix describing the icon. */
  private byte[][] pixels;

  /** Width of the pixel matrix in pixels. */
  private int pixelWidth;

  /** Height of the pixel matrix in pixels. */
  private int pixelHeight;

  /** Callback notified when the button is activated. */
  private MessageSink actionHandler;

  /** Bounding rectangle used for hit testing with the mouse pointer. */
  private Rectangle bounds;

  /** Indicates whether the cursor currently hovers the button. */
  private boolean hovered;

  /** Indicates whether the button is held down. */
  private boolean pressed;

  /** Background colour retrieved from the chart theme. */
  private Color backgroundColor;

  /** Border colour derived from the chart theme. */
  private Color borderColor;

  /** Colour used when rendering highlighted borders. */
  private Color highlightColor;

  /** Shadow colour used for pressed state borders. */
  private Color shadowColor;

  /** Colour painted for the button background when active. */
  private Color faceColor;

  public BitmapButton(String label, byte[][] pixels, MessageSink actionHandler,
      ChartSettings2 settings)
  {
    this.label = label;
    this.actionHandler = actionHandler;
    this.pixels = pixels;
    // The height is the row count and the width is the longest row, so rows may differ in length;
    // an empty matrix gives 0 by 0.
    pixelHeight = pixels.length;
    pixelWidth = 0;
    for (int i = 0; i < pixels.length; i++)
      pixelWidth = Math.max(pixelWidth, pixels[i].length);
    // The rectangle starts at the origin with a 2-pixel margin around the bitmap; setLocation and
    // setSize move and enlarge it later.
    bounds = new Rectangle(pixelWidth + 4, pixelWidth + 4);
    // These colours apply until applyTheme gets non-null settings, which replaces only the
    // background and border; highlight, shadow and face stay as set here.
    backgroundColor = Color.blue;
    borderColor = Color.DARK_GRAY;
    highlightColor = Color.WHITE;
    shadowColor = Color.GRAY;
    faceColor = new Color(221, 221, 221);
    applyTheme(settings);
    // Both keys map to the same action name, and invoke compares against it, so the two strings
    // must match exactly.
    bind(new KeyBinding(KeyEvent.VK_ENTER, true), "bnt act");
    bind(new KeyBinding(KeyEvent.VK_SPACE, true), "bnt act");
  }

  /**
   * Releases owned resources and detaches external references.
   */
  @Override
  public void release()
  {
    // A second release returns here, so the fields are cleared and the superclass is released only
    // once.
    if (isReleased2())
    {
      return;
    }
    actionHandler = null;
    pixels = null;
    super.release();
  }
  public String getLabel()
  {
    return label;
  }
  public void setLocation(int xpos, int ypos)
  {
    bounds.setLocation(xpos, ypos);
  }

  public void setSize(int width, int height)
  {
    // The size never drops below the bitmap plus 4 pixels; for example, a 10x8 bitmap with a
    // requested 5x5 gets 14x12.
    width = Math.max(width, pixelWidth + 4);
    height = Math.max(height, pixelHeight + 4);
    bounds.setSize(width, height);
  }
  public void paintButton(Graphics graphics, InteractionMode mode)
  {
    if (isReleased2())
    {
      return;
    }
    // Subtraction binds tighter than the shift, so this centres the icon with halves rounded down;
    // for example, width 20 and pixelWidth 10 give bounds.x + 5.
    int xOffset = bounds.x + (bounds.width - pixelWidth >> 1);
    int yOffset = bounds.y + (bounds.height - pixelHeight >> 1);
    if (hovered || pressed || isActive())
    {
      if (mode == InteractionMode.SELECTION)
      {
        graphics.setColor(ChartColors.FOREGROUND);
      }
      else
      {
        // Paint background for active button
        graphics.setColor(faceColor);
      }
      // The fill leaves a 1-pixel frame, which the bevel lines below paint over.
      graphics.fillRect(bounds.x + 1, bounds.y + 1, bounds.width - 2,
                        bounds.height - 2);
    }
    if (pressed)
    {
      // When pressed, the icon moves one pixel down and right, which makes it look sunken.
      ++xOffset;
      ++yOffset;
    }
    Color foreground = Color.black;
    Color contentColor;
    // A dark theme background gets light gray content and a light one gets dark gray; while
    // hovered, pressed or active, that gray is blended with the face colour through ColorUtil.mix.
    if (ColorUtil.isDark(backgroundColor))
    {
      if (hovered || pressed || isActive())
      {
        contentColor = ColorUtil.mix(faceColor, Color.LIGHT_GRAY, true);
      }
      else
      {
        contentColor = Color.LIGHT_GRAY;
      }
    }
    else
    {
      if (hovered || pressed || isActive())
      {
        contentColor = ColorUtil.mix(faceColor, Color.DARK_GRAY, true);
      }
      else
      {
        contentColor = Color.DARK_GRAY;
      }
    }
    // In SELECTION mode, the fill, icon and every bevel edge are painted in
    // ChartColors.FOREGROUND, whatever the state.
    if (mode == InteractionMode.SELECTION)
    {
      graphics.setColor(ChartColors.FOREGROUND);
    }
    else
    {
      graphics.setColor(contentColor);
    }
    for (int y = 0; y < pixels.length; y++)
      for (int x = 0; x < pixels[y].length; x++)
      {
        // Zero cells stay transparent; each nonzero cell is drawn as a one-point line, which sets
        // a single pixel.
        if (pixels[y][x] == 0)
        {
          continue;
        }
        graphics.drawLine(xOffset + x, yOffset + y, xOffset + x, yOffset + y);
      }
    if (mode == InteractionMode.SELECTION)
    {
      graphics.setColor(ChartColors.FOREGROUND);
    }
    else
    {
      graphics.setColor(borderColor);
    }
    // The top and left edges use shadow when pressed, highlight when only hovered, and the border
    // colour otherwise; the bottom and right swap shadow and highlight, so the bevel looks raised
    // on hover and sunken on press.
    if (hovered || pressed)
    {
      if (pressed)
      {
        graphics.setColor(shadowColor);
      }
      else
      {
        graphics.setColor(highlightColor);
      }
    }
    if (mode == InteractionMode.SELECTION)
    {
      graphics.setColor(ChartColors.FOREGROUND);
    }
    // The edges stop one pixel short of each end, so the four corner pixels are never painted and
    // the frame looks rounded.
    graphics.drawLine(bounds.x, bounds.y + 1, bounds.x,
                      bounds.y + bounds.height - 2);
    graphics.drawLine(bounds.x + 1, bounds.y, bounds.x + bounds.width - 2,
                      bounds.y);
    if (hovered || pressed)
    {
      if (pressed)
      {
        graphics.setColor(highlightColor);
      }
      else
      {
        graphics.setColor(shadowColor);
      }
    }
    if (mode == InteractionMode.SELECTION)
    {
      graphics.setColor(ChartColors.FOREGROUND);
    }
    // The bottom and right edges sit at y + height - 1 and x + width - 1 because a Rectangle's far
    // edge is exclusive.
    graphics.drawLine(bounds.x + 1, bounds.y + bounds.height - 1,
                      bounds.x + bounds.width - 2,
                      bounds.y + bounds.height - 1);
    graphics.drawLine(bounds.x + bounds.width - 1, bounds.y + 1,
                      bounds.x + bounds.width - 1, bounds.y + bounds.height - 2);
  }
  public boolean consumeClick()
  {
    // Reports whether the button was hovered or pressed, then clears both flags, so a second call
    // returns false.
    boolean wasActive = hovered || pressed;
    hovered = false;
    pressed = false;
    return wasActive;
  }
  public boolean updateHover(int xpos, int ypos)
  {
    // Returns true only when the hover state flips, so callers can repaint only on a change.
    if (bounds.contains(xpos, ypos))
    {
      if (!hovered)
      {
        hovered = true;
        return true;
      }
    }
    else
    if (hovered)
    {
      hovered = false;
      return true;
    }
    return false;
  }
  public boolean pressAt(int xpos, int ypos)
  {
    // A press outside the bounds leaves the pressed flag as it was.
    if (bounds.contains(xpos, ypos))
    {
      pressed = true;
      return true;
    }
    return false;
  }
  public boolean releaseAt(int xpos, int ypos)
  {
    // A release outside the bounds returns false and leaves pressed set; inside, it returns true
    // only if a press was pending.
    if (bounds.contains(xpos, ypos) == false)
    {
      return false;
    }
    if (pressed)
    {
      pressed = false;
      return true;
    }
    return false;
  }
  public boolean isHovered()
  {
    return hovered;
  }

  /**
   * Does nothing.
   */
  public void onSettingsChanged(ChartSettings2 settings)
  {
  }

  /**
   * Applies theme colours from the supplied chart settings.
   */
  public void applyTheme(ChartSettings2 settings)
  {
    if (settings == null)
    {
      return;
    }
    // The border becomes whichever of one or two shift steps differs more from the background as a
    // packed ARGB int; on a tie the second step wins.
    backgroundColor = settings.getDrawing().getColor("Background");
    Color color1 = ColorUtil.shift(backgroundColor);
    Color color2 = ColorUtil.shift(color1);
    int diffVal1 = color1.getRGB() - backgroundColor.getRGB();
    int diffVal2 = color2.getRGB() - backgroundColor.getRGB();
    if (Math.abs(diffVal1) > Math.abs(diffVal2))
    {
      borderColor = color1;
    }
    else
    {
      borderColor = color2;
    }
  }
  /**
      Called when this action goes active
  */
  @Override
  public void activate()
  {
    super.activate();
    // The handler is null after release, so activation is still allowed but notifies no one.
    if(actionHandler != null)
      actionHandler.refresh();
  }

  /**
    Called when this action goes inactive
  */
  @Override
  public void deactivate()
  {
    super.deactivate();
    if(actionHandler != null)
      actionHandler.refresh();
  }

  @Override
  protected void invoke(String actionName)
  {
    // The handler receives the button label, not the action name.
    if(actionName.equals("bnt act"))
    {
      if(actionHandler != null)
        actionHandler.onCommand(label);
    }
  }
}
