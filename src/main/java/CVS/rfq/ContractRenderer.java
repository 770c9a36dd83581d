/*
 * Cell renderer for the RFQ table. In the Contract column it puts a status icon for the row's
 * price quote before the text, then lets the PipTableCellRenderer base draw the cell. The icon
 * comes from looking up the row's Rfq in the owning table's price source.
 */
package CVS.rfq;

import CVS.quotes.QuoteModel;
import CVS.quotes.Rfq;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.util.QuoteStatus;

import java.awt.Component;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class ContractRenderer extends PipTableCellRenderer {
  final RfqTable owner;

  public ContractRenderer(RfqTable owner, CellGrid cellGrid) {
    super(cellGrid);
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
    ImageIcon icon = null;
    TableModel model = table.getModel();
    // Get model
    if (owner.model instanceof RfqTableModel) {
      RfqTableModel rfqmodel = (RfqTableModel) model;
      TableColumn tc = rfqmodel.getColumnModel().getColumn(col);
      String cid = tc == null ? null : (String) tc.getIdentifier();
      if (cid != null && cid.equals("Contract")) {
        // The view row index is passed to the model unchanged.
        Rfq rfq = owner.model.getQuote(row);
        if (rfq != null) {
          QuoteRegistry pmodel = owner.model.getPriceSource();
          QuoteModel pquote = pmodel.findQuote(rfq);
          icon = QuoteStatus.getQuoteIcon(pquote);
          if (icon != null) {
            setHorizontalTextPosition(SwingConstants.LEADING);
            setAlignmentX(4.0F);
          }
        }
      }
    }
    // The icon is set on every call, null for other columns and rows, because RfqTable hands out
    // this one renderer instance for all cells.
    setIcon(icon);
    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
  }
}
