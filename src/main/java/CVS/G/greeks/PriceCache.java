/*
 * Remembers one price together with every input that produced it. lookup returns the price only
 * when all inputs match the stored ones exactly, and store replaces the whole entry at once.
 * Before the first store, and after release, value is NaN, so every lookup returns NaN.
 */
package CVS.G.greeks;

import CVS.LifecycleObject;


class PriceCache extends LifecycleObject
{
    private boolean isCall;
    private double spot;
    private double strike;
    private double rate;
    private char optionType;
    private char exerciseStyle;
    private double dividend;
    private double expiry;
    private PricingModel model;

    public double value = Double.NaN;

    public PriceCache ()
    {
        super ();

        expiry = Double.NaN;
        rate = Double.NaN;
        strike = Double.NaN;
        model = null;
    }

    @Override
    public void release ()
    {
        if (isReleased2 ())
        {
            return;
        }

        // Resetting value to NaN makes every later lookup miss.
        value = Double.NaN;
        expiry = Double.NaN;
        rate = Double.NaN;
        strike = Double.NaN;
        model = null;

        super.release ();
    }

    public double lookup (boolean isCall, double spot, double strike, double rate, char optionTpe, char exerciseStyle,
                          double deltaTime, double expiry, PricingModel model)
    {
        // Doubles are compared with Double.compare, so NaN matches NaN while 0.0 and -0.0 do not;
        // deltaTime is checked against the field named dividend, where store puts it.
        if (isCall != this.isCall ||
            model != this.model ||
            optionTpe != this.optionType ||
            exerciseStyle != this.exerciseStyle ||
            Double.compare (rate, this.rate) != 0 ||
            Double.compare (spot, this.spot) != 0 ||
            Double.compare (strike, this.strike) != 0 ||
            Double.compare (deltaTime, this.dividend) != 0 ||
            Double.compare (expiry, this.expiry) != 0)
        {
            return Double.NaN;
        }

        return value;
    }

    public void store (boolean isCall, double spot, double strike, double rate, char optionTpe, char exerciseStyle,
                       double deltaTime, double expiry, PricingModel model, double value)
    {
        this.isCall = isCall;
        this.spot = spot;
        this.strike = strike;
        this.rate = rate;
        this.optionType = optionTpe;
        this.exerciseStyle = exerciseStyle;
        this.dividend = deltaTime;
        this.expiry = expiry;
        this.model = model;
        this.value = value;
    }
}
