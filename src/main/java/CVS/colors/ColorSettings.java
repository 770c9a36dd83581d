/*
 * Theme module configuration for the order and position table colors. createSettings registers one
 * color property per key with its default value; these keys are the ones the color editor and
 * GroupColorPatcher look up. onColorsChanged derives a full set of table colors from one base
 * color and writes them into these properties. save hands the result to a fresh
 * OrdersAndPositionsMonitorSettings to be persisted.
 */
package CVS.colors;

import CVS.ComponentsV2.ThemeColors;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.themes.ColorUtils;
import CVS.themes.ModuleConfig;
import CVS.util.ColorUtil;

import java.awt.Color;

public class ColorSettings extends ModuleConfig {
  public ColorSettings(String name) {
    super(name);
  }

  /**
   * Builds the default property set. Every property passes through the group's change-listener
   * visitor before pg.getModel() is returned as the container.
   */
  @Override
  protected PropertyContainer createSettings() {
    PropertyGroup pg = new PropertyGroup();
    PropertyVisitor setter = pg.getChangeListener();
    PropertyFactory prop = PropertyFactory.getInstance();

    // Key names must match the strings used by ColorEditorPanel, GroupColorPatcher and getSetting
    // below, because properties are found only by key.
    setter.visit(prop.colorProperty("GridColor", Color.lightGray));
    setter.visit(prop.colorProperty("GPB", new Color(204, 255, 204))); // Group 1 (Product)
    setter.visit(prop.colorProperty("GPF", Color.black));
    setter.visit(prop.colorProperty("GCB", new Color(191, 228, 246))); // Group 2 (Contract)
    setter.visit(prop.colorProperty("GCF", Color.black));
    setter.visit(prop.colorProperty("GOB", new Color(242, 183, 183))); // Group 3 (Ord #)
    setter.visit(prop.colorProperty("GOF", Color.black));
    // "Group of Orders" starts with the same default colors as Group 3.
    setter.visit(prop.colorProperty("GOGIB", new Color(242, 183, 183))); // Group of Orders
    setter.visit(prop.colorProperty("GOGIF", Color.black));
    setter.visit(prop.colorProperty("FBB", Color.white)); // Long Fill
    setter.visit(prop.colorProperty("FBF", Color.black));
    setter.visit(prop.colorProperty("FSB", Color.white)); // Short Fill
    setter.visit(prop.colorProperty("FSF", Color.black));
    setter.visit(prop.colorProperty("PFBB", Color.white)); // Long Partial Fill
    setter.visit(prop.colorProperty("PFBF", Color.black));
    setter.visit(prop.colorProperty("PFSB", Color.white)); // Short Partial Fill
    setter.visit(prop.colorProperty("PFSF", Color.black));
    setter.visit(prop.colorProperty("PBB", Color.white)); // Long Position
    setter.visit(prop.colorProperty("PBF", Color.black));
    setter.visit(prop.colorProperty("PSB", Color.white)); // Short Position
    setter.visit(prop.colorProperty("PSF", Color.black));
    setter.visit(prop.colorProperty("P1F", Color.black)); // Order (red dot)
    setter.visit(prop.colorProperty("P1B", Color.white));
    setter.visit(prop.colorProperty("P2F", Color.black)); // Order (yellow dot)
    setter.visit(prop.colorProperty("P2B", Color.white));
    setter.visit(prop.colorProperty("P3F", Color.black)); // Order (green dot)
    setter.visit(prop.colorProperty("P3B", Color.white));
    setter.visit(prop.colorProperty("CF", Color.black)); // Canceled Order
    setter.visit(prop.colorProperty("CB", Color.white));
    setter.visit(prop.colorProperty("RF", Color.black)); // Rejected Order
    setter.visit(prop.colorProperty("RB", Color.white));
    setter.visit(prop.colorProperty("UF", Color.black)); // Unplaced Order
    setter.visit(prop.colorProperty("UB", new Color(255, 153, 0)));
    setter.visit(prop.colorProperty("CRF", Color.black)); // Cxl/r Order
    setter.visit(prop.colorProperty("CRB", Color.white));
    setter.visit(prop.colorProperty("EF", Color.black)); // Expired Order
    setter.visit(prop.colorProperty("EB", Color.white));
    setter.visit(prop.colorProperty("LIDF", Color.black)); // Order with List#
    setter.visit(prop.colorProperty("LIDB", Color.white));
    // Profit/loss colors: a positive value (green) and a negative value (red).
    setter.visit(prop.colorProperty("PLPC", new Color(0, 165, 0)));
    setter.visit(prop.colorProperty("PLNC", Color.red));
    setter.visit(prop.colorProperty("PFF", Color.black)); // Partial Fill Order
    setter.visit(prop.colorProperty("PFB", Color.white));

    return pg.getModel();
  }

