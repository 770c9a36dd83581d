package CVS.blocktrades;

import CVS.ComponentsV2.ComponentPanel;
import CVS.quotes.BlockTrade;
import CVS.util.PatternDateFormat;

import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * One trade in the alert popup: the contract's full name, then price and quantity, then the date
 * and time in the popup's time basis.
 */
class TradeEntry extends ComponentPanel {

  TradeEntry(final BlockTradeAlertPanel panel, final BlockTrade trade) {
    super();
    Objects.requireNonNull(panel);
    BlockTradeRow row = new BlockTradeRow(trade);
    long time = panel.getTradeValue(trade);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(label(row.getFullName() + " (" + row.getKey() + ")", panel));
    add(label(row.getQuantity() + " @ " + row.getPrice(), panel));
    add(label(PatternDateFormat.getDateFormat().format(time) + " " + PatternDateFormat.getTimeFormat().format(time), panel));
  }

  private static JLabel label(String text, BlockTradeAlertPanel panel) {
    JLabel l = new JLabel(text);
    l.setFont(panel.font);
    return l;
  }

  /**
   * The width the entry needs to show all its lines.
   */
  int getContentWidth() {
    return getPreferredSize().width;
  }
}
