package CVS.chart;

/**
 * Converts between screen positions and chart rows, prices and bar indexes, and snaps positions.
 */
public interface ScaleMapper {
    double priceAt(int row, int y);
    int yOf(int row, double price);
    int indexAt(int x);
    int xOf(int index);
    int rowAt(int y);
    int snap(int x);
}
