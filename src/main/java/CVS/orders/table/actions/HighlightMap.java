package CVS.orders.table.actions;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/**
 * Map that stores the current list of changes for values to highlight.
 *
 */
class HighlightMap extends LifecycleObject {

  /** Task used to update the map at some interval. */
  private HighlightTask task;
  /** Model associated with the table. */
  private StrategyTableModel model;
  /** Levels (bytes) of how long the cell represent a change. */
  private byte[][] levels;

  /**
   * Create highlight map for the numbers.
   *
   * @param model {@link StrategyTableModel} - model to handle.
   */
  public HighlightMap(StrategyTableModel model) {
    super();
    this.model = model;

    // The levels array is built before the task is scheduled, so the first decay already has cells
    // to work on.
    rebuildLevels();

    task = new HighlightTask(this);
    // Every 500 ms the task calls decay(); a cell set to 7 reaches 0 after seven ticks, about 3.5
    // seconds.
    TimerRegistry.getInstance().getDefaultGroup().schedule(task, 500L, 500L);
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }

    // The task is cancelled before the fields are cleared. Each method reads a field once into a
    // local, so a run in progress keeps its old references or returns on null.
    task.cancelSafely();
    levels = null;
    model = null;

    super.release();
  }

  /**
   * Rebuild levels map when number of rows change.
   */
  public void rebuildLevels() {
    StrategyTableModel model = this.model;
    if (model == null) {
      return;
    }
    try {
      int rows = model.getRowCount();
      int cols = model.getColumnCount();

      // Same dimensions keep the current array so running highlights survive. Any size change
      // replaces it with all-zero rows, which drops every highlight.
      byte[][] levels = this.levels;
      if (levels != null) {
        int levelRows = (levels.length > 0) ? levels.length : 0;
        int levelCols = (levelRows > 0) ? levels[0].length : 0;
        if (rows == levelRows && cols == levelCols) {
          return;
        }
      }
      // With zero rows the result is an empty array, and getLevel then returns NONE for every
      // cell.
      byte[][] newLevels = new byte[rows][];
      for (int i = 0; i < rows; ++i) {
        byte[] array = new byte[cols];
        newLevels[i] = array;
      }
      this.levels = newLevels;

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "MM - highlight - rebuild");
    }
  }

  /**
   * Obtain the level for the cell.
   *
   * @param row - row in the table.
   * @param col - column in the table.
   * @return {@link Priority} - highlight value to use.
   */
  public Priority getLevel(int row, int col) {
    Priority level;
    byte[][] levels = this.levels;
    if (levels != null) {
      try {
        // Cells outside the current array read as NONE, including cells beyond a size change that
        // has not been rebuilt yet.
        if (row >= 0 && row < levels.length) {
          byte[] columns = levels[row];
          if (col >= 0 && col < columns.length) {
            // Levels share a priority in pairs: 6 and 5 are HIGH, 4 and 3 MEDIUM, 2 and 1 LOW.
            switch (columns[col]) {
              case 0:
                level = Priority.NONE;
                break;
              case 1:
              case 2:
                level = Priority.LOW;
                break;
              case 3:
              case 4:
                level = Priority.MEDIUM;
                break;
              case 5:
              case 6:
                level = Priority.HIGH;
                break;
              default:
                return Priority.NONE;
            }
            return level;
          }
        }
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "MM - highlight - level");
      }
    }
    return Priority.NONE;
  }

  /**
   * Mark the cell as changed (maximum level of changes).
   *
   * @param row - row in the table.
   * @param col - column in the table.
   */
  public void setHighlight(int row, int col) {
    byte[][] levels = this.levels;
    if (levels != null) {
      try {
        if (row >= 0 && row < levels.length) {
          byte[] columns = levels[row];
          if (col >= 0 && col < columns.length) {
            // After the first decay the cell reads HIGH for levels 6 and 5, then steps down one
            // priority every two ticks.
            columns[col] = 7;
          }
        }
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "MM - highlight - level");
      }
    }
  }

  /**
   * Decay the each cell (reduce the level each period of time).
   */
  final void decay() {
    StrategyTableModel model = this.model;
    if (model == null) {
      return;
    }
    byte[][] levels = this.levels;
    if (levels == null) {
      return;
    }
    try {
      for (int row = 0; row < levels.length; ++row) {
        byte[] columns = levels[row];
        for (int col = 0; col < columns.length; ++col) {
          byte column = columns[col];
          if (column > 0) {
            --column;
            columns[col] = column;
            // Repaint only on the even levels 6, 4, 2 and 0, which are exactly where the priority
            // changes.
            if (column % 2 == 0) {
              // the cell need to repaint
              model.fireTableCellUpdated(row, col);
            }
          }
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "MM - highlight - update");
    }
  }
}
