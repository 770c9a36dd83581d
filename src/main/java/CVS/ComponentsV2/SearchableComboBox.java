package CVS.ComponentsV2;

import CVS.ComponentsV2.display.ScreenHelper;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.SwingUtils;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.accessibility.Accessible;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.JTextComponent;

/**
 * Searchable combo box
 *
 */
public class SearchableComboBox extends TextComboBox {
    /**
     * Guards dispose so the listener removal runs once; later calls return at once.
     */
    private boolean released = false;
    /**
     * Set to <code>true</code> when a new model is installed.
     */
    boolean modelChanging;
    /**
     * Set to <code>true</code> when selection in combo box model is changed.
     */
    boolean selectionChanged;

    /**
     * Flag that indicates that an item from the list was deselected.
     */
    private boolean selectionCleared;
    /**
     * Flag that indicates that the editor was cleared; it is consumed by the next filtering.
     */
    private boolean resetting;
    /**
     * Set to falsle to disable listeners that fire events for change notifying
     */
    private boolean modelEventsEnabled;
    /**
     * Set to false to disable listeners
     */
    boolean documentEventsEnabled;
    /**
     * Flag that indicate that a key was pressed while the editor had text.
     */
    boolean keyPressedFlag;
    /**
     * Flag that indicate that a key was released while the editor had text.
     */
    boolean keyReleasedFlag;
    /**
     * Mark that caret remains fixed between the filtered values.
     */
    private boolean caretFixed;
    /**
     * Save selected element when modifying the filter list
     */
    private Object savedSelection;
    /**
     * Maximum width of the popup list, -1 for no limit.
     */
    private int maxPopupWidth;

    /**
     * Wrapper model that control the elements displayed by this combo.
     */
    FilterComboBoxModel filterModel;
    /**
     * The listener instances are kept so dispose can remove the same objects that were added.
     */
    private ObjectComparator listOptions;
    private SearchModelListener modelListener;
    private SearchDocumentListener documentListener;
    private SearchKeyListener keyListener;
    private SearchMouseListener mouseListener;
    private KeyHandler2 keyHandler;
    private SearchPopupListener popupListener;

    /**
     * Constructor
     */
    public SearchableComboBox(String name, ComboBoxModel model) {
        this(name, model, null);
    }

