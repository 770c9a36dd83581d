package CVS.ui.options;

import CVS.ComponentsV2.ComponentPanel;
import CVS.properties.PropertyContainer;

import java.awt.GridLayout;

import javax.swing.JComponent;

/**
 * The check boxes of the "Additional Data" section of the greeks settings: greeks calculated on
 * the bid and ask of the options and of the futures. Each box is the component of its table
 * property, so a click writes the property at once.
 */
class ApiBase extends ComponentPanel {

  /**
   * The table properties shown, in display order.
   */
  private static final String[] PROPERTIES = {"greeks_bid_ask_options", "greeks_bid_ask_futures"};

  public ApiBase(TableProperties settings) {
    PropertyContainer store = settings.getPropertyStore();
    setLayout(new GridLayout(PROPERTIES.length, 1, 0, 1));
    for (String name : PROPERTIES) {
      JComponent box = store.getProperty(name).getOrCreateComponent();
      box.setFont(getFont());
      add(box);
    }
  }

  /**
   * Takes the boxes off the panel; they stay with their properties, which release them.
   */
  @Override
  public void destroy() {
    if (canClose()) {
      return;
    }
    removeAll();
    super.destroy();
  }
}
