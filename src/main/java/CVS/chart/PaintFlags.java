package CVS.chart;

/**
 * Told where the painting of each chart item begins and ends, by the item's id ("b" + index).
 */
public interface PaintFlags {
    void beginItem(String id);
    void endItem(String id);
}
