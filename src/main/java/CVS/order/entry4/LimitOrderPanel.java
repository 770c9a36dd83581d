/*
 * Builds a two-leg limit exit editor. A mode combo picks limit or reverse limit, and two rows each
 * pair a percent-of-quantity editor with a price offset in ticks. Values come from a
 * SplitProfitableExitDescriptor or from defaults (33% at 5 ticks, 67% at 10 ticks), round-trip
 * through XML attributes, and are read back by getModel. When a pending order is given, both
 * offsets start from its price, or from the last price when it has none. Later price updates then
 * keep moving that base. syncPercents keeps the two percentages summing to 100.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderState;
import CVS.order.algo.SplitProfitableExitDescriptor;
import CVS.order.Side;
import CVS.xml.XmlNode;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class LimitOrderPanel extends ContingencyEntryPanel {

   private TextComboBox modeCombo;
   IntegerEditor percent1Slider;
   IntegerEditor percent2Slider;
   private PriceOffsetPanelSimple offset1Field;
   private PriceOffsetPanelSimple offset2Field;
   /**
    * True when the pending order's price was NaN. In that case both offset bases start from
    * getLastPrice, and onPriceUpdated keeps resetting them to each new price.
    */
   private boolean usesDefaultPrice;
   private PercentChangeListener percentListener;
   
   public LimitOrderPanel(final SplitProfitableExitDescriptor inOrder,
         final boolean inFromModel,
         final OrderState pendingOrder) {
      super();
      buildLayout(inOrder, inFromModel);
      // Without a pending order that has an instrument, the offset fields get no instrument, base
      // price or direction here.
      if (pendingOrder != null && pendingOrder.getOrder() != null) {
         offset1Field.setInstrument(pendingOrder.getOrder());
         offset2Field.setInstrument(pendingOrder.getOrder());
         offset1Field.setBasePrice(pendingOrder.getPrice());
         offset2Field.setBasePrice(pendingOrder.getPrice());
         // The pending price set just above is replaced by the instrument's last price only when
         // it is NaN.
         usesDefaultPrice = Double.isNaN(pendingOrder.getPrice());
         if (usesDefaultPrice) {
            final double lastPrice = getLastPrice(pendingOrder.getOrder());
            offset1Field.setBasePrice(lastPrice);
            offset2Field.setBasePrice(lastPrice);
         }
         // Both fields take the same sign from the pending order's side, -1 for BUY and +1
         // otherwise. Each field applies its offset only after its base price and direction are in
         // place.
         offset1Field.setDirection(sideSign(pendingOrder.getInstrument()));
         offset1Field.applyOffset();
         offset2Field.setDirection(sideSign(pendingOrder.getInstrument()));
         offset2Field.applyOffset();
      }
   }
   
   @Override
   public void destroy() {
      // Returns without releasing anything when canClose() is true; otherwise each child control
      // is released before the inherited cleanup.
      if (canClose()) return;
      
      // dispose of each component
      modeCombo.dispose();
      percent1Slider.destroy();
      percent2Slider.destroy();
      offset1Field.destroy();
      offset2Field.destroy();
      
      // dispose of default components
      super.destroy();
   }
   
   private int sideSign(final Side side) {
      // BUY maps to -1 and every other value, null included, to +1; StopOrderPanel uses the
      // opposite signs.
      return side == Side.BUY ? -1 : 1;
   }
   
   private void buildLayout(final SplitProfitableExitDescriptor inOrder,
         final boolean inFromModel) {
      final Font componentFont = FontFactory
            .getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      // set up the layout
      final FontMetrics metrics = FallbackFont.getMetrics(componentFont);
      // Font height plus 3, floored at 20: a 14-pixel font gives max(17, 20) = 20, a 19-pixel font
      // gives 22.
      final int rowHeight = Math.max(metrics.getHeight() + 3, 20);
      // Seven W-widths, at least 123: a 12-pixel W gives max(84, 123) = 123, a 20-pixel W gives
      // 140.
      final int componentWidth = Math.max(metrics.stringWidth("W") * 7, 123);
      // Only the mode combo gets the extra 50 pixels, for fonts larger than 16 points.
      final int wideModifier = componentFont.getSize() > 16 ? 50 : 0;
      
      // limit or reverse limit
      modeCombo = new TextComboBox( "combo" );
      modeCombo.setFont(componentFont);
      modeCombo.applySize(componentWidth + wideModifier, rowHeight);
      modeCombo.addItem(OrderEntryType.LIMIT);
      modeCombo.addItem(OrderEntryType.REVERSE_LIMIT);

      percent1Slider = new IntegerEditor("percent1", 33, 0, 100);
      percent1Slider.setFont(componentFont);
      percent1Slider.setFieldSize(componentWidth, rowHeight);

      percent2Slider = new IntegerEditor("percent2", 67, 0, 100);
      percent2Slider.setFont(componentFont);
      percent2Slider.setFieldSize(componentWidth, rowHeight);
      
      offset1Field = new PriceOffsetPanelSimple();
      offset1Field.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_source"));
      
      offset2Field = new PriceOffsetPanelSimple();
      offset2Field.setOffsetText(Messages.getMessage("OrderEntry", "id_offset_source"));
      
      percentListener = new PercentChangeListener(this);
      percent1Slider.addEnterEscapeListener(percentListener);
      percent2Slider.addEnterEscapeListener(percentListener);

      // set initial values for fields
      if (inFromModel) {
         modeCombo.setSelectedItem(inOrder.getOrder());
         percent1Slider.setValue(inOrder.getPercentQuantity());
         percent2Slider.setValue(inOrder.getRemainingQuantity());
         offset1Field.setOffsetTicks(inOrder.getOffset1());
         offset2Field.setOffsetTicks(inOrder.getOffset2());
      } else {
         modeCombo.setSelectedItem(OrderEntryType.LIMIT);
         percent1Slider.setValue(33);
         percent2Slider.setValue(67);
         offset1Field.setOffsetTicks(5);
         offset2Field.setOffsetTicks(10);
      }
      
      // now lay out the panel
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      add(createLabeledRow(Messages.getMessage("OrderEntry", "id_limit_or_reverse"), modeCombo));
      add(createPercentRow(percent1Slider, offset1Field));
      add(createPercentRow(percent2Slider, offset2Field));
   }

   /**
    * One row, left to right: label, percent editor, a "%" sign, glue that pushes the rest to the
    * right edge, the at-limit label and the offset field, with 3-pixel struts between.
    */
   private ComponentPanel createPercentRow(final IntegerEditor slider, final PriceOffsetPanelSimple inFunnel) {
      final Font componentFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN); 
      final ComponentPanel retValue = new ComponentPanel();
      retValue.setBorder(BorderFactory.createEmptyBorder(5,5,5,0));
      retValue.setLayout(new BoxLayout(retValue, BoxLayout.X_AXIS));
      JLabel label = new JLabel(Messages.getMessage("OrderEntry", "id_percent_qty"));
      label.setFont(componentFont);
      retValue.add(label);
      retValue.add(Box.createHorizontalStrut(3));
      retValue.add(slider);
      label = new JLabel("%");
      label.setFont(componentFont);
      retValue.add(label);
      retValue.add(Box.createHorizontalStrut(3));
      retValue.add(Box.createHorizontalGlue());
      label = new JLabel(Messages.getMessage("OrderEntry", "id_at_limit"));
      label.setFont(componentFont);
      retValue.add(label);
      retValue.add(Box.createHorizontalStrut(3));
      retValue.add(inFunnel);
      retValue.add(Box.createHorizontalStrut(3));
      return retValue;
   }

   // this panel is always valid
   @Override
   public boolean validateEntry() {
      return true;
   }

   @Override
   protected XmlNode buildSettings(final String target) {
      final XmlNode retValue = new XmlNode(target);
      // Only percent1 is saved; applySettings rebuilds percent2 from it.
      retValue.setAttribute("standardOrReverse", ((OrderEntryType) modeCombo.getSelectedItem()).getLabel());
      retValue.setAttribute("percent1", String.valueOf(percent1Slider.getValue()));
      retValue.setAttribute("offset1", String.valueOf(offset1Field.getOffsetTicks()));
      retValue.setAttribute("offset2", String.valueOf(offset2Field.getOffsetTicks()));
      return retValue;
   }

   @Override
   protected void applySettings(final XmlNode pendingState) {
      modeCombo.setSelectedItem(OrderEntryType.fromLabel(pendingState.getAttribute("standardOrReverse")));
      // percent2 is derived, not read: a saved percent1 of 40 restores percent2 as 60. A
      // non-numeric attribute makes parseInt throw NumberFormatException before the offsets are
      // restored.
      final int offset = Integer.parseInt(pendingState.getAttribute("percent1"));
      percent1Slider.setValue(offset);
      percent2Slider.setValue(100 - offset);
      offset1Field.setOffsetTicks(Integer.parseInt(pendingState.getAttribute("offset1")));
      offset1Field.applyOffset();
      offset2Field.setOffsetTicks(Integer.parseInt(pendingState.getAttribute("offset2")));
      offset2Field.applyOffset();
   }

   @Override
   public SplitProfitableExitDescriptor getModel() {
      // The model carries the limit type, percent1 and both offsets; percent2 is not stored in it.
      final SplitProfitableExitDescriptor retValue = new SplitProfitableExitDescriptor();
      retValue.setLimitType((OrderEntryType) modeCombo.getSelectedItem());
      retValue.setPercentQuantity(percent1Slider.getValue());
      retValue.setOffset1(offset1Field.getOffsetTicks());
      retValue.setOffset2(offset2Field.getOffsetTicks());
      return retValue;
   }

   /**
    * Makes the two percentages add up to 100, keeping the one being edited (the focused one).
    */
   final void syncPercents() {
      // The focus owner picks the source. Focus in percent2 or any of its child components makes
      // percent2 the source. Any other owner, or no focus at all, makes percent1 the source.
      java.awt.Component focused = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      if (focused != null && javax.swing.SwingUtilities.isDescendingFrom(focused, percent2Slider))
         syncPercent(percent2Slider, percent1Slider);
      else
         syncPercent(percent1Slider, percent2Slider);
   }

   private void syncPercent(final IntegerEditor source, final IntegerEditor target) {
      // Example: a source of 70 sets the target to 30.
      target.setValue(100 - source.getValue());
   }

   @Override
   public void setOffset(final int offset) {
   }

   @Override
   protected void onPriceUpdated(final double inPrice) {
      // The offset bases follow the new price only when the pending order had no price of its own.
      super.onPriceUpdated(inPrice);
      if (usesDefaultPrice) {
         offset1Field.setBasePrice(inPrice);
         offset2Field.setBasePrice(inPrice);
      }
   }
}
