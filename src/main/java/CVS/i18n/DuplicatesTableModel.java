package CVS.i18n;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.model.TableModelBase;
import CVS.util.Sorter;

import java.util.Iterator;
import java.util.Objects;

/**
 * Single-column model that lists the English texts found to be duplicates, sorted.
 */
class DuplicatesTableModel extends TableModelBase
{
  private ObjectList data; // Holds the duplicates found
  final DuplicatesPanel owner;


  public DuplicatesTableModel(DuplicatesPanel owner)
  {
    super();

    Objects.requireNonNull(owner);

    data = new ObjectList();
    this.owner = owner;
  }


  /**
   * Clears the data in the model
   */
  public void clear()
  {
    // Empties the list without sending a change event. It is called only while the panel is being
    // torn down.
    data.release();
  }


  @Override
  public int getRowCount()
  {
    return data.size();
  }


  @Override
  public int getColumnCount()
  {
    return 1;
  }


  @Override
  public String getColumnName(int columnIndex)
  {
    return "ENG";
  }


  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    // Only one column exists, so the column index is ignored.
    return data.get(rowIndex);
  }


  /**
   * Load the data in the model
   * @param instances the keys of the duplicates, or null to leave the model empty
   */
  public void load(Iterator instances)
  {
    data.clear();

    if (instances != null)
    {
      // The keys come from a hash map with no useful order. They are sorted so the rows read
      // alphabetically and the order stays the same between runs.
      data.addAll(instances);

      // Sort the loaded data
      Sorter.sort(data);
    }

    // Notify the data has been changed
    fireTableDataChanged();
  }
}
