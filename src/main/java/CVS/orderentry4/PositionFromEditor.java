/*
 * Builds an OpenOrder by copying an EditorState, taking timestamp, orderQuantity and price where
 * FillFromEditor takes entryTimestamp, editedQuantity and lastPrice; it also keeps a reference to
 * the dialog.
 */
package CVS.orderentry4;

import CVS.dom.connection.OpenOrder;

class PositionFromEditor extends OpenOrder {
  final OrderEditorDialog dialog;

  public PositionFromEditor(final OrderEditorDialog dialog, final EditorState src) {
    super();
    this.dialog = dialog;
    setContract(src.source);
    setAccountName(src.accountName);
    setTimestamp(src.timestamp);
    setStatus(src.tradeType);
    setSide(src.side);
    setOrderQuantity(src.orderQuantity);
    setPrice(src.contract);
    setSettlement(src.openClose);
    setQuantity(src.price);
    setOrderTag(src.orderTag);
  }

}
