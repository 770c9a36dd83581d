package CVS.whatif.plotter;

import CVS.contract.ContractDetails;
import CVS.G.greeks.PricingModel;
import CVS.util.ErrorReporter;

/**
 * Describes a single chart: the option, its settings, the pricing model and the chart axes.
 */
class DataDescriptor {

    private ContractDetails option;
    private LegSpec settings;
    private int dte;
    private double roi;
    private PricingModel model;
    private ParameterKind paramType;
    private double param;
    private PayoffInputs inputs;
    private OutputMeasure outputType;
    private InputVariable inputType;

    /**
     * Creates a new data descriptor.
     *
     * @param option    the option contract
     * @param settings  the leg settings
     * @param dte       days-to-expiration
     * @param roi       rate of interest
     * @param model     the pricing model to use
     * @param paramType the parameter kind (volatility, underlying, or option price)
     * @param param     the parameter value
     * @param inputs    the family mapping with current scenario inputs
     * @param out       the vertical output measure
     * @param in        the horizontal input variable
     */
    public DataDescriptor(ContractDetails option, LegSpec settings, int dte, double roi, PricingModel model,
                          ParameterKind paramType, double param, PayoffInputs inputs, OutputMeasure out,
                          InputVariable in) {
        // References are stored as given, without null checks.
        this.option = option;
        this.settings = settings;
        this.dte = dte;
        this.roi = roi;
        this.model = model;
        this.paramType = paramType;
        this.param = param;
        this.inputs = inputs;
        this.outputType = out;
        this.inputType = in;
    }

    public ContractDetails getOption() {
        return option;
    }

    public LegSpec getSettings() {
        return settings;
    }

    public int getDte() {
        return dte;
    }

    public double getRoi() {
        return roi;
    }

    public PricingModel getModel() {
        return model;
    }

    public ParameterKind getParamType() {
        return paramType;
    }

    public double getParam() {
        return param;
    }

    public PayoffInputs getInputs() {
        return inputs;
    }

    public OutputMeasure getOutputType() {
        return outputType;
    }

    public InputVariable getInputType() {
        return inputType;
    }

    // ========================================================================
    // Overrides
    // ========================================================================

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Settings and inputs are left out, matching equals.
        StringBuilder string = new StringBuilder();
        string.append("DD:opt=").append(option);
        string.append(", DTE=").append(dte);
        string.append(", roi=").append(roi);
        string.append(", model=").append(model);
        string.append(", param[").append(paramType).append("]=").append(param);
        string.append(", VT=").append(outputType);
        string.append(", HZ= ").append(inputType);
        return string.toString();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // Stays false for null, for other types, and when comparison throws.
        boolean flag = false;
        if (obj == null) {
            flag = false;
        }
        else if (obj == this) {
            flag = true;
        }
        else if (obj instanceof DataDescriptor) {
            try {
                DataDescriptor that = (DataDescriptor) obj;
                // Settings and inputs do not take part in equality. The model is compared by
                // identity. Double.compare treats NaN as equal to NaN and 0.0 as different from
                // -0.0. A null option throws; the exception is reported and equals returns false.
                flag = that.getOption().equals(option)
                        && that.getInputType() == inputType
                        && that.getOutputType() == outputType
                        && that.getDte() == dte
                        && Double.compare(that.getRoi(), roi) == 0
                        && that.getModel() == model
                        && that.getParamType() == paramType
                        && Double.compare(that.getParam(), param) == 0;
            }
            catch (Throwable th) {
                ErrorReporter.report(th, getClass(), "WI - verify if data descriptor equals another");
            }
        }
        return flag;
    }
}
