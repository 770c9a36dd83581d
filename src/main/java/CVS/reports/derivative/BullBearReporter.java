/*
 * Reports a CbbDerivative through a strike value, a "cpr" value, the text form of each, a
 * bull/bear label and a maturity date, and refreshes them from each market depth update. The
 * update runs the base update first. It then copies the two decimal fields through
 * ValueReporter.applyValue, turns the "bb" code into a word and applies the date.
 */
package CVS.reports.derivative;

import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.derivatives2.CbbDerivative;
import CVS.quotes.ChartStudyBase;
import CVS.quotes.DataSetProvider;
import CVS.quotes.InstrumentReporter;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.StringPair;
import CVS.quotes.StringSet;
import CVS.quotes.TextValue;

public class BullBearReporter extends ValueReporter
{
    public BullBearReporter ( CbbDerivative newInstrument )
    {
        super( newInstrument );

        addValueField( "stk" );
        addValueField( "cpr" );
        addTextField( "stkrep" );
        addTextField( "cprrep" );
        addTextField( "bb" );

        addDateField( "mat" );

    } // end constructor

    @Override
    protected ChartStudyBase createInstance(Instrument2 contract)
    {
        InstrumentReporter instrumentReporter = null;

        // The cast throws ClassCastException for any instrument that is not a CbbDerivative.
        instrumentReporter = new BullBearReporter(( CbbDerivative ) contract );

        return instrumentReporter;

    } // end createInstance

    @Override
    protected void update ( MarketDepthFeed source )
    {
        super.update ( source );

        applyValue ( source, "stk", "stkrep", null );
        applyValue ( source, "cpr", "cprrep", null );

        // Passing null as the changed set means none of these helpers records which fields
        // changed.
        applyDirection( source, "bb", null );
        applyDate( source, "mat", null );

    } // end update

    /**
     * Reads the second string of the integer field pair: "C" in any case sets "bull", "P" sets
     * "bear", and any other value leaves the text as it was. A missing source, field pair or
     * registered text value ends the call with no change.
     */
    private void applyDirection ( DataSetProvider p, String fieldName, StringSet changedFields )
    {
        if ( p == null )
            return;

        StringPair pair = p.getFields().getIntField( fieldName );
        if ( pair == null )
            return;

        TextValue stringValue = getTextValue( fieldName );
        if ( stringValue == null )
            return;

        if ( pair.getSecond().equalsIgnoreCase( "C") )
            stringValue.setValue( "bull");
        else
            if ( pair.getSecond().equalsIgnoreCase( "P") )
                stringValue.setValue( "bear");

        if ( changedFields == null )
            return;

        changedFields.addIfAbsent( fieldName );

    } // end applyDirection

    @Override
    protected ChartStudyBase createInstance(Contract contract)
    {
        // Casts to Instrument2 and delegates, so a Contract that is not an Instrument2 throws
        // ClassCastException.
        return createInstance(( CVS.contract.Instrument2)contract);

    }

} // end BullBearReporter
