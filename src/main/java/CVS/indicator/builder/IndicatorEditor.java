package CVS.indicator.builder;

import CVS.IconLoader;
import CVS.FeatureGate;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.autocomplete.ByteListener;
import CVS.autocomplete.CompletionEditor;
import CVS.autocomplete.SymbolToolbar;
import CVS.chart.IndicatorFactory;
import CVS.chart.SeriesDescriptor2;
import CVS.chart.TypedDescriptor;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.formula.validation.IndicatorOptions;
import CVS.i18n.Messages;
import CVS.indicator.builder2.Parameter;
import CVS.util.StringBuilderPool;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Represents the content of the builder's editor section.
 */
public class IndicatorEditor extends ComponentPanel {

    // Controls
    private IconToolBar toolbar;
    private JLabel statusLabel;

    /**
     * Program source editor.
     */
    CompletionEditor editor;

    // Flags
    private boolean disposed;

    // Edit mode
    private byte mode;
    // Source indicator and item (and/or)
    private IndicatorFormula source;
    /**
     * Package-private because PublishTask reads it directly.
     */
    Indicator indicator;
    private SeriesDescriptor2 item;

    // Context menu
    private ActionPopupMenu actions;

    // Reserved words
    private ReservedWordSet model;
    private ObjectList items;
    private ObjectList itemList;

    // Action listeners
    private EditorActionHandler actionHandler;
    private EditorModeListener modeListener;
    /**
     * Package-private because EditorActionHandler asks it which symbols it owns.
     */
    SymbolToolbar secondaryBar;

    /**
     * Enabled state.
     */
    private boolean enabled = true;

    /**
     * Creates a new instance with default settings.
     */
    public IndicatorEditor() {
        // Mode 0 is the plain editable mode and has no source object.
        this((byte) 0);
    }
    public IndicatorEditor(SeriesDescriptor2 desc) {
        // Mode 3 is read-only. The text below is a summary of the descriptor, not a formula, and
        // save() never writes it back.
        this((byte) 3);
        item = desc;

        // The layout is: "name - category", then "Input: " followed by "name type" pairs joined by
        // ", " (or "none"), then "Output: ".
        StringBuffer b = new StringBuffer();

        // Summary
        b.append(desc.getDisplayText());
        b.append(" - ");
        b.append(desc.getCategory());
        b.append('\n');

        // Input
        b.append("Input: ");
        if (desc.getInputs().size() > 0) {
            for (int i = 0; i < desc.getInputs().size(); i++) {
                TypedDescriptor arg = (TypedDescriptor) desc.getInputs().get(i);

                if (i != 0) {
                    b.append(", ");
                }
                b.append(arg.getName());
                b.append(" ");
                b.append(arg.getValueType());
            }
        } else {
            b.append("none");
        }
        b.append('\n');

        // Output
        b.append("Output: ");
        b.append(desc.getOutput());
        b.append('\n');

        editor.insertAtCaret(b.toString());
    }

    /**
     * Creates a new instance with the given source.
     * @param f Source formula.
     */
    public IndicatorEditor(final IndicatorFormula f) {
        // A visible formula opens read-only in mode 5. Any other formula opens in mode 2, which is
        // editable and written back by save().
        this(f.isVisible() ? ((byte) 5) : ((byte) 2));
        setSource(f);
    }

    /**
     * Creates a new instance with the given source.
     * @param i Source indicator.
     */
    public IndicatorEditor(final Indicator i) {
        // A custom indicator opens read-only in mode 4. Any other indicator opens in mode 1, which
        // is editable and written back by save().
        this(i.isCustom() ? (byte) 4 : (byte) 1);
        setIndicator(i);
    }

