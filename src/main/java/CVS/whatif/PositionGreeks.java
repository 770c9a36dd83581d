/*
 * Gathers the prices, day count, volatility, shift and pricing model for one option and serves
 * them through the GreeksSource getters. The constructor picks a reference option near the middle
 * of the option list. recalculate reads the option's own prices and the reference option's day
 * count, volatility and model as base values, then copies them into scenario fields that a set
 * WhatIfConfig overrides. State and adjustment must be set before recalculate, which reads them on
 * each call; until it runs, the numeric getters return 0.
 */
package CVS.whatif;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;
import CVS.quotes.PricingModelSource;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.ui.options.GreeksSettings;
import CVS.ui.options.PriceType;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.G.greeks.PricingModel;

class PositionGreeks extends LifecycleObject implements GreeksSource {

    private QuoteModel      option;
    private QuoteModel      pricedOption;
    private WhatIfOptions adjustment;
    private WhatIfConfig       whatIfState;
    private PriceType     pricingMode;
    /**
     * Set on the first recalculate that finds both options, so the pricing model and base
     * volatility are fetched only once.
     */
    private boolean             initialized;
    /**
     * Returned by getCurrentValue: starts as scenarioPrice and becomes the configured underlying
     * value when the state's underlying type is VALUE.
     */
    private double              referencePrice;
    private double              scenarioPrice;
    private double              currentPrice;
    private double              prevPrice;
    private double              volatility;
    private double              impliedVol;
    /**
     * Returned by getCurrentShift: the day count minus the state's getDteShift, floored at 0,
     * while initialValue keeps the unshifted count.
     */
    private double              displayValue;
    private double              initialValue;
    private String              displayText;
    private boolean             absoluteShift;
    private int                 shiftType;
    private PricingModel      pricingModel;
    private PricingModel      defaultPricingModel;

    public PositionGreeks(QuoteModel option, ObjectListView allOptions) {
        this.option = option;
        this.pricedOption = (allOptions == null) ? null : (QuoteModel) allOptions.get(allOptions.size() / 2);

        if (allOptions != null) {
            // Starts at size / 2 (index 2 for a list of 4 or of 5), then walks toward index 0
            // while the option there has no expiry; index 0 is kept even without one.
            int pos = allOptions.size() / 2;

            pricedOption = (QuoteModel) allOptions.get(pos);
            if (pricedOption != null) {
                DateTime expiry = pricedOption.getExpiry();
                while (expiry == null && pos > 0) {
                    pos--;
                    pricedOption = (QuoteModel) allOptions.get(pos);
                    expiry = pricedOption.getExpiry();
                }
            }
        }
        pricingMode = PriceType.CURRENT;
        absoluteShift = true;

        initialized = false;
    }

    @Override
    public void release() {
        // A second release does nothing.
        if (isReleased2()) {
            return;
        }

        // With both options cleared, later recalculate calls return early.
        pricedOption = null;
        option = null;

        super.release();
    }

    @Override
    public double getCurrentValue() {
        return referencePrice;
    }

    @Override
    public double getCurrentPrice() {
        return scenarioPrice;
    }

    @Override
    public double getTheoreticalValue() {
        return currentPrice;
    }

    @Override
    public double getBasePrice() {
        return prevPrice;
    }

    @Override
    public double getCurrentVolatility() {
        return volatility;
    }

    @Override
    public double getBaseVolatility() {
        return impliedVol;
    }

    @Override
    public double getCurrentShift() {
        return displayValue;
    }

    @Override
    public double getBaseShift() {
        return initialValue;
    }

    @Override
    public String getUnderlyingLabel() {
        return displayText;
    }

    @Override
    public PricingModel getCurrentGreeks() {
        return pricingModel;
    }

    @Override
    public PricingModel getBaseGreeks() {
        return defaultPricingModel;
    }

    @Override
    public boolean isPercentShock() {
        return absoluteShift;
    }

    @Override
    public int getShockPercent() {
        return shiftType;
    }

    @Override
    public PriceType getBaseMode() {
        return pricingMode;
    }

    @Override
    public PriceType getDisplayMode() {
        // SETTLEMENT only when a state is set and its underlying type is SETTLEMENT; with no
        // state, or any other type, CURRENT.
        return (whatIfState != null && whatIfState.getUnderlyingType() == UnderlyingType.SETTLEMENT) ?
                PriceType.SETTLEMENT : PriceType.CURRENT;
    }

    @Override
    public boolean shouldRecalculate() {
        return (whatIfState == null) ? false : whatIfState.isShowDifferences();
    }

    public void setWhatIfState(WhatIfConfig whatIfState) {
        this.whatIfState = whatIfState;
    }

    public void setAdjustment(WhatIfOptions adjustment) {
        this.adjustment = adjustment;
    }

    public void setPricingMode(GreeksSettings greeks) {
        if (greeks == null) {
            return;
        }

        pricingMode = greeks.getPriceType();
    }

