/*
 * Holds the values the editor dialog shows and edits, seeded in one of three ways: defaults for a
 * new entry on an account view, a copy of an OpenOrder (a position) or a copy of a FilledOrder.
 * The fill flag decides which kind the dialog builds when confirmed. OrderEditorDialog.readFields
 * overwrites these fields from the widgets, and FillFromEditor or PositionFromEditor copy them out
 * again.
 */
package CVS.orderentry4;

import CVS.contract.Contract;
import CVS.order.ExecutionStatus;
import CVS.order.OpenClose;
import CVS.order.Side;
import CVS.order.TradeType;
import CVS.r.order.MessageView;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;

/**
 * Full state of the editor dialog
 */
class EditorState {
  boolean fill;
  MessageView source;
  String accountName;
  Timestamp2 timestamp;
  TradeType tradeType;
  Side side;
  int orderQuantity;
  Contract contract;
  OpenClose openClose;
  double price;
  double lastPrice;
  ExecutionStatus status;
  String orderTag;
  Timestamp2 minTimestamp;
  Timestamp2 entryTimestamp;
  int editedQuantity;
  int lastQuantity;

  public EditorState(final OrderEditorDialog dialog, final MessageView source2) {
    super();
    // A new entry defaults to a fill, a buy, PIT_TRADED and NEW status, with all three timestamps
    // taken at construction.
    fill = true;
    source = source2;
    tradeType = TradeType.PIT_TRADED;
    status = ExecutionStatus.NEW;
    entryTimestamp = new Timestamp2();
    timestamp = new Timestamp2();
    minTimestamp = new Timestamp2();
    // minTimestamp starts ten minutes (60 × 10 × 1000 = 600000 ms) before the moment of
    // construction.
    minTimestamp.setMillis(minTimestamp.getMillis() - (60 * 10 * 1000));
    side = Side.BUY;
  }

  public EditorState(final OrderEditorDialog dialog, final OpenOrder op) {
    super();
    // A loaded position puts the order quantity into orderQuantity, editedQuantity and
    // lastQuantity alike, and its status is always NEW here.
    fill = false;
    source = op.getContract();
    accountName = op.getAccountName();
    timestamp = op.getTimestamp();
    tradeType = op.getStatus();
    side = op.getSide();
    orderQuantity = op.getOrderQuantity();
    contract = op.getPrice();
    openClose = op.getSettlement();
    price = op.getQuantity();
    minTimestamp = op.getTimestamp();
    entryTimestamp = op.getTimestamp();
    editedQuantity = op.getOrderQuantity();
    lastQuantity = op.getOrderQuantity();
    lastPrice = op.getQuantity();
    status = ExecutionStatus.NEW;
    orderTag = op.getOrderTag();
  }

  public EditorState(final OrderEditorDialog dialog, final FilledOrder f) {
    super();
    fill = true;
    source = f.getContract();
    accountName = f.getAccountName();
    timestamp = f.getTimestamp();
    tradeType = f.getStatus();
    side = f.getSide();
    orderQuantity = f.getOrderQuantity();
    contract = f.getPrice();
    openClose = f.getSettlement();
    price = f.getQuantity();
    // For a fill, minTimestamp is read from getInstrumentRef, the field FillFromEditor writes with
    // setInstrumentRef.
    minTimestamp = f.getInstrumentRef();
    entryTimestamp = f.getTimestamp();
    editedQuantity = f.getOrderQuantity();
    // Unlike a position, a fill keeps its own lastQuantity separate from the order quantity.
    lastQuantity = f.getLastQuantity();
    lastPrice = f.getQuantity();
    status = f.getStatus2();
    orderTag = f.getOrderTag();
  }

  public boolean isFill() {
    return fill;
  }

  /**
   * Defined as the complement of isFill, so each state counts as exactly one of fill or position.
   */
  public boolean isPosition() {
    return !fill;
  }

}
