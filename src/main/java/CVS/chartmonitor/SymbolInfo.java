package CVS.chartmonitor;

import java.util.Objects;

class SymbolInfo {

    String symbol;
    int index;

// ======================== PUBLIC ====================================

    /***
    * Throws NullPointerException if parser is null
    *
    * @param parser
    */
    SymbolInfo(DescriptionParser parser) {
        // Only null-checked. symbol and index stay null and 0 until assigned.
        Objects.requireNonNull(parser);
    }

}
