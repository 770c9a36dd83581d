/*
 * Wraps a settled position for OTC use, passing its contract and quantity to the superclass;
 * getUnderlying3 returns the original.
 */
package CVS.contract;

/**
 OTC wrapper of a settled position.
*/
public class OtcFuture extends SettledPosition implements WrappedContract2
{
    private SettledPosition wrapped;

    OtcFuture(SettledPosition toWrap)
    {
        super((Strategy)toWrap.getContract2(), toWrap.getQuantity());
        this.wrapped = toWrap;
    }

    @Override
    public Contract getUnderlying3()
    {
        return this.wrapped;
    }
}
