package CVS.ui.options;

import CVS.whatif.WhatIfController;
import CVS.uds.ui.UdsBuilder;
import CVS.properties.PropertyContainer;

import java.util.HashSet;
import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * This implementation of the Table Column Model holds the several instances of
 * Strike Columns added to a Strikes Table Model.
 *
 */
class StrikeColumnModel extends DefaultTableColumnModel {
    /** When true, calls and puts have the same visibility. */
    private boolean symmetric;
    /** Names of all columns added. */
    private HashSet columnNames;
    /** Synchronization lock. */
    private Object lock = new Object();
    /** When true, the column names are no longer tracked. */
    private boolean frozen = false;
    /** When true, fixed individual columns mirror each others. */
    private boolean mirrorFixed;
    /** Handles the move of columns. */
    private StrikeColumnMoveManager moveManager;
    /** Number of call columns added by the last rebuild. */
    private int callCount = 0;
    /** Index just past the centre columns added by the last rebuild. */
    private int centreEnd = 0;

    /**
     * Builds a new Strike Column Model.
     */
    public StrikeColumnModel() {
        super();
        symmetric = true;
        // A fresh model counts as symmetric until rebuildColumns compares the calls and puts
        // visibility.
        columnNames = new HashSet();
    }//end constructor

    /**
     * Freezes this column model and clears the tracked column names.
     */
    public void freeze() {
        if(frozen) {
            return;
        }

        frozen = true;
        // After freezing, containsColumn returns false for every name, and a second call does
        // nothing.
        columnNames.clear();
    }//end method freeze

    /**
     * Returns a flag to indicate if this column model is frozen or not.
     *
     * @return <code>true</code> if this is frozen; or
     *         <code>false</code> otherwise
     */
    public boolean isFrozen() {
        return frozen;
    }//end method isFrozen

    /**
     * Assigns the move manager that allows to move columns based on the
     * current properties settings.
     *
     * @param manager  the move manager
     */
    public void setMoveManager(final StrikeColumnMoveManager manager) {
        moveManager = manager;
    }//end method setMoveManager

    /**
     * Returns a flag to indicate if the specified column is currently part of
     * this column model.
     *
     * @param columnName  the name of the column to look for
     *
     * @return <code>true</code> if the column is included; or
     *         <code>false</code> otherwise
     */
    public boolean containsColumn(final String columnName) {
        // A frozen model answers false for every name, even one that is currently shown.
        if(!isFrozen() && columnNames != null) {
            return columnNames.contains(columnName);
        }

        return false;
    }//end method containsColumn("String")

    /**
     * Adds a new strike column.
     *
     * @param column  the new column
     */
    @Override
    public void addColumn(final TableColumn column) {
        super.addColumn(column);

        if(column instanceof StrikeColumn) {
            StrikeColumn sc = (StrikeColumn)column;
            final String name = sc.getName();
            // Names are keyed by kind, so two columns of the same kind share one entry and
            // removing either of them drops the name.
            columnNames.add(name);
        }
    }//end method addColumn

    /**
     * Removes an existing strike column.
     *
     * @param column  the column to be removed
     */
    @Override
    public void removeColumn(final TableColumn column) {
        super.removeColumn(column);

        if(column instanceof StrikeColumn) {
            StrikeColumn sc = (StrikeColumn)column;
            final String name = sc.getName();
            columnNames.remove(name);
        }
    }//end method removeColumn

