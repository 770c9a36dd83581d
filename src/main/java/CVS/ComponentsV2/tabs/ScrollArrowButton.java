/*
 * Paints the scroll arrow buttons that a TabBorderPainter creates for its tab strip, using the
 * owner's borderColor, arrowColor and highlightColor fields and its calculateTabHeight method.
 * paint fills the background and draws the border lines on the button's outer side and on the
 * tab-facing edges. While the mouse is over the button it adds a bevel, then centres an arrow by
 * calling paintTriangle. Directions 100 and 101 are the left and right scroll buttons: their arrow
 * has a two-pixel bar just past its tip, and it points up or down instead of left or right when
 * the tabs are placed LEFT or RIGHT.
 */
package CVS.ComponentsV2.tabs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class ScrollArrowButton extends ArrowButtonBase {

  final TabBorderPainter owner;

  public ScrollArrowButton(final TabBorderPainter owner, final int direction, final int tabPlacement) {
    super(owner, direction, tabPlacement);
    this.owner = owner;
    // Rollover is switched on so that the model's isRollover flag follows the mouse; paint reads
    // that flag to decide whether to draw the bevel.
    setRolloverEnabled(true);
  }


  @Override
  public Dimension getPreferredSize() {
    // Vertical placements get a fixed height of 24. Otherwise the height follows
    // owner.calculateTabHeight(placement).
    final int h = placement == RIGHT || placement == LEFT ? 24 : owner.calculateTabHeight(placement);
    // The width is always 16 pixels, whatever the placement.
    return new Dimension(16, h);
  }


  /**
   * Paints the button.
   */
  @Override
  public void paint(Graphics g) {
    final int width = getSize().width;
    final int height = getSize().height;

    // The incoming colour is saved and put back on both exits, including the early return, so
    // painting that follows with the same Graphics keeps its colour.
    final var _saveColor = g.getColor();

    final boolean pressed = getModel().isPressed();
    final boolean rollover = getModel().isRollover();

    final boolean enabled = isEnabled();
    final boolean vTabs = (placement == RIGHT) || (placement == LEFT);

    // Draw the background
    g.setColor(getBackground());
    g.fillRect(0, 0, width, height);

    g.setColor(owner.borderColor);

    // Scroll buttons get a border line on their outer side: 100 on the left edge and 101 on the
    // right edge. With LEFT or RIGHT placement the left line moves in by one pixel.
    switch (direction) {

      case 100: // left scroll button
        if (vTabs) g.drawLine(1, 0, 1, height - 1);
        else g.drawLine(0, 0, 0, height - 1);
        break;

      case 101: // right scroll button
        if (vTabs) g.drawLine(width - 1, height, width - 1, 0);
        else g.drawLine(width - 1, height - 1, width - 1, 0);
        break;
    }

    //draw the tab line
    switch (placement) {

      case TOP:
        g.drawLine(0, 0, width - 1, 0);
        break;

      case RIGHT:
      case LEFT:
        g.drawLine(0, height - 1, width - 1, height - 1);
        g.drawLine(0, 0, width - 1, 0);
        break;

      case BOTTOM:
        g.drawLine(0, height - 1, width - 1, height - 1);
        break;
    }

    // The hover bevel uses white on the left and top lines and borderColor on the right line,
    // which looks raised. Pressing swaps the two colours, so the button looks sunken.
    if (rollover) {
      Color dark, light;
      if (pressed) {
        light = TabBorderPainter.white;
        dark = owner.borderColor;
      } else {
        dark = TabBorderPainter.white;
        light = owner.borderColor;
      }

      g.setColor(dark);

      switch (placement) {
        case TOP:
          g.drawLine(1, 1, 1, height - 1);
          g.drawLine(1, 1, width - 2, 1);
          g.setColor(light);
          g.drawLine(width - 2, height - 1, width - 2, 1);
          break;

        case RIGHT:
        case LEFT:
          g.drawLine(1, 1, 1, height - 2);
          g.setColor(light);
          g.drawLine(width - 2, 2, width - 2, height - 2);
          break;

        case BOTTOM:
          g.drawLine(1, 0, 1, height - 2);
          g.drawLine(1, 0, width - 2, 0);
          g.setColor(light);
          g.drawLine(width - 2, height, width - 2, 0);
          break;
      }
    }
    // If there's no room to draw arrow, bail
    if (height < 5 || width < 5) {
      g.setColor(_saveColor);
      return;
    }

    // A pressed button shifts the arrow one pixel down and right. The shift is undone before the
    // colour is restored.
    if (pressed) g.translate(1, 1);

    // The arrow is a third of the smaller inner dimension, and never less than 2. Example: a 16 by
    // 24 button gives min(20/3, 12/3) = 4, drawn at ((16-4)/2, (24-4)/2) = (6, 10).
    final int size = Math.max(Math.min((height - 4) / 3, (width - 4) / 3), 2);

    paintTriangle(g, (width - size) / 2, (height - size) / 2,
                  size, direction, enabled);

    if (pressed) g.translate(-1, -1);

    g.setColor(_saveColor);
  }

  /**
   * Paints a triangle.
   */
  @Override
  public void paintTriangle(Graphics g, int x, int y, int size,
                            int _direction, boolean isEnabled) {
    final Color tmpColor = g.getColor();
    int mid, i, j;
    j = 0;
    // Drawing is done relative to (x, y) through translate, which is undone at the end. mid is the
    // centre row or column: size 4 gives mid 1, so the widest line runs from -2 to 4.
    size = Math.max(size, 2);
    mid = (size / 2) - 1;

    g.translate(x, y);
    if (isEnabled)
      g.setColor(owner.arrowColor);
    else
      g.setColor(owner.borderColor);

    boolean hTabs = (placement == RIGHT) || (placement == LEFT);

    // NORTH and WEST widen as i grows, so their tip is at 0, and after the loop i equals size,
    // which puts a disabled highlight line just past the base. EAST and SOUTH narrow as j grows,
    // so their tip is at j = size - 1.
    switch (_direction) {
      case NORTH:
        for (i = 0; i < size; i++) {
          g.drawLine(mid - i, i, mid + i, i);
        }
        if (!isEnabled) {
          g.setColor(owner.highlightColor);
          g.drawLine(mid - i + 2, i, mid + i, i);
        }
        break;

      // A disabled arrow looks etched: a highlightColor copy is drawn one pixel down and right
      // first, and then the borderColor arrow is drawn over it. j has to be reset to 0 because the
      // first loop advanced it.
      case EAST:
        if (!isEnabled) {
          g.translate(1, 1);
          g.setColor(owner.highlightColor);
          for (i = size - 1; i >= 0; i--) {
            g.drawLine(j, mid - i, j, mid + i);
            j++;
          }
          g.translate(-1, -1);
          g.setColor(owner.borderColor);
        }

        j = 0;
        for (i = size - 1; i >= 0; i--) {
          g.drawLine(j, mid - i, j, mid + i);
          j++;
        }
        break;

      case SOUTH:
        if (!isEnabled) {
          g.translate(1, 1);
          g.setColor(owner.highlightColor);
          for (i = size - 1; i >= 0; i--) {
            g.drawLine(mid - i, j, mid + i, j);
            j++;
          }
          g.translate(-1, -1);
          g.setColor(owner.borderColor);
        }

        j = 0;
        for (i = size - 1; i >= 0; i--) {
          g.drawLine(mid - i, j, mid + i, j);
          j++;
        }
        break;

      case WEST:
        for (i = 0; i < size; i++) {
          g.drawLine(i, mid - i, i, mid + i);
        }
        if (!isEnabled) {
          g.setColor(owner.highlightColor);
          g.drawLine(i, mid - i + 2, i, mid + i);
        }
        break;

      // With LEFT or RIGHT placement this arrow points up and has a bar in rows -2 and -1 above
      // its tip. Otherwise it points left and has a bar in columns -1 and -2 before its tip.
      case 100: // left scroll button
        if (hTabs) {
          for (i = 0; i < size; i++) {
            g.drawLine(mid - i, i, mid + i, i);
          }
          g.drawLine(-2, -2, size, -2);
          g.drawLine(-2, -1, size, -1);
          if (!isEnabled) {
            g.setColor(owner.highlightColor);
            g.drawLine(mid - i + 2, i, mid + i, i);
          }
        } else {
          for (i = 0; i < size; i++) {
            g.drawLine(i, mid - i, i, mid + i);
          }
          g.drawLine(-1, -mid - 1, -1, size);
          g.drawLine(-2, -mid - 1, -2, size);
          if (!isEnabled) {
            g.setColor(owner.highlightColor);
            g.drawLine(i, mid - i + 2, i, mid + i);
          }
        }
        break;

      // This mirrors the left button. The arrow points down with a bar in rows size and size+1, or
      // it points right with the bar in the two columns after the loop ends, where j equals size.
      case 101: // right scroll button
        if (hTabs) {
          if (!isEnabled) {
            g.translate(1, 1);
            g.setColor(owner.highlightColor);
            for (i = size - 1; i >= 0; i--) {
              g.drawLine(mid - i, j, mid + i, j);
              j++;
            }
            g.translate(-1, -1);
            g.setColor(owner.borderColor);
          }

          j = 0;
          for (i = size - 1; i >= 0; i--) {
            g.drawLine(mid - i, j, mid + i, j);
            j++;
          }
          g.drawLine(-2, size, size, size);
          g.drawLine(-2, size + 1, size, size + 1);
        } else {
          if (!isEnabled) {
            g.translate(1, 1);
            g.setColor(owner.highlightColor);
            for (i = size - 1; i >= 0; i--) {
              g.drawLine(j, mid - i, j, mid + i);
              j++;
            }
            g.translate(-1, -1);
            g.setColor(owner.borderColor);
          }

          j = 0;
          for (i = size - 1; i >= 0; i--) {
            g.drawLine(j, mid - i, j, mid + i);
            j++;
          }
          g.drawLine(j, -mid - 1, j, size);
          g.drawLine(j + 1, -mid - 1, j + 1, size);
        }
        break;
    }
    g.translate(-x, -y);
    g.setColor(tmpColor);
  }

}
