package CVS.orderentry5;

/**
 *	Interface observers for receiving notification of legs number changes.
 *
 */
public interface LegsNumberListener {

    /**
     * Interface for receiving legs number changes.
     */
    public void legsNumberChanged(LegCount legsNumber);
}
