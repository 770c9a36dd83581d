/*
 * Popup search that, for typed text of the form root.symbol.type.rest, lists the derivatives whose
 * GUI code starts with that text. buildItems gathers the outright contract for root and symbol on
 * every exchange listing the symbol, plus one per exchange segment. It then asks the derivative
 * registry for each outright's derivatives of the given product type and filters them by prefix.
 * isAccepted checks that text has this shape, with an outright root and a derivative type, and
 * canSelect only needs non-empty text.
 */
package CVS.contract;

import CVS.ComponentsV2.Alignment2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.derivatives2.ContractCodec;
import CVS.derivatives2.DerivativeCodes;
import CVS.derivatives2.ProductKind;
import CVS.derivatives2.ProductType;
import CVS.derivatives2.StrikeQuote;
import CVS.quotes.DerivativeRegistry;
import CVS.quotes.ServerAPI;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.text.JTextComponent;

class DerivativesSearch extends ContractPopupBase {

    public DerivativesSearch(String categoryID, ProductCategory contractPilot, JTextComponent paramJTextComponent2, PopupSelectionMode selectionMode, Alignment2 alignment2) {
        super(categoryID, contractPilot, paramJTextComponent2, selectionMode, alignment2);
    }

    /**
     * Skips the base release when isReleased2 already reports true.
     */
    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        super.release();
    }

    /**
     * Null contracts sort after every non-null one; the rest are ordered by their string form,
     * e.g. "A.X" before "B.X".
     */
    @Override
    protected int compareContracts(Contract a, Contract b) {
        // Handle null references
        if ((a == null) && (b == null)) {
            return 0;
        } else if (a == null) {
            return 1;
        } else if (b == null) {
            return -1;
        }
        // Compare string representation
        return a.toString().compareTo(b.toString());
    }

    @Override
    protected ObjectList buildItems(String paramString) {
        ObjectList derivatives = new ObjectList(0);
        try {
            // Split code at its first three dots
            paramString = paramString.toUpperCase();
            int pos1 = paramString.indexOf('.');
            int pos2 = pos1 < 0 ? -1 : paramString.indexOf('.', pos1 + 1);
            int pos3 = pos2 < 0 ? -1 : paramString.indexOf('.', pos2 + 1);
            // Extract search keys
            String outrightLevel1 = null;
            ProductType derivLevel1 = null;
            ObjectList stash = null;
            // All three dots must exist and the first must not lead the text. E.g. "R.S.T.1" gives
            // root "R", symbol "S" and type code "T", while "R.S.T" has no third dot and yields an
            // empty list.
            if ((pos1 > 0) && (pos2 > 0) && (pos3 > 0)) {
                outrightLevel1 = paramString.substring(0, pos1);
                // Extract symbol code
                String symbolCode = paramString.substring(pos1 + 1, pos2);
                // Collect outright contracts for the symbol
                stash = this.collectOutrights(outrightLevel1, symbolCode);
                derivLevel1 = ProductType.findByCode(paramString.substring(pos2 + 1, pos3));
            }
            // Walk outright contracts and collect derivative contracts
            if (stash != null) {
                DerivativeRegistry handler = ServerAPI.getInstance().getContractsHandler().getDerivativeRegistry();
                Iterator outr = stash.iterator();
                while (outr.hasNext()) {
                    CVS.derivatives2.Contract contract = (CVS.derivatives2.Contract) outr.next();
                    // The product type from the third segment selects which derivatives the
                    // registry returns for each outright.
                    ObjectList parts = handler.getDerivatives(contract, derivLevel1);
                    if (parts != null) {
                        for (int i = 0; i < parts.size(); i++) {
                            // Verify filter
                            StrikeQuote s = (StrikeQuote) parts.get(i);
                            String code = ContractCodec.toGuiString(s);
                            // The full typed text, not just its first three segments, must prefix
                            // the derivative's code, so "R.S.T.1" keeps only codes beginning with
                            // those characters.
                            if (code != null && code.startsWith(paramString)) {
                                derivatives.add(s);
                            }
                        }
                        // Each per-outright list and the outright list are released once scanned,
                        // while the derivatives list is returned to the caller.
                        parts.release();
                    }
                }
                stash.release();
            }
        } catch (Throwable t) {
            // Any failure is reported and the derivatives found so far are still returned.
            CVS.util.ErrorReporter.report(t, this.getClass(), "EQT: get derivatives for: " + paramString);
        }
        return derivatives;
    }

    /**
     * Walks every exchange key in the directory, skipping exchanges that are missing or do not
     * list the symbol, and builds "root.symbol.EXCH" for each. E.g. root "R", symbol "S" and
     * exchange "X" with segments A and B add R.S.X, R.S.X:A and R.S.X:B when each parses. Segments
     * are tried only after the base code has parsed. A failure is reported and the list collected
     * so far is returned.
     */
    private ObjectList collectOutrights(String outrightLevel1, String paramString2) {
        ObjectList result = new ObjectList(1);
        try {
            ExchangeDirectory directory = ExchangeDirectory.getInstance();
            Enumeration exchangeKeys = directory.exchangeKeys();
            while (exchangeKeys.hasMoreElements()) {
                // Load exchange information
                String exchangeCode = (String) exchangeKeys.nextElement();
                Exchange3 exchange = directory.getExchange(exchangeCode);
                if (exchange == null) {
                    continue;
                }
                // Check exchange is relevant
                if (directory.findSymbol(exchange, paramString2) == null) {
                    continue;
                }
                // Access coded outright contract
                String outrightCode = outrightLevel1 + '.' + paramString2 + '.' + exchangeCode;
                CVS.derivatives2.Contract outright = DerivativeCodes.parseGuiString(outrightCode);
                if (outright == null) {
                    continue;
                }
                result.add(outright);
                // Collect all segmented contracts
                ObjectListView segments = exchange.getSegments();
                if (segments == null || segments.size() <= 0) {
                    continue;
                }
                for (int i = 0; i < segments.size(); i++) {
                    outright = DerivativeCodes.parseGuiString(outrightCode + ':' + ((ExchangeSegment) segments.get(i)).getSegmentName());
                    if (outright != null) {
                        result.add(outright);
                    }
                }
            }
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, this.getClass(), "EQT - derivatives popup - outrights for: " + outrightLevel1 + "." + paramString2);
        }
        return result;
    }

    @Override
    protected Contract findSelected(ObjectListView derivative) {
        return null;
    }

    /**
     * Unlike buildItems, the text is not upper-cased here, so the root code (first segment) and
     * the type code (third) are looked up as typed. Both must resolve, the root to an OUTRIGHT
     * kind and the type to a DERIVATIVE kind. Null input, text with fewer than three dots, or a
     * leading dot returns false.
     */
    @Override
    public boolean isAccepted(String param) {
        boolean result = false;
        if (param == null) {
            return result;
        }
        // Split code at its first three dots
        int pos1 = param.indexOf('.');
        int pos2 = pos1 < 0 ? -1 : param.indexOf('.', pos1 + 1);
        int pos3 = pos2 < 0 ? -1 : param.indexOf('.', pos2 + 1);
        // Extract search keys
        ProductType rootLevel1 = null;
        ProductType productLevel1 = null;
        if ((pos1 > 0) && (pos2 > 0) && (pos3 > 0)) {
            rootLevel1 = ProductType.findByCode(param.substring(0, pos1));
            productLevel1 = ProductType.findByCode(param.substring(pos2 + 1, pos3));
        }
        result = rootLevel1 != null && rootLevel1.getKind() == ProductKind.OUTRIGHT && productLevel1 != null && productLevel1.getKind() == ProductKind.DERIVATIVE;
        return result;
    }

    /**
     * Any non-empty text may be selected; null throws NullPointerException.
     */
    @Override
    public boolean canSelect(String param) {
        boolean result;
        result = param.length() > 0;
        return result;
    }
}
