/*
 * Builds a two-tab editor for one algorithm run. The first tab lays the parameter editors out in
 * balanced columns. The second tab holds an AlgoSetupPanel for account, instrument, chart
 * resolution and settings. Preset values are written into the editors before layout, and getValues
 * reads them back. The setup panel reports instrument changes through InstrumentListener, and this
 * panel passes each new instrument on to its parameter editors as their context.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.ComponentsV2.form.LabelBorder;
import CVS.algo.AlgoState;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.orderentry2.AccountDescription;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import qst.trading.params.Param;
import qst.trading.params.ParamIndicator;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;
import qst.trading.params.ValuesSet;

/**
 * Контейнер для ввода параметров алгоритма и настроек экземпляра.
 */
public class AlgoEntryPanel extends ComponentPanel implements InstrumentListener {

  private ParamsSet params;
  private final AlgoParamsPanel paramEditors;
  private AlgoSetupPanel setupPanel;

  public AlgoEntryPanel(ParamsSet params, ValuesSet values, AlgoState setup) {
    this(params, values, setup, false);
  }

  public AlgoEntryPanel(ParamsSet params, ValuesSet values, AlgoState setup, boolean readOnly) {
    this.params = params;
    this.setupPanel = new AlgoSetupPanel(setup, this, readOnly);
    this.paramEditors = new AlgoParamsPanel(setup.getInstrument(), params, values);

    // A null set means the dialog opened without presets, so nothing is written into the editors
    // here.
    if (values != null) {
      applyValues(values);
    }

    // Layout runs after the editors exist, because buildParamsPanel asks paramEditors for each
    // parameter's component.
    intialize();
  }

  @Override
  public void destroy() {
    if (canClose()) return;
    paramEditors.release();
    setupPanel.destroy();
    params = null;
    super.destroy();
  }

