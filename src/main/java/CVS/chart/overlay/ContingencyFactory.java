/*
 * Turns an OrderType into the chart overlay or the exit form panel that represents it. createEntry
 * makes a new order with a fresh id from IdGenerator, wraps it in an entry contingency bound to
 * the grid and moves it to its default position. createExit does the same for exit types, building
 * on the existing overlay p instead of a new order. createPlacer builds a form panel over an
 * existing OrderSpec. The factory keeps no fields, so its methods can be called in any order.
 */
package CVS.chart.overlay;

import CVS.contingency.OrderType;
import trading.ui.exitform.ConfigSource;
import trading.ui.exitform.ContingencyPanel;
import trading.ui.exitform.ScaledExitPanel;
import trading.ui.exitform.SimpleExitPanel;
import app.trade.order.IcebergOrder;
import app.trade.order.IdGenerator;
import app.trade.order.LimitOrder;
import app.trade.order.OrderSpec;
import app.trade.order.ScaleInOrder;
import CVS.chart.ui.GridDescriptor;

public class ContingencyFactory {
  /*
   * Creates the entry contingency for the given order type (LIMIT, ICEBERG
   * or SCALE_IN) and sets it to its default position.
   */
  public OrderOverlay createEntry (OrderType type,
                                   GridDescriptor gridDescriptor) {
    // Stays null unless type is LIMIT, ICEBERG or SCALE_IN, and the setPosition call below needs
    // it non-null, so any other type ends in a NullPointerException.
    OrderOverlay contingency = null;
    if (type.equals (OrderType.LIMIT)) {
      LimitOrder o = new LimitOrder (IdGenerator.nextId ());
      contingency = new LimitEntryContingency (gridDescriptor, o);
    }
    if (type.equals (OrderType.ICEBERG)) {
      IcebergOrder o = new IcebergOrder (IdGenerator.nextId ());
      contingency = new IcebergEntryContingency (gridDescriptor, o);
    }
    
    if (type.equals (OrderType.SCALE_IN)) {
      ScaleInOrder o = new ScaleInOrder (IdGenerator.nextId ());
      contingency = new ScaleInContingency (gridDescriptor, o);
    }
    
    // The position is set only once the overlay is fully built, because it comes from that same
    // overlay's defaultPosition.
    contingency.setPosition (contingency.defaultPosition ());
    
    return (contingency);
  } // createEntry ()
  
  /** <p> Creates the exit form panel for the given order type. </p>
   * 
   */
  public ConfigSource createPlacer (OrderType type,
                                       OrderSpec  spec,
                                         boolean  grouped) {
    // Only LIMIT (SimpleExitPanel) and ICEBERG (ScaledExitPanel) get a panel, and both are built
    // over the given spec and grouped flag; for any other type this stays null and is returned as
    // null, so callers must check the result.
    ContingencyPanel contingency = null;
    
    if (type.equals (OrderType.LIMIT)) {
      contingency = new SimpleExitPanel (spec, grouped);
    }
    
    if (type.equals (OrderType.ICEBERG)) {
      contingency = new ScaledExitPanel (spec, grouped);
    }
    
    return (contingency);
  } // createPlacer ()
  
  /** <p> Always returns <code>null</code>. </p>
   * 
   */
  public ContingencyGroup createOrderCondition (OrderType       type,
                                                Overlay            p,
                                                GridDescriptor     gridDescriptor) {
    ContingencyGroup contingency = null;
    
    return (contingency);
  } // createOrderCondition ()
  
  public LinkedOverlay createExit (OrderType       type,
                                         Overlay            p,
                                         GridDescriptor     gridDescriptor) {
    // Each check below is a separate if rather than an else-if, so a later matching branch would
    // overwrite an earlier one. A type with no branch leaves this null, and the setPosition call
    // before the return then throws a NullPointerException.
    LinkedOverlay contingency = null;
    if (type.equals (OrderType.PROFITABLE_EXIT)) {
      contingency = 
          new ProfitableExitContingency (p, gridDescriptor);
    }
    if (type.equals (OrderType.SPLIT_PROFITABLE_EXIT)) {
      contingency =
          new SplitProfitableExitContingency (p, gridDescriptor);
    }
    if (type.equals (OrderType.STOP_LOSS_EXIT)) {
      contingency =
          new StopLossPanel (p, gridDescriptor);
    }
    if (type.equals (OrderType.SYNTHETIC_MIT_EXIT)) {
      contingency =
          new SynthMitExitContingency (p, gridDescriptor);
    }
    
    if (type.equals (OrderType.SYNTHETIC_STOP_EXIT)) {
      contingency =
          new SynthStopExitContingency (p, gridDescriptor);
    }
    if (type.equals (OrderType.TRAILING_STOP_EXIT)) {
      contingency =
          new TrailingStopContingency (p, gridDescriptor);
    }
    if (type.equals (OrderType.TIMED_EXIT)) {
      contingency =
          new TimedExitContingency (p, gridDescriptor);
    }
    
    if (type.equals (OrderType.OCO_SPLIT_BRACKET_EXIT)) {
      contingency =
          new OcoSplitBracketExit (p, gridDescriptor);
    }
    
    if (type.equals (OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT)) {
      contingency =
          new OcoStopLossOrProfitableExit (p, gridDescriptor);
    }
    
    if (type.equals (OrderType.OCO_TIMED_BRACKET_EXIT)) {
      contingency =
          new TimedBracketExit (p, gridDescriptor);
    }
    
    if (type.equals (OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT)) {
      contingency =
          new OcoTrailingStopOrProfitableExit (p, gridDescriptor);
    }
    
    // Exits get their default position here too, after construction.
    contingency.setPosition (contingency.defaultPosition ());
    return (contingency);
  }
}
