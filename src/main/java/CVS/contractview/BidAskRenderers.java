package CVS.contractview;

import java.util.Objects;

import javax.swing.table.TableCellRenderer;

/**
 * <p>
 * Title: CVS
 * </p>
 * <p>
 * Description: A specialised table for showing bid/ask entries.
 * </p>
 */
class BidAskRenderers extends CustomTable {
  /**
   * The renderers used for the cells.
   */
  private AskCellRenderer askRenderer;
  private BidRenderer bidRenderer;
  private NetChangeRenderer changeRenderer;
  final SummaryPanel owner;

  /**
   * Constructs a bid/ask/change table.
   *
   * @param owner SummaryPanel
   * @param model AlignedTableModel
   * @param theme LookSettings
   */
  public BidAskRenderers(SummaryPanel owner, AlignedTableModel model, LookSettings theme) {
    // A null owner throws after the super constructor has run, before any renderer is created.
    super(model, theme);
    this.owner = Objects.requireNonNull(owner);
    askRenderer = new AskCellRenderer(theme);
    bidRenderer = new BidRenderer(theme);
    changeRenderer = new NetChangeRenderer(theme);
  }

  /**
   * dispose - release resources.
   *
   * @override dispose
   */
  @Override
  public void dispose() {
    // Repeated calls do nothing, so each renderer is disposed only once.
    if (isDisposed()) {
      return;
    }
    bidRenderer.dispose();
    askRenderer.dispose();
    changeRenderer.dispose();
    super.dispose();
  }

  /**
   * Overrides the default to handle updating the bid/ask/change values during
   * quote refreshes. For performance, we ask the same instance of each renderer
   * to render all the latest quote values.
   *
   * @return TableCellRenderer
   * @param row int
   * @param column int
   * @override getCellRenderer
   */
  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    // The choice depends on the column only. Bid covers columns 2 and 3, ask covers 4 and 5, and
    // net change is 1. Columns 0 and 6 to 8 use the default. One renderer instance serves every
    // row of its columns.
    if  (column == QuoteColumn2.BID_PRICE.getCode()
         || column == QuoteColumn2.BID_SIZE.getCode()) {
      return bidRenderer;
    }
      if  (column == QuoteColumn2.ASK_PRICE.getCode()
           || column == QuoteColumn2.ASK_SIZE.getCode()) {
        return askRenderer;
      }
      else if (column == QuoteColumn2.NET_CHANGE.getCode()) {
        return changeRenderer;
      }
    return super.getCellRenderer(row, column);
  }


}
