package CVS.ui.rules;

import CVS.order.Side;

/*********************************************************************************************************************
 *
 * ContractKey - utility to identify a contract
 *
 ********************************************************************************************************************/
public class ContractKey {
    private Side    instrument;
    private long    startTime;
    private int     period;

    /*****************************************************************************************************************
     * Build a contract key which identifies the contract
     *
     * @param instrument security we're referring to in this key
     * @param startTime starting time of the bars
     * @param period identify the time scale of the bars
     ****************************************************************************************************************/
    public ContractKey(Side instrument, long startTime, int period) {
        // Fields are set only here, so a key never changes after it is built.
        this.instrument = instrument;
        this.startTime = startTime;
        this.period = period;
    }

    /*****************************************************************************************************************
     * Determine whether this key has the same start time and period as another key.
     *
     * @param other a contract to compare with this one
     */
    public boolean matches(ContractKey other) {
        // The instrument is ignored, so keys for different instruments with the same start time
        // and period match. A null other throws NullPointerException.
        return other.startTime == startTime && other.period == period;
    }

    /*****************************************************************************************************************
     * Return the instrument that this contract key refers to.
     *
     * @return instrument which this contract key refers to
     ****************************************************************************************************************/
    public Side getInstrument() {
        return instrument;
    }

    /*****************************************************************************************************************
     * Return the start time of the bar series to which this contract key refers.
     *
     * @return starting time of the bars in the series
     ****************************************************************************************************************/
    public long getStartTime() {
        return startTime;
    }

    /*****************************************************************************************************************
     * Return the period of the bars to which this contract key refers.
     *
     * @return period of the bar series to which this contract key refers
     ****************************************************************************************************************/
    public int getPeriod() {
        return period;
    }
}