    /**
     * Constructor
     */
    public SearchableComboBox(final String name, final ComboBoxModel model, final ObjectComparator listOptions) {
        super(name);
        try {
            // -1 means the popup width is not capped; adjustPopupSize checks for exactly this
            // value.
            this.maxPopupWidth = -1;
            this.listOptions = listOptions;
            // getModel and setSelectedItem read filterModel, so the filter model is installed
            // before any other setup. setSourceModel sets modelChanging to true; the next line
            // clears it so that later typing is not taken for a model change.
            setSourceModel(model, listOptions);
            this.modelChanging = false;
            setEditable(true);

            // Swing's basic combo UI reads this property. With it set, arrow keys move the list
            // highlight without committing each item as the selection.
            putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);

            this.popupListener = new SearchPopupListener(this);
            addPopupMenuListener(this.popupListener);
            this.keyListener = new SearchKeyListener(this);
            // The key, mouse and document listeners go on the editor's text component, because
            // typing and clicks reach that component and not the combo.
            getEditor().getEditorComponent().addKeyListener(this.keyListener);
            this.mouseListener = new SearchMouseListener(this);
            getEditor().getEditorComponent().addMouseListener(this.mouseListener);
            this.documentListener = new SearchDocumentListener(this);
            ((JTextComponent) getEditor().getEditorComponent()).getDocument().addDocumentListener(this.documentListener);
            this.keyHandler = new KeyHandler2(this);
            addKeyActionListener(this.keyHandler);
        } catch (final Exception e) {
            // Failures are reported rather than thrown, so the combo can exist with some listeners
            // missing.
            ErrorReporter.report(e, getClass(), "Exception at creating searchable comboboc");
        }
    }

    /**
     * Release the listener from this searchable combo
     */
    @Override
    public void dispose() {
        if (this.released) {
            return;
        }
        // The flag is set before any work, so a failure partway through still blocks a second run.
        this.released = true;
        try {
            this.savedSelection = null;
            removeKeyActionListener(this.keyHandler);
            this.keyHandler = null;
            removePopupMenuListener(this.popupListener);
            this.popupListener = null;
            getEditor().getEditorComponent().removeKeyListener(this.keyListener);
            this.keyListener = null;
            getEditor().getEditorComponent().removeMouseListener(this.mouseListener);
            this.mouseListener = null;
            ((JTextComponent) getEditor().getEditorComponent()).getDocument()
                    .removeDocumentListener(this.documentListener);
            this.documentListener = null;
            this.listOptions = null;
            if (this.filterModel != null) {
                // The listener is removed before the filter model is disposed. Methods that check
                // filterModel for null do nothing after this.
                this.filterModel.removeFilterListener(this.modelListener);
                this.modelListener = null;
                this.filterModel.dispose();
                this.filterModel = null;
            }
        } catch (final Exception e) {
            ErrorReporter.report(e, getClass(), "Exception at release-removing listeners");
        }
    }

    /**
     * Set the selected item from this combo.
     * Clearing the selection resets the filtering flags.
     */
    @Override
    public void setSelectedItem(final Object anObject) {
        synchronized (this) {
            // Clearing counts only when something was selected. Passing null on an empty selection
            // sets no flags.
            if (anObject == null && this.filterModel.getSelectedItem() != null) {
                // selectionCleared tells the next filtering pass that the editor text changed
                // because of deselection and not because of typing.
                this.selectionCleared = true;
                this.selectionChanged = false;
                this.modelChanging = false;
                this.caretFixed = false;
                this.keyReleasedFlag = false;
                this.keyPressedFlag = false;
                this.resetting = false;
            } else if (anObject != null) {
                // selectionChanged makes filterItems hide the popup and drop the filter when the
                // text change did not come from typing.
                this.selectionChanged = true;
            }
            super.setSelectedItem(anObject);
        }
    }

    /**
     * Override the widget action to be more versatile when filtering values.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            if (this.filterModel != null) {
                final ComboBoxEditor edit = getEditor();
                if (edit != null && e != null) {
                    // Only actions from the editor are handled. The popup is hidden first, and
                    // then the edited item becomes the selection.
                    if (edit == e.getSource() || edit.getEditorComponent() == e.getSource()) {
                        super.setPopupVisible(false);
                        this.filterModel.setSelectedItem(edit.getItem());
                        final String oldCommand = getActionCommand();
                        // "comboBoxEdited" is the command JComboBox uses for editor actions. The
                        // old command is restored so later events still carry it.
                        super.setActionCommand("comboBoxEdited");
                        super.fireActionEvent();
                        super.setActionCommand(oldCommand);
                    }
                }
            }
        } catch (final Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    /**
     * Return the model located on the level beneath the filter model.
     */
    @Override
    public ComboBoxModel getModel() {
        // Callers get the underlying model and never the filter wrapper that super holds.
        return this.filterModel.getDelegate();
    }

    /**
     * Set the delegate model.
     */
    @Override
    public void setModel(final ComboBoxModel aModel) {
        setSourceModel(aModel, this.listOptions);
    }

    /**
     * Set the model for this combo. It create the filter model and resets the flags used for
     * handling document events
     */
    public void setSourceModel(final ComboBoxModel aModel, final ObjectComparator listOptions) {
        synchronized (this) {
            try {
                this.savedSelection = null;
                this.modelEventsEnabled = true;
                // Installing a model rewrites the editor text. modelChanging makes filterItems
                // treat the resulting document events as non-typing.
                this.modelChanging = true;
                this.documentEventsEnabled = true;
                this.caretFixed = false;
                this.selectionChanged = false;
                this.keyPressedFlag = false;
                this.keyReleasedFlag = false;
                this.selectionCleared = false;
                this.resetting = false;
                // One listener is reused across models. It is detached from the old filter model
                // before that model is disposed, so the old model stops notifying this combo.
                if (this.modelListener == null) {
                    this.modelListener = new SearchModelListener(this);
                }
                if (this.filterModel != null) {
                    this.filterModel.removeFilterListener(this.modelListener);
                    this.filterModel.dispose();
                }
                this.filterModel = new FilterComboBoxModel(aModel, listOptions);
                this.filterModel.addFilterListener(this.modelListener);
                // This calls super directly, because the overridden setModel would call
                // setSourceModel again.
                super.setModel(this.filterModel);
            } catch (final Exception e) {
                ErrorReporter.report(e, getClass(), "Exception at setModel");
            }
        }
    }

    /**
     * Return the list that was created for the popup list.
     *
     * @return instance of the drop-down list or null if could not be takens
     */
    final JList getPopupList() {
        try {
            // This assumes the UI's first accessible child is a ComboPopup. Any other child causes
            // an exception, which is reported, and null is returned.
            return ((ComboPopup) getUI().getAccessibleChild(this, 0)).getList();
        } catch (final Exception e) {
            ErrorReporter.report(e, getClass());
        }
        return null;
    }

    /**
     * Clear the editor and mark that a reset was started.
     */
    private void fireEscape() {
        try {
            // resetting is set before the editor is cleared, so the removal event that clearing
            // causes is handled as a reset and keeps the popup open.
            this.resetting = true;
            final ComboBoxEditor edit = getEditor();
            edit.setItem(null);
        } catch (final Exception e) {
            ErrorReporter.report(e, getClass());
        }
    }

    /**
     * Process the insert or remove action for a char and filter the items. The word that must be
     * filtered is the word after the action is performed.
     *
     * @param insert will set to <code>true</code> for an insert operation and to
     *               <code>false</code> for remove action
     */
    void filterItems(final DocumentEvent e, final boolean insert) {
        synchronized (this) {
            if (this.filterModel != null) {
                // disable events to filter model effectively
                this.documentEventsEnabled = false;
                try {
                    // enable or disable the combo-box if the model is empty.
                    if (this.filterModel.getTotalSize() == 0) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                    }
                    // get editor that shows the edited item
                    final ComboBoxEditor edit = getEditor();
                    // the text component for editing
                    final JTextComponent text = (JTextComponent) edit.getEditorComponent();
                    // get selection interval . Saved here for restore
                    final int pos = text.getCaretPosition();
                    final int selStart = text.getSelectionStart();
                    // get the event length (1 for character and may be more for paste)
                    int eventLength = e.getLength();
                    // get the item to be filtered from editor
                    final Object item = edit.getItem();
                    // strip the item to a string object to make does the math possible
                    final String strippedSelected = item.toString();
                    // read the text from the editor and apply to model
                    this.filterModel.setFilter(strippedSelected);
                    // set the item to editor
                    edit.setItem(item);
                    // get the length of the related input field
                    final int wordLenght = text.getText().length();
                    final int caretPos;
                    // start the caret position for filtered item depending the action
                    // special positions for insert , and deletion
                    if (insert) {
                        // case when caret is fixed
                        if (this.caretFixed) {
                            caretPos = pos;
                        } else {
                            // for insertion caret must be moved the length of inserted char (is was
                            // increased)
                            if (pos + eventLength > wordLenght) {
                                // This value always exceeds wordLenght, so the clamp below places
                                // the caret at the end of the text.
                                caretPos = wordLenght + eventLength;
                            } else {
                                // Example: caret 2, inserted length 1, text length 5 gives caret
                                // 3.
                                caretPos = pos + eventLength;
                            }
                        }
                    } else {
                        // case for remove will set caret to selected position (restore)
                        if (eventLength == 1) {
                            // A one-character removal made by a key keeps the caret where it is.
                            // Other removals, such as deleting a selection, go back to the start
                            // of the selection.
                            if (this.keyPressedFlag) {
                                caretPos = pos;
                            } else {
                                caretPos = selStart;
                            }
                        } else {
                            caretPos = selStart;
                        }
                    }
                    // fix the caret in the bounds of filled value
                    int newCaretPos = caretPos;
                    // The caret is clamped to 0..wordLenght because
                    // JTextComponent.setCaretPosition throws IllegalArgumentException outside the
                    // document. Example: a computed 7 in a 5-character text becomes 5.
                    if (newCaretPos < 0) {
                        newCaretPos = 0;
                    }
                    if (newCaretPos > wordLenght) {
                        newCaretPos = wordLenght;
                    }
                    // set the caret to modified position inside filtered item
                    text.setCaretPosition(newCaretPos);
                    // in any case show the popup to contain the filtered list
                    showPopup();
                    // A reset is consumed once here, and the popup it opened stays visible.
                    if (this.resetting) {
                        // allow for other actions all flags (resetting flag should be first in
                        // queue to be cleared)
                        this.resetting = false;
                        this.selectionChanged = false;
                        this.selectionCleared = false;
                    } else if ((this.selectionChanged || this.modelChanging || this.selectionCleared)
                            && !this.keyReleasedFlag && !this.keyPressedFlag || this.filterModel.getSize() == 0) {
                        hidePopup();
                        if (this.selectionChanged || this.modelChanging || this.selectionCleared) {
                            // The filter is dropped only after a non-typing change. An empty
                            // result from typing keeps its filter.
                            this.filterModel.setFilter("");

                        }
                    }
                    // selectionCleared lasts for one filtering pass.
                    this.selectionCleared = false;
                } catch (final Exception ex) {
                    ErrorReporter.report(ex, getClass(), "Exception at filtering the items");
                }
                // Reenable document events at the end of event loop.
                SwingUtils.invokeLater(new FilterDoneTask(this));
            }
        }
    }

    /**
     * Filter the items (can be triggered by model changing). It will apply the filter that is
     * already in model, refilling the popup with filtered items and restoring the selection
     *
     * @param reset indicate that model is empty and reseted.
     */
    synchronized void filterAfterModelChange(final boolean reset) {
        if (this.filterModel != null) {
            // This uses the same suppression as filterItems, and ModelChangeDoneTask re-enables
            // events.
            this.documentEventsEnabled = false;
            try {
                if (reset) {
                    // reset the model and hide popup table
                    hidePopup();
                    this.filterModel.setFilter("");
                    // On reset, the first item is highlighted once the model events have run.
                    selectFirstLater();
                } else {

                    final boolean popVisible = isPopupVisible();
                    // read the current editor text
                    final JTextComponent text = (JTextComponent) getEditor().getEditorComponent();
                    // get the word lenght as remain after model change.
                    final int wordLenght = text.getText().length();
                    // get selection interval of interest (the text editor selection
                    final int pos = text.getCaretPosition();
                    final int selStart = text.getSelectionStart();
                    final int selEnd = text.getSelectionEnd();
                    // get the item to be filtered from editor
                    final Object item = getEditor().getItem();
                    // The highlighted item is captured before setFilter rebuilds the list, so it
                    // can be highlighted again afterward.
                    final Object activeItem = this.filterModel.getElementAt(getPopupList().getSelectedIndex());
                    if (popVisible) {
                        if (wordLenght > 0) {
                            final Object selected = this.filterModel.getSelectedItem();
                            final String strippedSelected;
                            if (selected != null) {
                                strippedSelected = this.filterModel.getSelectedItem().toString();
                            } else {
                                strippedSelected = "";
                            }
                            // When the editor shows the current selection, the text is not a
                            // search. The filter is dropped so all items show, and the highlight
                            // is kept.
                            if (item.toString().equals(strippedSelected)) {
                                // special case when the text from editor is the item selected
                                // previously(search can be resumed)
                                this.filterModel.setFilter("");
                                getEditor().setItem(item);
                                // reset the caret to initial position and selection
                                final JTextComponent txt = (JTextComponent) getEditor().getEditorComponent();
                                txt.setCaretPosition(pos);
                                txt.select(selStart, selEnd);
                                showPopup();
                                // select first element or the selected element. Use latter
                                // scheduling to fit with model messages
                                if (activeItem != null) {
                                    // The highlight is scheduled for later so that it runs after
                                    // the list has processed the model's change events.
                                    selectItemLater(activeItem);
                                } else {
                                    // if the selected element was null
                                    // select the first from list
                                    selectFirstLater();
                                }
                            } else {
                                // filter the changed item using the current text in editor
                                this.filterModel.setFilter(text.getText());
                                getEditor().setItem(item);
                                // reset the caret to initial position and selection
                                final JTextComponent txt = (JTextComponent) getEditor().getEditorComponent();
                                txt.setCaretPosition(pos);
                                txt.select(selStart, selEnd);
                                // When nothing matches, the popup is hidden and all items are
                                // shown again.
                                if (this.filterModel.getSize() > 0) {
                                    // select first element or the selected element. Use latter
                                    // scheduling to fit with model messages
                                    showPopup();
                                    if (activeItem != null) {
                                        selectItemLater(activeItem);
                                    } else {
                                        selectFirstLater();
                                    }
                                } else {
                                    // nothing found: clear the filter
                                    hidePopup();
                                    this.filterModel.setFilter("");
                                    selectFirstLater();
                                }
                            }
                        } else {
                            // filter the changed item
                            this.filterModel.setFilter(text.getText());
                            getEditor().setItem(item);
                            showPopup();
                            if (activeItem != null) {
                                selectItemLater(activeItem);
                            } else {
                                selectFirstLater();
                            }
                        }
                    } else {
                        if (wordLenght > 0) {
                            final Object selected = this.filterModel.getSelectedItem();
                            final String strippedSelected;
                            if (selected != null) {
                                strippedSelected = this.filterModel.getSelectedItem().toString();
                            } else {
                                strippedSelected = "";
                            }
                            // With the popup hidden and the editor showing the selection, all
                            // items are restored and the popup stays closed.
                            if (item.toString().equals(strippedSelected)) {
                                // special case when the text from editor is the item selected
                                // previously(search can be resumed)
                                hidePopup();
                                this.filterModel.setFilter("");
                                getEditor().setItem(item);
                                // reset the caret to initial position and selection
                                final JTextComponent txt = (JTextComponent) getEditor().getEditorComponent();
                                txt.setCaretPosition(pos);
                                txt.select(selStart, selEnd);
                            } else {
                                // filter the changed item using current editor content
                                this.filterModel.setFilter(item.toString());
                                getEditor().setItem(item);
                                // reset the caret to initial position and selection
                                final JTextComponent txt = (JTextComponent) getEditor().getEditorComponent();
                                txt.setCaretPosition(pos);
                                txt.select(selStart, selEnd);
                                // The popup opens only when the new filter has matches.
                                if (this.filterModel.getSize() > 0) {
                                    showPopup();
                                }
                            }
                        } else {
                            // An empty editor with the popup hidden resets to the full list.
                            getEditor().setItem(item);
                            hidePopup();
                            this.filterModel.setFilter("");
                            selectFirstLater();

                        }
                    }
                }
            } catch (final Exception e) {
                ErrorReporter.report(e, getClass(), "Exception at filtering when the model is modified");
            }
            // reenable special events releated to document and model changing at the end of queue
            SwingUtils.invokeLater(new ModelChangeDoneTask(this));
        }
    }

    /**
     * Show the popup to user but only if this combo is showing on screen.
     */
    @Override
    public void showPopup() {
        // adjustPopupSize calls getLocationOnScreen, which requires the component to be showing.
        if (isShowing()) {
            super.showPopup();
        }
    }

    /**
     * Hide the popup from user but only if this combo is showing on screen.
     */
    @Override
    public void hidePopup() {
        if (isShowing()) {
            super.hidePopup();
        }
    }

    /**
     * Event when mouse is clicked in this edit box. It select all the text and pop-up the list if
     * there are items.
     */
    void onEditorClicked(final MouseEvent e) {
        try {
            if (this.filterModel != null) {
                // if there are items in previous selection list
                if (this.filterModel.getSize() > 0) {
                    final JTextComponent text = (JTextComponent) getEditor().getEditorComponent();
                    // restore the focus, select all the content
                    text.requestFocus();
                    text.selectAll();
                    // display the popup for the list.
                    showPopup();
                }
            }
        } catch (final Exception ex) {
            ErrorReporter.report(ex, getClass(), "Exception at: Event editor clicked");
        }
    }

    /**
     * Event when pop-up become invisible. It clears the text selection in the editor when the
     * editor shows the selected item.
     */
    final void onPopupInvisible() {
        try {
            if (this.filterModel != null) {
                if (this.filterModel.getSize() > 0) {
                    // get the filtered editor
                    final JTextComponent text = (JTextComponent) this.editor.getEditorComponent();
                    final Object selected = this.filterModel.getSelectedItem();
                    final String strippedSelected;
                    if (selected != null) {
                        strippedSelected = this.filterModel.getSelectedItem().toString();
                    } else {
                        strippedSelected = "";
                    }
                    // reset the selection flag in editor
                    if (strippedSelected.equals(text.getText())) {
                        text.select(0, 0);
                    }
                }
            }
        } catch (final Exception ex) {
            ErrorReporter.report(ex, getClass(), "Exception at: event Popup Become Invisible");
        }
    }

    /**
     * Override the focus gained in order to open the list when focus enters this combo box
     */
    @Override
    protected void onFocusGained() {
        // show the popup if there is no selected item for user to chose
        if (getSelectedItem() == null) {
            // The popup opens on focus only when no item is selected yet.
            showPopup();
        }
        super.onFocusGained();
    }

    /**
     * Override the focus lost in order to commit the filtered selection when focus leave this combo
     */
    @Override
    protected void onFocusLost() {
        synchronized (this) {
            try {
                // super runs first. The code then commits when the editor text differs from the
                // selection.
                super.onFocusLost();
                if (this.filterModel != null) {
                    final Object selItem = this.filterModel.getSelectedItem();
                    final String strippedSelected;
                    if (selItem != null) {
                        strippedSelected = this.filterModel.getSelectedItem().toString();
                    } else {
                        strippedSelected = "";
                    }
                    if (!getEditor().getItem().toString().equals(strippedSelected)) {
                        markSelectionChanged();
                        // No matches: the editor is cleared through fireEscape, which marks a
                        // reset.
                        if (this.filterModel.getSize() == 0) {
                            // set null to model prev selection being reset by previous filter
                            fireEscape();
                        } else {
                            // get the list where the selection will take place
                            final JList list = getPopupList();
                            // For non-empty text, the highlighted item becomes the selection, or
                            // the first item if none is highlighted. For empty text, the editor
                            // falls back to the current selection.
                            if (list != null && getEditor().getItem().toString().length() > 0) {
                                // change to first item
                                if (list.getSelectedIndex() < 0) {
                                    list.setSelectedIndex(0);
                                }
                                // use set item then set the text editor with filtered item
                                this.filterModel.setSelectedItem(list.getSelectedValue());
                            }
                            // The editor is rewritten with the committed selection, so leftover
                            // filter text does not remain.
                            getEditor().setItem(this.filterModel.getSelectedItem());
                        }
                    }
                }
            } catch (final Exception ex) {
                ErrorReporter.report(ex, getClass(), "Searchable combo box keyboard focus lost");
            }
        }
    }

    /**
     * Process the key pressed event: marks it when the editor has text.
     */
    final void onKeyPressed() {
        // verify that there is information in editor
        if (getEditor().getItem().toString().length() > 0) {
            // These flags are raised only while the editor has text. filterItems reads them to
            // tell typing apart from programmatic changes. getItem must not return null here.
            this.keyPressedFlag = true;
        }
    }

    /**
     * Process the key released event: marks it when the editor has text.
     */
    final void onKeyReleased() {
        // verify that there is information in editor
        if (getEditor().getItem().toString().length() > 0) {
            this.keyReleasedFlag = true;
        }
    }

    /**
     * Mark caret as fixed between the filtered items.
     */
    final void fixCaret() {
        this.caretFixed = true;
    }

    /**
     * Mark that selection was changed.
     */
    private void markSelectionChanged() {
        this.selectionChanged = true;
    }

    /**
     * Handle for no matches pressed (error detected). It clears the editor.
     */
    final void onNoMatches() {
        fireEscape();
    }

    /**
     * Handle the selection changes caught in this widget.
     */
    final void onSelectionChanged() {
        this.selectionChanged = true;
    }

    /**
     * Handle the enter action processed by the widget.
     */
    final void onEnterPressed() {
        try {
            if (this.filterModel != null) {
                // verify if selection was changed.
                if (this.filterModel.getSelectedItem() != null && getEditor().getItem() != null) {
                    // A difference between the editor text and the selection counts as a selection
                    // change.
                    if (!getEditor().getItem().toString().equals(this.filterModel.getSelectedItem().toString())) {
                        this.selectionChanged = true;
                    }
                }
                // only for non empty filters
                if (getEditor().getItem().toString().length() > 0) {
                    // if there is no match
                    if (this.filterModel.getSize() == 0) {
                        // clear the editor
                        fireEscape();
                    } else {
                        // if there is at least one match
                        final JList list = getPopupList();
                        // if the popup list is visible and active item is null,
                        // set it to first value from list
                        if (isPopupVisible() && list.getSelectedIndex() < 0 && list.getModel().getSize() > 0
                                && list != null) {
                            list.setSelectedIndex(0);
                        } else {
                            if (list.getModel().getSize() > 0 && list != null) {
                                // change to first item
                                if (list.getSelectedIndex() < 0) {
                                    list.setSelectedIndex(0);
                                }
                                String strippedSelected = "";
                                if (this.filterModel.getSelectedItem() != null) {
                                    strippedSelected = this.filterModel.getSelectedItem().toString();
                                }
                                // The highlighted item is committed only when the editor does not
                                // already show the selection.
                                if (!getEditor().getItem().toString().equals(strippedSelected)) {
                                    this.filterModel.setSelectedItem(list.getSelectedValue());
                                }
                            }
                        }
                    }
                }
            }
        } catch (final Exception ex) {
            ErrorReporter.report(ex, getClass(), "Exception event Enter key pressed");
        }
    }

    /**
     * Document event when a character is inserted in text field that implements the filtering
     * algorithm.
     */
    void onInsert(final DocumentEvent e) {
        // be sure the events over document have happened
        if (this.documentEventsEnabled && isFocusTracked()) {
            // Filtering is deferred because a document cannot be modified while it is notifying
            // its listeners.
            final InsertTask insertTask = new InsertTask(this, e);
            // performwith the first event
            SwingUtils.invokeLater(insertTask);
        }
    }

    /**
     * Document event when a character is removed from text field that implements the filtering
     * algorithm.
     */
    void onRemove(final DocumentEvent e) {
        if (this.documentEventsEnabled && isFocusTracked()) {
            // This is deferred for the same reason as onInsert.
            final RemoveTask removeTask = new RemoveTask(this, e);
            // perform with the first event of the list (the last processed)
            SwingUtils.invokeLater(removeTask);
        }
    }

    /**
     * Event when model was modified applying a filter that produce or not success. The model status
     * must be signaled to other listeners using fire methods.
     *
     * @param modified
     */
    private void fireModelModified(final boolean modified) {
        try {
            if (this.modelEventsEnabled) {
                // be sure that other listeners are processed first
                SwingUtils.invokeLater(new ModelModifiedTask(this, modified));
            }
        } catch (final Exception ex) {
            ErrorReporter.report(ex, getClass(), "Exception at eventModelModified");
        }
    }

    /**
     * Event when the popup table become visible to user. At this point the pop-up size of the table
     * can be changed
     *
     * @param e is the original popup event.
     */
    void onPopupWillBecomeVisible(final PopupMenuEvent e) {
        try {
            synchronized (this) {
                final TextComboBox src = (TextComboBox) e.getSource();
                // An empty list is not resized or moved.
                if (src.getItemCount() == 0) {
                    return;
                }
                final Accessible o = src.getAccessibleContext().getAccessibleChild(0);
                if (o instanceof BasicComboPopup) {
                    // The change is deferred so it applies after the popup has been shown and
                    // placed by the UI.
                    SwingUtils.invokeLater(new PopupSizeTask(this, o));
                }
            }
        } catch (final Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    /**
     * Adjust the popup table (JList) size in order to fit into the width of it's elements, and
     * place the popup above or below this combo.
     */
    void adjustPopupSize(final BasicComboPopup popupMenu) {
        // at first change the preferred and maximum size of the pop-up
        try {
            synchronized (this) {
                final JList list = popupMenu.getList();
                final JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class,
                        list);
                // determine the scroll bar width. If the size of list will cause displaying of
                // vertical scroll bar
                int scrollWidth = 0;
                final TextComboBox customComboBox = (TextComboBox) popupMenu.getInvoker();
                // The vertical bar appears only when there are more items than visible rows, so
                // only then is its width reserved.
                if (customComboBox.getItemCount() > customComboBox.getMaximumRowCount()) {
                    scrollWidth = sp.getVerticalScrollBar().getPreferredSize().width;
                }
                // compute the width of the new scroll pane
                int sizeWidth = list.getPreferredSize().width + scrollWidth + 5;
                final Dimension dim = sp.getPreferredSize();
                if (this.maxPopupWidth != -1) {
                    sizeWidth = Math.min(sizeWidth, this.maxPopupWidth);
                }
                // The pane is widened, never narrowed below its current preferred width.
                if (sizeWidth > dim.width) {
                    dim.width = sizeWidth;
                    sp.setPreferredSize(dim);
                    sp.setMaximumSize(dim);
                } else {
                    sp.setPreferredSize(dim);
                    sp.setMaximumSize(dim);
                }
                /* set the scroll pane viewport position to the left */
                final JViewport viewport = sp.getViewport();
                Point point = viewport.getViewPosition();
                // The view scrolls back to the left edge so the start of each item shows.
                point.x = 0;
                viewport.setViewPosition(point);
                /* add horizontal scroll bar if missing */
                JScrollBar horizontalScrollBar = sp.getHorizontalScrollBar();
                if (horizontalScrollBar == null) {
                    horizontalScrollBar = new JScrollBar(SwingConstants.HORIZONTAL);
                    sp.setHorizontalScrollBar(horizontalScrollBar);
                    sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                }
                /* adjust the dimensions of the scroll bar */
                int listScrollWidth = 0;
                if (getItemCount() > getMaximumRowCount()) {
                    listScrollWidth = scrollWidth;
                }
                // When the list is wider than the pane, the pane gains the horizontal bar's height
                // so the bar does not hide the last row.
                if (list.getPreferredSize().width + listScrollWidth > sp.getPreferredSize().width) {
                    final Dimension spDim = sp.getPreferredSize();
                    spDim.height += horizontalScrollBar.getPreferredSize().height;
                    sp.setPreferredSize(spDim);
                    sp.setMaximumSize(spDim);
                    sp.revalidate();
                }
                // Compute the dimensions and locations.
                final GraphicsConfiguration gc = getGraphicsConfiguration();
                // The screen height comes from the display mode of the device the combo is on,
                // matched by ID string. If no device matches, screenHeight stays 0 and the popup
                // always opens above.
                final String activeGraphicsDevice = gc.getDevice().getIDstring();
                final GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
                final GraphicsDevice[] graphicsDevices = graphicsEnvironment.getScreenDevices();
                int screenHeight = 0;
                for (final GraphicsDevice gd : graphicsDevices) {
                    final String string = gd.getIDstring();
                    if (string.equals(activeGraphicsDevice)) {
                        screenHeight = gd.getDisplayMode().getHeight();
                    }
                }
                int topOfListY = 0;
                final int heightOfList = sp.getPreferredSize().height;
                final Point combXY = getLocationOnScreen();
                final Point screenXY = ScreenHelper.getInstance().getScreenLocation(gc);
                // absoluteY is measured from the top of the combo's own screen, so the comparison
                // with screenHeight also works on monitors that do not start at 0.
                final int absoluteY = combXY.y - screenXY.y;
                final int heightOfThisCombo = getPreferredSize().height;
                topOfListY = absoluteY + heightOfList + heightOfThisCombo;
                // Example: screen 1080, combo at 900 with height 25 and list 200 gives 1125. That
                // is past 1080, so the popup opens above the combo.
                if (screenHeight < topOfListY) {
                    final int popupHeight = popupMenu.getPreferredSize().height;
                    popupMenu.setLocation(combXY.x, combXY.y - popupHeight);
                } else {
                    popupMenu.setLocation(combXY.x, combXY.y + heightOfThisCombo - 1);
                    popupMenu.setLocation(combXY.x, combXY.y + heightOfThisCombo);
                }

            }
        } catch (final Exception ex) {
            ErrorReporter.report(ex, getClass(), "Exception at changing the pop-up width an location");
        }
    }

    /**
     * Set the maximum width for drop-down box attached to this search box. Special value of -1 not
     * to be adjusted
     *
     * @param maxPopupWidth to set
     */
    public void setMaxPopupWidth(final int maxPopupWidth) {
        // -1 disables the cap. Any other value limits the width computed in adjustPopupSize.
        this.maxPopupWidth = maxPopupWidth;
    }

    /**
     * Select first element from the list if any exists.
     */
    private void selectFirstLater() {
        if (this.filterModel != null) {
            // Nothing is scheduled for an empty list. The task reads element 0 when it runs.
            if (this.filterModel.getSize() > 0) {
                // schedule the selection on the event queue
                SwingUtils.invokeLater(new SelectFirstTask(this));
            }
        }
    }

    /**
     * Select the object from the pop-up list using synchronized call. Restrictions: the selected
     * object must be from list
     */
    private void selectItemLater(final Object selected) {
        // check there is filter model. and the selected item
        if (this.filterModel != null && this.filterModel.indexOf(selected) >= 0) {
            // Items missing from the filtered list are not scheduled.
            SwingUtils.invokeLater(new SelectItemTask(this, selected));
        }
    }

    /**
     * Check if this combo box model contains provided object. Only the objects from original model
     * are taken. The filtered model is ignored.
     *
     * @param aObject is the object to check
     * @return <code>true</code> if this model contains it.
     */
    public boolean containsItem(final Object aObject) {
        if (this.filterModel != null) {
            // This checks the source items, whatever the current filter.
            return this.filterModel.containsItem(aObject);
        }
        return false;
    }

    /**
     * Disable model events and save selected element
     */
    public void refreshLayout() {
        // This pairs with fireEnter. The selection is saved so fireEnter can report whether it
        // survived the reload.
        this.modelEventsEnabled = false;
        this.savedSelection = this.filterModel.getSelectedItem();
    }

    /**
     * Re-enable model events and report whether the saved element is still in the model
     */
    public void fireEnter() {
        // Events are re-enabled before fireModelModified, which does nothing while they are
        // disabled.
        this.modelEventsEnabled = true;
        if (this.filterModel != null) {
            fireModelModified(this.filterModel.containsItem(this.savedSelection));
            this.savedSelection = null;
        }
    }
}
