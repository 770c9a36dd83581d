package CVS.chart;

/**
 * What a kind of chart offers to its preferences panel and previews: order entry, overlays, data
 * views, the chart styles it can be drawn in (by name: "Candles", "Bars", "Area", "Lines",
 * "Point & Figure"), and which prices, info bar fields and filters apply to it.
 */
public interface ChartOptions {
    boolean hasOrderEntry();
    boolean isOrderEntryEnabled();
    boolean allowsOverlays();
    boolean allowsDataViews();
    /** Number of chart styles the chart can be drawn in. */
    int getContractCount();
    /** Name of the chart style at the index. */
    String getContractName(int index);
    boolean supportsPrice();
    boolean hasOpenPrice();
    boolean supportsInfoBarPrices();
    boolean supportsInfoBarVolume();
    boolean usesExtendedAdvancedGrid();
    boolean supportsTimeBasedFilters();
}
