package CVS.quotes;

import CVS.contract.ComContract;

/**
 * An interface for the access to commodity instruments
 * based on which quote data entries are being maintained.
 */
public interface InstrumentProvider
{
    /**
     * Gets the traded commodity instrument represented by this
     * market data entry.
     * 
     * @return the instrument contract entry.
     */
    public ComContract getInstrument();
}