  @Override
  public void save() {
    OrdersAndPositionsMonitorSettings opms = new OrdersAndPositionsMonitorSettings();
    opms.reloadSettings();
    opms.applyTheme(this);
    opms.saveCurrentSettings();
  }

  @Override
  protected void onColorsChanged(Color c, boolean savedAlertFlag, boolean boldFont) {
    // Color adjusting here
    Color foreground = c;
    Color background = ColorUtils.getAdjustedColor(c, null, savedAlertFlag);

    Color color1 = ColorUtil.blend(c, Color.green.darker().darker());
    Color color2 = ColorUtil.blend(c, Color.red);
    getSetting("PLPC").setValue(color1);
    getSetting("PLNC").setValue(color2);
    applyColors(foreground, background);
  }

  /**
   * As the calls below show, the value passed as foreground is stored under every background key
   * ending in B, and the value passed as background under every text key ending in F.
   */
  private void applyColors(Color foreground, Color background) {
    // Properties customizing here
    Color tmp;
    // Each group background is blended from its current value, not its default, so repeated theme
    // changes build on the previous result.
    tmp = blendColor((Color) getSetting("GPB").getValue(), foreground);
    getSetting("GPB").setValue(tmp);
    getSetting("GPF").setValue(background);
    tmp = blendColor((Color) getSetting("GCB").getValue(), foreground);
    getSetting("GCB").setValue(tmp);
    getSetting("GCF").setValue(background);
    tmp = blendColor((Color) getSetting("GOB").getValue(), foreground);
    getSetting("GOB").setValue(tmp);
    getSetting("GOF").setValue(background);
    tmp = blendColor((Color) getSetting("GOGIB").getValue(), foreground);
    getSetting("GOGIB").setValue(tmp);
    getSetting("GOGIF").setValue(background);
    getSetting("FBB").setValue(foreground);
    getSetting("FBF").setValue(background);
    getSetting("FSB").setValue(foreground);
    getSetting("FSF").setValue(background);
    getSetting("PFBF").setValue(background);
    getSetting("PFBB").setValue(foreground);
    getSetting("PFSF").setValue(background);
    getSetting("PFSB").setValue(foreground);
    getSetting("PBB").setValue(foreground);
    getSetting("PBF").setValue(background);
    getSetting("PSB").setValue(foreground);
    getSetting("PSF").setValue(background);
    getSetting("P1F").setValue(background);
    getSetting("P1B").setValue(foreground);
    getSetting("P2F").setValue(background);
    getSetting("P2B").setValue(foreground);
    getSetting("P3F").setValue(background);
    getSetting("P3B").setValue(foreground);
    getSetting("CF").setValue(background);
    getSetting("CB").setValue(foreground);
    getSetting("RF").setValue(background);
    getSetting("RB").setValue(foreground);
    getSetting("UF").setValue(background);
    getSetting("UB").setValue(foreground);
    getSetting("CRF").setValue(background);
    getSetting("CRB").setValue(foreground);
    getSetting("EF").setValue(background);
    getSetting("EB").setValue(foreground);
    getSetting("LIDF").setValue(background);
    getSetting("LIDB").setValue(foreground);
    getSetting("PFF").setValue(background);
    getSetting("PFB").setValue(foreground);
    // The grid color is derived from the color that was written to the backgrounds.
    Color gridColor = ThemeColors.computeGridColor(foreground);
    getSetting("GridColor").setValue(gridColor);
  }

  /**
   * When secondaryColor is white, blend ratio 1.0 is passed; for any other color the ratio is
   * 0.35. For example, a black base with GPB(204,255,204) calls blend with 0.35.
   */
  private Color blendColor(Color originalColor, Color secondaryColor) {
    final double BLEND_RATIO = 0.35; // 35%
    return secondaryColor.equals(Color.white) ?
        ColorUtil.blend(originalColor, secondaryColor, 1.0)
        : ColorUtil.blend(originalColor, secondaryColor, BLEND_RATIO);
  }
}