    /**
     * Creates a new instance with the specified mode.
     * @param m Program mode.
     */
    public IndicatorEditor(final byte m) {
        // createToolbar must run first because it creates editor, secondaryBar and statusLabel.
        // The toolbar update, the popup menu and setMode all use them.
        this.disposed = false;
        // Created before createToolbar because the toolbar, the symbol bar and the editor register
        // these handlers.
        this.actionHandler = new EditorActionHandler(this);
        this.modeListener = new EditorModeListener(this);

        // Create the toolbar and menu
        this.createToolbar();
        this.updateToolbarState();
        actions = new ActionPopupMenu();
        actions.addItem("Undo", Messages.getMessage("General", "Undo"), IconLoader.loadIcon("Undo"));
        actions.addItem("Redo", Messages.getMessage("General", "Redo"), IconLoader.loadIcon("Redo"));
        actions.addSeparator();
        actions.addItem("id_cut", Messages.getMessage("IndicatorBuilder", "id_cut"),
            IconLoader.loadIcon("Cut to clipboard"));
        actions.addItem("id_copy", Messages.getMessage("IndicatorBuilder", "id_copy"),
            IconLoader.loadIcon("Copy to clipboard"));
        actions.addItem("id_paste", Messages.getMessage("IndicatorBuilder", "id_paste"),
            IconLoader.loadIcon("Paste"));

        // Listen to events
        actions.addListener(actionHandler);

        // Initialize the module's mode
        editor.setPopupMenu(actions.getPopupMenu());
        // Placed after the menu is built, because updateActionState writes to actions.
        updateActionState();
        setMode(m);
    }

    /**
     * Clears references and listeners.
     */
    @Override
    public void destroy() {
        // The flag makes destroy idempotent, so listeners are removed and the editor destroyed at
        // most once.
        if (disposed) {
            return;
        }
        disposed = true;

        actions.release();

        editor.removeListener(this.modeListener);
        this.secondaryBar.removeButtonListener(this.actionHandler);

        // Kill the text editor
        editor.destroy();
    }

    /**
     * Creates the toolbar, the symbol bar and the editor.
     */
    private void createToolbar() {
        // Builds the button bar, the symbol bar, the status label and the editor, and lays them
        // out with the editor filling the center.
        toolbar = new IconToolBar();
        toolbar.addButton("Undo", IconLoader.loadIcon("Undo"), Messages.getMessage("General", "Undo"));
        toolbar.addButton("Redo", IconLoader.loadIcon("Redo"), Messages.getMessage("General", "Redo"));
        toolbar.addButton("id_cut", IconLoader.loadIcon("Cut to clipboard"), Messages.getMessage("IndicatorBuilder", "id_cut"));
        toolbar.addButton("id_copy", IconLoader.loadIcon("Copy to clipboard"), Messages.getMessage("IndicatorBuilder", "id_copy"));
        toolbar.addButton("id_paste", IconLoader.loadIcon("Paste"), Messages.getMessage("IndicatorBuilder", "id_paste"));
        // The publish button exists only when publishing is enabled.
        if (FeatureGate.isPublishingEnabled()) {
        	toolbar.addButton("id_publish", IconLoader.loadIcon("Hub Publish Small"), Messages.getMessage("MenuItems", "id_publish"));
        }
        toolbar.addListener(actionHandler);
        toolbar.add(Box.createHorizontalGlue());

        // Build the editor panel
        secondaryBar = new SymbolToolbar();
        secondaryBar.addButtonListener(actionHandler);

        statusLabel = new JLabel();

        // Use the side by side layout
        ComponentPanel editorPanel = new ComponentPanel();
        editorPanel.setLayout(new BorderLayout());

        // Symbol bar and editor status
        JPanel topHolder = new JPanel();
        topHolder.setLayout(new BorderLayout());
        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        topHolder.add(toolbar, BorderLayout.NORTH);
        topHolder.add(separator, BorderLayout.CENTER);
        editorPanel.add(topHolder, BorderLayout.NORTH);
        editorPanel.add(secondaryBar, BorderLayout.CENTER);
        editorPanel.add(statusLabel, BorderLayout.SOUTH);

        // Build the program editor
        itemList = new ObjectList();
        model = new ReservedWordSet();
        editor = new CompletionEditor(model);

        // Every change the editor reports refreshes the toolbar and menu states through
        // EditorModeListener.
        editor.addListener(this.modeListener);

        // Assemble the final layout
        this.setLayout(new BorderLayout());
        this.add(editorPanel, BorderLayout.NORTH);
        this.add(editor, BorderLayout.CENTER);
    }

