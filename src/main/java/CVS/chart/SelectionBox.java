/*
 * A holder for four PriceBar references, each null until assigned.
 */
package CVS.chart;

class SelectionBox {
    PriceBar first;
    PriceBar second;
    PriceBar third;
    PriceBar fourth;

    SelectionBox(OverlayDataSource owner) {
    }
}
