package CVS.q.j.buysell;

import CVS.priceselector.PriceSelection;
import CVS.priceselector.SelectorStyle;

import java.awt.Rectangle;
import java.util.Objects;

/**
 * Records the state used to show the price selector popup.
 */
class PriceSelectorRequest {

    /**
     * Selector style.
     */
    public SelectorStyle content;

    /**
     * Price information shown in the selector.
     */
    public PriceSelection priceInfo;

    /**
     * Cell bounds the selector was shown for.
     */
    public Rectangle anchor;

    /**
     * Bounds of the buy or sell button we anchored the selector to.
     */
    public Rectangle buttonBounds;

    /**
     * Column that we show the selector for.
     */
    public QuoteColumn context;

   /**
    * Checks only that an owner was given; the reference is not kept.
    */
   PriceSelectorRequest(BuySellPriceSelector onti) {
       super();
       Objects.requireNonNull(onti);
    }
}
