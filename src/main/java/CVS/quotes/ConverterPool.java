/*
 * Supplies PriceConverter instances to a CachedValue: create builds a new converter, and dispose
 * casts the cached object back and releases it.
 */
package CVS.quotes;

import CVS.resource.CachedValue;

class ConverterPool extends CachedValue {

	protected PriceConverter createConverter() {
		return new PriceConverter();
	}

	protected void releaseConverter(PriceConverter converter) {
		converter.release();
	}

	@Override
	protected void dispose(Object value) {
		releaseConverter((PriceConverter)value);
	}

	@Override
	protected Object create() {
		return createConverter();
	}

}
