/*
 * Draws the currency picker as a collapsible box in the chart's right margin, or after the
 * placement offset when it is not on the right side. Settings decide its visibility, font and
 * colors, and with scaling on, the font follows the host font size. Pointer hits are refused while
 * the provider reports no usable formatter. The SideSelector given to setPlacement reports side
 * changes back through onSideChanged, and layout reads the result.
 */
package CVS.chart.currency;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.font.FontUtils;
import CVS.chart.ChartSettings3;
import CVS.chart.FontSizeController;
import CVS.chart.LayoutRects;
import CVS.q.c.layout.ChartHost;
import CVS.ui.overlay.menu.AbstractWidget;
import CVS.ui.overlay.menu.CollapsibleBox;
import CVS.ui.overlay.menu.ItemList;
import app.chart.side.Side;
import app.chart.side.SideCallback;
import app.chart.side.SideSelector;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

class CurrencySelectorView extends AbstractWidget implements SideCallback {
  /**
   * Set by applyState from "Info Use scales font size"; while it is false, setValue ignores size
   * changes.
   */
  private boolean fontScales;
  private CurrencyProvider manager;
  private Side alignment;
  private SideSelector placement;

  public CurrencySelectorView(ItemList view, FontSizeController fontSizeController, CurrencyProvider manager) {
    super(view, fontSizeController);
    this.manager = manager;
  }

  @Override
  public void release() {
    super.release();
    this.manager = null;
    this.placement = null;
  }

  @Override
  public void layout() {
    ChartHost menu = getMenu();
    CollapsibleBox view = getBody();
    if ((menu == null) || (view == null)) {
      return;
    }
    LayoutRects chart = menu.getChart();
    Rectangle mm = chart.getBounds();

    // The free width is the right margin, minus the placement offset when the box is not on the
    // right. That branch reads placement, so setPlacement must be called before layout.
    int right;
    if (Side.isRight(this.alignment)) {
      right = chart.getRightMargin();
    } else {
      right = chart.getRightMargin() - this.placement.getOffset();
    }
    // Shrink the box to the free space, or shift it when it cannot fit
    int minX = view.getWidth() + 8 * 2;
    // Example: a box 100 wide with a free width of 80 gives minX 116, adjust 36 and width 100; a
    // free width of 150 gives adjust 0 and width 134.
    int adjust = 0;
    int width = view.getWidth();
    if (right < minX) {
      adjust = minX - right;
    } else {
      width = right - 8 * 2;
    }
    view.setWidth(width);

    int marginOffset = 0;
    if (Side.isRight(this.alignment)) {
      // On the right, the box starts 8 px past the plot area and moves left by adjust when it did
      // not fit.
      marginOffset = mm.width + chart.getLeftMargin() + 8 - adjust;
    } else {
      marginOffset = this.placement.getOffset() + 8;
    }
    // The box sits 20 px below the top of the chart bounds.
    int by = 4 + 16;
    view.setLocation(marginOffset, mm.y + by);
  }

  @Override
  public void setValue(float size) {
    // A size from the controller applies only while scaling is on, and an unchanged size leaves
    // the font as it is.
    if (!this.fontScales) {
      return;
    }
    Font font = getBody().getFont();
    if (font.getSize2D() == size) {
      return;
    }
    font = FontFactory.deriveFontBySize(font, size);
    setFont(font);
  }

  @Override
  public void applyFont() {
    Font font = getBody().getFont();
    if (this.fontScales) {
      Font parent = getHost().getFont();
      font = FontFactory.deriveFontBySize(font, parent.getSize2D());
    }
    setFont(font);
  }

  @Override
  public void applyState(ChartSettings3 settings) {
    CollapsibleBox menu = getBody();
    FontSizeController host = getHost();

    menu.setVisible(settings.getBoolean("Display Currency Selector"));
    Font font = FontUtils.getEffectiveFont(settings.getInfoFontSettings());
    this.fontScales = settings.getBoolean("Info Use scales font size");
    // With scaling on, the settings font is resized to the controller's current size.
    if (this.fontScales) {
      font = FontFactory.deriveFontBySize(font, host.getSize());
    }
    setFont(font);

    // The background color gets alpha 10, and the "Values" color is passed for both remaining
    // colors.
    Color color = settings.getColor("Values");
    menu.setColors(
        ColorUtil.withAlpha(settings.getColor("Background"), 10),
        color, color);
  }

  @Override
  public boolean isInside(int x, int y) {
    // With no usable formatter, the widget takes no pointer events; a null manager, as after
    // release, skips this check.
    if ((this.manager != null) && (!this.manager.hasUsableFormatter())) {
      return false;
    }

    ChartHost menu = getMenu();
    CollapsibleBox box = getBody();
    Rectangle mm = menu.getChart().getBounds();
    int boxOffset = menu.getOffset();

    // Besides the box itself, any x at or past the chart width plus the menu offset counts as a
    // hit, and the hover state is set as a side effect.
    boolean onBox = (box.hitTest(x, y)) || (x >= mm.getWidth() + boxOffset);

    box.setHovered(onBox);

    return onBox;
  }

  @Override
  public void onSideChanged(Side side) {
    this.alignment = side;
  }

  public void setPlacement(SideSelector placement) {
    this.placement = placement;
    // Registers for the right side only, and the selector then reports the side through
    // onSideChanged.
    placement.addEntry(Side.RIGHT, this);
  }
}
