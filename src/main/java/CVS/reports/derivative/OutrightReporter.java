/*
 * Reports a CVS.derivatives2.Contract outright through InstrumentReporter alone and adds no fields
 * of its own. The two createInstance overloads let the base class make a new reporter of this kind
 * for another contract.
 */
package CVS.reports.derivative;

import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.quotes.ChartStudyBase;
import CVS.quotes.InstrumentReporter;

public class OutrightReporter extends InstrumentReporter
{
    public OutrightReporter(final CVS.derivatives2.Contract outright)
    {
        super(outright);

    } // end constructor

    @Override
    protected ChartStudyBase createInstance(final Instrument2 contract)
    {
        InstrumentReporter instrumentReporter = null;

        // Throws ClassCastException when the instrument is not a CVS.derivatives2.Contract.
        instrumentReporter = new OutrightReporter((CVS.derivatives2.Contract)contract);

        return instrumentReporter;

    } // end createInstance

    @Override
    protected ChartStudyBase createInstance(Contract contract)
    {
        return createInstance((CVS.contract.Instrument2)contract);

    }

} // end OutrightReporter
