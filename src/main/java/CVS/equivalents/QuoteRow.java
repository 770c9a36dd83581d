/*
 * Pairs the ask leg and the bid leg of one depth level; QuoteModel creates them once and resets
 * both together before each refresh.
 */
package CVS.equivalents;

public class QuoteRow
{
   private QuoteLeg askLeg;
   private QuoteLeg bidLeg;

   public QuoteRow(QuoteModel model) {
      super();

      this.askLeg = new QuoteLeg(model);
      this.bidLeg = new QuoteLeg(model);
   }

   public QuoteLeg getAskLeg() {
      return this.askLeg;
   }

   public QuoteLeg getBidLeg() {
      return this.bidLeg;
   }

   public void reset() {
      this.askLeg.reset();
      this.bidLeg.reset();
   }
}
