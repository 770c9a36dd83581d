/*
 * Formats a quote's display price with letter tags that show which value was used, through a
 * lazily created shared instance.
 */
package app.order.text;

import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.util.StringBuilderPool;

public class QuoteText {

   private static QuoteText instance;

   private QuoteText() {
   }

   public static QuoteText getInstance() {
      if (instance == null) {
         instance = new QuoteText();
      }
      return instance;
   }

   /**
    * Tries the ls value, then st, then ps; F marks a flagged source, S or P a fallback, and D a
    * perpetual underlying on the ls value. For example, a NaN ls and a flagged st give the tag FS.
    */
   public String describePrice(QuoteModel quote, boolean delayedTest, boolean eohTest) {
      if (quote == null) {
         return "N/A";
      }
      StringBuilder addon = StringBuilderPool.borrow();
      double dval = quote.getValueFor("ls");
      int dtype = 0;
      boolean isd = false;
      if (quote.isFlagSet("ls")){
         addon.append("F");
      }
      // fall back to the "st" value and then the "ps" value while no price is known
      if (Double.isNaN(dval)) {
         // Clearing drops any F recorded for the previous source, so the tags describe only the
         // value finally used.
         addon.delete(0, addon.length());
         dval = quote.getValueFor("st");
         if (quote.isFlagSet("st"))
            addon.append("F");
         dtype = 1;
         addon.append("S");
      }
      if (Double.isNaN(dval)) {
         addon.delete(0, addon.length());
         dval = quote.getValueFor("ps");
         if (quote.isFlagSet("ps"))
            addon.append("F");
         dtype = 2;
         addon.append("P");
      }
      if (dtype == 0) {
         Contract unl = quote.getUnderlying();
         // With delayedTest set, D also needs eohTest off and an inactive quote, not just a
         // perpetual underlying.
         if(delayedTest)
            isd = (!eohTest && !quote.isActive()) ? ((unl == null) ? false : unl.isPerpetual()) : false;
         else
            isd = (unl == null) ? false : unl.isPerpetual();
      }
      if (isd) {
         addon.append("D");
      }
      StringBuilder pivot = StringBuilderPool.borrow();
      if(PriceConverter.isDecimal() || PriceConverter.isFractional()){
         pivot.append(PriceConverter.formatPrice(quote.getUnderlying(), dval));
      }
      else
         pivot.append(PriceCodec.formatValue(quote.getFormatChar(), dval));
      // The tag is left off when the formatter returns N/A.
      if (!pivot.toString().equals("N/A") && addon.length() > 0) {
         pivot.append(" ").append(addon);
      }
      String result = pivot.toString();
      StringBuilderPool.recycle(addon);
      StringBuilderPool.recycle(pivot);
      return result;
   }
}