    /**
     * Adds columns for calls on the left and columns for puts on the right.
     * Removes all preexisting columns.
     *
     * @param settings  the current settings to be used (required)
     * @param uds       the current UDS builder
     * @param whatIfs   the current What-If controller
     */
    public void rebuildColumns(TableProperties settings,
        final UdsBuilder uds, final WhatIfController whatIfs) {
        //! Prevent changes to the columns from other threads
        synchronized(lock) {
            // The loops below read copies of the settings' lists rather than the lists themselves.
            Vector callCols = new Vector(settings.getStrikesCallsColumns());
            Vector putCols = new Vector(settings.getStrikesPutsColumns());
            final PropertyContainer pc = settings.getPropertyStore();

            //keep track of the visibility of puts
            final boolean putsVisible = ((Boolean)pc.getProperty("Show_Puts").getValue()).
                booleanValue();

            //keep track of the visibility of the call visibility switch
            final boolean callsVisible = ((Boolean)pc.getProperty("Show_Calls").getValue()).
                booleanValue();

            //! Check if symmetry is possible
            symmetric = callsVisible == putsVisible; //<- Symmetry

            //remove all existing columns
            while(getColumnCount() > 0) {
                // Removing from the end keeps the remaining indexes valid, and going through
                // removeColumn also drops each name from the tracked set.
                TableColumn col = getColumn(getColumnCount() - 1);
                removeColumn(col);
            }

            callCount = 0;
            centreEnd = 0;

            // An empty call list leaves the model with no columns; element 0 of each list is the
            // strike entry used for the centre column.
            if(callCols.size() == 0) {
                return;
            }

            //these are the indices of the new columns to be added.
            int colIndex = 0;
            // Model indexes are handed out from 0 in the order columns are added, so after a
            // rebuild the view order equals the model order.
            byte theColumnType = 1; //<- Calls

            //loop through the call columns in reverse order, skipping the
            //first one, and add a column to this table column model for each.
            if(callsVisible || (!putsVisible && !callsVisible)) {
                // Element 0 is skipped because it is the strike entry. Adding in reverse places
                // element 1 next to the strike: [S, a, b, c] gives c, b, a, S. Calls are also
                // shown when neither side is visible.
                for(int i = callCols.size() - 1; i > 0; --i) {
                    //loads the ItemRef object for this call field specified in the callFields vector.
                    ItemRef ip = (ItemRef)callCols.elementAt(i);
                    //add the column using this model index and with the attributes
                    //specified in the item reference.
                    StrikeColumn col = new StrikeColumn(theColumnType,
                        colIndex++,
                        ip.getIndex(), //<- Width
                        ip.getParent(), //<- Kind
                        ip.getName()); //<- Name

                    //add the column to the column model.
                    this.addColumn(col);
                }
            }

            callCount = colIndex;

            //then add the strike column
            ItemRef ip = (ItemRef)callCols.firstElement();
            //add the column using this model index and with the attributes
            //specified in the item reference.
            boolean strictOnly = (uds == null || !uds.isActive()) &&
                (whatIfs == null || !whatIfs.isReady() || !whatIfs.isActive());
            // The plain strike column is used only when no UDS builder is active, no What-If
            // controller is both ready and active, and Include_CP_Columns is off; otherwise flag
            // columns 20 pixels wide flank the strike.
            if(strictOnly && !settings.getBoolean("Include_CP_Columns")) {
                StrikeColumn col = new StrikeColumn((byte) 0,
                    colIndex++,
                    ip.getIndex(), //<- Width
                    ip.getParent(), //<- Kind
                    ip.getName());

                this.addColumn(col);
            } else {
                // The call flag appears when calls are shown, or when puts are hidden as well.
                if(callsVisible || !putsVisible) {
                    StrikeColumn fixedCol = new StrikeColumn((byte) 0,
                        colIndex++,
                        20, //<- Width
                        OptionColumn.SELECT_CALL_COLUMN,
                        "C"); //<- Call flag
                    this.addColumn(fixedCol);
                }

                StrikeColumn col = new StrikeColumn((byte) 0,
                    colIndex++,
                    ip.getIndex(), //<- Width
                    ip.getParent(), //<- Kind
                    ip.getName()); //<- Name
                this.addColumn(col);
                // The put flag appears when puts are shown, or when calls are hidden as well.
                if(putsVisible || !callsVisible) {
                    StrikeColumn fixedCol = new StrikeColumn((byte) 0,
                        colIndex++,
                        20, //<- Width
                        OptionColumn.SELECT_PUT_COLUMN,
                        "P"); //<- Put flag
                    this.addColumn(fixedCol);
                }
            }

            centreEnd = colIndex;

            // Mirroring keeps put element 1 next to the strike, like the calls: [S, x, y] gives S,
            // x, y. Without mirroring the put order is reversed and gives S, y, x.
            mirrorFixed = settings.getBoolean("Mirror Fixed Columns Calls and Puts");
            //specifies whether to add the put columns to column model.
            if(putsVisible || (!putsVisible && !callsVisible)) {

                //set other params before adding put fields
                theColumnType = 2; //<- Puts

                if(mirrorFixed) {
                    // Element 0 of the put list is skipped too, since the strike column was
                    // already added from the call list.
                    for(int i = 1; i < putCols.size(); i++) {
                        //loads the ItemRef object for this put field specified in the putCols vector.
                        ip = (ItemRef)putCols.elementAt(i);
                        //add the column using this model index and with the attributes
                        //specified in the item reference.
                        StrikeColumn col = new StrikeColumn(theColumnType,
                            colIndex++,
                            ip.getIndex(), //<- Width
                            ip.getParent(), //<- Kind
                            ip.getName());

                        //add the column to the column model.
                        this.addColumn(col);
                    }
                } else {
                    for(int i = putCols.size() - 1; i > 0; --i) {
                        //loads the ItemRef object for this put field specified in the putCols vector.
                        ip = (ItemRef)putCols.elementAt(i);
                        //add the column using this model index and with the attributes
                        //sepcified in the item reference.
                        StrikeColumn col = new StrikeColumn(theColumnType, colIndex++, ip.getIndex(), ip.getParent(), ip.getName());

                        //add the column to the column model.
                        this.addColumn(col);
                    }
                }
            }

        }//! End for synchronization
    }//end method rebuildColumns
    
