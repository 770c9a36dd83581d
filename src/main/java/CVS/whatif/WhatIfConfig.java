/*
 * Holds one what-if scenario: an enable flag, underlying price settings, the option price source,
 * volatility, ROI and DTE shifts, a pricing model and a show-differences flag. Values are set only
 * through the constructor and read back through getters, since there are no setters. load builds
 * an instance from XmlNode attributes and save writes the same attribute names back. Both static
 * methods catch every Throwable and report it through ErrorReporter; load then returns null, and
 * save leaves the node with whatever attributes it wrote before the failure.
 */
package CVS.whatif;

import CVS.LifecycleObject;
import CVS.G.greeks.PricingModel;
import CVS.xml.XmlNode;

public class WhatIfConfig extends LifecycleObject {
    private boolean enabled;
    private UnderlyingType underlyingType;
    private OptionsPriceType optionsType;
    /**
     * Ticks added to a price that WhatIfModel derives for another page; zero or negative adds
     * nothing.
     */
    private int underlyingShift;
    /**
     * Required in XML; used unchanged by pages on the changed page's own security.
     */
    private double underlyingValue;
    private VolatilityShiftType volatilityType;
    private int volatilityShift;
    private RoiType roiType;
    /**
     * NaN when the XML has no roi attribute, rather than 0.
     */
    private double roi;
    /**
     * Added to a page's quote price when WhatIfModel copies a FIXED_VALUE scenario; defaults to 0.
     */
    private double roiShift;
    private int dteShift;
    /**
     * Null when the XML has no model attribute, and save then writes no model attribute.
     */
    private PricingModel model;
    private boolean showDifferences;

    /**
     * Stores each argument exactly as given, with no checks or defaults; load and
     * WhatIfModel.copyScenario supply the values.
     */
    public WhatIfConfig(boolean enabled, UnderlyingType underlyingType, double underlyingValue, int underlyingShift, OptionsPriceType optionsType,
                        VolatilityShiftType volatilityType, int volatilityShift, RoiType roiType, double roi, double roiShift, int dteShift, PricingModel model, boolean showDifferences)
    {
        this.enabled = enabled;
        this.underlyingType = underlyingType;
        this.underlyingValue = underlyingValue;
        this.underlyingShift = underlyingShift;
        this.optionsType = optionsType;
        this.volatilityType = volatilityType;
        this.volatilityShift = volatilityShift;
        this.roiType = roiType;
        this.roi = roi;
        this.roiShift = roiShift;
        this.dteShift = dteShift;
        this.model = model;
        this.showDifferences = showDifferences;
    }

    public boolean isEnabled() {
        return enabled;
    }
    public UnderlyingType getUnderlyingType() {
        return underlyingType;
    }
    public int getUnderlyingShift() {
        return underlyingShift;
    }
    public double getUnderlyingValue() {
        return underlyingValue;
    }
    public OptionsPriceType getOptionsType() {
        return optionsType;
    }
    public VolatilityShiftType getVolatilityType() {
        return volatilityType;
    }
    public int getVolatilityShift() {
        return volatilityShift;
    }
    public RoiType getRoiType() {
        return roiType;
    }
    public double getRoi() {
        return roi;
    }
    public double getRoiShift() {
        return roiShift;
    }
    public int getDteShift() {
        return dteShift;
    }
    public PricingModel getModel() {
        return model;
    }
    public boolean isShowDifferences() {
        return showDifferences;
    }