    public void recalculate() {
        try {

            // Returns silently while either option is missing, as after release.
            QuoteModel itemPr = pricedOption;
            if (itemPr == null) {
                return;
            }

            QuoteModel config = option;
            if (config == null) {
                return;
            }

            if (!initialized) {
                initialized = true;

                // First pass only: the model comes from the perpetual mapper's parameters for the
                // underlying, BLACK_SCHOLES when there are none, and QuotePriceCalculator's value
                // for the underlying becomes the base volatility.
                PricingModelSource settings = ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper().getParamsOf
                                                      ((ContractDetails) itemPr.getUnderlying());
                defaultPricingModel = PricingModel.of((settings == null) ?
                                                                   CVS.quotes.PricingModel.BLACK_SCHOLES :
                                                                   settings.getPricingModel());

                impliedVol = QuotePriceCalculator.getInstance().getPrice((ContractDetails) itemPr.getUnderlying());
            }

            // With no adjustment, tradingDaysExcludingBreaks is used; forward-dated picks one of
            // four series counts by trade- and settlement-basis, e.g. not trade-based but
            // settlement-based gives businessDays; otherwise daysToExpiryNow or getDaysUntilClose.
            double shift = 0.0;
            if (itemPr != null) {
                if (adjustment == null) {
                    shift = itemPr.getSeries().tradingDaysExcludingBreaks();
                } else if (adjustment.isForwardDated()) {

                    if (adjustment.isTradeBased()) {
                        if (adjustment.isSettlementBased()) {
                            shift = itemPr.getSeries().tradingDaysWithBreaks();
                        } else {
                            shift = itemPr.getSeries().tradingDaysExcludingBreaks();
                        }
                    } else {
                        if (adjustment.isSettlementBased()) {
                            shift = itemPr.getSeries().businessDays();
                        } else {
                            shift = itemPr.getSeries().calendarAdjustedDays();
                        }
                    }

                } else {
                    if (adjustment.isSettlementBased()) {
                        shift = itemPr.getSeries().daysToExpiryNow();
                    } else {
                        shift = itemPr.getDaysUntilClose();
                    }
                }
            }

            // initialValue keeps the unshifted count; only displayValue is reduced by the scenario
            // below.
            displayValue = shift;
            initialValue = displayValue;

            // While trading, the scenario price is the "ls" value and the base price "ps", with
            // "ls" falling back to "ps" when it is not a number; otherwise both take "st".
            if (option.isTrading()) {
                scenarioPrice = option.getValueFor("ls");
                prevPrice = option.getValueFor("ps");
                if (!option.isNumber(scenarioPrice)) {
                    scenarioPrice = prevPrice;
                }
            } else {
                prevPrice = scenarioPrice = option.getValueFor("st");
            }

            // Base values are copied into the scenario fields first, so with no WhatIfConfig the
            // scenario equals the base, the volatility shift is 0 and absoluteShift is true.
            referencePrice = scenarioPrice;
            currentPrice = prevPrice;
            volatility = impliedVol;
            pricingModel = defaultPricingModel;
            shiftType = 0;
            absoluteShift = true;

            if (whatIfState != null) {
                // Subtracts the state's day shift, floored at 0: 10 days with a shift of 3 gives
                // 7, with a shift of 12 gives 0.
                int expiry = whatIfState.getDteShift();
                displayValue -= expiry;
                if (displayValue < 0) {
                    displayValue = 0;
                }

                if (whatIfState.getUnderlyingType() == UnderlyingType.VALUE) {
                    referencePrice = whatIfState.getUnderlyingValue();
                }
                // A FIXED_VALUE type uses the configured value as volatility; any other type looks
                // it up by the underlying's currency code and the reference option's expiry.
                if (whatIfState.getRoiType() == RoiType.FIXED_VALUE) {
                    volatility = whatIfState.getRoi();
                } else if (itemPr != null) {
                    DateTime expr = itemPr.getExpiry();
                    volatility =
                            ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper().getHelper().getRoi(itemPr
                                                                                                                                    .getUnderlying()
                                                                                                                                    .getCurrency()
                                                                                                                                    .getCurrency()
                                                                                                                                    .getCode(),
                                                                                                                                  expr);
                }
                shiftType = whatIfState.getVolatilityShift();
                absoluteShift = (whatIfState.getVolatilityType() == VolatilityShiftType.SHIFT_WITH_ABSOLUTE_PERCENT);

                PricingModel localPricingModel = whatIfState.getModel();
                // A null model in the state keeps the default pricing model.
                if (localPricingModel != null) {
                    pricingModel = localPricingModel;
                }

            }

            // Whole days are shown unless forward-dated, where two decimals are kept: 7.456 shows
            // as "7" or as "7.46".
            if (adjustment == null || !adjustment.isForwardDated()) {
                displayText = String.valueOf(Math.round(displayValue));
            } else {
                displayText = String.valueOf(Math.round(displayValue * 100.0) / 100.0);
            }

        } catch (Throwable err) {
            // Any failure is reported and swallowed, leaving the fields as far as they had been
            // updated.
            ErrorReporter.report(err, getClass(), "what-if update greeks shared data");
        }
    }
}
