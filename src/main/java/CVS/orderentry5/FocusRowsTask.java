package CVS.orderentry5;

import CVS.contract.PriceEditor;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils2;

import java.awt.Component;
import java.util.Objects;

class FocusRowsTask extends RunnableTask {
  final OrderEntryPanel view;

  FocusRowsTask(OrderEntryPanel view) {
    Objects.requireNonNull(view);
    this.view = view;
  }

  @Override
  public void execute() {
    try {
      // Walks the four leg slots. The first enabled leg whose price field is enabled requests focus,
      // and the walk stops there. A null leg throws, and the error is reported, ending the
      // loop.
      for (int i = 0; i < 4; ++i) {
        OrderLegPanel leg = view.getLeg(i);
        PriceEditor priceEditor = leg.getPriceField();
        if (!leg.isEnabled() || !priceEditor.isEnabled()) continue;
        Component component = SwingUtils2.findFocusableComponent(priceEditor);
        component.requestFocus();
        break;
      }
    }
    catch (Throwable thrown) {
      ErrorReporter.report(thrown, this.getClass());
    }
  }
}
