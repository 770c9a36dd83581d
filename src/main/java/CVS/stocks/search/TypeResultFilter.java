/*
 * Keeps only rows whose contract is an Instrument2 whose legs code maps to true in the
 * enabled-types map. Rows with any other contract type, or with a code that is absent or false in
 * the map, are dropped.
 */
package CVS.stocks.search;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.Instrument2;
import CVS.util.ErrorReporter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TypeResultFilter implements ResultFilter {

    private Map enabledTypes;

    public TypeResultFilter(Map enabledTypes) {
        this.enabledTypes = enabledTypes;
    }

    @Override
    public ObjectList filter(List rows) {
        try {
            ObjectList list = new ObjectList();
            // A null row list or map yields an empty list rather than null.
            if (rows == null || enabledTypes == null) return list;
            String instCode;
            InstrumentLabel lch;
            Contract contract;
            for (Iterator iter = rows.iterator(); iter.hasNext(); ) {
                lch = (InstrumentLabel) iter.next();
                contract = lch.getInstrument();
                if (contract instanceof Instrument2) {
                    instCode = ((Instrument2) contract).getLegs().getCode();
                    if (enabledTypes.containsKey(instCode) && ((Boolean) enabledTypes.get(instCode)).booleanValue()) list.add(lch);
                }
            }
            return list;
        } catch (Exception e) {
            // On a failure, such as a row that is not an InstrumentLabel, the error is reported
            // and null is returned instead of a list.
            ErrorReporter.report(e, getClass());
            return null;
        }
    }

}
