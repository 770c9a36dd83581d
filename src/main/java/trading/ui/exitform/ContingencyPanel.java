package trading.ui.exitform;

import CVS.ComponentsV2.ComponentPanel;
import app.trade.order.OrderSpec;

public abstract class ContingencyPanel extends ComponentPanel implements ConfigSource {
  // Subclasses build their controls here, before their own constructors run.
  public ContingencyPanel(OrderSpec config, boolean isUpdate) {
    // Subclass fields set in initControls must not have initializers, because those run after this
    // call and would overwrite the controls.
    initControls(config, isUpdate);
  }

  public abstract void initControls(OrderSpec config, boolean isUpdate);
}
