/*
 * Refreshes the form's market and status labels. With a contract error, the market label is hidden
 * and the status shows "Error: " plus the error. Otherwise the status is cleared and the market
 * label is shown.
 */
package CVS.order.entry4;

import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.util.RunnableTask;

import java.util.Objects;

class ValueDisplayTask extends RunnableTask {
   final QuoteModel quote;
   final double price;
   final SpreadLeggerPanel form;
   
   ValueDisplayTask(final SpreadLeggerPanel inForm, final QuoteModel inQuote, final double inPrice) {
      super();
      quote = inQuote;
      price = inPrice;
      form = Objects.requireNonNull(inForm);
   }
   
   @Override
   public void execute() {
      form.getMarketLabel().setVisible(form.contractError == null);
      if (form.contractError != null) {
         form.getStatusLabel().setText("Error: " + form.contractError);
      } else {
         form.getStatusLabel().setText("");
      }
      // The format char is the quote's own, or a space without a quote. In decimal mode it is
      // replaced by PriceConverter's char for the underlying.
      char format = quote != null ? quote.getFormatChar() : ' ';
      if (PriceConverter.isDecimal() && quote != null) {
         format = PriceConverter.getPriceFormatChar(quote.getUnderlying());
      }
      form.getMarketLabel().setText(form.formatMarket(format, price));
   }
}
