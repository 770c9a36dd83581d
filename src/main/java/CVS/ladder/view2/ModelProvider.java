package CVS.ladder.view2;

interface ModelProvider
{
    /**
     * Supplies the Market this view reads from.
     */
    CVS.trading.market.Market getModel2();
}
