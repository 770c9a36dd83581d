package CVS.i18n;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.model.TableModelBase;
import CVS.util.Sorter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Two-column model of the category and ID pairs for one duplicate text. The data list holds the
 * categories, and the ids map gives each category its ID.
 */
class InstancesTableModel extends TableModelBase
{
  private ObjectList data;
  private HashMap ids;
  final DuplicatesPanel owner;


  public InstancesTableModel(DuplicatesPanel owner)
  {
    super();

    Objects.requireNonNull(owner);

    data = new ObjectList();
    ids = new HashMap();
    this.owner = owner;
  }


  /**
   * Clears the data in the model
   */
  public void clear()
  {
    data.release();
    ids.clear();
  }


  @Override
  public int getRowCount()
  {
    return data.size();
  }


  @Override
  public int getColumnCount()
  {
    return 2;
  }


  @Override
  public String getColumnName(int columnIndex)
  {
    return (columnIndex == 0) ? "Category" : "Id";
  }


  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    if (columnIndex == 0)
    {
      return data.get(rowIndex);
    }

    // The ID is looked up by category and not by row, so sorting the category list keeps each
    // row's pair together. This relies on each category appearing once per group, which the
    // index's per-category map provides.
    String category = (String) data.get(rowIndex);
    return (category == null) ? null : ids.get(category);
  }


  /**
   * Load the instances of duplicate
   * @param instances the category and ID pairs, or null to leave the model empty
   */
  public void load(Iterator instances)
  {
    data.clear();
    ids.clear();

    if (instances != null)
    {
      // Extract category and identifier
      Map.Entry instance;
      while (instances.hasNext() == true)
      {
        instance = (Map.Entry) instances.next();

        data.add((String) instance.getKey());
        // A repeated category would overwrite its earlier ID in the map but still add a second
        // row, and both rows would then show the same ID.
        ids.put((String) instance.getKey(), (String) instance.getValue());
      }

      // Sort the loaded data by category
      Sorter.sort(data);
    }

    // Notify the data has been changed
    fireTableDataChanged();
  }

}
