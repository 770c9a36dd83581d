/*
 * Groups three linked exit legs, profitable, stop loss and timed, which the user switches on or
 * off one by one. The constructor builds a tabbed panel with a tab per leg, holding an enable
 * checkbox above the leg's own component, and all three checkboxes report to one Indicator2
 * listener. Enabled flags are read from the first, second and third legs. These flags decide which
 * legs appear in describe, toString and the tooltip, and which are visible. The tooltip ends with
 * a status entry that flags fewer than two enabled legs.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.chart.ui.GridDescriptor;
import CVS.collections.ObjectList;
import CVS.contingency.OrderType;
import CVS.tabs.ScrollableTabbedPane;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

///class:////////////////////////////////////////////////////////////////////
class TimedBracketExit
    extends LinkedGroupOverlay {

  /**
   * Leg types in creation order; buildPanel and the type helpers match legs by identity against
   * these constants.
   */
  private static final OrderType
      profitType = OrderType.PROFITABLE_EXIT;
  private static final OrderType
      stopLossType = OrderType.STOP_LOSS_EXIT;
  private static final OrderType
      timedType = OrderType.TIMED_EXIT;

  /**
   * Assigned in buildPanel, one per leg type; copyFrom writes into all three, so buildPanel must
   * have found a leg of each type.
   */
  private CVSCheckBox profitCheckBox;
  private CVSCheckBox stopLossCheckBox;
  private CVSCheckBox timedCheckBox;
  private ComponentPanel bracketPanel;
  private Indicator2 selectionListener;

  public TimedBracketExit(Overlay reference, GridDescriptor grid) {
    super(reference, grid);
    // The listener must exist before buildPanel registers it on the checkboxes.
    initListener();
  }

  private void initListener() {
    selectionListener = new Indicator2(this);
    buildPanel();
  }

  @Override
  public String describe() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("#" + getSerial() + " ");
    buffer.append("TIMED BRACKET EXIT ");
    buffer.append("(" + getPoint().getFirst() + ", " + getPoint().getSecond()
                  + ")\n");
    for (LinkedOverlay leg : (Iterable<LinkedOverlay>)getLegs()) {
      // Disabled legs are skipped; the newline still depends on identity with the list's last leg.
      if (leg.isEnabled()) {
        if (leg != getLegs().last()) {
          buffer.append(leg.describe());
          buffer.append("\n");
        }
        else {
          buffer.append(leg.describe());
        }
      }
    }
    return buffer.toString();
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("timedBracketExit[");
    for (LinkedOverlay leg : (Iterable<LinkedOverlay>)getLegs()) {
      // Only enabled legs are listed, each followed by a comma.
      if (leg.isEnabled()) {
        buffer.append(leg.toString());
        buffer.append(", ");
      }
    }
    buffer.append("id= " + getSerial() + ", ");
    buffer.append("step=" + getPoint().getFirst() + ", ");
    buffer.append("delta=" + getPoint().getSecond() + ", ");
    buffer.append("enabled=" + isEnabled());
    buffer.append("]");
    return buffer.toString();
  }

  @Override
  public ObjectList createTooltip() {
    ObjectList tips = new ObjectList();
    for (LinkedOverlay leg : (Iterable<LinkedOverlay>)getLegs()) {
      ObjectList tips2 = leg.createTooltip();
      //only the tips of enabled legs are collected.
      if ( (leg.equals(getFirstLeg()) && isProfitEnabled())
          || (leg.equals(getSecondLeg()) && isStopLossEnabled())
          || (leg.equals(getThirdLeg()) && isTimedEnabled())) {
        for (String tip2 : (Iterable<String>)tips2) {
          tips.add(tip2);
        }
      }
    }
    // Status entry: the error is added when any two of the three legs are disabled, and an empty
    // string otherwise, so the list always ends with one status entry. Example: with only profit
    // enabled, stop loss and timed are both off, so the error is added.
    String err = "You must have at least 2 components enabled.";
    String good = "";
    if ( (!isProfitEnabled() && !isStopLossEnabled())
        || (!isStopLossEnabled() && !isTimedEnabled())
        || (!isProfitEnabled() && !isTimedEnabled())
        ) {
      tips.add(err);
    }
    else if ( ( (!isProfitEnabled() && !isStopLossEnabled())
               && !isTimedEnabled())) {
      tips.add(err);
    }
    else {
      tips.add(good);
    }
    return tips;
  }

  @Override
  public OrderType getStyle() {
    return OrderType.OCO_TIMED_BRACKET_EXIT;
  }

  /**
   * Returns the panel built once in the constructor rather than building a new one.
   */
  @Override
  public ComponentPanel createComponent() {
    return bracketPanel;
  }

  @Override
  public ComponentPanel buildPanel() {
    bracketPanel = new ComponentPanel();
    bracketPanel.setLayout(new BorderLayout());
    ScrollableTabbedPane tabPane = new ScrollableTabbedPane(JTabbedPane.TOP);
    // Each leg gets a tab named by its style. A leg matching none of the three types keeps an
    // empty row instead of a checkbox, and a matching leg's visibility is set from its enabled
    // flag here.
    for (LinkedOverlay leg : (Iterable<LinkedOverlay>)getLegs()) {
      String tabName = leg.getStyle().toString();
      ComponentPanel tabBody = new ComponentPanel();
      if (isProfitType(leg)) {
        tabBody = buildProfitRow();
        ((BaseOverlay)leg).setVisible(isProfitEnabled());
      }
      if (isStopLossType(leg)) {
        tabBody = buildStopLossRow();
        ((BaseOverlay)leg).setVisible(isStopLossEnabled());
      }
      if (isTimedType(leg)) {
        tabBody = buildTimedRow();
        ((BaseOverlay)leg).setVisible(isTimedEnabled());
      }
      ComponentPanel panel = leg.createComponent();
      // Vertical stack: the checkbox row at the top, then glue that pushes the leg's own component
      // toward the bottom.
      JComponent cp = new ComponentPanel();
      cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
      cp.add(Box.createVerticalStrut(1));
      cp.add(tabBody);
      cp.add(Box.createVerticalStrut(1));
      cp.add(Box.createVerticalGlue());
      cp.add(Box.createVerticalStrut(1));
      cp.add(panel);
      tabPane.addTab(tabName, cp);
    }
    bracketPanel.add(tabPane);
    return bracketPanel;
  }

  private ComponentPanel buildProfitRow() {
    ComponentPanel cp = new ComponentPanel();
    cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));
    cp.add(Box.createHorizontalStrut(5));
    profitCheckBox = new CVSCheckBox("profitable checkbox",
                                     "Enable " + profitType.toString());
    // The checkbox starts from the first leg's enabled flag, the same flag isProfitEnabled reads.
    boolean state = getFirstLeg().isEnabled();
    profitCheckBox.setSelected(state);
    profitCheckBox.addCheckListener(selectionListener);
    cp.add(profitCheckBox);
    cp.add(Box.createHorizontalStrut(5));
    cp.add(Box.createHorizontalGlue());
    return cp;
  }

  private ComponentPanel buildStopLossRow() {
    ComponentPanel cp = new ComponentPanel();
    cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));
    cp.add(Box.createHorizontalStrut(5));
    stopLossCheckBox = new CVSCheckBox("stop loss checkbox",
                                       "Enable " + stopLossType.toString());
    // Same layout as the profit row, tied to the second leg.
    boolean state = getSecondLeg().isEnabled();
    stopLossCheckBox.setSelected(state);
    stopLossCheckBox.addCheckListener(selectionListener);
    cp.add(stopLossCheckBox);
    cp.add(Box.createHorizontalStrut(5));
    cp.add(Box.createHorizontalGlue());
    return cp;
  }

  private ComponentPanel buildTimedRow() {
    ComponentPanel cp = new ComponentPanel();
    cp.setLayout(new BoxLayout(cp, BoxLayout.X_AXIS));
    cp.add(Box.createHorizontalStrut(5));
    timedCheckBox = new CVSCheckBox("timed checkbox",
                                    "Enable " + timedType.toString());
    // Same layout again, tied to the third leg.
    boolean state = getThirdLeg().isEnabled();
    timedCheckBox.setSelected(state);
    timedCheckBox.addCheckListener(selectionListener);
    cp.add(timedCheckBox);
    cp.add(Box.createHorizontalStrut(5));
    cp.add(Box.createHorizontalGlue());
    return cp;
  }

  /**
   * The source must be a LinkedGroupOverlay with three legs. After the superclass copy, each
   * checkbox takes the enabled flag of the source leg at the same position, and those legs'
   * visibility follows the same flags.
   */
  @Override
  public void copyFrom(CompositeOverlay source) {
    super.copyFrom(source);
    LinkedGroupOverlay source2 = (LinkedGroupOverlay)source;
    LinkedOverlay oProfit = source2.getFirstLeg();
    LinkedOverlay oStopLoss = source2.getSecondLeg();
    LinkedOverlay oTimed = source2.getThirdLeg();
    //transfer checkbox states to buttons.
    boolean bProfit = oProfit.isEnabled();
    boolean bStopLoss = oStopLoss.isEnabled();
    boolean bTimed = oTimed.isEnabled();
    profitCheckBox.setSelected(bProfit);
    stopLossCheckBox.setSelected(bStopLoss);
    timedCheckBox.setSelected(bTimed);
    ((BaseOverlay)oProfit).setVisible(bProfit);
    ((BaseOverlay)oStopLoss).setVisible(bStopLoss);
    ((BaseOverlay)oTimed).setVisible(bTimed);
  }

  /**
   * The order profit, stop loss, timed matches how this class reads the first, second and third
   * legs.
   */
  @Override
  public ObjectList createLegs() {
    ContingencyFactory factory = new ContingencyFactory();
    LinkedOverlay leg1 = factory.createExit(profitType, getSource(),
                                            getContext());
    LinkedOverlay leg2 = factory.createExit(stopLossType, getSource(),
                                            getContext());
    LinkedOverlay leg3 = factory.createExit(timedType, getSource(),
                                            getContext());
    ObjectList list = new ObjectList(3);
    list.add(leg1);
    list.add(leg2);
    list.add(leg3);
    return list;
  }

  private boolean isProfitType(LinkedOverlay leg) {
    return leg.getStyle() == profitType;
  }

  private boolean isStopLossType(LinkedOverlay leg) {
    return leg.getStyle() == stopLossType;
  }

  private boolean isTimedType(LinkedOverlay leg) {
    return leg.getStyle() == timedType;
  }

  /**
   * Enabled state is read by leg position, not by style.
   */
  private boolean isProfitEnabled() {
    return getFirstLeg().isEnabled();
  }

  private boolean isStopLossEnabled() {
    return getSecondLeg().isEnabled();
  }

  private boolean isTimedEnabled() {
    return getThirdLeg().isEnabled();
  }

}
