package CVS.contract;

/**
 Flags a wrapped item
*/
public interface WrappedContract2
{
    /**
     * OtcManager.createContract returns implementers unchanged instead of wrapping them again.
     */
    Contract getUnderlying3();
}
