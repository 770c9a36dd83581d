package CVS.equivalents;

/**
 * One way of converting quotes to equivalents, chosen by UnitConverter from the rate type.
 */
public interface PricingFunction {

	double calculate(double bid, double ratioV, double pow);

	double calculate(long val, double bid, double pow);

	double calculate(double ratioV, double pow);

	double calculate(double val);
}
