/*
 * Builds a stop exit editor. It has a stop-type combo (STOP and STWL, plus STL in unlocked mode),
 * a stop-limit offset editable only for STWL, a standard-or-reverse stop combo and a stop offset
 * in ticks. Values come from a StopLossExitDescriptor or from defaults, round-trip through XML
 * attributes with the order type encoded by BuySellCodec, and are read back by getModel. A pending
 * order supplies the instrument, base price and direction to both offset fields. Its base falls
 * back to the last price when its price is NaN.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.theme.ThemeRules;
import CVS.i18n.Messages;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderState;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.order.text.codec.BuySellCodec;
import CVS.accounts.combo.EnumKey;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BoxLayout;
import javax.swing.JLabel;

class StopOrderPanel extends ContingencyEntryPanel {

   /**
    * Package-private, together with stopLimitOffset, so StopTypeSelectionListener can read the
    * selection and toggle the offset field.
    */
   TextComboBox stopTypeCombo;
   PriceOffsetPanelSimple stopLimitOffset;
   private TextComboBox standardOrReverseCombo;
   private PriceOffsetPanelSimple offsetField;
   /**
    * Set when the pending order's price is NaN; onPriceUpdated then keeps both offset bases on the
    * latest price.
    */
   private boolean usesDefaultPrice;
   private JLabel stopOrderTypeLabel;
   private JLabel stopOrReverseLabel;
   private StopTypeSelectionListener stopTypeListener;
   
   public StopOrderPanel(final StopLossExitDescriptor inOrder,
                         final boolean inFromModel,
                         final OrderState pendingOrder) {
      super();
      buildLayout(inOrder, inFromModel);
      if (pendingOrder != null && pendingOrder.getOrder() != null) {
         stopLimitOffset.setInstrument(pendingOrder.getOrder());
         offsetField.setInstrument(pendingOrder.getOrder());
         stopLimitOffset.setBasePrice(pendingOrder.getPrice());
         offsetField.setBasePrice(pendingOrder.getPrice());
         usesDefaultPrice = Double.isNaN(pendingOrder.getPrice());
         if (usesDefaultPrice) {
            final double lastPrice = getLastPrice(pendingOrder.getOrder());
            stopLimitOffset.setBasePrice(lastPrice);
            offsetField.setBasePrice(lastPrice);
         }
         // Both fields share one sign, +1 for BUY and -1 otherwise, the reverse of
         // LimitOrderPanel.
         stopLimitOffset.setDirection(sideSign(pendingOrder.getInstrument()));
         stopLimitOffset.applyOffset();
         offsetField.setDirection(sideSign(pendingOrder.getInstrument()));
         offsetField.applyOffset();
      }
   }
   
   @Override
   public void destroy() {
      // Nothing is released when canClose() is true.
      if (canClose()) return;
      
      // dispose of each component
      stopTypeCombo.dispose();
      stopLimitOffset.destroy();
      standardOrReverseCombo.dispose();
      offsetField.destroy();
      
      // dispose of default components
      super.destroy();
   }
   
   private int sideSign(final Side side) {
      return side == Side.BUY ? 1 : -1;
   }
   
   private void buildLayout(final StopLossExitDescriptor inOrder,
         final boolean inFromModel) {
      final Font componentFont = FontFactory
            .getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      // set up the layout
      final FontMetrics metrics = FallbackFont.getMetrics(componentFont);
      final int rowHeight = Math.max(metrics.getHeight() + 3, 20);
      final int componentWidth = Math.max(metrics.stringWidth("W") * 7, 123);
      final int wideModifier = componentFont.getSize() > 16 ? 50 : 0;
      
      // stop type -- this controls whether the stop with limit offset is enabled
      stopTypeCombo = new TextComboBox("combo");
      stopTypeCombo.applySize(componentWidth, rowHeight);
      stopTypeCombo.addItem(new EnumKey(OrderType.STOP));
      // STL is offered only when ThemeRules reports unlocked mode; STOP and STWL are always
      // present.
      if (ThemeRules.isUnlockedMode()) stopTypeCombo.addItem(new EnumKey(OrderType.STL));
      stopTypeCombo.addItem(new EnumKey(OrderType.STWL));

      stopLimitOffset = new PriceOffsetPanelSimple(Messages.getMessage("OrderEntry", "id_stop_limit"));
      stopLimitOffset.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_source"));
      
      // standard or reverse stop
      standardOrReverseCombo = new TextComboBox("combo");
      standardOrReverseCombo.applySize(componentWidth + wideModifier,
            rowHeight);
      standardOrReverseCombo.addItem(OrderEntryType.STOP);
      standardOrReverseCombo.addItem(OrderEntryType.REVERSE_STOP);

      offsetField = new PriceOffsetPanelSimple(Messages.getMessage("OrderEntry", "id_stop"));
      offsetField.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_source"));
      
      // The enable step after the initial selections sets the stop-limit offset state whether or
      // not selecting an item fires this listener.
      stopTypeListener = new StopTypeSelectionListener(this);
      stopTypeCombo.addComboListener(stopTypeListener);
      
      // set initial values for fields
      if (inFromModel) {
         stopTypeCombo.setSelectedItem(new EnumKey(inOrder.getOrderType4()));
         stopLimitOffset.setOffsetTicks(inOrder.getStopOffset());
         standardOrReverseCombo.setSelectedItem(inOrder.getOrder());
         offsetField.setOffsetTicks(inOrder.getOffset());
      } else {
         // Defaults: STOP with a 2-tick stop-limit offset, a standard stop and a 2-tick stop
         // offset.
         stopTypeCombo.setSelectedItem(new EnumKey(OrderType.STOP));
         stopLimitOffset.setOffsetTicks(2);
         standardOrReverseCombo.setSelectedItem(OrderEntryType.STOP);
         offsetField.setOffsetTicks(2);
      }
      
      // The stop-limit offset is editable only when STWL is selected; StopTypeSelectionListener
      // repeats this check on later selections.
      final boolean temp =
            ((EnumKey)stopTypeCombo.getSelectedItem()).getValue() == OrderType.STWL;
      stopLimitOffset.setEnabled(temp);
      
      // labels
      stopOrderTypeLabel = new JLabel(Messages.getMessage("OrderEntry", "id_stop_order_type"));
      stopOrReverseLabel = new JLabel(Messages.getMessage("OrderEntry", "id_stop_or_reverse"));
      
      // now lay out the panel
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      // Four rows, top to bottom: stop type, stop-limit offset, standard-or-reverse, stop offset.
      add(createRow(stopOrderTypeLabel, stopTypeCombo));
      add(stopLimitOffset);
      add(createRow(stopOrReverseLabel, standardOrReverseCombo));
      add(offsetField);
   }

   // this panel is always valid
   @Override
   public boolean validateEntry() {
      return true;
   }

   @Override
   protected XmlNode buildSettings(final String target) {
      // safe to cast because we always add OrderType
      final XmlNode retValue = new XmlNode(target);
      final EnumKey key = (EnumKey) stopTypeCombo.getSelectedItem();
      retValue.setAttribute("orderType", BuySellCodec.encode((OrderType)key.getValue()));
      retValue.setAttribute("stwlOffset", String.valueOf(stopLimitOffset.getOffsetTicks()));
      retValue.setAttribute("standardOrReverse", ((OrderEntryType) standardOrReverseCombo.getSelectedItem()).getLabel());
      retValue.setAttribute("offset", String.valueOf(offsetField.getOffsetTicks()));
      return retValue;
   }

   @Override
   protected void applySettings(final XmlNode pendingState) {
      final String orderTypeLabel = pendingState.getAttribute("orderType");
      // The saved code is decoded back into an OrderType and wrapped in a new EnumKey for
      // selection.
      final OrderType decoded = BuySellCodec.decode(orderTypeLabel);
      stopTypeCombo.setSelectedItem(new EnumKey(decoded));
      // A non-numeric offset attribute makes parseInt throw NumberFormatException before the
      // remaining fields are restored.
      stopLimitOffset.setOffsetTicks(Integer.parseInt(pendingState.getAttribute("stwlOffset")));
      stopLimitOffset.applyOffset();
      standardOrReverseCombo.setSelectedItem(OrderEntryType.fromLabel(pendingState.getAttribute("standardOrReverse")));
      offsetField.setOffsetTicks(Integer.parseInt(pendingState.getAttribute("offset")));
      offsetField.applyOffset();
   }

   @Override
   public StopLossExitDescriptor getModel() {
      final StopLossExitDescriptor retValue = new StopLossExitDescriptor();
      // The stop-limit offset goes into stopOffset and the stop offset into offset. The stop-limit
      // value is recorded even when the type is not STWL.
      retValue.setStopOffset(stopLimitOffset.getOffsetTicks());
      final EnumKey key = (EnumKey)stopTypeCombo.getSelectedItem();
      retValue.setOrderType((OrderType) key.getValue());
      retValue.setOffset(offsetField.getOffsetTicks());
      retValue.setLimitType((OrderEntryType) standardOrReverseCombo.getSelectedItem());
      return retValue;
   }
   
   @Override
   public void setEnabled(final boolean enabled) {
      // Enabling turns on the stop-limit offset as well, whatever stop type is selected.
      stopTypeCombo.setEnabled(enabled);
      stopLimitOffset.setEnabled(enabled);
      standardOrReverseCombo.setEnabled(enabled);
      offsetField.setEnabled(enabled);
      stopOrderTypeLabel.setEnabled(enabled);
      stopOrReverseLabel.setEnabled(enabled);
   }

   @Override
   public void setOffset(final int offset) {
   }

   @Override
   protected void onPriceUpdated(final double inPrice) {
      super.onPriceUpdated(inPrice);
      // The bases follow live prices only when the pending order came without a price.
      if (usesDefaultPrice) {
         stopLimitOffset.setBasePrice(inPrice);
         offsetField.setBasePrice(inPrice);
      }
   }
}
