/*
 * Two time bases; toString renders each one as its fixed display label.
 */
package CVS.contract;

public enum TimeBasis
{
    EXCHANGE("Exchange"),

    LOCAL("Local");

    private String label;

    private TimeBasis(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
