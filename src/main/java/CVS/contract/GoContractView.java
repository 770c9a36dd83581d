package CVS.contract;

/**
 * GoContract built from a source that has no quote contract.
 */
public class GoContractView extends GoContract
{
    /**
     * Serves par, coupon and years straight from the source, with no quote contract.
     */
    public GoContractView(SynthYieldInfo source)
    {
        super(source);
    }

    public Money loadPriceRecord()
    {
        return getSource().getPar();
    }

    public double getRate()
    {
        return getSource().getCoupon();
    }

    public int getCount()
    {
        return getSource().getYears();
    }
}
