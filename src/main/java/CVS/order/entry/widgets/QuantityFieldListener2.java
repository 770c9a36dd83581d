package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class QuantityFieldListener2 implements StringActionListener {

   final OrderQuantityPanel panel;

   QuantityFieldListener2(OrderQuantityPanel panel) {
      this.panel = panel;
      Objects.requireNonNull(this.panel);
   }


   /**
    * Dispatch an action by the name of its source component.
    *
    * @param type The type of action.
    */
   @Override
   public void actionPerformed(String type) {
      // The strings are compared by reference, so only the same interned literal matches. An equal
      // string built at runtime, or any unknown name, is ignored.
      if (type == "Quantity Field") { //$NON-NLS-1$
         panel.onQuantityChanged();
      } else if (type == "Monetary Field") { //$NON-NLS-1$
         panel.onMonetaryChanged();
      } else if ((type == "Monetary Radio") || (type == "Quantity Radio")) { //$NON-NLS-1$ //$NON-NLS-2$
         panel.updateEnabledState();
      }

   }
}
