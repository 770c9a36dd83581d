package CVS.contract;

/** 
 Generic subscriber specification.
*/
public interface Subscriber
{
    /**
     * Readiness is queried apart from setting the instrument.
     */
    boolean isReady();
    void setInstrument(Security instrument);
}
