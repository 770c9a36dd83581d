/*
 * A left-aligned text cell that titles a section. When the symbol names a product in
 * ExchangesData, the text is the product's symbol, its short code when detailed is set, its short
 * name, and the underlying contract's suffix once a quote has been bound. Otherwise the text is
 * the localized QuotePages message for the symbol. bindData attaches a TitleRowListener to the
 * first matching quote so the title is rebuilt when that quote's underlying changes, and release
 * detaches it.
 */
package CVS.quotes.ui;

import CVS.quotes.QuoteModel;
import CVS.util.StringBuilderPool;
import CVS.i18n.Messages;
import CVS.contract.ExchangesData;
import CVS.contract.Security;
import CVS.contract.Contract;

import javax.swing.SwingConstants;

class TitleRow extends TextCell
{
   private Security             quote;
   private QuoteModel              subscription;
   private boolean            showDetail;
   private String             symbol;
   private TitleRowListener   quoteListener = new TitleRowListener(this);

   public TitleRow ( String symbol,
                     TextMetrics metrics,
                     boolean detailed )
   {
      super(null, metrics);

      this.symbol = symbol;
      showDetail = detailed;

      setAlignment(SwingConstants.LEFT);

      // A null or blank symbol leaves quote null, which selects the message text.
      if (symbol != null && symbol.trim().length() > 0)
         quote = ExchangesData.getInstance().getProductById(symbol);

      setSelected(true);
      updateTitle();
   }

   @Override
   public void release ()
   {
      if (subscription != null) subscription.removeListener(quoteListener);

      super.release();
   }

   /**
    * Binds the first quote whose underlying instrument is this row's product.
    */
   public void bindData ( QuoteModel qqData )
   {
      if (quote == null) return;

      if (subscription != null) return;

      // Compares by identity with the quote's underlying instrument.
      if (quote == qqData.getUnderlying().getInstrument())
      {
         subscription = qqData;

         subscription.addListener(quoteListener);

         updateTitle();
      }
   }

   final void updateTitle ()
   {
      StringBuilder sb = StringBuilderPool.borrow();

      if (quote != null)
      {
         sb.append(quote.getSymbol());
         sb.append(" - ");
         if (showDetail)
         {
            sb.append(quote.getShortCode());
            sb.append(' ');
         }
         sb.append(quote.getNameShort());
         
         // There is no suffix until bindData has stored a subscription.
         Contract suffix = subscription != null ? subscription.getUnderlying() : null;
         
         if (suffix != null)
            sb.append(suffix.getSuffix());
      }
      else
         sb.append(Messages.getMessage("QuotePages", symbol));

      setText(sb.toString());
      
      StringBuilderPool.recycle(sb);
   }

   protected int getAgeMinutes ()
   {
      int age = 0;

      // Converts a millisecond timestamp to whole minutes, so 180000 gives 3. The result is 0 when
      // there is no product or it is not live.
      if (quote != null && quote.isLive()) age = (int) (quote.getTimestamp() / 60000L);

      return age;
   }
}
