package CVS.chart.orderentry;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * Holds the quote the trading pad is subscribed to and refreshes the pad's bid and ask texts on
 * each tick.
 */
class ColumnDef implements SyntheticQuoteListener {
   final FloatingTradePad pad;

   /** The quote listened to, or null. */
   QuoteModel quote;

   ColumnDef(FloatingTradePad pad) {
      this.pad = Objects.requireNonNull(pad);
   }

   boolean isSubscribed() {
      return quote != null;
   }

   /** Listens to the quote; a different quote replaces the one listened to. */
   void attach(QuoteModel model) {
      if (model == null || model == quote) return;
      if (quote != null) quote.removeListener(this);
      model.addListener(this);
      quote = model;
   }

   /** Stops listening, only when the given quote is the one attached. */
   void detach(QuoteModel model) {
      if (quote == null || quote != model) return;
      quote.removeListener(this);
      quote = null;
   }

   String getBidText() {
      return textOf("bd");
   }

   String getAskText() {
      return textOf("ak");
   }

   Contract getContract() {
      QuoteModel model = quote;
      return model != null ? model.getUnderlying() : null;
   }

   /** Missing or empty text is shown as "-", as the pad does. */
   private String textOf(String code) {
      QuoteModel model = quote;
      String text = model != null ? model.getText(code) : null;
      return text == null || text.isEmpty() ? "-" : text;
   }

   @Override
   public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names) {
      pad.refreshQuote();
   }

   @Override
   public void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type) { }

   @Override
   public void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type) { }

   @Override
   public void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type) { }
}
