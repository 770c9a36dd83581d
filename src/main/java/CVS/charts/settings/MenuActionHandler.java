/*
 * Handles choices in a ConditionPanel's first value menu and decides which mnemonic the second
 * value menu shows. Close, Open, High and Low restore the panel's own symbol. Any other command is
 * cut to an indicator name and matched against the panel's chart indicators, taking the symbol of
 * the match. With no match, the registry builds an indicator from that name, and its isShowAll
 * flag chooses between the panel symbol and a blank.
 */
package CVS.charts.settings;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;

import java.util.Iterator;

public class MenuActionHandler implements StringActionListener {
  final ConditionPanel owner;

  public MenuActionHandler(ConditionPanel owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(String eventId) {
    int i = 0;
    String chartDescription = "";
    label: {

      if (!(eventId.equalsIgnoreCase("Close") || eventId.equalsIgnoreCase("Open") || eventId.equalsIgnoreCase("High")
          || eventId.equalsIgnoreCase("Low"))) {
        int j, k;

        // Example: in 'Avg(1.5).Line' the ')' is at 7, so the '.' search starts there, finds 8 and
        // gives the key 'Avg(1.5)' instead of cutting at the '.' inside the brackets.
        j = eventId.indexOf(41);

        if (j < 0) {
          k = eventId.indexOf(46);
        } else {
          k = eventId.indexOf(46, j);
        }// position of the '.' that follows the indicator name (searched after any ')')

        if (k > -1) {
          String key = eventId.substring(0, k);
          chartDescription = key;
          for (Iterator<?> iterator = owner.indicators.iterator(); iterator.hasNext();) {
            AbstractIndicator indicator = (AbstractIndicator) iterator.next();
            if (indicator.getName().equals(key)) {
              i = 1;
              AbstractIndicator i1 = indicator;
              if (i1 != null) {
                owner.selectedChar = i1.getSymbol();
              }
              break;
            }
          }
        } else {
          // A command without a '.' is used whole as the name, as for single-component items.
          String key1 = eventId;
          chartDescription = key1;
          for (Iterator<?> iterator1 = owner.indicators.iterator(); iterator1.hasNext();) {
            AbstractIndicator indicator = (AbstractIndicator) iterator1.next();
            if (indicator.getName().equals(eventId)) {
              i = 1;
              AbstractIndicator i2 = indicator;
              if (i2 != null) {
                owner.selectedChar = i2.getSymbol();
              }
              break;
            }
          }
        }
      } else {
        owner.selectedChar = owner.symbol;
      }
      break label;
    }

    // indicator not on the chart: decide the symbol from the registry's description
    if (i == 0 && chartDescription.length() > 0) {
      IndicatorRegistry namedInstance = IndicatorRegistry.getInstance();
      AbstractIndicator cpi = namedInstance.createFromDescription(chartDescription);
      if (cpi.isShowAll()) {
        owner.selectedChar = owner.symbol;
      } else {
        owner.selectedChar = ' ';
      }
    }
    owner.entryMenu.setMnemonic(owner.selectedChar);
  }
}
