package CVS.chart;

import CVS.contract.Contract;

/**
 * Commands a chart view accepts: zoom, scroll, position and range, indicators, contract,
 * timeframe, data source, mode, undo and redo.
 */
interface ChartOperations {
    void clearAll();
    void selectSymbol(String symbol);
    void setStyle(String style, int value);
    void setZoom(double zoom);
    void setOffset(double offset);
    boolean isVisibleAt(int index);
    boolean isHidden(int index);
    void zoomIn();
    void zoomOut();
    void resetZoom();
    void fitToWindow();
    void removeIndicator(AbstractIndicator indicator);
    void clearIndicators();
    void removeOtherIndicators(AbstractIndicator indicator);
    void reloadIndicators();
    void replaceIndicator(AbstractIndicator indicator);
    void reload();
    void setContract(Contract contract);
    void addIndicator(AbstractIndicator indicator);
    void setTimeframe(String tf);
    void toggleLegend();
    void setDataSource(String key);
    void toggleGrid();
    byte getMode();
    /**
     * The mode is a byte code, the same kind getMode returns.
     */
    void setMode(byte mode);
    void setContinuation(ContinuationSettings settings, String label);
    void undo();
    void redo();
    void refresh();
    void scrollLeft();
    void scrollRight();
    void setPosition(int index);
    void setRange(int start, int end, int extra);
    /**
     * Returns the time stored for the given bar index.
     */
    long getTimeAt(int index);
    /**
     * Scrolls by whole bars: forward toward the latest bar, backward into the history. The
     * boolean forms tell whether the chart moved, or could move.
     */
    boolean scrollForward(int bars);
    boolean scrollBackward(int bars);
    boolean canScrollBack(int bars);
    /**
     * Bars to scroll so that the bar at the given position comes into view: positive forward,
     * negative backward, 0 when it is visible.
     */
    double getScrollOffset(int pixels);
    void moveUp(double priceDelta);
    void moveDown(double priceDelta);
    /**
     * The scroll type code: 1 none, 2 horizontal, 3 vertical, 4 cross.
     */
    byte getScrollMode();
    void setScrollMode(byte mode);
    void setChartType(String style);
    void setInterval(String kind, int count);
    void changeContract();
    void showContractDetails();
    void createOverlayChart();
    void swapPrimaryOverlay();
    void editOverlaySync(String overlayName);
    void removeMainOverlay();
    void removeAllOverlays();
    void removeOverlayByName(String overlayName);
    void toggleTradePad();
    void toggleToolsPad();
}
