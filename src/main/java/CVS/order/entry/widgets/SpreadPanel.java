/*
 * Shows the ask minus the bid of an OptionQuote in a bordered row made of a bold caption and a
 * pip-formatted value. The constructor registers the panel as a price listener on the quote. Every
 * bid or ask update queues the one shared SpreadRefreshTask through ThreadSupport.invokeLater, and
 * that task calls refreshSpread, which reads both prices again from the quote. destroy unregisters
 * the listener and clears the quote, so any refresh still queued afterward returns without
 * touching the label.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.text.PipLabel;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Simple panel to indicate the spread between the ask and the bid.
 */
class SpreadPanel extends TransparentPanel implements PriceListener2 {

   private Contract model;
   private OptionQuote spreadSource;
   private JLabel spreadLabel;
   private PipLabel spreadValue;
   private SpreadRefreshTask refreshTask;

   public SpreadPanel(Contract _model, OptionQuote _source) {

      this.model = _model;
      this.spreadSource = _source;

      // With no contract, the pip label gets a blank tick symbol, and refreshSpread later returns
      // early, so the value stays empty.
      char tick = (model == null) ? ' ' : model.getPriceSymbol();
      spreadLabel = new JLabel(Messages.getMessage("OrderEntry", "Spread")); //$NON-NLS-1$
      spreadValue = new PipLabel(tick);


      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      add(Box.createHorizontalStrut(3));
      add(spreadLabel);
      add(Box.createHorizontalGlue());
      add(spreadValue);
      add(Box.createHorizontalStrut(3));
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
      spreadLabel.setFont(font);
      spreadValue.setFont(font);

      Border etched = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
      // The vertical padding is 30% of the font's line height in integer pixels. For example, a
      // height of 17 gives 510 / 100 = 5 pixels above and below.
      int vGap = (getFontMetrics(font).getHeight() * 30) / 100;
      setBorder(BorderFactory.createCompoundBorder(etched,
         BorderFactory.createEmptyBorder(vGap, 0, vGap, 0)));

      // One task instance is reused for every update, because it carries no price and reads the
      // current quotes when it runs.
      refreshTask = new SpreadRefreshTask(this);

      // The source must not be null here. Registering before the two initial calls means that
      // changes arriving meanwhile still queue a refresh, and those calls queue a first refresh
      // for the current prices.
      spreadSource.addListener(this);
      onBidUpdated(spreadSource.getBid());
      onAskUpdated(spreadSource.getAsk());
   }

   @Override
   public void destroy() {

      // When canClose returns true, destroy skips everything, including removing the listener.
      if (canClose()) {
         return;
      }

      // Clearing the field after removal makes refreshSpread return early for tasks that run
      // later.
      if (spreadSource != null) {
         spreadSource.removeListener(this);
         spreadSource = null;
      }

      super.destroy();
   }

   /**
    * Schedule a refresh of the spread after a bid change.
    *
    * @param price the new bid value.
    */
   @Override
   public void onBidUpdated(double price) {
      ThreadSupport.invokeLater(refreshTask);
   }

   /**
    * Schedule a refresh of the spread after an ask change.
    *
    * @param price the new ask value.
    */
   @Override
   public void onAskUpdated(double price) {
      ThreadSupport.invokeLater(refreshTask);
   }

   final void refreshSpread() {
      // Both fields are copied to locals, so a destroy that runs during the refresh cannot null
      // them between the check and the use.
      Contract cRef = model;
      if (cRef == null) {
         return;
      }

      OptionQuote s = spreadSource;
      if (s == null) {
         return;
      }

      try {
         // If either price is NaN, the label is blanked. For example, ask 1.2510 and bid 1.2500
         // give 0.0010, which is formatted for the contract and shown with a leading plus; a zero
         // spread gets no plus.
         double spread = s.getAsk() - s.getBid(); //ask less bid
         if (Double.isNaN(spread)) {
            spreadValue.setText("");
         } else {
            String text = PriceConverter.formatPrice(cRef, spread);
            if (Double.compare(spread, 0) > 0) {
               text = "+" + text; //$NON-NLS-1$
            }
            spreadValue.setText(text);
         }
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OP - update spread label"); //$NON-NLS-1$
      }
   }

   /**
    * Set the font to use on the labels.
    *
    * @param font the font to apply.
    */
   @Override
   public void setFont(Font font) {
      super.setFont(font);
      // The null checks cover calls that are made before the labels are created.
      try {
         if (spreadLabel != null)
            spreadLabel.setFont(font);
         if (spreadValue != null)
            spreadValue.setFont(font);
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "OP - set font"); //$NON-NLS-1$
      }
   }
}