    /**
     * Updates the toolbar state.
     */
    final void updateToolbarState() {
        // While editing is disabled, the button states set by disableEditing are left alone.
        if (!isEditingEnabled()) {
            return;
        }
        toolbar.setButtonEnabled("id_cut", editor.canCut());
        toolbar.setButtonEnabled("id_copy", editor.canCopy());
        toolbar.setButtonEnabled("id_paste", editor.canPaste());
        toolbar.setButtonEnabled("Undo", editor.canUndo());
        toolbar.setButtonEnabled("Redo", editor.canRedo());
        toolbar.setButtonEnabled("id_publish", editor.isInputEnabled());
    }

    /**
     * Updates the action menu's state.
     */
    final void updateActionState() {
        if (!isEditingEnabled()) {
            return;
        }
        actions.setItemEnabled("id_cut", editor.canCut());
        actions.setItemEnabled("id_copy", editor.canCopy());
        actions.setItemEnabled("id_paste", editor.canPaste());
        actions.setItemEnabled("Undo", editor.canUndo());
        actions.setItemEnabled("Redo", editor.canRedo());
    }

    /**
     * Prepares the editor for input.
     */
    @Override
    public void requestFocus() {
        super.requestFocus();
        editor.requestFocus();
    }

    /**
     * Sets the editor mode.
     * @param newMode New program mode; modes 3, 4 and 5 are read-only.
     */
    public void setMode(final byte newMode) {
        this.mode = newMode;

        // New mode
        boolean editable = true;
        // Modes 3, 4 and 5 are read-only. In those modes the symbol bar is disabled and hidden,
        // and the status line reads read-only.
        if ((newMode == 3) ||
            (newMode == 5) ||
            (newMode == 4)) {
            editable = false;
        }

        editor.setEditable(editable);
        secondaryBar.setButtonsEnabled(editable);
        secondaryBar.setVisible(editable);
        // The label reflects the state the editor reports after setEditable, not the local flag.
        statusLabel.setText(editor.isEditable() ?
            "" : Messages.getMessage("IndicatorBuilder", "id_read_only"));
    }

    /**
     * Returns the program mode.
     * @return Current mode.
     */
    public byte getMode() {
        return this.mode;
    }

    /**
     * Sets the editor text from the description of the given item.
     * @param item Source item.
     */
    public void setItemSource(final SeriesDescriptor2 item) {
        String text = IndicatorFactory.describeIndicator(item);
        editor.setText(text);
    }

    /**
     * Sets the editor text from the description of the given formula.
     * @param f Source formula.
     */
    public void setSourceText(final IndicatorFormula f) {
        String text = IndicatorFactory.describeIndicator(f);
        editor.setText(text);
    }

    /**
     * Sets the formula source for the editor.
     * @param f Source formula.
     */
    public void setSource(final IndicatorFormula f) {
        this.source = f;
        editor.replaceText(f.getFormulaText());
        // The reserved words depend on the current indicator, so they are rebuilt after each
        // source change.
        refreshItems();
    }

    /**
     * Returns the source formula.
     * @return source formula.
     */
    public IndicatorFormula getSource() {
        return this.source;
    }

    /**
     * Sets the indicator source for the editor.
     * @param i Source indicator.
     */
    public void setIndicator(final Indicator i) {
        this.indicator = i;
        editor.replaceText(i.getFormulaText());
        refreshItems();
    }

    /**
     * Returns the source indicator.
     * @return source indicator.
     */
    public Indicator getIndicator() {
        return this.indicator;
    }

    /**
     * Refreshes the queue of reserved words for editing.
     */
    public void refreshItems() {
        // The list is rebuilt from scratch on every call. Indicator functions come first, then the
        // built-in and custom indicator names.
        items = new ObjectList();

        // Add local functions
        if (indicator != null) {
            ObjectListView vars = indicator.getFunctions();
            for (int i = 0; i < vars.size(); i++) {
                Parameter obj = (Parameter) vars.get(i);
                String id = obj.getId();

                // Function ids are upper-cased. Each item has an empty description and category,
                // the shared itemList view as its inputs, and no output.
                SeriesDescriptor2 item = new IndicatorItem(id.toUpperCase(), "", "", itemList.getView(), null);
                items.add(item);
            }
        }

        ObjectList names = new ObjectList();
        names.addAll(IndicatorFactory.getIndicatorNames());
        names.addAll(IndicatorFactory.getCustomNames());

        // Add all known indicators
        for (String name : (Iterable<String>) names) {
            SeriesDescriptor2 item = IndicatorFactory.findIndicator(name);
            // Names without a registered descriptor are skipped rather than added as null.
            if (item == null) {
                continue;
            }

            items.add(item);
        }

        // Load the reserved words
        model.loadFrom(items);
    }