    /**
     * Updates the column widths.
     *
     * @param widths  the column widths as saved in the table
     */
    public void updateWidths(final Vector widths) {
        //! Prevent changes to the columns from other threads
        synchronized(lock) {
            try {
                // An index going out of range ends the update quietly, leaving the remaining
                // columns at their current widths.
                for(int i = 0; i < getColumnCount(); ++i) {
                    // Every column is expected to be a StrikeColumn; rebuildColumns only ever adds
                    // that type.
                    final StrikeColumn column = (StrikeColumn)getColumn(i);
                    final OptionColumn kind = column.getKind();

                    final ItemRef ir = findColumnProperty(widths, kind);
                    if(ir != null) {
                        // The width is read from the same ItemRef index field that rebuildColumns
                        // uses as the initial width.
                        column.setPreferredWidth(ir.getIndex());
                    }
                }
            } catch(ArrayIndexOutOfBoundsException aioobe) {
            }
        }
    }//end method updateWidths("Vector")

    /**
     * Goes through the specified list of column properties and find the one
     * that represents the specified column kind.
     *
     * @param props  the current list of column properties
     * @param kind   the kind of column to be found
     *
     * @return the found column properties added to the list; or
     *         <code>null</code> if there is no such item
     */
    private ItemRef findColumnProperty(final Vector props,
        final OptionColumn kind) {
        //! Go through all column properties
        for(int i = 0; i < props.size(); ++i) {
            //! Get the correct column properties
            final ItemRef ir = (ItemRef)props.elementAt(i);
            // Kinds are compared by identity, and the first matching entry wins.
            if(ir.getParent() == kind) {
                return ir;
            }
        }

        //! Item was not found
        return null;
    }//end method findColumnProperty

    /**
     * Indicates if calls and puts had the same visibility when the columns
     * were last rebuilt.
     *
     * @return <code>true</code> if calls and puts have the same visibility
     */
    public boolean isSymmetric() {
        return symmetric;
    }//end method isSymmetric

    /**
     * Returns the first index with the specified column type.
     *
     * @param type  the column type to be located
     *
     * @return the first index of a column with the specified type, or -1 if it
     *         was not found
     */
    public int firstIndexOf(final byte type) {
        //! Get the number of columns included
        final int count = getColumnCount();
        // Positions come from the group sizes recorded by the last rebuild: calls first, then the
        // centre columns, then puts. A count of 0 or 1 gives -1.
        if(count > 1) {
            if(type == 1) {
                return (callCount > 0) ? 0 : -1; //<- Calls are the first columns
            } else if(type == 2) {
                return (centreEnd < count) ? centreEnd : -1; //<- Puts after the centre columns
            }

            //! Centre columns sit between calls and puts
            return callCount;
        }

        //! No columns included at the moment
        return -1;
    }//end method firstIndexOf

    /**
     * Returns the last index with the specified column type.
     *
     * @param type  the column type to be located
     *
     * @return the last index of a column with the specified type, or -1
     */
    public int lastIndexOf(final byte type) {
        //! Get the number of columns included
        final int count = getColumnCount();
        if(count > 1) {
            if(type == 1) {
                // The last call column sits just before the centre columns.
                return callCount - 1; //<- Calls before the strike column
            } else if(type == 2) {
                return (centreEnd < count) ? (count - 1) : -1; //<- Puts are the last columns
            }

            //! Centre columns sit between calls and puts
            return centreEnd - 1;
        }

        //! No columns at the moment
        return -1;
    }//end method lastIndexOf

    /**
     * Returns the kind of column the specified column is.
     *
     * @param index    the column index
     *
     * @return The kind of column currently with the specified index.
     */
    public OptionColumn getKindAt(final int index) {
        // The cast expects a StrikeColumn at every index.
        final StrikeColumn sc = (StrikeColumn)getColumn(index);
        return (sc != null)? sc.getKind() : null;
    }//end method getKindAt

    /**
     * Overrides the move operation so that a column is only moved when the
     * move manager allows it, and the settings are updated afterwards.
     *
     * @param from  the index from where the column originates.
     * @param to    the index to where the column will be moved.
     */
    @Override
    public void moveColumn(final int from, final int to) {
        //! If both indexes are the same, move to the same spot
        if(from == to) {
            // Moves to the same index still reach DefaultTableColumnModel, which fires a
            // columnMoved event without changing the order; header drags rely on these events for
            // repainting.
            super.moveColumn(from, to);
            return;
        }

        //! Check if we can continue with this column move operation
        boolean okay = false;
        // Without a move manager every real move is refused.
        final StrikeColumnMoveManager manager = moveManager;
        if(manager != null) {
            okay = manager.canMove(from, to);
        }

        //! Check if the operation is okay or not
        if(okay) {
            //! Continue with the move operation indeed
            super.moveColumn(from, to);
            //! Update the settings for the moved column
            manager.handleColumnMove(from, to);
        }
    }//end method moveColumn("int", "int")
}//end class StrikeColumnModel
