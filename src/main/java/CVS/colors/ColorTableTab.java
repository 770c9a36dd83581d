/*
 * Theme preview tab that shows a live order table and refreshes it whenever the theme's settings
 * change. The constructor subscribes to the config's settings. createContent lazily builds the
 * model and table, and each change copies the settings into the model and re-applies them to the
 * table. destroy tears down in reverse: table, model, listener, then the superclass.
 */
package CVS.colors;

import CVS.ComponentsV2.ComponentPanel;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.themes.LayeredPreviewPanel;
import CVS.themes.ModuleConfig;
import CVS.q.u.v.opm.OrderPositionManager;
import CVS.deviations.table.OrderTable;

import java.awt.BorderLayout;
import java.awt.Font;

public class ColorTableTab extends LayeredPreviewPanel implements PropertyListener {
  OrderPositionManager model;
  OrderTable table;

  public ColorTableTab(ModuleConfig themeModuleConfig) {
    super(themeModuleConfig);
    // Registration happens before createContent, so propertyChanged returns early until the model
    // and table exist.
    themeModuleConfig.getSettings().addChangeListener(this);
  }

  @Override
  public void destroy() {
    table.dispose();
    model.release();
    getConfig().getSettings().removeChangeListener(this);
    super.destroy();
  }

  @Override
  protected ComponentPanel createContent() {
    if (model == null)
      model = new OrderBuilder();
    if (table == null)
      table = new OrderTable(model);

    ComponentPanel componentPanel = new ComponentPanel();
    componentPanel.setLayout(new BorderLayout());
    componentPanel.add(table, BorderLayout.CENTER);

    propertyChanged(null);
    return componentPanel;
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (table != null) {
      table.applyFontSize(font.getSize());
      table.getTableHeader().setFont(font);
    }
  }

  @Override
  public void propertyChanged(Property property) {
    if (model == null || table == null)
      return;
    model.getExecutions().getSettings().copySettingsFrom(getConfig().getSettings());
    model.start();
    table.applySettings();
  }
}