    /**
     * Inserts a call of the function at the caret: its name, then its inputs in brackets. For
     * example, a function AVG with inputs X and N gives "AVG[X,N]"; without inputs only the name.
     * @param desc Function to insert.
     */
    public void addFormula(final SeriesDescriptor2 desc) {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append(desc.getName());
        ObjectListView inputs = desc.getInputs();
        if (inputs != null && inputs.size() > 0) {
            sb.append('[');
            for (int i = 0; i < inputs.size(); i++) {
                if (i != 0) {
                    sb.append(',');
                }
                Object input = inputs.get(i);
                sb.append(input instanceof TypedDescriptor ? ((TypedDescriptor) input).getName() : String.valueOf(input));
            }
            sb.append(']');
        }
        editor.insertText(sb.toString());
        StringBuilderPool.recycle(sb);
    }

    /**
     * Adds a new set of parameters to the bottom of the formula text.
     * @param parameters Series of parameters to add.
     */
    public void setParameters(final String... parameters) {
        // Generate the set of parameters
        StringBuilder sb = StringBuilderPool.borrow();
        // Each parameter goes on a new line followed by '='. For example, ("a", "b") appends
        // "\na=\nb=", and no parameters appends nothing.
        for (int i = 0; i < parameters.length; i++) {
            String p = parameters[i];
            sb.append('\n');
            sb.append(p);
            sb.append('=');
        }

        // Add the text to the editor
        editor.appendText(sb.toString());

        // Release the builder
        StringBuilderPool.recycle(sb);
    }

    public void setParameter(final String parameter) {
        // Generate the parameter assignment
        StringBuilder sb = StringBuilderPool.borrow();

        // Add the text to the editor
        sb.append(parameter);
        sb.append('=');
        // Replaces the whole text, unlike setParameters, which appends.
        editor.setText(sb.toString());

        // Release the builder
        StringBuilderPool.recycle(sb);
    }
    /**
     * Writes the parameter with placeholder letters starting at 'A'. For example, ("X", 3) gives
     * "X[A,B,C]=" and ("X", 0) gives "X=". A len above 26 runs past 'Z' into the characters that
     * follow it.
     */
    public void setParameterArray(final String parameter, final int len) {
        // Generate the parameter assignment with arguments A, B, C...
        StringBuilder sb = StringBuilderPool.borrow();

        // Add the text to the editor
        sb.append(parameter);
        if (len != 0) {
            sb.append('[');
            for (int i = 0; i < len; i++) {
                sb.append((char) (65 + i));
                if (i != len - 1) {
                    sb.append(',');
                }
            }
            sb.append(']');
        }
        sb.append('=');
        editor.setText(sb.toString());

        // Release the builder
        StringBuilderPool.recycle(sb);
    }

    /**
     * Sets the editor text.
     * @param text Editor text.
     */
    public void setText(final String text) {
        editor.replaceText(text);
    }

    /**
     * Returns the editor text.
     * @return Current editor text.
     */
    public String getText() {
        return editor.getText();
    }

    /**
     * Appends text to the editor.
     * @param text Text to append.
     */
    public void appendText(final String text) {
        editor.appendText(text);
    }

    /**
     * Clears the editor's contents.
     */
    public void clearText() {
        editor.clearEditor();
    }

    /**
     * Returns the position of the caret.
     * @return Caret position.
     */
    public int getCaretPosition() {
        return editor.getCaretPosition();
    }

    /**
     * Moves the caret to the specified position and focuses the editor.
     * @param off Place the caret at the specified position.
     * @param bold Flag passed on to the editor.
     */
    public void setCaret(final int off, final boolean bold) {
        editor.applyStyle(off, bold);
        editor.requestFocus();
    }


    /**
     * Returns the action menu for the component.
     * @return Menu of available actions.
     */
    public ActionPopupMenu getActions() {
        return actions;
    }

