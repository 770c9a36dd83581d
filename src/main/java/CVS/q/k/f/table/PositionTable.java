/*
 * Shows positions in a sortable table backed by a ProductTableModel. Each column gets a renderer
 * chosen by its key, and on every resize the columns are sized by fixed weights of the table
 * width. Position values, owned counts and product details are written straight into the model by
 * thin wrappers. onRowClicked passes the product at a row to the RowSelectionListener. Fonts and
 * themes are passed on to the five renderers, and dispose detaches both listeners and clears the
 * model.
 */
package CVS.q.k.f.table;

import CVS.ComponentsV2.SortableTable;
import CVS.contract.Money;
import CVS.contract.Security;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.look.settings.LookSettings;
import CVS.ui.format.BorderPresets;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class PositionTable extends SortableTable {

  private final RowSelectionListener rowListener;
  private final TableMouseListener mouseListener;
  private final ResizeListener resizeListener;
  private final ProductTableModel model;

  private final CurrencyRenderer costRenderer;
  private final ProductCellRenderer productRenderer;
  private final HeaderRenderer headerRenderer2;
  private final ValuePanelRenderer profitRenderer;
  private final NumberRenderer ownedRenderer;

  /**
   * The model field is assigned right after super(model). If getModel or setFont run during the
   * superclass constructor, the fields are still null, and the null checks in those two methods
   * cover that case.
   */
  public PositionTable(ProductTableModel model, RowSelectionListener rowListener) {
    super(model);
    this.model = model;
    this.rowListener = rowListener;
    costRenderer = new CurrencyRenderer(this);
    profitRenderer = new ValuePanelRenderer();
    ownedRenderer = new NumberRenderer();
    headerRenderer2 = new HeaderRenderer();
    productRenderer = new ProductCellRenderer();

    resizeListener = new ResizeListener(this);
    mouseListener = new TableMouseListener(this, this);
    addMouseListener(mouseListener);

    JTableHeader header = getTableHeader();
    header.setReorderingAllowed(false);
    header.setDefaultRenderer(headerRenderer2);
    header.setBorder(BorderPresets.bottomStackedBorder);
    setShowVerticalLines(false);
    setGridColor(LookSettings.LIGHT_GRAY);

    addComponentListener(resizeListener);
  }

  /**
   * The isDisposed check makes a second call a no-op, so listeners are not removed twice and the
   * model is not cleared again.
   */
  @Override
  public void dispose() {
    if (isDisposed()) {
      return;
    }
    removeMouseListener(mouseListener);
    removeComponentListener(resizeListener);
    model.clear();
    super.dispose();
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    // The renderer is picked by the column's key, not its class. "profit" and "max profit" share
    // one renderer, and any other key falls back to the superclass choice.
    String key = ProductTableModel.columnKey(column);
    switch (key) {
      case "product":
        return productRenderer;
      case "cost":
        return costRenderer;
      case "profit":
      case "max profit":
        return profitRenderer;
      case "owned":
        return ownedRenderer;
    }
    return super.getCellRenderer(row, column);
  }

  @Override
  public TableModel getModel() {
    // Returns the superclass model while the field is still unset, which can only happen during
    // construction.
    return model == null ? super.getModel() : model;
  }

  public void setRows(List list) {
    model.setProducts(list);
  }

  /**
   * Each preferred width is the weight times the given width, rounded. For example, at 1000 the
   * product column gets 400 and the profit, cost, max profit and owned columns get 150 each;
   * together these add up to 1000. Any column with another key adds 100 more.
   */
  private static void sizeColumns(JTable table, int widthIn) {
    TableColumnModel columnModel = table.getColumnModel();
    int columns = columnModel.getColumnCount();
    for (int column = 0; column < columns; column++) {
      float weight = columnWeight(column);
      int widthOut = Math.round(weight * widthIn);
      columnModel.getColumn(column).setPreferredWidth(widthOut);
    }
  }

  private static float columnWeight(int column) {
    String key = ProductTableModel.columnKey(column);
    switch (key) {
      case "profit":
      case "cost":
      case "max profit":
      case "owned":
        return 0.15F;
      case "product":
        return 0.4F;
    }
    return 0.1F;
  }

  /**
   * The width comes from the component that fired the event. That is this table, because the
   * constructor registers resizeListener on it.
   */
  public void onResize(ComponentEvent event) {
    Component component = event.getComponent();
    Dimension size = component.getSize();
    sizeColumns(this, size.width);
  }

  public void addPosition(String symbol, Security m, Money money) {
    model.setCurrencyValue(symbol, m, money);
  }

  public void addPositionAt(String symbol, Security m, int position) {
    model.setOwnedCount(symbol, m, position);
  }

  public void addItem(Security m, SessionMonitor credit) {
    model.setProductDetail(m, credit);
  }

  /**
   * The row index goes to the model unchanged, and the product found there is given to the
   * listener passed to the constructor.
   */
  void onRowClicked(int row) {
    var product = model.getProductAt(row);
    rowListener.onRowSelected(product);
  }

  /**
   * The renderers are themed first. The header's bottomStackedBorder from the constructor is then
   * replaced by an accent border built from the new background with width argument 5.
   */
  public void applyTheme(LookSettings settings) {
    costRenderer.applyTheme(settings);
    headerRenderer2.applyTheme(settings);
    productRenderer.applyTheme(settings);
    profitRenderer.applyTheme(settings);
    ownedRenderer.applyTheme(settings);
    Color bg = settings.getColor("background");
    setBackground(bg);
    Border b = BorderPresets.accentBorder(bg, 5);
    getTableHeader().setBorder(b);
  }

  /**
   * The productRenderer check skips renderer updates while fields are still null during
   * construction. The header gets the same row height as the body, so both scale together with the
   * font size through linearScale(35, 60, size).
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (productRenderer == null) {
      return;
    }

    int rowHeight = (int) SwingUtils2.linearScale(35D, 60D, font.getSize());
    setRowHeight(rowHeight);
    productRenderer.setFont(font);
    costRenderer.applyFont(font);
    profitRenderer.setFont(font);
    headerRenderer2.setFontAndHeight(font, rowHeight);
    ownedRenderer.setFont(font);
  }
}
