/*
 * Maps column, position, price-mode and pricing-model constants to the fixed text shown for them
 * in the pricing table. Each method is a switch that returns "-" for any constant without its own
 * case.
 */
package CVS.pricing.columns;

import CVS.G.greeks.PricingModel;

/*
    These are the naming conventions to be displayed
 */
public class ColumnLabels {

    /**
     * A null argument throws NullPointerException, as any switch on an enum does.
     */
    public static String columnLabel(ColumnType columnType) {
        switch (columnType) {
            case INSTRUMENT:
                return "Instrument";
            case QUANTITY:
                return "Quantity";
            case ADJUSTED_QUANTITY:
                return "\u0394 Adj.Qty";
            case DELTA:
                return "Delta";
            case GAMMA:
                return "Gamma";
            case THETA:
                return "Theta";
            case VEGA:
                return "Vega";
            case RHO:
                return "Rho";
            case VOLATILITY:
                return "Volatility";
            case FAIR_VALUE:
                return "Fair";
            default:
                return "-";
        }
    }

    public static String positionTypeLabel(PositionType positionType) {
        switch (positionType) {
            case FUTURES:
                // Futures are labelled as a net position, unlike the separate buy and sell option
                // rows.
                return "Futures Net Position";
            case BUY_CALL:
                return "Buy Call";
            case SELL_CALL:
                return "Sell Call";
            case BUY_PUT:
                return "Buy Put";
            case SELL_PUT:
                return "Sell Put";
            default:
                return "-";
        }
    }

    public static String priceModeLabel(PriceMode priceMode) {
        switch(priceMode) {
            case WITH_SETTLEMENT:
                return "Settle";
            case WITH_CURRENT_PRICE:
                return "Current";
            default:
                return "-";
        }
    }

    public static String pricingModelLabel(PricingModel pricingModel) {
        switch(pricingModel) {
            case BACHELIER:
                return "Bachelier";
            case BJERKSUND_STENSLAND:
                // The '02 and '76 suffixes are part of the displayed model names.
                return "Bjerksund-Stensland'02";
            case BINOMIAL:
                return "Binomial";
            case BLACK76:
                return "Black'76";
            case BLACK_SCHOLES:
                return "Black Scholes";
            case TRINOMIAL:
                return "Trinomial";
            case WHALEY:
                return "Whaley";
            default:
                return "-";
        }
    }
}
