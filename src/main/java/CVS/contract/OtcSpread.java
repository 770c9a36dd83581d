/*
 * Wraps a booked contract for OTC use, rebuilding the superclass from its instrument, pricing and
 * settings; getUnderlying3 delegates to getWrapped, which returns the original.
 */
package CVS.contract;

/**
 OTC wrapper of a booked contract.
*/
class OtcSpread extends BookedContract implements WrappedContract2
{
    private ComContract wrapped;

    OtcSpread(BookedContract toWrap)
    {
        super(toWrap.getInstrument(), toWrap.getPricing(), toWrap.getSettings());
        wrapped = toWrap;
    }

    public ComContract getWrapped()
    {
        return this.wrapped;
    }

    @Override
    public Contract getUnderlying3()
    {
        return this.getWrapped();
    }
}
