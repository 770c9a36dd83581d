/*
 * Exposes one shared PriceData instance as a constant to every implementing class.
 */
package CVS.quotes;

public interface MdpBase {

	PriceData defaults = new PriceData();

}