  private void intialize() {
    ComponentPanel content = buildParamsPanel();
    // Both scroll panes scroll vertically only and step 20 pixels per unit, so the column layout
    // must fit the width without horizontal scrolling.
    JScrollPane scrollableParams = new JScrollPane(content, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollableParams.setBorder(null);
    scrollableParams.getVerticalScrollBar().setUnitIncrement(20);

    JScrollPane scrollableTestDetails = new JScrollPane(setupPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    scrollableTestDetails.setBorder(null);
    scrollableTestDetails.getVerticalScrollBar().setUnitIncrement(20);

    CloseAndMaxTabbedPane sectionsPane = new CloseAndMaxTabbedPane(SwingConstants.TOP);
    sectionsPane.setTabPlacement(SwingConstants.TOP);
    sectionsPane.setScrollButtonsVisible(false);
    sectionsPane.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
    // the scroll panes wrapping the panels are placed into the tabs
    sectionsPane.add(Messages.getMessage("TradingAlgo", "id_algo"), scrollableParams);
    sectionsPane.add(Messages.getMessage("TradingAlgo", "id_setup"), scrollableTestDetails);
    sectionsPane.setTabLayoutPolicy(1);
    setLayout(new BorderLayout());
    add(sectionsPane, BorderLayout.CENTER);

    // The size is taken after both tabs are added and then padded by 35 pixels of width and 5 of
    // height, so the enclosing popup opens with room around the tab contents.
    Dimension prefSize = sectionsPane.getPreferredSize();
    Dimension newPrefSize = new Dimension(prefSize.width + 35, prefSize.height + 5);

    setPreferredSize(newPrefSize);
  }

  private ComponentPanel buildParamsPanel() {
    ComponentPanel panel = new ComponentPanel();
    // Each indicator parameter weighs 3 and every other parameter weighs 1; every 10 points of
    // weight add one column beyond the first.
    int totalWeight = 0;

    for (int i = 0; i < params.size(); i++) {
      Param param = params.paramAt(i);
      totalWeight += (param instanceof ParamIndicator) ? 3 : 1;
    }

    // Example: 5 plain and 2 indicator params weigh 11, which gives 11/10+1 = 2 columns. Then 7/2
    // = 3 rows hold only 6, so the check below raises the rows to 4.
    int columnsCount = (totalWeight / 10) + 1;
    int rowsCount = params.size() / columnsCount;

    if (rowsCount * columnsCount < params.size()) rowsCount += 1;

    Component[][] items = new Component[rowsCount][columnsCount];

    // Cells fill column by column: i / rowsCount is the column and the remainder is the row, so
    // with 4 rows param 5 lands in row 1 of column 1. Because rows × columns is at least the param
    // count, the column stays in range, and the unused tail slots stay null.
    for (int i = 0; i < params.size(); i++) {
      Param p = params.paramAt(i);
      Component item = paramEditors.componentFor(p);
      int row = i / rowsCount;
      items[i - row * rowsCount][row] = item;
    }

    alignEditors(items);
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weighty = 1.0;
    c.weightx = 1.0;
    // Each column is one GridBag cell with equal weights and a 10-pixel right gap, and the last
    // column's gap is dropped below.
    c.anchor = GridBagConstraints.NORTH;
    c.insets.right = 10;
    panel.setLayout(new GridBagLayout());

    for (int col = 0; col < columnsCount; col++) {
      TransparentPanel paramsColumn = new TransparentPanel();
      paramsColumn.setLayout(new BoxLayout(paramsColumn, BoxLayout.Y_AXIS));

      for (int row = 0; row < rowsCount; row++) {
        Component item = items[row][col];

        // Null tail slots are skipped, and a 5-pixel strut separates stacked editors.
        if (item != null) {
          if (row > 0) {
            paramsColumn.add(Box.createVerticalStrut(5));
          }

          paramsColumn.add(item);
        }
      }

      // Trailing glue absorbs extra height so a short column stays at the top.
      paramsColumn.add(Box.createVerticalGlue());

      if (col == columnsCount - 1) {
        c.insets.right = 0;
      }

      panel.add(paramsColumn, c);
    }

    panel.setBorder(BorderFactory.createCompoundBorder(new LabelBorder(Messages.getMessage("OrderEntry", "Parameters")), BorderFactory.createEmptyBorder(0, 0, 5, 0)));

    return panel;
  }

  /**
   * Gives every ParamComponent label one shared size: the widest label plus 10 pixels, by the
   * plain font's line height plus 6. A widest label of 84 with a 15-pixel line height gives 94 ×
   * 21. Null cells are ignored.
   */
  private void alignEditors(Component[][] items) {
    int maxWidth = 0;
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics metrics = getFontMetrics(font);
    int fixedHeight = metrics.getHeight() + 6;

    for (int row = 0; row < items.length; row++) {
      for (int col = 0; col < items[row].length; col++) {
        Component c = items[row][col];

        if (c instanceof ParamComponent) {
          int w = ((ParamComponent) c).getLabelWidth();

          if (w > maxWidth) {
            maxWidth = w;
          }
        }
      }
    }

    Dimension labelSize = new Dimension(maxWidth + 10, fixedHeight);

    for (int row = 0; row < items.length; row++) {
      for (int col = 0; col < items[row].length; col++) {
        Component c = items[row][col];

        if (c instanceof ParamComponent) {
          ((ParamComponent) c).setLabelSize(labelSize);
        }
      }
    }
  }

  /**
   * Only parameters with a non-null value are written; the other editors are left as they are.
   */
  private void applyValues(ValuesSet values) {
    for (int i = 0; i < params.size(); i++) {
      Param param = params.paramAt(i);
      Value value = values.get(param);

      if (value != null) {
        paramEditors.writeValue(param, value);
      }
    }
  }

  /**
   * Every parameter gets an entry read from its editor at call time, in a new set on each call.
   */
  public ValuesSet getValues() {
    ValuesSet vs = new ValuesSet();

    for (int i = 0; i < params.size(); i++) {
      Param param = params.paramAt(i);
      vs.put(param, paramEditors.readValue(param));
    }

    return vs;
  }

  public Contract getInstrument() {
    return setupPanel.getSelectedInstrument();
  }

  public AccountDescription getAccount() {
    return setupPanel.getSelectedAccount();
  }

  public void applySetup() {
    setupPanel.applyToSetup();
  }

  public void setEditable(boolean editable) {
    paramEditors.setEnabled(editable);
    setupPanel.setEditable(editable);
  }

  /**
   * Called by the setup panel with a normalized instrument; it re-targets the parameter editors to
   * that instrument.
   */
  @Override
  public void onInstrumentChanged(Contract instrument) {
    paramEditors.setContext(instrument);
  }

}
