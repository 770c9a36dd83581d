package CVS.positions.monitor;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.properties.Property;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * This class displays the currency selection component of the orders and positions monitor.
 */
class CurrencyPane extends ComponentPanel {

   /*============================================================================================================================================*/
   /* Attributes                                                                                                                                 */
   /*============================================================================================================================================*/

   /**
    * The command key passed to the listeners when the currency changes.
    */
   private String actionKey;

   /**
    * This is where we get our data from.
    */
   private OrdersAndPositionsMonitorSettings store;

   /**
    * This object registers as an observer of the currency property.
    */
   private SpreadLeggerPanel observer;

   /**
    * The registered event listeners.
    */
   private ObjectList listeners;

   /*============================================================================================================================================*/
   /* Constructor                                                                                                                                */
   /*============================================================================================================================================*/

   /**
    * Initialize the pane.
    * 
    * @param actionKey
    *           the command key passed to the listeners
    * @param store
    *           this is where we get our data from
    */
   public CurrencyPane(String actionKey, OrdersAndPositionsMonitorSettings store) {
      this.actionKey = actionKey;
      // store must be set before buildPane runs, because buildPane reads the currency property
      // from it. Later, updateFont treats a null store as a closed pane.
      this.store = store;

      /* Build the pane for the first time */
      buildPane();

      /* Get the currency selector property and register ourself as an observer */
      try {
         // If the property lookup or the registration fails, the error is only reported. The pane
         // is still built and shown, but without an observer.
         Property property = store.settings.getProperty("dc");
         this.observer = new SpreadLeggerPanel(this);
         property.addChangeListener(observer);
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass(), "OPM - Currency Pane - register observer");
      }

      this.listeners = new ObjectList(1);
   }

   /*============================================================================================================================================*/
   /* Lifecycle                                                                                                                                  */
   /*============================================================================================================================================*/

   @Override
   public void close() {
      /* Return if this component has already been closed */
      if (this.canClose()) {
         return;
      }

      /* Remove the listeners */
      this.listeners.release();

      /* Unregister observer */
      try {
         // The observer must be removed from the same property it was added to, or it stays
         // attached after the pane is closed.
         store.settings.getProperty("dc").removeChangeListener(observer);
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass(), "OPM - Currency Pane - unregister observer");
      }

      /* Clear attributes */
      this.store = null;
      // Once store is null, later updateFont calls return at once instead of touching the closed
      // component.
      this.actionKey = null;

      super.close();
   }

   /*============================================================================================================================================*/
   /* Display                                                                                                                                    */
   /*============================================================================================================================================*/

   /**
    * Create the UI for this panel: the currency selection component followed by a small strut, laid out horizontally.
    */
   private void buildPane() {
      try {
         /* Set box layout */
         this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

         /* Create and add the currency selection component at the first position */
         Property property = store.settings.getProperty("dc");
         if (property != null) {
            JComponent component = property.getOrCreateComponent();
            if (component != null) {
               // The font and fixed size are applied before the component is added, so the box
               // layout sizes it correctly on its first pass.
               this.updateFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
               this.add(component);
               /* Add a space after the currency selection */
               this.add(Box.createHorizontalStrut(1));
            }
         }
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass(), "OPM - Currency Pane - build currency pane");
      }
   }

   /*============================================================================================================================================*/
   /* Font handling                                                                                                                              */
   /*============================================================================================================================================*/

   /**
    * Make changes to the pane to reflect the new desired font.
    * 
    * @param font
    *           the font to use
    */
   public void updateFont(Font font) {
      try {
         /* Return if we have already been closed */
         if (this.store == null) {
            return;
         }
         /* Get the currency selection component */
         Property property = store.settings.getProperty("dc");
         if (property != null) {
            JComponent component = property.getOrCreateComponent();

            /* Assign the new font to the component */
            component.setFont(font);

            /* Compute the size of the component */
            int boxWidth = FallbackFont.getMetrics(font).charWidth('W') + 70;
            // Width is one 'W' plus 70 px and height is the font line height plus 6 px. For
            // example, a 'W' 11 px wide and a 16 px line give an 81 x 22 box.
            int boxHeight = FallbackFont.getMetrics(font).getHeight() + 6;
            Dimension size = new Dimension(boxWidth, boxHeight);

            /* Set the size of the component */
            component.setSize(size);
            // Minimum, maximum and preferred are all set to one size, so the box layout neither
            // stretches nor shrinks the selector when the pane is resized.
            component.setMinimumSize(size);
            component.setMaximumSize(size);
            component.setPreferredSize(size);
         }
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass(), "OPM - CurrencyPane - update font");
      }
   }

   /*============================================================================================================================================*/
   /* Listener managment                                                                                                                         */
   /*============================================================================================================================================*/

   /**
    * Register <code>listener</code> to be called back when the currency changes.
    * 
    * @param listener
    *           listener to register into listener list
    */
   @SuppressWarnings({ "rawtypes", "unchecked" })
   public void addListener(StringActionListener listener) {
      this.listeners.add(listener);
   }

   /**
    * Remove <code>listener</code> from this panel's listener list.
    * 
    * @param listener
    *           listener to be removed from listener list
    */
   public void removeListener(StringActionListener listener) {
      // Removal matches by identity, not equals, so the same instance given to addListener must be
      // passed here.
      this.listeners.removeIdentity(listener);
   }

   /*============================================================================================================================================*/
   /* Event notification                                                                                                                         */
   /*============================================================================================================================================*/

   /**
    * If the currency property changed, call each listener to propagate the event notification.
    */
   final void notifyListeners(String actionCommand) {
      try {
         boolean currencyChanged = "dc".equals(actionCommand);

         if (currencyChanged) {
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
               StringActionListener listener = (StringActionListener)iterator.next();
               // Every listener receives this pane's action key rather than the property name, so
               // one listener can serve several panes and tell them apart.
               listener.actionPerformed(actionKey);
            }
         }
      } catch (Exception e) {
         ErrorReporter.report(e, this.getClass(), "OPM - Currency Pane - notify listeners");
      }
   }

}
