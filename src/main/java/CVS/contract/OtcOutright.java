/*
 * Wraps a resolved contract for OTC use: the superclass is rebuilt from the original's instrument,
 * first, source and category, and getUnderlying3 returns the original.
 */
package CVS.contract;

/**
 OTC wrapper of a resolved (outright) contract.
*/
public class OtcOutright extends ResolvedContract implements WrappedContract2
{
    private ResolvedContract wrapped;

    OtcOutright(ResolvedContract toWrap)
    {
        super((Instrument)toWrap.getInstrument(), 
            toWrap.getFirst(),
            toWrap.getSource(),
            toWrap.getCategory());
        this.wrapped = toWrap;
    }

    @Override
    public Contract getUnderlying3()
    {
        return this.wrapped;
    }


}
