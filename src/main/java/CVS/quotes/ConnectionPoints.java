/*
 * Builds an ordered list of Adapter entries from label and address rows, then picks the entry
 * whose name matches a selected label. Callers read the list as a view, the front entry, the
 * selection, or a lookup by name.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

public class ConnectionPoints
{
  private ObjectList points;
  private Adapter selected;


  /**
   * A row {"A"} yields Adapter("A", "A"), and an empty row is skipped. An exception while building
   * is reported and ends the loop, keeping the entries added so far.
   */
  ConnectionPoints(String[][] pointList, String selectedPoint)
  {
    this.points = new ObjectList(pointList.length);

    try
    {
      for (int i = 0; i < pointList.length; ++i)
      {
        String[] point = pointList[i];
        String label = point.length > 0 ? point[0] : null;
        String address = point.length > 1 ? point[1] : label;

        if (label != null)
        {
          Adapter item = new Adapter(label, address);
          this.points.add(item);
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, this.getClass(), "initialize the allowed connection points");
    }

    // selected stays null when no entry's name equals selectedPoint.
    for (int i = 0; i < this.points.size(); ++i)
    {
      Adapter item = (Adapter)this.points.get(i);

      if (item.getName().equals(selectedPoint))
      {
        this.selected = item;
        break;
      }
    }

  }


  public ObjectListView getPointList()
  {
    return this.points.getView();
  }


  public Adapter getLastPoint()
  {
    return (Adapter)this.points.first();
  }


  public Adapter getSelected()
  {
    return this.selected;
  }


  /**
   * Linear search that returns the first entry whose name matches, or null.
   */
  public Adapter findPoint(String label)
  {
    for (int i = 0; i < this.points.size(); ++i)
    {
      Adapter item = (Adapter)this.points.get(i);

      if (item.getName().equals(label))
      {
        return item;
      }
    }

    return null;
  }
}
