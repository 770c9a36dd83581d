/*
 * Holds the price and size of one side of a depth level; reset marks it empty with a NaN price and
 * zero size, and QuoteModel.refreshQuote refills it from the book.
 */
package CVS.equivalents;

class QuoteLeg
{
   private double price;
   private long size;

   public QuoteLeg(QuoteModel model) {
      super();
      
      this.reset();
   }

   public void reset() {
      this.price = Double.NaN;
      this.size = 0;
   }

   public void setPrice(final double newPrice) {
      if (Double.compare(this.price, newPrice) == 0)
         return;

      this.price = newPrice;
   }

   public void setSize(final long qty) {
      if (this.size == qty)
         return;

      this.size = qty;
   }

   public long getSize() {
      return this.size;
   }

   public double getPrice() {
      return this.price;
   }
}
