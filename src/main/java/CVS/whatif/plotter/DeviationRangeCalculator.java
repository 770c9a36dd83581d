package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;

/**
 * Recalculates the horizontal axis range from the configured number of deviations,
 * passing the new range to the target.
 */
class DeviationRangeCalculator extends LifecycleObject {

    private PlotterSettings settings;
    private ValueFunction calculator;
    private ContractDetails underlying;
    private PayoffInputs inputs;
    private PayoffCanvas output;
    private QuarterRange range;
    private int deviations;
    private InputVariable variable;

    /**
     * Creates a new range calculator that passes its range to the given target.
     *
     * @param cfg       the plotter settings
     * @param calc      the value function for pricing
     * @param option    the option contract details
     * @param inputs    the current scenario inputs
     * @param output    the target receiving range updates
     */
    public DeviationRangeCalculator(PlotterSettings cfg, ValueFunction calc, ContractDetails option,
                                    PayoffInputs inputs, PayoffCanvas output) {
        settings = cfg;
        calculator = calc;
        underlying = option;
        this.inputs = inputs;
        this.output = output;
        // Created on the first valid result and then reused. The same instance is passed to the
        // target each time.
        range = null;
        // Snapshots used by updateDeviations and setVariable to skip work when nothing changed.
        deviations = settings.getSize(SettingKey.DEVIATIONS);
        variable = settings.getHorizontalType();
    }

    /** {@inheritDoc} */
    @Override
    public void release() {
        if (isReleased2()) return;
        range = null;
        settings = null;
        calculator = null;
        underlying = null;
        inputs = null;
        output = null;
        super.release();
    }

    /**
     * Forces a recalculation of the range.
     */
    public void refresh() {
        recalculate();
    }

    /**
     * Updates the horizontal input variable and triggers recalculation.
     *
     * @param in the new horizontal input variable
     */
    public void setVariable(InputVariable in) {
        // An unchanged variable triggers no recalculation.
        if (in == variable) return;
        variable = in;
        recalculate();
    }

    /**
     * Recalculates the range when the deviations setting has changed.
     */
    public void updateDeviations() {
        PlotterSettings cfg = settings;
        if (cfg == null) return;
        int num = cfg.getSize(SettingKey.DEVIATIONS);
        if (num == deviations) return;
        deviations = num;
        recalculate();
    }

    private void recalculate() {
        // Locals guard against release() nulling the fields mid-calculation.
        PayoffCanvas output = this.output;
        if (output == null) return;
        double low = Double.NaN;
        double high = Double.NaN;
        int num = deviations;
        InputVariable hz = variable;

        // With zero or negative deviations both bounds stay NaN, so the range is cleared.
        if (num > 0) {
            ValueFunction calc = calculator;
            PayoffInputs inputs = this.inputs;
            ContractDetails option = this.underlying;
            if (calc != null && inputs != null && option != null) {
                // Only underlying price and option price get a computed range. Volatility, or a
                // missing calculator, inputs or option, clears it.
                if (hz == InputVariable.UNDERLYING_PRICE) {
                    double price = inputs.getUnderlyingPrice();
                    // The bounds are symmetric in deviations around the current price: num = 2
                    // evaluates at -2 and +2.
                    low = calc.evaluate(option.getUnderlying(), price, -1 * num);
                    high = calc.evaluate(option.getUnderlying(), price, num);
                }
                else if (hz == InputVariable.OPTIONS_PRICE) {
                    double price = inputs.getOptionPrice();
                    low = calc.evaluate((Contract) option, price, -1 * num);
                    high = calc.evaluate((Contract) option, price, num);
                }
            }
        }
        // Both bounds must be numbers, otherwise the target's range is cleared.
        if (!Double.isNaN(low) && !Double.isNaN(high)) {
            if (range == null) {
                range = new QuarterRange();
            }
            range.setRange(low, high);
            output.setRange(range);
        }
        else {
            output.clearRange();
        }
    }

    /**
     * Updates the scenario inputs used for range computation.
     *
     * @param inputs the new family mapping with current scenario inputs
     */
    public void setInputs(PayoffInputs inputs) {
        // A null mapping clears the range on the next recalculation.
        this.inputs = inputs;
        recalculate();
    }
}
