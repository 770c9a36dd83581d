package CVS.orders.table.actions;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.ComponentsV2.model.TableSettings;
import CVS.marketmaking.MarketMakingSettings;
import CVS.strategy.ui.StrategyDelegate;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.G.filter.manager.FilterApplyListener;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Pane that contains horizontal categories toolbar,
 * and the table with scroll pane.
 * 
 *
 */
public class StrategiesPane extends ComponentPanel {

  /** Model for the table contents. */
  private StrategyTableModel model;
  /** Table that contains the grid with strategies. */
  private StrategiesTable strategiesTable;

  /** Scroll pane for the panel. */
  private StyledScrollPane scrollPane;
  /** Categories filter bar. */
  private CategoriesPane categoryBar;
  /** Wrapper for the contract filter. */
  private ContractWrapper toolbar;
  /** Listener of the scroll pane events. */
  private StrategiesPaneListener scrollListener;
  /** Panel for the filter widgets. */
  private ComponentPanel headerPanel;

  /**
   * Create default pane for the table.
   * 
   * @param strategyDelegate {@link StrategyDelegate} - delegate that handles actions.
   */
  public StrategiesPane(StrategyDelegate strategyDelegate) {
    super();
    model = new StrategyTableModel();

    // The table takes the model and the categories bar takes its column model, so both work from
    // the same columns.
    strategiesTable = new StrategiesTable(strategyDelegate, model);
    scrollPane = new StyledScrollPane(strategiesTable);

    toolbar = new ContractWrapper(strategyDelegate);
    categoryBar = new CategoriesPane(model.getColumnModel());

    // add custom filter widgets to the header panel
    headerPanel = new ComponentPanel();
    headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
    // A 2-pixel strut keeps the contract filter off the left edge, and the glue pushes the
    // categories bar to the right.
    headerPanel.add(Box.createHorizontalStrut(2));
    headerPanel.add(toolbar);
    headerPanel.add(Box.createHorizontalGlue());
    headerPanel.add(categoryBar);

    setLayout(new BorderLayout());
    add(headerPanel, BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);

    // set the scroll pane borders
    updateBorder();

    // add listeners to change the header border
    scrollListener = new StrategiesPaneListener(this);
    // Show, hide and value changes of the vertical bar all recompute the header border.
    scrollPane.getVerticalScrollBar().addComponentListener(scrollListener);
    scrollPane.getVerticalScrollBar().getModel().addChangeListener(scrollListener);
  }

  /** Called on release. */
  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    // Listeners come off first, so no scroll bar event calls updateBorder while the parts below
    // are being disposed.
    scrollPane.getVerticalScrollBar().removeComponentListener(scrollListener);
    scrollPane.getVerticalScrollBar().getModel().removeChangeListener(scrollListener);

    categoryBar.dispose();
    toolbar.releaseResources();

    strategiesTable.dispose();
    model.release();

    super.dispose();
  }

  /**
   * Update categories border when the scroll bar changes the size.
   */
  final void updateBorder() {
    try {
      // compute the border for the vertical scroll action
      int scrollBarSize = 0;
      // A hidden scroll bar takes no width.
      if (scrollPane.getVerticalScrollBar().isVisible()) {
        // the scroll bar is visible
        scrollBarSize = scrollPane.getVerticalScrollBar().getWidth();
      }
      // The right inset lines the categories bar up with the table's visible columns; e.g. an
      // inset of 1 plus a bar of 15 gives 16.
      int rightInsets = (scrollPane.getInsets().right + scrollBarSize);
      categoryBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, rightInsets));
      // onColumnsChanged runs after the border is set, so it sees the new inset.
      categoryBar.onColumnsChanged();

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "MM - update categories border");
    }
  }

  /** Update the settings for the table. */
  public void updateSettings(MarketMakingSettings settings) {
    try {
      // update the font from the settings (common with tool bar)
      float baseFontSize = settings.getSettings().getFontSize();
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).deriveFont(baseFontSize);
      FontMetrics fm = getFontMetrics(font);

      // Header height is the font height plus 5, at least 20: height 12 gives 20 and height 18
      // gives 23. The toolbar gets the same value.
      headerPanel.setHeight2(Math.max(fm.getHeight() + 5, 20));
      toolbar.applyFont(font, Math.max(fm.getHeight() + 5, 20));

      strategiesTable.applyColorScheme(settings.getSettings());
      strategiesTable.applyTableSettings(settings.getScheduleLimits(), model);

      // assign filter settings for strategies
      model.replaceFiltered(settings.getScheduleSettings().getFilteredStrategies());

      // update the filter to the schedule 
      settings.getScheduleController().getFilterText().ifPresent(text -> {
        try {
          // A blank filter text is not applied, so the data source keeps its current text.
          if (TextUtils.isNotEmpty(text.trim())) {
            model.getDataSource().applyExpression(text);
          }
        } catch (Throwable t) {
          ErrorReporter.report(t, getClass(), "StrategiesPane - update() - " + text);
        }
      });
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "MM - Update settings for Strategies Panel");
    }
  }

  /** Save table settings and column order. */
  public void saveSettings(MarketMakingSettings settings) {
    // save to settings
    strategiesTable.saveTableSettings(settings.getScheduleLimits(), model);
    settings.getScheduleSettings().setFilteredStrategies(model.getFilteredStrategies());
    // The filter text saved here is the one updateSettings reapplies only when it is not blank.
    settings.getScheduleController().setFilterText(model.getDataSource().getExpression());
  }

  /**
   * Default settings for the strategies table.
   *
   * @return {@link TableSettings} not null.
   */
  public TableSettings getDefaultSettings() {
    // Returned even on error, so the result is never null. Columns are saved only for a
    // ManagedColumnModel.
    TableSettings settings = new TableSettings();
    try {
      OrdersTable table = model.getColumnModel();
      if (table instanceof ManagedColumnModel) {
        // save the columns (order of columns) into the settings
        ((ManagedColumnModel) table).saveSettings(settings);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "MM - strategies table - get the default table settings");
    }
    return settings;
  }

  /**
   * @return row filter settings for the pane.
   */
  public Predicate getRowFilter() {
    return model.getRowFilter();
  }

  /**
   * Apply listener for the categories and contract filter.
   */
  public void setFilter(FilterApplyListener filterListener) {
    model.addListener(filterListener);
  }
}
