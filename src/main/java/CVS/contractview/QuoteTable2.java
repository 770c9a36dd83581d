package CVS.contractview;

import java.util.Objects;

import javax.swing.table.TableCellRenderer;

import CVS.contract.Contract;
import CVS.quotes.QuoteModel;

/**
 * <p>
 * Title: CVS
 * </p>
 * <p>
 * Description: A specialised table for showing quote data.
 * </p>
 */
class QuoteTable2 extends CustomTable {

  /**
   * The custom renderer for the net change cell.
   */
  private OverviewCellRenderer changeRenderer;
  /**
   * The renderer for the first row.
   */
  private NameCellRenderer lastRenderer;
  /**
   * The owning panel.
   */
  final OverviewTablePanel owner;

  /**
   * Constructs an empty quotes table.
   *
   * @param panel    OverviewTablePanel
   * @param model    OverviewTableModel2
   * @param settings LookSettings
   */
  public QuoteTable2(OverviewTablePanel panel, OverviewTableModel2 model,
                     LookSettings settings) {
    // A null panel throws here, before any renderer is built.
    super(model, settings);
    owner = Objects.requireNonNull(panel);
    changeRenderer = new OverviewCellRenderer(panel, model, settings, this);
    lastRenderer = new NameCellRenderer(settings);
  }

  /**
   * releaseTask - dispose of the table.
   *
   * @override dispose
   */
  @Override
  public void dispose() {
    // Repeated calls do nothing, so each renderer is disposed only once.
    if (isDisposed()) {
      return;
    }
    lastRenderer.dispose();
    changeRenderer.dispose();
    super.dispose();
  }

  /**
   * Overrides the default to handle updating the net change values
   * during quote refreshes. For performance, we ask the same instance of each
   * renderer to render all the latest quote values.
   *
   * @return TableCellRenderer
   * @param row int
   * @param column int
   * @override getCellRenderer
   */
  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    // Row 0 takes the name renderer in every column and is checked first. Summary field codes
    // start at 1, so this never hides a summary row.
    if (row == 0) {
      return lastRenderer;
    }
    // Only column 1 of the net change row gets the change renderer; the other cells in that row
    // use the default.
    if (row == SummaryField.NET_CHANGE.getCode() && column == 1) {
      return changeRenderer; // net change
    }
    return super.getCellRenderer(row, column);
  }

  /**
   * Overrides default behaviour to get the current currency/price symbol.
   *
   * @return char
   * @param row int
   * @param column int
   * @override getChar
   */
  @Override
  public char getChar(int row, int column) {
    // The default symbol is kept when there is no model or no strategy.
    char ch = super.getChar(row, column);
    if (owner.model == null) {
      return ch;
    }
    Contract contract = owner.model.getStrategy();
    if (contract != null) {
      ch = contract.getPriceSymbol();
    }
    return ch;
  }

  /**
   * Overrides default behaviour to determine whether or not to repaint a given
   * string, and handles different contract cells based on what field is being
   * displayed.
   *
   * @return boolean
   * @param row int
   * @param column int
   * @override isOccupied
   */
  @Override
  public boolean isOccupied(int row, int column) {
    // 1. check if there is a contract etc.
    if (owner.model == null) {
      return false;
    }
    // Rows out of range give false, so callers may pass any index.
    if (row < 0 || row >= owner.model.getRowCount()) {
      return false;
    }
    boolean valid = false;
    // 2. check if there is a value to show
    QuoteModel quote = owner.model.quote;
    if (quote != null) {
      // Rows not mapped below, such as row 0 or the volume row, keep NaN. Their result then rests
      // on quote.isNumber(NaN).
      double price = Double.NaN;
      if (row == SummaryField.HIGH.getCode()) {
        price = quote.getValueFor("hg");
      }
      else if (row == SummaryField.LOW.getCode()) {
        price = quote.getValueFor("lw");
      }
      else if (row == SummaryField.NET_CHANGE.getCode()) {
        price = quote.getValueFor("nc");
      }
      else if (row == SummaryField.LAST.getCode()) {
        price = owner.model.getLastPrice();
      }
      valid = quote.isNumber(price);
    }
    return valid;
  }

}
