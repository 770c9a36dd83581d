package CVS.ui.options;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.DualListPanel;
import CVS.i18n.Messages;

import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JList;

/**
 * The panel where the available options are selected.
 *
 */
class StrikesPanel extends ComponentPanel
  implements SelectionListener {
  /** Synchronize the view of the option chains. */
  private ListSelectionSync selection;
  /** The call plans. */
  private CallsSelectionPane callsList;
  /** The put plans. */
  SelectionPane putsList;

  /**
   * Builds a new plan panel with the calls and puts options lists.
   *
   * @param props the properties that have already been loaded or constructed.
   * @param rowH  row height for the tables
   * @param calH  header height
   */
  public StrikesPanel(final TableProperties props, final int rowH, final int calH) {
    // The lists must exist before layoutLists adds them to the panel.
    super();
    initLists(props, rowH, calH);
    layoutLists();
  }//end constructor("TableProperties", "int", "int")
  
  /**
   * Jobs to be performed before being removed from the hierarchy of
   * containers.
   */
  @Override
  public void destroy() {
    // Teardown is skipped entirely when canClose() returns true.
    if(canClose()) {
      return ;
    }

    //! One-by-one
    selection.release();
    callsList.destroy();
    // The listener is removed before the put pane is destroyed, so it no longer calls back into
    // this panel.
    putsList.removeListener(this);
    putsList.destroy(); //<- One-by-one
    super.destroy();
  }//end method destroy

  /**
   * Initialize both dual lists: calls and puts for the option plans.
   *
   * @param props  plan properties (the properties which have already been loaded or constructed).
   * @param rowH   row height for the tables
   * @param calH   header height
   */
  private void initLists(final TableProperties props, final int rowH, final int calH) {
    // Only the calls pane receives this panel and the hidden columns; the puts pane gets just the
    // put columns.
    callsList = new CallsSelectionPane(this, props.getStrikesCallsColumns(),
                          props.getHiddenStrikesColumns(),
                          rowH, calH);
    callsList.setTitle(Messages.getMessage("Properties", "id_displayed_calls"));
    putsList = new SelectionPane(props.getStrikesPutsColumns(),
                                      rowH, calH);
    putsList.setCountText(Messages.getMessage("Properties", "id_displayed_puts"));
    //! The strikes panel will listen to selection events
    putsList.addListener(this);

    final JList leftList = callsList.getList();
    // The two JLists are taken from the panes so their view positions can be kept in step.
    final JList rightList = putsList.getList();

    //sync the view position of the two lists
    selection = new ListSelectionSync(this, leftList, rightList);

  }//end method initLists

  /**
   * Layout both dual lists: for calls and for puts.
   */
  private void layoutLists() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    add(callsList);
    add(Box.createHorizontalStrut(5));
    add(putsList);
    add(Box.createHorizontalStrut(5));
    // The glue takes up the spare width, so both lists stay at their preferred size on the left.
    add(Box.createHorizontalGlue());
  }//end method layoutLists

  /**
   * Synchronizes both put options selection so that they reflect the selected
   * options for calls.
   */
  final void syncPuts() {
    //! Get the call and puts collections
    final CallsSelectionPane calls = callsList;
    final SelectionPane puts = putsList;

    //! Do not do anything if either collection is not initialized
    if(calls == null || puts == null) {
      return;
    }

    //! The new collection for the put selection should be the same
    //!  as the one for the calls at the moment.
    final Vector callOpts = calls.getDisplayedItems();
    // The put list receives the call columns currently displayed.
    putsList.addItems(callOpts);
  }//end method syncPuts

  /**
   * Clears the selection of the put options.
   */
  final void clearPuts() {
    //! Simply clear the selectable items added to the put selection list
    putsList.clearMovable();
  }//end method clearPuts

  /**
   * Determines if the put options currently have some selection or not.
   *
   * @return <code>true</code> if there is a put option selected; or
   *         <code>false</code> otherwise
   */
  final boolean hasPutSelection() {
    //! Get the puts control
    final SelectionPane puts = putsList;
    if(puts == null) {
      return false;
    }

    //! Just indicate if something is selected or not
    return puts.getSelectedItem() != null;
  }//end method hasPutSelection

  /**
   * Removes the selected put and adds it back to the call selection list.
   *
   * @return the index where the selected put option was located, or -1 if
   *         there was no option selected
   */
  final int removeSelectedPut() {
    //! Load the two controls for put and call selection.
    final SelectionPane puts = putsList;
    final DualListPanel calls = callsList;

    //! Do not continue if either control is not initialized
    if(puts == null || calls == null) {
      return -1;
    }

    //! Get the selected put option
    final ItemRef put = puts.getSelectedItem();
    if(put == null) {
      //! Nothing is selected at the moment: nothing can be removed
      return -1;
    }

    //! Get the index where this could be added
    final int index = puts.getSelectedIndex();
    //! Add it to the call selection
    calls.selectDisplayed(put);

    //! Return the index where the item was located
    return index;
  }//end method removeSelectedPut

  /**
   * Selects the put option located at the specified index.
   *
   * @param index  the index of the option to be selected
   */
  private void selectPut(final int index) {
    //! Get the put list
    final SelectionPane puts = putsList;
    if(puts == null) {
      return;
    }

    //! Validate the index
    final int count = puts.getItemCount();
    // Out-of-range indexes, including any index on an empty list, are ignored.
    if(index < 0 || index >= count) {
      return;
    }

    //! Set the selected index
    puts.setSelectedIndex(index);
  }//end method selectPut

  /**
   * Selects the option put and display it as the first item.
   *
   * @param option  the option to the selected
   */
  public void selectOption(final ItemRef option) {
    if(option == null) {
      return;
    }

    //! Do not continue if there is no call selection
    final DualListPanel calls = callsList;
    if(calls == null) {
      return;
    }

    //! Lock the item from being dragged off the list
    calls.lockItem(option);

    //! Do not continue if there is no put selection
    final SelectionPane puts = putsList;
    if(puts == null) {
      return;
    }

    //! Select the put option and display it as first option
    puts.displayFirst(option);
  }//end method selectOption

  /**
   * Getter for available call options to be selected.
   *
   * @return the list of available call options. <code>ItemRef</code> objects
   *         are contained in the Vector.
   */
  public Vector getCallOptions() {
    return callsList.getAvailableItems();
  }//end method getCallOptions

  /**
   * Returns a list of all the options that can be put from the put selection
   * list.
   *
   * @return A list of the put options that may be selected.
   */
  public Vector getPutOptions() {
    return putsList.getItems();
  }//end method getPutOptions

  /**
   * Gets the call columns as they are currently displayed.
   *
   * @return the displayed columns for calls.
   */
  public Vector getDisplayedCalls() {
    return callsList.getDisplayedItems();
  }//end method getDisplayedCalls

  /**
   * Moves the selected items from the display put list into the call options
   * selection and displays it. If there is no selection on the put list,
   * nothing is done by this method. Additionally, if the ui is uninitialized
   * nothing is done.
   */
  @Override
  public void onMovementRequested() {
    //! Access the put selection and call selection property
    final SelectionPane puts = putsList;
    final CallsSelectionPane calls = callsList;

    //! Do Nothing if not ui not initialized
    if(puts == null || calls == null) {
      return;
    }

    //! Do Nothing unless a put option is selected
    if(puts.getSelectedItem() == null) {
      // Moving is only requested of the calls pane when a put is selected.
      return;
    }

    //! Move the selection as requested
    calls.moveLeft();
  }//end method onMovementRequested
}//end class StrikesPanel
