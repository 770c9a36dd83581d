package CVS.options.allmonths;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionType;
import CVS.contract.YearCode;
import CVS.util.DateTime;
import CVS.G.greeks.OptionGreeks;
import CVS.G.greeks.PricingModel;

/**
 * Row data for option frame
 */
public class OptionRowData extends LifecycleObject {

    /**
     * Single contract as selected by the user originally.
     */
    private final Contract contract;

    /**
     * Underlying futures contract.
     */
    private final FutureMonthCode underlying;

    /**
     * Expiration of the contracts in series.
     */
    private final YearCode expiration;

    /**
     * Pricing model (shared among all rows).
     */
    static PricingModel sharedPricer;
    /**
     * Display label; stays null until setLabel is called.
     */
    private String label;

    /**
     * Risk-free rate (shared among all rows).
     */
    static double rate;

    /**
     * Expiry date
     */
    private DateTime expiryDate;

    /**
     * Days till expiration
     */
    private int daysTillExpiration;

    /**
     * Calculator
     */
    private OptionGreeks calculator;

    /**
     * Series of contracts this row is composed of.
     */
    private final ObjectList series;

    /**
     * Constructor
     *
     * @param newContract Contract selected by the user
     * @param newUnderlying Underlying instrument.
     * @param newExpiration Expiration of options
     */
    protected OptionRowData(Contract newContract, FutureMonthCode newUnderlying, YearCode newExpiration) {
        contract = newContract;
        underlying = newUnderlying;
        expiration = newExpiration;
        // The rate is static, so building any row sets it to 0.05 for every row and overwrites any
        // earlier value.
        rate = 0.05;
        series = new ObjectList();
    }

    /**
     * Deallocates native data structures
     *
     */
    @Override
    protected void release() {
        // Guard makes release idempotent; the series list is released once.
        if (isReleased2()) {
            return;
        }
        series.release();
        super.release();
    }

    /**
     * Returns the contract the user originally selected to obtain this option series.
     *
     * @return A contract instance
     */
    public Contract getContract() {
        return contract;
    }

    /**
     * Returns underlying futures contract
     *
     * @return Underlying
     */
    public FutureMonthCode getUnderlying() {
        return underlying;
    }

    /**
     * Returns expiration of the contracts in series
     *
     * @return A year term
     */
    public YearCode getExpiration() {
        return expiration;
    }

    /**
     * Returns option label
     *
     * @return A string
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets option label
     *
     * @param newLabel Label
     */
    public void setLabel(String newLabel) {
        label = newLabel;
    }

    /**
     * Adds a new contract to options series
     *
     * @param newContract A contract
     */
    protected void addContract(Contract newContract) {
        // Duplicates are not checked; a contract added twice appears twice in getItems and in the
        // filtered lists.
        series.add(newContract);
    }

    /**
     * Returns options series.
     *
     * @return List of all options known
     */
    public ObjectListView getItems() {
        // No copy is made here; the view comes from the series list itself.
        return series.getView();
    }

    /**
     * Returns series of the put options.
     *
     * @return A list of options
     */
    public ObjectListView getCalls() {
        // Each call builds a new list sized to the whole series and keeps insertion order; every
        // element must be a ContractDetails or the cast throws.
        ObjectList list2 = new ObjectList(series.size());
        for (int i = 0; i < series.size(); ++i) {
            if (((ContractDetails)series.get(i)).getOptionType() == OptionType.PUT) {
                list2.add((Contract)series.get(i));
            }
        }
        return list2.getView();
    }

    /**
     * Returns series of the call options.
     *
     * @return A list of options
     */
    public ObjectListView getPuts() {
        // Same walk as above with the other option type; a new list on every call.
        ObjectList list2 = new ObjectList(series.size());
        for (int i = 0; i < series.size(); ++i) {
            if (((ContractDetails)series.get(i)).getOptionType() == OptionType.CALL) {
                list2.add((Contract)series.get(i));
            }
        }
        return list2.getView();
    }

    /**
     * Sets the expiration
     *
     * @param newExpiration Expiration
     */
    protected void setExpiryDate(DateTime newExpiration) {
        this.expiryDate = newExpiration;
    }

    /**
     * Returns expiration date
     *
     * @return Expiration
     */
    public DateTime getExpiryDate() {
        return expiryDate;
    }

    /**
     * Sets days till expiration
     *
     * @param value Days till expiration
     */
    protected void setDaysTillExpiration(int value) {
        daysTillExpiration = value;
    }

    /**
     * Returns days till expiration
     *
     * @return Days till expiration
     */
    public int getDaysTillExpiration() {
        return daysTillExpiration;
    }

    /**
     * Applies new parameters to calculator.
     *
     * @param put Is it a put?
     * @param premium Price of the option
     * @param indexPrice Current ToD forecast
     * @param strike Strike
     */
    public synchronized void recalculate(boolean put, long premium, double strike, double indexPrice) {
        // Until setCalculator supplies a calculator, recalculation does nothing.
        if (calculator == null) {
            return;
        }
        // The shared model is applied on every call, so a change to sharedPricer reaches each row
        // on its next recalculate.
        calculator.setModel(sharedPricer);
        // Uses the stored days till expiration and the shared rate, so setDaysTillExpiration must
        // run first for the inputs to be current.
        calculator.setInputs(put, premium, strike, indexPrice, (char)0, (char)0, daysTillExpiration, rate);
    }

    /**
     * Sets the calculator
     *
     * @param value Calculator
     */
    public void setCalculator(OptionGreeks value)
    {
        calculator = value;
    }

    /**
     * Returns pricing model shared among all rows.
     *
     * @return Pricing model
     */
    public PricingModel getPricer()
    {
        return sharedPricer;
    }

    /**
     * Return value of risk-free rate.
     *
     * @return Risk-free rate (shared among all rows).
     */
    public double getRate()
    {
        return rate;
    }

    /**
     * Returns name of fundamental characteristic: sigma.
     *
     * @return An empty string or name of the sigma parameter
     */
    public String getCalcName()
    {
        // Each label getter returns an empty string while no calculator is set, so callers need no
        // null check.
        return calculator == null ? "" : calculator.getVolatilityText();
    }

    /**
     * Returns name of delta parameter.
     *
     * @return An empty string or name of the delta parameter
     */
    public String getCalcTitle()
    {
        return calculator == null ? "" : calculator.getDeltaText();
    }

    /**
     * Returns name of gamma parameter.
     *
     * @return An empty string or name of the gamma parameter
     */
    public String getCalcDescription()
    {
        return calculator == null ? "" : calculator.getGammaText();
    }

    /**
     * Returns name of theta parameter.
     *
     * @return An empty string or name of the theta parameter
     */
    public String getCalcUnit()
    {
        return calculator == null ? "" : calculator.getThetaText();
    }

    /**
     * Returns name of parameter rho.
     *
     * @return An empty string or name of the rho parameter
     */
    public String getCalcFormat()
    {
        return calculator == null ? "" : calculator.getRhoText();
    }

    /**
     * Returns name of parameter vega.
     *
     * @return An empty string or name of the vega parameter
     */
    public String getCalcTooltip()
    {
        return calculator == null ? "" : calculator.getVegaText();
    }

}
