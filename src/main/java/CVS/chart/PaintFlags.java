package CVS.chart;

/**
 * Told what a chart paint draws: where each chart item begins and ends (by the item's id, "b" +
 * index), where a section such as "infobar" begins and ends, and the keys of the value flags and
 * price labels drawn.
 */
public interface PaintFlags {
    void beginItem(String id);
    void endItem(String id);
    void beginSection(String name);
    void endSection(String name);
    void addFlag(String key);
    void addLabelKey(String key);
}
