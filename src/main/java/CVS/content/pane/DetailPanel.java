/*
 * Lays out the exchange detail view. An action-card header and a filter panel sit on the top row,
 * the exchange tabs fill the middle, and a count footer sits at the bottom. ContentPane drives it
 * with the title, grouped data, style and saved filter settings. Filter changes arriving through
 * the listener call reload, which refreshes every tab and recomputes the footer count from the
 * selected table.
 */
package CVS.content.pane;

import CVS.ComponentsV2.TransparentPanel;
import CVS.content.pane.filter.FilterState;
import CVS.content.pane.filter.GlobalFilterComponent;
import CVS.instruments.InstrumentUtils;
import CVS.equities.monitor.settings.FilterSettings;
import CVS.equities.monitor.settings.LookSettings;
import app.ui.exchange.ActionCard;
import app.ui.exchange.CardActionHandler;
import app.ui.exchange.ExchangeTabs;
import app.ui.exchange.LabelValueRow;
import CVS.filter2.FilterPanel;
import CVS.monitor.model.MonitorDataModel;
import CVS.workspace.PopupMenuContributor;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.Icon;

class DetailPanel extends TransparentPanel {

  private final ActionCard header;

  private final ExchangeTabs table;

  private final FilterPanel stats;

  private final LabelValueRow footer;

  public DetailPanel(final ContentPaneListener listener, final CardActionHandler actionHandler) {
    this.header = new ActionCard(actionHandler);
    this.footer = new LabelValueRow();
    this.table = new ExchangeTabs(new SpreadLeggerPanel(this));
    this.stats = new FilterPanel(listener);
    buildLayout();
  }

  @Override
  public void destroy() {

    // When canClose() reports true nothing is released; otherwise the footer, tabs, header and
    // filter panel are released before the superclass.
    if (canClose())
      return;

    footer.destroy();
    table.destroy();
    header.destroy();
    stats.destroy();

    super.destroy();
  }

  private void buildLayout() {

    // Row 0 holds the header (weightx 0.4) and the filter panel (0.6, stretched horizontally). Row
    // 1 holds the tabs, which span both columns and take all extra height. Row 2 holds the footer.
    this.setLayout(new GridBagLayout());

    final GridBagConstraints constraints = new GridBagConstraints();

    constraints.weightx = 0.4;
    constraints.insets = new Insets(15, 12, 15, 12);
    this.add(header, constraints);

    constraints.weightx = 0.6;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // The header keeps its 12-pixel left inset, because GridBagLayout stores a clone of the
    // constraints, insets included, when a component is added.
    constraints.insets.left = 0;
    this.add(stats, constraints);

    constraints.insets = new Insets(0, 0, 0, 0);
    constraints.gridy = 1;
    constraints.gridwidth = 2;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1;
    constraints.weighty = 1;
    this.add(table, constraints);

    constraints.gridy = 2;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weighty = 0;
    // The footer gets a 1-pixel gap above it and 5 pixels on each side.
    constraints.insets.top = 1;
    constraints.insets.left = 5;
    constraints.insets.right = 5;
    this.add(footer, constraints);
  }

  public void reload() {

    table.refreshAll();

    // With no selected table, the footer keeps its previous text.
    table.findSelectedTable().ifPresent(model -> updateCount((MonitorDataModel) model));
  }

  public void showItemTitle(final String key) {
    final Icon icon = InstrumentUtils.getIcon(key);
    final String displayName = InstrumentUtils.getDisplayName(key);
    header.setContent(displayName, icon);
  }

  public void loadData(final GlobalFilterComponent filter, final Map map,
      final PopupMenuContributor model) {
    table.populate(filter, map, model);
  }

  public void setSpecialFlag(final boolean special) {
    stats.setDisplayOptionsVisible(special);
  }

  public void clear() {
    // "~" stands in for the count until a table reports one through updateCount.
    footer.setValue("~");
    table.reset();
  }

  void updateCount(final MonitorDataModel model) {

    // Compares the model's full instrument list with the rows left after filtering.
    final int total = model.getInstrumentList().size();
    final int visible = model.getRowCount();

    final String text;

    // When filtering hides rows it shows visible / total, for example 40 of 120 gives "40 / 120".
    // When nothing is hidden it shows just "120".
    if (total != visible) {
      text = visible + " / " + total;
    }
    else {
      text = String.valueOf(total);
    }

    footer.setValue(text);
  }

  public void applyStyle(final LookSettings lookSettings) {
    stats.applyTheme(lookSettings);
    header.applyTheme(lookSettings);
    table.applyTheme(lookSettings);
    footer.applyTheme(lookSettings);
  }

  public void showDataItem(final FilterSettings filterSettings) {

    // The saved global column sort becomes the description filter, which GlobalFilterComponent
    // later turns into a sort comparator.
    final FilterState filterState =
        new FilterState(filterSettings.isGlobalShariahFilter(),
            filterSettings.getGlobalTextFilter(),
            filterSettings.getGlobalColumnSort());

    stats.applyState(filterState);

    table.applyThemeOverride(filterSettings);

    stats.setSortOptions(filterSettings);
  }

  @Override
  public void setFont(final Font font) {
    super.setFont(font);

    // called from the super constructor before the children exist
    if (header == null)
      return;

    header.setFont(font);
    stats.setFont(font);
    table.setFont(font);
    footer.setFont(font);
  }

  public void applyColorTarget(final ColorRole role) {
    // Only the tabs take the color role; the header, filter panel and footer are not touched.
    table.setGround(role);
  }
}
