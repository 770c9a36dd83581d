/*
 * Theme tab for "Orders and Positions" whose content is a single ColorEditorPanel over the
 * config's settings, created on first request and reused afterwards.
 */
package CVS.colors;

import CVS.themes.ModuleConfig;
import CVS.themes.ThemePanel;

import javax.swing.JPanel;

public class OrdersPositionsTab extends ThemePanel {
  private ColorEditorPanel colorPanel;

  public OrdersPositionsTab(ModuleConfig themeModuleConfig) {
    super(themeModuleConfig);
  }

  @Override
  public void destroy() {
    // Relies on createContentPanel having created the panel, and closes it before the superclass
    // is destroyed.
    colorPanel.close();
    super.destroy();
  }

  @Override
  protected JPanel createContentPanel() {
    if (colorPanel == null) {
      colorPanel = new ColorEditorPanel(getConfig().getSettings());
    }
    return colorPanel;
  }

  @Override
  protected String getThemeKey() {
    return "Orders and Positions";
  }
}
