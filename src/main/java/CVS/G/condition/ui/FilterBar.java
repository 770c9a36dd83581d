/*
 * Lays out one row of controls for a FilterManager: a clear button, the expression field, a
 * saved-filters button, a help button and a filter-manager button. Button presses arrive in
 * actionPerformed as command strings. Clearing and the manager dialog apply a new expression to
 * the FilterManager. The bar registers with its filter collection for apply notices, which arrive
 * as onReset and rewrite the field text. Key and focus events from the field and buttons go to one
 * shared FilterBarListener. The bar also follows the global autocomplete setting, and dispose
 * detaches it from the filter collection and the settings.
 */
package CVS.G.condition.ui;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.HelpWindowLauncher;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.GeneralSettings;
import CVS.IconLoader;
import CVS.util.ErrorReporter;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.G.filter.manager.FilterException;
import CVS.editor.keys.ConditionOwner;
import CVS.editor.keys.KeyBindings;
import CVS.editor.keys.popup.ValueCompletions;
import CVS.contentpanes.HelpModel;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class FilterBar extends JPanel
        implements StringActionListener, FilterApplyListener,
        PropertyListener {
    /**
     * Makes dispose run its removals once; a second call returns at once.
     */
    private boolean disposed;  // set to true when the object is being disposed
	/**
	 * Expression editor; FilterBarListener reads its text and applies it when Enter is pressed.
	 */
	ConditionOwner filterField;
    private ComponentButton managerButton;
    /**
     * Supplies the expression, attributes and filter collection; it is package-visible so
     * FilterBarListener can apply expressions through it.
     */
    FilterManager filterOwner;

    private ComponentPanel buttonRow; // panel for managing layout
    private ComponentButton clearButton;
    private ComponentButton macrosButton;
    private ComponentButton helpButton;
    /**
     * One listener instance serves focus, key and ancestor events for all controls, so dispose
     * removes this same object.
     */
    private FilterBarListener listener = new FilterBarListener(this);


    public FilterBar(FilterManager owner) {
        disposed = false;
        this.filterOwner = owner;
        // Paired with the removals in dispose; a bar that is never disposed stays registered with
        // the filter collection and the settings.
        owner.getFilters().addListener(this); // register for apply notices
	    GeneralSettings.getInstance().getProperties().addChangeListener(this);

	    final Color lineColor = new Color(171, 173, 179);
        filterField = new ConditionOwner(owner);
        filterField.setAutocompleteEnabled(GeneralSettings.getInstance().isAutocompleteEnabled());

        // Row height is the default font size plus 10, e.g. 12 gives 22; the field and the clear,
        // help and macros buttons all use it.
        int h = FontFactory.getInstance().resolveDefaultSize() + 10;
        filterField.setMinimumSize(new Dimension(100, h));
        filterField.setPreferredSize(new Dimension(300, h));
        // Width may grow without bound while height stays fixed, so BoxLayout hands spare width to
        // the field.
        filterField.setMaximumSize(new Dimension(Integer.MAX_VALUE, h));
        // The one-pixel empty border sits outside the gray line border, leaving a gap around it.
        Border one = BorderFactory.createEmptyBorder(1, 1, 1, 1); // offset, no border
        Border two = BorderFactory.createLineBorder(lineColor); // border
        filterField.setBorder(BorderFactory.createCompoundBorder(one, two));
        filterField.addAncestorListener(listener);
        filterField.addKeyListener(listener);
        filterField.setKeyBindings(new KeyBindings());
        filterField.setExpression(owner.getExpression());

        // The string passed to each ComponentButton matches a command name tested in
        // actionPerformed.
        clearButton = new ComponentButton("Clear Filter");
        clearButton.addFocusListener(listener);
        clearButton.setFocusable(true);
        clearButton.addFireListener(this);
        clearButton.setIcon(IconLoader.loadIcon("Close Menu"));
        clearButton.setToolTipText(Messages.getMessage("General", "id_clear_filter"));
        clearButton.setFixedSize(h, h);

        helpButton = new ComponentButton("Show Help");
        helpButton.addFocusListener(listener);
        helpButton.setFocusable(true);
        helpButton.addFireListener(this);
        helpButton.setIcon(IconLoader.loadIcon("Filters Help"));
        helpButton.setToolTipText(Messages.getMessage("PositionMonitor", "menu_help"));
        helpButton.setFixedSize(h, h);

        macrosButton = new ComponentButton("Show Macros");
        macrosButton.addFocusListener(listener);
        macrosButton.setFocusable(true);
        macrosButton.addFireListener(this);
        macrosButton.setIcon(IconLoader.loadIcon("Down Arrow Double"));
        macrosButton.setToolTipText(Messages.getMessage("General", "Saved filters"));
        macrosButton.setFixedSize(h, h);

        StringBuffer buff = new StringBuffer();
	    HashMap<String, String> replacements = new HashMap<String, String>(1);
	    replacements.put("lineSeparator", "\n");
	    buff.append(Messages.getMessage("General", "id_filter_message", replacements));

        managerButton = new ComponentButton("Open Manager");
        managerButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        managerButton.setText(Messages.getMessage("PositionMonitor", "Column Filters"));
        managerButton.setToolTipText(Messages.getMessage("PositionMonitor",
                "Create a filter"));
        managerButton.addFireListener(this);

        buttonRow = new ComponentPanel();
        buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
        // Struts leave five pixels at both ends of the row.
        buttonRow.add(Box.createHorizontalStrut(5));

        buttonRow.add(clearButton);
        buttonRow.add(filterField);
        buttonRow.add(macrosButton);
        buttonRow.add(helpButton);
        buttonRow.add(managerButton);

        buttonRow.add(Box.createHorizontalStrut(5));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(buttonRow);
    }

	@Override
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        // Null checks cover calls made before the constructor has created the children, such as
        // during JPanel's own setup.
        if (filterField != null) filterField.setOpaque(isOpaque);
        if (buttonRow != null) buttonRow.setOpaque(isOpaque);
        if (clearButton != null) clearButton.setOpaque(isOpaque);
        if (helpButton != null) helpButton.setOpaque(isOpaque);
        if (macrosButton != null) macrosButton.setOpaque(isOpaque);
        if (macrosButton != null) macrosButton.setOpaque(true);
    }

	@Override
    public void setFont(Font font) {
        super.setFont(font);
        if (filterField != null) filterField.setFont(font);
        if (managerButton != null) {
            managerButton.setFont(font);
            // Button width is the text width plus 35 pixels, e.g. text 80 wide gives 115; its
            // height copies the field's current laid-out height, and fixing min, preferred and max
            // pins the size under BoxLayout.
            int width = getFontMetrics(font).stringWidth(managerButton.getText()) + 35;
            Dimension d = new Dimension(width, filterField.getHeight());
            managerButton.setPreferredSize(d);
            managerButton.setMaximumSize(d);
            managerButton.setMinimumSize(d);
        }
        // Revalidation lets the new sizes take effect in the layout.
        revalidate();
        repaint();
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;

        clearButton.removeFocusListener(listener);
        clearButton.removeFireListener(this);
        clearButton.dispose();

        helpButton.removeFocusListener(listener);
        helpButton.removeFireListener(this);
        helpButton.dispose();

        macrosButton.removeFocusListener(listener);
        macrosButton.removeFireListener(this);
        macrosButton.dispose();

        managerButton.removeFocusListener(listener);

        managerButton.removeFireListener(this);
        managerButton.dispose();

        filterField.removeAncestorListener(listener);
        filterOwner.getFilters().removeListener(this);
        GeneralSettings.getInstance().getProperties().removeChangeListener(this);
	    managerButton.dispose();
        managerButton.removeFireListener(this);
    }

    public String getFilterText() {
        return filterField.getText();
    }

    public void setFilterText(String text) {
    	filterField.setExpression(text);
    }

    /**
     * Returns the button that opens the filter manager.
     *
     * @return  JButton  manager button.
     */
    public JButton getManagerButton() {
        return managerButton;
    }

	@Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        clearButton.setEnabled(b);
        // The field becomes read-only rather than disabled.
        filterField.setEditable(b);
        helpButton.setEnabled(b);
	    macrosButton.setEnabled(b);
        managerButton.setEnabled(b);
    }

	@Override
    public void actionPerformed(String command) {
        if (command.equals("Show Macros")) {
            // The saved-filters popup opens just below the field, matching its width and 200
            // pixels tall.
            ValueCompletions completions = new ValueCompletions(filterOwner);
            completions.setPreferredSize(new Dimension(filterField.getWidth(), 200));
	        completions.applyFont(this.getFont());
            completions.show(filterField, 0, filterField.getHeight());
        } else if (command.equals("Show Help")) {
            HelpModel helpModel = new HelpModel("Filters");
            helpModel.startInit();
            HelpWindowLauncher launcher = new HelpWindowLauncher(helpModel);
            launcher.launch();
        } else if (command.equals("Open Manager")) {
            // The selection is read after showDialog returns, and the dialog is disposed whether a
            // filter was chosen, applied or rejected.
            final FilterManagerPanel filterDialog = new FilterManagerPanel(filterOwner);
            filterDialog.showDialog(this, Messages.getMessage("PositionMonitor", "Filters"), true);
            String filterText = filterDialog.getSelectedFilter();
            // A null or empty selection leaves the current filter untouched.
            if (filterText != null && !filterText.equals("")) {
                try {
                    filterOwner.applyExpression(filterText);
                } catch (FilterException fe) {
                    ErrorReporter.report(fe, getClass(), "Filters - apply");
                }
            }
            filterDialog.disposeDialog();
        } else if (command.equals("Clear Filter")) {
            try {
                // An empty expression clears the filter; any Throwable is reported instead of
                // reaching the button.
                filterOwner.applyExpression("");
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Filters - clear");
            }
        }
    }

	@Override
    public void onReset() {
        // With a rule and direct input the field shows the rule's name; otherwise it shows the
        // collection's display text.
        if (filterOwner.getFilters().getRule() != null && filterOwner.getFilters().isDirectInput())
            setFilterText(filterOwner.getFilters().getRule().getName());
        else
            setFilterText(filterOwner.getFilters().getDisplayText());
    }

	@Override
    public void propertyChanged(Property p) {
	    // Only this setting is handled; changes to any other property are ignored.
	    if (p.getName().equals("Enable autocomplete for filters")) {
		    if ((Boolean) p.getValue()) filterField.setAutocompleteEnabled(true);
		    else filterField.setAutocompleteEnabled(false);
	    }
    }

	/**
	 * Keeps the current style, takes the default font of that style, resizes it to fontSize and
	 * passes it to applyFont.
	 */
	public void setFontSize(float fontSize) {
		applyFont(
				FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.fromValue(getFont().getStyle())), fontSize));
	}

	public void applyFont(Font font) {
		FontMetrics fm = getFontMetrics(font);
		setFont(font);
		filterField.setFont(font);
		// Bar height is the font's line height plus 10, at least 25; e.g. line height 12 gives 25,
		// and 20 gives 30.
		int h = Math.max(fm.getHeight() + 10, 25);
		int fieldHeight = filterField.getHeight();
		// The icon buttons take the field's height from the last layout, not the new h, so they
		// match the field as laid out before this font change.
		macrosButton.setFixedSize(fieldHeight, fieldHeight);
		helpButton.setFixedSize(fieldHeight, fieldHeight);
		clearButton.setFixedSize(fieldHeight, fieldHeight);

		// Current widths are kept and only the height is pinned.
		setMinimumSize(new Dimension(getMinimumSize().width, h));
		setPreferredSize(new Dimension(getPreferredSize().width, h));
		setMaximumSize(new Dimension(Integer.MAX_VALUE, h));
	}
}
