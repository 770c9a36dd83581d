package CVS.contractview;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;

/**
 * <p>
 * Title: CVS
 * </p>
 * <p>
 * Description: A series of data points.
 * </p>
 */
public class QuoteSeries
    extends SelectionItem {

  /**
   * The series of points.
   */
  private ObjectList chart;
  /**
   * The index value of this series.
   */
  private int index;

  /**
   * Constructor
   *
   * @param source ProductCategory
   * @param name String
   * @param index int
   * @param security Security
   */
  public QuoteSeries(ProductCategory source, String name,
                     int index, Security security) {
    // chart stays null here, so getPoints returns null for a series built this way.
    super(source, name, security);
    this.index = index;
  }

  /**
   * Constructs a series with the given items.
   *
   * @param source ProductCategory
   * @param name String
   * @param index int
   * @param items ObjectList
   */
  public QuoteSeries(ProductCategory source, String name,
                     int index, ObjectList items) {
    super(source, name, null);
    this.index = index;
    // A null list is replaced by an empty one, so getPoints returns a view for this constructor. A
    // non-null list is stored by reference.
    this.chart = items == null ? new ObjectList(0) : items;
  }

  /**
   * getIndex
   *
   * @return int
   */
  public int getIndex() {
    return index;
  }

  /**
   * Gets the points view.
   *
   * @return ObjectListView
   */
  public ObjectListView getPoints() {
    return chart == null ? null : chart.getView();
  }

}
