/*
 * Relays quote events to a TitleRow. Field deletes, inserts and replacements are ignored, and an
 * underlying update whose changed fields include "ctr" makes the owner rebuild its title text.
 */
package CVS.quotes.ui;

import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.collections.ObjectListView;

class TitleRowListener implements SyntheticQuoteListener
{
   final TitleRow owner;
   
   TitleRowListener(TitleRow owner)
   {
      // Fails at construction rather than on the first event.
      if (owner == null)
         throw new NullPointerException();
      
      this.owner = owner;
   }
   
   @Override
   public void onFieldDeleted(QuoteModel cell,
                               String field,
                               double value,
                               long serial,
                               int rcode) {
   }
   
   @Override
   public void onFieldInserted(QuoteModel cell, String field, double value, long serial,
                               int rcode) {
   }
   
   @Override
   public void onFieldReplaced(QuoteModel cell,
                               String field,
                               double value,
                               double obsolete,
                               long serial,
                               int rcode) {
   }
   
   @Override
   public void onUnderlyingUpdated(QuoteModel cell,
                                   ObjectListView fields
                                   ) {
      // A null field list is ignored.
      if (fields != null && fields.indexOf("ctr") >= 0)
         owner.updateTitle();
   }
   
}
