/*
 * Wraps an index contract for OTC use, building the superclass from its instrument; getUnderlying3
 * returns the original.
 */
package CVS.contract;

/** 
 OTC wrapper of an index contract.
*/
class OtcOption extends IndexContract implements WrappedContract2
{
    private ComContract wrapped;

    OtcOption(IndexContract toWrap)
    {
        super(toWrap.getInstrument());
        wrapped = toWrap;
    }

    @Override
    public ComContract getUnderlying3()
    {
        return this.wrapped;
    }


}
