/*
 * Pairs two OptionData objects, one per StrikeSide, built from the same session and contract code
 * with the below and above option contracts. A side has a signal when its open quantity is
 * positive. release() releases both sides.
 */
package CVS.eventbased.strikes;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.contract.ContractDetails;

public class StrikeData extends LifecycleObject {

    //
    //
    // --- FIELDS ---
    //
    //

    private OptionData aboveStrike;
    private OptionData bellowStrike;

    //
    //
    // --- INIT ---
    //
    //

    public StrikeData(SessionData session, ContractCode contractCode, ContractDetails bellowOption, ContractDetails aboveOption) {
        // first, open the aboveStrike scenario...
        aboveStrike = new OptionData(session, StrikeSide.ABOVE_STRIKE, contractCode, aboveOption);
        // then, open the bellowStrike scenario...
        bellowStrike = new OptionData(session, StrikeSide.BELLOW_STRIKE, contractCode, bellowOption);
    }

    //
    //
    // --- RELEASE ---
    //
    //

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        // Both sides are released in the order they were created.
        aboveStrike.release();
        bellowStrike.release();
        super.release();
    }

    //
    //
    // --- PUBLIC INTERFACE ---
    //
    //

    public OptionData getAboveStrike() {
        return aboveStrike;
    }

    public OptionData getBellowStrike() {
        return bellowStrike;
    }

    /**
     * True when either side reports a positive open quantity; the below side is checked first.
     */
    public boolean hasSignal() {
        return hasBellowSignal() || hasAboveSignal();
    }

    public boolean hasBellowSignal() {
        return bellowStrike.getOpenQuantity() > 0;
    }

    public boolean hasAboveSignal() {
        return aboveStrike.getOpenQuantity() > 0;
    }

    //
    //
    // --- PRINT ---
    //
    //

    @Override
    public String toString() {
        return "EBStrikeData{" +
                "aboveData=" + aboveStrike +
                ", bellowData=" + bellowStrike +
                '}';
    }

}
