/*
 * Wraps a two-dimensional array of AccountField cells and answers its size and single-cell
 * lookups. It returns 0 or null instead of throwing when the grid is released, empty or indexed
 * out of range.
 */
package CVS.fix.orderentry;

import CVS.LifecycleObject;
import CVS.order.AccountField;

public class CellGrid extends LifecycleObject
{
  private AccountField[][] cells;

  public
  CellGrid(
    AccountField[][] array)
  {
    cells = array;
  }

  public
  CellGrid(
    CellGrid value)
  {
    // The new grid shares the other grid's array rather than copying it, so both see the same
    // cells.
    cells = (
      (value == null) ? null : value.cells);
  }

  @Override
  public void release()
  {
    // A second release returns here, so the superclass release runs only once.
    if (isReleased2())
    {
      return;
    }
    cells = null;
    super.release();
  }

  public int getRowCount()
  {
    Object[][] grid = cells;
    if (grid == null)
    {
      return 0;
    }
    return grid.length;
  }

  public int getColumnCount()
  {
    Object[][] grid = cells;
    if (grid == null)
    {
      return 0;
    }
    if (grid.length == 0)
    {
      return 0;
    }
    // The width comes from the first row only; getCell checks each row's own length, so uneven
    // rows stay safe.
    return grid[0].length;
  }

  public AccountField getCell(int row, int column)
  {
    Object[][] grid = cells;
    if (grid == null)
    {
      return null;
    }

    int d0 = grid.length;
    if (d0 == 0)
    {
      return null;
    }
    if (row < 0)
    {
      return null;
    }

    if (row >= d0)
    {
      return null;
    }
    Object[] rowCells = grid[row];

    int d1 = rowCells.length;
    if ((column < 0) ||
      (column >= d1))
    {
      return null;
    }

    return (AccountField)rowCells[column];
  }

}
