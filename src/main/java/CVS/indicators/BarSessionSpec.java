/*
 * Holds the session anchor for BarLookup as an AnchorRule: a start mode and a minute count, both
 * fixed at construction and returned unchanged.
 */
package CVS.indicators;

import CVS.quotes.AnchorRule;
import CVS.quotes.SessionStartMode;

import java.util.Objects;

class BarSessionSpec implements AnchorRule 
{
    /***********************************************
    |  private data members
    ***********************************************/
    private SessionStartMode boundary;
    private int minutes;

    public BarSessionSpec
		(AllMonthsVolumeOpenInterest owner, SessionStartMode boundary, int minutes)
    {
        super();

		// The owner is only checked for null and is not stored.
		Objects.requireNonNull(owner);

        this.boundary = boundary;
        // Stored whatever the mode, so OPEN and OPEN_RESUME also carry the descriptor's value.
        this.minutes = minutes;
    }

    /***********************************************
    |  implement the AnchorRule interface
    ***********************************************/
    @Override
    public SessionStartMode getMode()
    {
        return this.boundary;
    }

    @Override
    public int getMinutes()
    {
        return this.minutes;
    }
}