    /**
     * Enables editing functions.
     */
    public void enableEditing() {
        toolbar.setAllEnabled(true);
        actions.setAllEnabled(true);
        secondaryBar.setButtonsEnabled(true);
        editor.refresh();
        // Until this flag is true again, updateToolbarState and updateActionState do nothing.
        this.enabled = true;
    }

    /**
     * Disables editing functions.
     */
    public void disableEditing() {
        toolbar.setAllEnabled(false);
        actions.setAllEnabled(false);
        secondaryBar.setButtonsEnabled(false);
        editor.refreshView();
        // Cleared after the widgets are disabled, so later state updates cannot re-enable them.
        this.enabled = false;
    }

    /**
     * Returns the enabled state.
     * @return Enabled state.
     */
    public boolean isEditingEnabled() {
        return this.enabled;
    }

    /**
     * Returns whether the editor allows editing.
     * @return Whether editing is allowed.
     */
    public boolean isEditable() {
        return editor.isEditable();
    }

    /**
     * Changes the editor's color scheme.
     * @param options New color settings.
     */
    public void setOptions(final EditorColorSettings options) {
        editor.setOptions(options);
    }

    /**
     * Sets the keystroke listener.
     * @param callback Callback for listening to keystrokes.
     */
    public void setListener(final ByteListener callback) {
        editor.addListener(callback);
    }

    /**
     * Saves the formula from the editor.
     */
    public void save() {
        // Text is written back only in mode 1 (indicator) and mode 2 (formula). Read-only modes
        // never save.
        if (indicator != null && mode == 1) {
            indicator.setFormulaText(editor.getText());
        }
        if (source != null && mode == 2) {
            source.setFormulaText(editor.getText());
        }
    }

    /**
     * Creates the context menu for the IndicatorEditor.
     */
    protected ActionPopupMenu createActions() {
        // Default actions
        actions = new ActionPopupMenu();

        // Same items as the menu built in the constructor. The actions field is replaced with this
        // new menu.
        actions.addItem("Undo", Messages.getMessage("General", "Undo"), IconLoader.loadIcon("Undo"));
        actions.addItem("Redo", Messages.getMessage("General", "Redo"), IconLoader.loadIcon("Redo"));
        actions.addSeparator();
        actions.addItem("id_cut", Messages.getMessage("IndicatorBuilder", "id_cut"),
            IconLoader.loadIcon("Cut to clipboard"));
        actions.addItem("id_copy", Messages.getMessage("IndicatorBuilder", "id_copy"),
            IconLoader.loadIcon("Copy to clipboard"));
        actions.addItem("id_paste", Messages.getMessage("IndicatorBuilder", "id_paste"),
            IconLoader.loadIcon("Paste"));

        return actions;
    }

    /**
     * Returns the inner editor.
     * @return Editor component.
     */
    protected CompletionEditor getEditor() {
        return editor;
    }

    /**
     * Applies the given font to the editor's components.
     * @param f Font to set.
     */
    public void setEditorFont(final Font f) {
        editor.setFormulaFont(f);
        statusLabel.setFont(f);
    }

    /**
     * Applies the given font to the action components.
     * @param f Font to set.
     */
    public void setActionFont(final Font f) {
        actions.setItemFont(f);
        secondaryBar.setButtonFont(f);
    }

    /**
     * Publishes the current indicator, or warns when it cannot be published.
     */
    public void publish() {
        // Nothing happens when no indicator is loaded.
        if (indicator != null) {
            IndicatorOptions settings = indicator.getSettings();
            // Publishing requires settings that report a change. Otherwise a warning is shown and
            // nothing is published.
            if (settings != null && settings.isChanged()) {
                // The key "indicator" fills the indicator name into the confirmation message.
                HashMap values = new HashMap(1);
                values.put("indicator", indicator.getName());
                // Waits for the confirmation and publish task to finish before returning.
                ThreadSupport.invokeAndWait(new PublishTask(this, values));
            } else {
                MessageWindow w = new MessageWindow(Messages.getMessage("Indicators", "id_build_indicator_warning"),
                        MessageWindow.warningLevel);
                w.show(this, Messages.getMessage("General", "Warning"), true);
                w.destroy();
            }
        }
    }
}
