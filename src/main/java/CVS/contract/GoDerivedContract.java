package CVS.contract;

/**
 * GoContract whose base contract is the quote contract of its source.
 */
public class GoDerivedContract extends GoContract
{
    public GoDerivedContract(SynthYieldInfo source)
    {
        super(source);
    }

    /**
     * Only the base contract comes from the quote; getContract still returns the source
     * instrument.
     */
    @Override
    public Contract getBaseContract()
    {
        return getSource().getQuote();
    }
}
