package CVS.chart;

/**
 * An item with a name and an index.
 */
public interface NamedItem {
    String getName();
    int getIndex();
}
