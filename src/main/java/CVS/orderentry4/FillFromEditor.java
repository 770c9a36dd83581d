/*
 * Builds a FilledOrder by copying an EditorState field by field; the instrument reference is a
 * copy of minTimestamp moved back TEST_MINUTES (10 × 60 × 1000 = 600000 ms), so the editor state's
 * own timestamp is not shifted, and it is left unset when minTimestamp is null.
 */
package CVS.orderentry4;

import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.FilledOrder;

class FillFromEditor extends FilledOrder {
  private static final int TEST_MINUTES = 10;

  public FillFromEditor(final OrderEditorDialog dialog, final EditorState src) {
    super();
    setContract(src.source);
    setAccountName(src.accountName);
    setTimestamp(src.entryTimestamp);
    if (src.minTimestamp != null) {
      Timestamp2 t2 = new Timestamp2(src.minTimestamp);
      t2.setMillis(t2.getMillis() - (TEST_MINUTES * 60 * 1000));
      setInstrumentRef(t2);
    }

    setOrderQuantity(src.editedQuantity);
    setLastQuantity(src.lastQuantity);
    setPrice(src.contract);
    setSettlement(src.openClose);
    setQuantity(src.lastPrice);
    setSide(src.side);
    setStatus(src.tradeType);
    setStatus2(src.status);
    setOrderTag(src.orderTag);
  }

}