    /**
     * A missing "on" attribute means no config and gives null. underlying_value, underlying_shift,
     * volatility_shift and dte_shift are required: if one is absent or malformed, the parse throws
     * inside the try, the error is reported and null is returned. Other attributes fall back to
     * defaults: VALUE underlying, current option prices, absolute volatility, ROI as a function of
     * expiration, roi NaN, roi_shift 0, show_differences true and model null.
     */
    public static WhatIfConfig load(XmlNode node) {
        if(node == null)
            return null;

        try {
            String s = null;
            // on
            s = node.getAttribute("on");
            if(s == null)
                return null;
            // parseBoolean is true only for "true" in any case, so "yes" or "1" load as disabled.
            boolean on = Boolean.parseBoolean(s);

            // underlying type
            UnderlyingType underlyingType = UnderlyingType.VALUE;
            s = node.getAttribute("underlying_type");
            // Unknown text keeps the VALUE default rather than failing.
            if(s != null) {
                if(s.equals("value"))
                    underlyingType = UnderlyingType.VALUE;
                else if(s.equals("settlement"))
                    underlyingType = UnderlyingType.SETTLEMENT;
            }
            // underlying value
            double underlyingValue = Double.parseDouble(node.getAttribute("underlying_value"));
            // underlying shift
            int underlyingShift = Integer.parseInt(node.getAttribute("underlying_shift"));

            // options type
            OptionsPriceType optionsType = OptionsPriceType.USE_CURRENT_PRICE;
            s = node.getAttribute("options_type");
            // Only exact "settlement" switches; save's "current" and any other text load as
            // current price.
            if(s != null && s.equals("settlement"))
                optionsType = OptionsPriceType.USE_SETTLEMENT_PRICE;

            // volatility type
            VolatilityShiftType volatilityType = VolatilityShiftType.SHIFT_WITH_ABSOLUTE_PERCENT;
            s = node.getAttribute("volatility_type");
            if(s != null) {
                if(s.equals("absolute"))
                    volatilityType = VolatilityShiftType.SHIFT_WITH_ABSOLUTE_PERCENT;
                else if(s.equals("relative"))
                    volatilityType = VolatilityShiftType.SHIFT_WITH_RELATIVE_PERCENT;
            }
            // volatility shift
            int volatilityShift = Integer.parseInt(node.getAttribute("volatility_shift"));

            // roi type
            s = node.getAttribute("roi_type");
            // Only "value" means fixed; save's "function" or any other text gives
            // FUNCTION_OF_EXPIRATION_DATE.
            RoiType roiType = (s != null && s.equals("value")) ? RoiType.FIXED_VALUE : RoiType.FUNCTION_OF_EXPIRATION_DATE;
            // roi
            s = node.getAttribute("roi");
            double roi = (s == null) ? Double.NaN : Double.parseDouble(s);
            // roi shift
            s = node.getAttribute("roi_shift");
            double roiShift = (s == null) ? 0 : Double.parseDouble(s);
            // dte shift
            int dteShift = Integer.parseInt(node.getAttribute("dte_shift"));

            // show differences
            s = node.getAttribute("show_differences");
            // An absent attribute means true here, whereas an absent "on" rejects the whole
            // config.
            boolean showDifferences = (s == null) ? true : Boolean.parseBoolean(s);

            // model
            PricingModel model = null;
            s = node.getAttribute("model");
            if (s != null) {
                model = PricingModel.fromString(s);
            }

            return new WhatIfConfig(on, underlyingType, underlyingValue, underlyingShift, optionsType, volatilityType,
                                    volatilityShift, roiType, roi, roiShift, dteShift, model, showDifferences);
        } catch(Throwable ex) {
            CVS.util.ErrorReporter.report(ex, WhatIfConfig.class, "what-if: load from xml");
            return null;
        }
    }

    /**
     * Writes every field as a string attribute under the names load reads, and a null config
     * writes nothing. A null model writes no model attribute, so one already on the node stays as
     * it was.
     */
    public static void save(WhatIfConfig config, XmlNode node) {
        if(config == null)
            return;

        try {
            node.setAttribute("on", String.valueOf(config.isEnabled()));
            // Any type other than VALUE or SETTLEMENT, such as null, is written as "shift", which
            // load reads back as VALUE.
            node.setAttribute("underlying_type", config.getUnderlyingType() == UnderlyingType.VALUE ? "value" :
                                                 config.getUnderlyingType() == UnderlyingType.SETTLEMENT ? "settlement" : "shift");
            node.setAttribute("underlying_value", String.valueOf(config.getUnderlyingValue()));
            node.setAttribute("underlying_shift", String.valueOf(config.getUnderlyingShift()));
            node.setAttribute("options_type", config.getOptionsType() == OptionsPriceType.USE_SETTLEMENT_PRICE ? "settlement" : "current");
            node.setAttribute("volatility_type", config.getVolatilityType() == VolatilityShiftType.SHIFT_WITH_ABSOLUTE_PERCENT ? "absolute" : "relative");
            node.setAttribute("volatility_shift", String.valueOf(config.getVolatilityShift()));
            node.setAttribute("roi_type", config.getRoiType() == RoiType.FIXED_VALUE ? "value" : "function");
            // NaN is written as "NaN", which Double.parseDouble reads back as NaN, so an absent
            // roi stays absent after a save and load.
            node.setAttribute("roi", String.valueOf(config.getRoi()));
            node.setAttribute("roi_shift", String.valueOf(config.getRoiShift()));
            node.setAttribute("dte_shift", String.valueOf(config.getDteShift()) );
            if (config.getModel() != null)
                node.setAttribute("model", config.getModel().getKey());
            node.setAttribute("show_differences", String.valueOf(config.isShowDifferences()));
        } catch(Throwable ex) {
            CVS.util.ErrorReporter.report(ex, WhatIfConfig.class, "what-if: save to xml");
        }
    }
}
