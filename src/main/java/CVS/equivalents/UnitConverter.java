/*
 * Picks one of three PricingFunction strategies by RateType and forwards each convert overload to
 * it. Until setConversionType receives a non-null type, every convert returns NaN; a later null
 * keeps the current strategy.
 */
package CVS.equivalents;

public class UnitConverter {

	private PricingFunction converter;

	private IndexConverter indexConverter;

	private DirectConverter directConverter = new DirectConverter(this);

	private IndirectConverter indirectConverter = new IndirectConverter(this);

	public UnitConverter() {
		indexConverter = new IndexConverter(this);
	}

	public void setConversionType(RateType t) {

		if(t == null) {
			return;
		}

		switch (t) {
		
		case DIRECT:
			converter = directConverter;
			break;
		case INDIRECT:
			converter = indirectConverter;
			break;
		case INDEX:
			converter = indexConverter;
			break;
		default:
			break;
		}
	}

	/**
	 * bid is not passed on; the strategy receives val, ratioV and pow.
	 */
	public double convert(long val, double bid, double ratioV, double pow) {

		if(converter == null) {
			return Double.NaN;
		}

		return converter.calculate(val, ratioV, pow);
	}

	public double convert(double ratioV, double pow) {

		if(converter == null) {
			return Double.NaN;
		}

		return converter.calculate(ratioV, pow);
	}

	public double convert(double bid, double ratioV, double pow) {

		if(converter == null) {
			return Double.NaN;
		}

		return converter.calculate(bid, ratioV, pow);
	}

	public double convert(double ratioV) {
		if(converter == null) {
			return Double.NaN;
		}

		return converter.calculate(ratioV);
	}

}
