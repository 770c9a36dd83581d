package CVS.orderentry5;

/**
 *	Interface observers for receiving notification of legs type changes.
 *
 */
public interface LegsTypeListener {
    /**
     * Interface for receiving legs type changes.
     */
    public void legsTypeChanged(LegType legsType);
}
