package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * Ensures that the moving columns do not compromise the symmetry of the
 * options table columns.<br>
 * <br>
 * Columns located before the Strike column (or the Calls flag column, when
 * the Calls and Puts flag columns are included) can only be moved before it,
 * and columns located after the Strike column (or the Puts flag column) can
 * only be moved after it. The Strike and flag columns cannot be moved.
 *
 */
class StrikeColumnMoveManager extends LifecycleObject
  implements RowConsumer {
  /** Mouse listener to handle manipulation of the table header. */
  private HeaderDragListener listener;
  /** The header to be listened to. */
  private JTableHeader header;
  /** The column model currently in use. */
  private StrikeColumnModel columnModel;
  /** The settings to be updated. */
  private TableProperties strikeSettings;

  /**
   * Default constructor given the model that currently manages the columns
   * to be moved.
   *
   * @param model  the assigned column model
   */
  public StrikeColumnMoveManager(final StrikeColumnModel model) {
    columnModel = model;
    // The listener exists before the manager registers itself with the model, so attach can use it
    // at once.
    listener = new HeaderDragListener(this);

    //! Include the move manager to the columns model
    model.setMoveManager(this);
  }//end constructor("StrikeColumnModel")

  /**
   * Release all used resources.
   */
  @Override
  public void release() {
    // Releasing twice is harmless; the second call returns here.
    if(isReleased2()) {
      return;
    }

    super.release();
    // detach must run before the listener is cleared, because removeMouseMotionListener needs the
    // same listener instance that attach added.
    detach(); //<- Release the header
    listener = null; //<- Release listener
    header = null;
    columnModel = null;
    strikeSettings = null;
  }//end method release

  /**
   * Attaches the specified column header so that any movements of the columns
   * are handled properly in the model and settings.
   *
   * @param header  the source of the columns to be moved
   */
  public void attach(final JTableHeader header) {
    // Detaching first keeps the listener registered on at most one header at a time.
    detach();
    this.header = header;
    this.header.addMouseMotionListener(listener);
  }//end method attach("JTableHeader")

  /**
   * Removes the mouse listener from the current header. If there is no header
   * available, then nothing will be done.
   */
  public void detach() {
    final JTableHeader current = header;
    if(current != null) {
      current.removeMouseMotionListener(listener);
      header = null;
    }
  }//end method detach

  /**
   * Defines the properties to be modified after successful column moving.
   *
   * @param settings  the current settings
   */
  public void setSettings(final TableProperties settings) {
    // A null argument keeps the previous settings; only release clears them.
    if(settings == null) {
      return;
    }

    strikeSettings = settings;
  }//end method setSettings

  /**
   * Updates the current properties and column model to reflect the move of
   * the specified column. Note that the given indices should <b>be</b> the
   * column indices in the column model.
   *
   * @param from  the index of the column to be moved
   * @param to    the new index of the moving column
   *
   * @see StrikeColumnModel#moveColumn(int, int)
   */
  public void handleColumnMove(final int from, final int to) {
    if(from < 0 || to < 0) {
      return;
    }

    //! Check that the right settings are available
    if(strikeSettings == null) {
      return;
    }

    //! Check that the right column model is available
    if(columnModel == null) {
      return;
    }

    // This runs after the model has moved the column, so kinds are read at their new positions.
    // Swapping the two entries matches a move by one place, which is how header drags arrive.
    final int sourceKey = findPropertyIndex(from);
    final int targetKey = findPropertyIndex(to);
    if(sourceKey >= 0 && targetKey >= 0) {
      try {
        swapProperties(getPropertiesFor(from), sourceKey, targetKey);
        // The table is reached through the attached header.
        header.getTable().repaint();
      } catch(Throwable t) {
        final String msg = "Strikes table column movement manager - Handle column movement";
        ErrorReporter.report(t, getClass(), msg);
      }
    }
  }//end method handleColumnMove("int", "int")

  /**
   * Returns a flag to indicate if the specified column located at the
   * specified index can be moved to the given index.
   *
   * @param index  the original index of the column being moved
   * @param target the new requested index for the column
   *
   * @return <code>true</code> if the column can be moved; or
   *         <code>false</code> otherwise
   */
  public boolean canMove(final int index, final int target) {
    //! Validate the given indices. They must be non-negative
    if(index < 0 || target < 0) {
      return false;
    }

    //! If the indices are the same, then it's okay
    if(index == target) {
      return true;
    }

    //! Verify that the column model and settings are assigned at the moment
    if(strikeSettings == null) {
      return false;
    }

    final StrikeColumnModel model = columnModel;
    if(model == null) {
      return false;
    }

    //! Assume that the drag is not allowed
    boolean canBeDropped = false;

    //! Check if the column can be dropped or not
    try {
      //! Get the column currently being dragged
      final StrikeColumn sc = (StrikeColumn)model.getColumn(index);
      final OptionColumn oc = sc.getKind();
      //! Strike, Put flag and Calls flag columns are yet reserved
      if(oc == OptionColumn.STRIKE_COLUMN || oc == OptionColumn.SELECT_PUT_COLUMN || oc == OptionColumn.SELECT_CALL_COLUMN) {
        // The strike column and the flag columns never move.
        return false;
      }

      //! Check the drop location
      boolean calls = false;
      final int stopSpot = getStopIndex(index);
      // The side is chosen by position relative to the stop column. For a b C S P x y, a column at
      // 1 must stay below C at 2, and a column at 5 must stay above P at 4.
      calls = index < stopSpot;

      //! Set the flag according to the calculated restriction
      if(calls) {
        //! Verify the next expected movement considering the stop index
        canBeDropped = target < stopSpot;
      } else {
        //! From the right-side of the table, the target should be above the stop
        canBeDropped = target > stopSpot;
      }
    } catch(Throwable t) {
      final String msg = "Advanced Options - Strikes Table Column Order Manager - Failed to move column from index " + index + " to index " + target;
      // On any failure the move is refused, since canBeDropped is still false.
      ErrorReporter.report(t, getClass(), msg);
    }

    //! Indicate if the column can be moved
    return canBeDropped;
  }//end method canMove("int", "int")

  /**
   * Handles the drag of the specified table header and prevents the dragged
   * column from being moved to a position that compromises the symmetry of
   * the columns.
   *
   * @param header  the source of the events
   */
  void handleHeaderDrag(final JTableHeader header) {
    if(header == null) {
      return;
    }

    //! Get the currently dragged column
    final TableColumn clmn = header.getDraggedColumn();
    if(!(clmn instanceof StrikeColumn)) {
      return;
    }

    //! We are interested in all columns except the fixed ones
    final StrikeColumn sc = (StrikeColumn)clmn;
    //! Strike, Put flag and Calls flag columns are yet reserved
    final OptionColumn oc = sc.getKind();
    if(oc == OptionColumn.STRIKE_COLUMN || oc == OptionColumn.SELECT_PUT_COLUMN || oc == OptionColumn.SELECT_CALL_COLUMN) {
      // Resetting the distance makes a fixed column snap back while the mouse is still dragging.
      header.setDraggedDistance(0);
      return;
    }

    //! Get the current index of this column
    final int index = findViewIndex(clmn.getModelIndex());
    if(index < 0) {
      return;
    }

    try {
      //! Load possible limiting column
      final int stopSpot = getStopIndex(index);

      //! Check if we are trying to go over the stop column or not
      final int movement = header.getDraggedDistance();
      final boolean calls = index < stopSpot;

      //! Compare distances normally
      final Rectangle originRect = header.getHeaderRect(index);
      final Rectangle stopRect = header.getHeaderRect(stopSpot);
      if(calls) {
        //! We cannot go over the stop option column
        if(originRect.x + originRect.width + movement > stopRect.x) {
          // Clearing the dragged column ends the drag for the rest of this gesture.
          header.setDraggedColumn(null);
        }
      } else {
        //! This is right side: We cannot go before the stop
        if(originRect.x + movement < stopRect.x  + stopRect.width) {
          // A right-side column's left edge plus the offset may not pass before the stop's right
          // edge.
          header.setDraggedColumn(null);
        }
      }
    } catch(Throwable t) {
      final String msg = "Strikes table columns movement manager - Handle mouse dragged on table header";
      ErrorReporter.report(t, getClass(), msg);
    }
  }//end method handleHeaderDrag

  /**
   * Returns the index as seen in the header of the options table.
   *
   * @param index  the model index of the column
   *
   * @return the column index as seen by the header
   */
  private int findViewIndex(final int index) {
    //! Verify that the right column model is specified
    final StrikeColumnModel model = columnModel;
    if(model == null) {
      return -1;
    }

    //! Search the Column index in the table model
    int index2 = -1;
    // The first column with a matching model index wins; -1 means no column has it.
    for(int i = 0; i < model.getColumnCount(); ++i) {
      final TableColumn tc = model.getColumn(i);
      if(tc != null && tc.getModelIndex() == index) {
        index2 = i;
        break;
      }
    }

    return index2;
  }//end method findViewIndex

  /**
   * Returns the index in the properties Vectors for the column located at
   * the specified index.
   *
   * @param index  the index of the column
   *
   * @return the corresponding index in the properties vector
   */
  private int findPropertyIndex(final int index) {
    if(index < 0) {
      return -1;
    }

    //! Check that the right column model and settings are available
    final TableProperties settings = strikeSettings;
    final StrikeColumnModel model = columnModel;
    if(settings == null) {
      return -1;
    }

    int pIndex = -1;
    try {
      final StrikeColumn column = (StrikeColumn)model.getColumn(index);
      final OptionColumn ci = column.getKind();
      //! Get the properties where the column is located at
      final Vector props = getPropertiesFor(index);
      //! Search the index of the property item
      for(int i = 0; i < props.size(); ++i) {
        final ItemRef ir = (ItemRef)props.elementAt(i);
        // Kinds are compared by identity; the result is -1 when the kind is not listed or the
        // lookup fails.
        if(ci == ir.getParent()) {
          pIndex = i;
          break;
        }
      }
    } catch(Throwable t) {
      final String msg = "Strikes table columns manager - Find model index ";
      ErrorReporter.report(t, getClass(), msg);
    }

    return pIndex;
  }//end method findPropertyIndex

  /**
   * Swaps the properties located at the specified indexes.
   *
   * @param props   the vector where the properties are located
   * @param index1  the index of the first item to be swapped
   * @param index2  the index of the second item to be swapped
   */
  private void swapProperties(final Vector props, final int index1,
    final int index2) {
    if(props == null) {
      return;
    }

    if(index1 < 0 || index1 >= props.size() || index2 < 0 || index2 >= props.size()) {
      return;
    }

    try {
      //! Swap the items
      final ItemRef ir1 = (ItemRef)props.elementAt(index1);
      // The two entries are swapped inside the given vector itself.
      props.setElementAt((ItemRef)props.elementAt(index2), index1);
      props.setElementAt(ir1, index2);
    } catch(Throwable t) {
      final String msg = "Strikes table columns manager - Swap columns in the properties vector";
      ErrorReporter.report(t, getClass(), msg);
    }
  }//end method swapProperties("Vector", "int", "int")

  /**
   * Returns the index of the column that limits the move of the specified
   * column.
   *
   * @param index  the original index of the column being dragged
   *
   * @return the index of the limiting column, or -1
   */
  private int getStopIndex(final int index) {
    if(index < 0) {
      return -1;
    }

    //! Check that the right settings has been specified
    final StrikeColumnModel model = columnModel;
    final TableProperties settings = strikeSettings;
    if(model == null || settings == null) {
      return -1;
    }

    //! Search for the strike column index
    final int sIndex = indexOfKind(OptionColumn.STRIKE_COLUMN);
    if(sIndex < 0) {
      return -1;
    }

    int stopIndex = -1;
    //! Get the column that will limit the column drag
    try {
      //! Load whether the Call and Puts flag columns are included or not
      final boolean addCP = settings.getBoolean("Include_CP_Columns");
      final boolean calls = index < sIndex;

      //! If the Calls and Puts flags are included, then they limit the drag
      if(calls) {
        //! Check the correct stoping column type
        final OptionColumn kind = addCP? OptionColumn.SELECT_CALL_COLUMN : OptionColumn.STRIKE_COLUMN;
        stopIndex = indexOfKind(kind);
      } else {
        //! Check the correct stoping column type
        final OptionColumn kind = addCP? OptionColumn.SELECT_PUT_COLUMN : OptionColumn.STRIKE_COLUMN;
        stopIndex = indexOfKind(kind);
      }
    } catch(Throwable t) {
      final String msg = "Strikes Table Columns Movement Manager - Get Stop column index for moving column";
      ErrorReporter.report(t, getClass(), msg);
    }

    return stopIndex;
  }//end method getStopIndex

  /**
   * Returns the first index of the specified column kind in the current column
   * model containing the Strike and corresponding calls and puts.
   *
   * @param kind  the kind to be searched
   *
   * @return the first index of the column (visible only), or -1 if not found
   */
  private int indexOfKind(final OptionColumn kind) {
    if(kind == null) {
      return -1;
    }

    //! Check that the right model is available
    final StrikeColumnModel model = columnModel;
    if(model == null) {
      return -1;
    }

    //! Find the option column by the given kind
    int index = -1;
    // The first column of the requested kind wins.
    for(int i = 0; i < model.getColumnCount(); ++i) {
      final OptionColumn ok = model.getKindAt(i);
      if(ok == kind) {
        index = i;
        break;
      }
    }

    //! Return the found index possible unknown
    return index;
  }//end method indexOfKind

  /**
   * Returns the properties items that are modified by this class to keep track
   * of the location of calls, puts and other columns.
   *
   * @param index  the index of the column to be used
   *
   * @return the identifying items for the column
   * @see #handleColumnMove(int, int)
   */
  private Vector getPropertiesFor(final int index) {
    if(index < 0) {
      return null;
    }

    //! Check that we have settings available
    final TableProperties settings = strikeSettings;
    if(settings == null) {
      return null;
    }

    //! Check to which elements are being moved
    return (index > indexOfKind(OptionColumn.STRIKE_COLUMN))?
      settings.getStrikesPutsColumns() : settings.getStrikesCallsColumns();
  }//end method getPropertiesFor

  /**
   * Attaches this consumer to the options table of the specified view.
   *
   * @param view  the options view
   */
  @Override
  public void accept(final OptionsView view) {
    if(view == null) {
      return;
    }

    //! Check that the options table is ready to be listened to
    final StrikesTable table = view.getStrikesTable();
    if(table == null) {
      return; //<- Nothing to listen to
    }

    //! Attach the listener here
    table.attachHeader(this);
  }//end method accept("OptionsView")
}//end class StrikeColumnMoveManager
