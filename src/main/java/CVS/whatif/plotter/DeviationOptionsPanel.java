package CVS.whatif.plotter;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.ColorSwatch;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.ApplyCancelPane;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.orderentry.watermark.UiScale;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

/**
 * Panel used to view and edit the colors and the deviation settings of what-if analysis charts.
 */
class DeviationOptionsPanel extends PopupContent {
    /**
     * Listens for control value changes of the editors in the panel.
     */
    private ControlAction valueListener;

    /**
     * Listens for key strokes and triggers an apply or cancel action accordingly.
     */
    private DialogKeyListener keyListener;

    /**
     * Chart settings for which the dialog was opened. This is the object whose values are actually being edited.
     */
    private PlotterSettings settings;

    /**
     * A flag that determines if the changes were applied to the settings object (if <code>true</code>) or if they were
     * discarded for any reason (if <code>false</code>).
     */
    private boolean applied;

    /**
     * Panel containing the action buttons.
     */
    private ApplyCancelPane footerPanel;

    /**
     * Main panel that in turn contains all other controls.
     */
    private ComponentPanel contentPanel;

    /**
     * Table with controls editing the chart colors.
     */
    private Hashtable colorEditors;
    
    /**
     * Control editing the number of deviations to be drawn in a chart.
     */
    IntegerEditor deviationCountSpinner;

    /**
     * Control editing the deviation color.
     */
    private ColorSwatch deviationColorEditor;

    /**
     * Creates a new instance with the given source settings. A copy of the settings will be made before calculating any
     * changes as those changes may be discarded.
     *
     * @param source A settings object with initial settings to be changed within the dialog.
     */
    public DeviationOptionsPanel(PlotterSettings source) {
        // Every edit in this panel goes to the object returned by copy(); source is never written
        // here, so a cancelled dialog leaves it as it was.
        settings = source.copy();

        // Must run before buildLayout, which reads the spinner, the deviation swatch,
        // valueListener and colorEditors created here.
        createComponents();
        buildLayout();
        SwingUtils2.addKeyListenerRecursively(contentPanel, keyListener);
    }

    /**
     * Releases all resources held by the object. The objects current state should be observed prior to release as
     * there is no way to restore that state again.
     */
    @Override
    public void destroy() {
        if(canClose())
            return;

        //unregister from all color pickers
        Iterator iterator = colorEditors.values().iterator();
        ColorSwatch editor;

        // Destroys every swatch registered through createColorRow, including the four chart rows.
        // The deviation editors are not in this table and are destroyed below.
        while(iterator.hasNext()) {
            editor = (ColorSwatch)iterator.next();
            editor.destroy();
            editor = null;
        }

        colorEditors.clear();

        //dereference all other objects
        settings.release();
        SwingUtils2.removeKeyListenerRecursively(contentPanel, keyListener);
        footerPanel.removeListener(getActionListener());
        footerPanel.destroy();
        // Each removal mirrors a registration made in createComponents.
        deviationCountSpinner.removeEnterEscapeListener(valueListener);
        deviationCountSpinner.destroy();
        deviationColorEditor.removeListener(valueListener);
        deviationColorEditor.destroy();

        super.destroy();
    }
    
    
    

   
    
    /**
     * Creates all subcontrols.
     */
    private void createComponents() {
        
        // createColorRow fills this table during buildLayout, so it has to exist before any row is
        // built. It grows past its initial capacity of one as needed.
        colorEditors = new Hashtable(1);
        // Created before any editor, since every editor registers this same listener.
        valueListener = new ControlAction(this);
        contentPanel = new ComponentPanel();
        
        footerPanel = new ApplyCancelPane(0, 10);
        footerPanel.setListener(getActionListener());
        
        // The count is edited within 0 to 4 and starts at the stored deviation count. Its key and
        // the swatch key below are matched first in applyChange, so no color row may reuse either
        // key.
        deviationCountSpinner = new IntegerEditor("devnr", settings.getSize(SettingKey.DEVIATIONS), 0, 4);
        deviationCountSpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);  
        deviationCountSpinner.addEnterEscapeListener(valueListener);
        
        deviationColorEditor = new ColorSwatch("devcol", settings.getColor(ColorKey.DEVIATIONS));
        deviationColorEditor.addListener(valueListener);
    }

    /**
     * Assembles and packs all subcomponents on the dialog.
     */
    private void buildLayout() {
        ComponentPanel leftColumn = new ComponentPanel();
        // Each column is a six-row grid with a 5 pixel gap. The right and chart columns fill only
        // five rows and leave the last cell empty.
        leftColumn.setLayout(new GridLayout(6, 1, 0, 5));
        leftColumn.add(createRow(ColorKey.BACKGROUND));
        leftColumn.add(createRow(ColorKey.FOREGROUND));
        leftColumn.add(createRow(ColorKey.CANVAS));
        leftColumn.add(createRow(ColorKey.BORDER));
        leftColumn.add(createRow(ColorKey.REFERENCE));
        leftColumn.add(createRow(ColorKey.STRIKE));

        ComponentPanel rightColumn = new ComponentPanel();
        rightColumn.setLayout(new GridLayout(6, 1, 0, 5));
        rightColumn.add(createRow(ColorKey.CROSS_BACKGROUND));
        rightColumn.add(createRow(ColorKey.CROSS_FOREGROUND));
        rightColumn.add(createRow(ColorKey.CROSS_MARKER));
        rightColumn.add(createRow(ColorKey.ITEM_WHILE_MOUSE_OVER));
        rightColumn.add(createCombinedRow(Messages.getMessage("Properties", "id_deviations_nr"),deviationCountSpinner,deviationColorEditor));
        
        ComponentPanel columns = new ComponentPanel();
        columns.setLayout(new BoxLayout(columns, BoxLayout.X_AXIS));
        columns.add(leftColumn);
        columns.add(Box.createHorizontalStrut(20));
        columns.add(rightColumn);

        ComponentPanel chartColumn = new ComponentPanel();
        chartColumn.setLayout(new GridLayout(6, 1, 0, 5));
        chartColumn.add(createRow(ColorKey.DTE_ZERO));
        
        // Four chart rows follow. Keys are zero-based and labels one-based, e.g. key "Chart 2" is
        // shown as "Chart 3", and applyChange reads the index back from the key. The list must
        // hold at least four Color entries.
        ObjectListView colors = settings.getChartData();

        //one color row for each of the four charts
        for(int i=0; i< 4; i++)
            chartColumn.add(createColorRow("Chart " + i, "Chart " +  (i + 1), (Color)colors.get(i)));

        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
        contentPanel.add(columns);
        contentPanel.add(Box.createHorizontalStrut(20));
        contentPanel.add(chartColumn);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // The scroll pane keeps all rows reachable when the popup is smaller than its content.
        JScrollPane pane = new JScrollPane(contentPanel);
        
        
        setLayout(new BorderLayout(5, 10));
        
        add(pane, BorderLayout.CENTER);
        add(footerPanel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    
    /**
     * Creates and configures a single row in the UI.
     *
     * @param text   A localized description of the property for which the row is being created.
     * @param count control for editing the deviations
     * @param swatch control for editing the deviations color
     * @return The object holding all controls used to modify the property.
     */
    private ComponentPanel createCombinedRow(String text, IntegerEditor count, ColorSwatch swatch) {
        AutoSizeLabel label = new AutoSizeLabel(text);
        // These editors are only sized here. They register valueListener in createComponents and
        // are not added to colorEditors.
        count.setFixedSize(UiScale.scaleDimension(40),UiScale.scaleFontSize(20));
        swatch.setFixedSize(UiScale.scaleDimension(60),UiScale.scaleFontSize(20));
        

        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(label);
        row.add(Box.createHorizontalStrut(5));
        row.add(Box.createHorizontalGlue());
        row.add(count);
        row.add(swatch);

        return row;
    }
    
    /**
     * Creates a row containing a single color picker control.
     *
     * @param key Property key from which a label and the initial color will be taken from.
     * @return The object managing the contents of the created row.
     */
    private ComponentPanel createRow(ColorKey key) {
        return createColorRow(key.getKey(), key.getLocalizedName(), settings.getColor(key));
    }

    /**
     * Creates a single row on the dialog that displays a description label and an interactive color picker showing the
     * provided color.
     *
     * @param key   The name of the property that is being represented in the line.
     * @param text  The displayable text describing the property that is bring represented in the line.
     * @param color Initial color to be displayed for the property.
     * @return The object managing the contents of the created row.
     */
    private ComponentPanel createColorRow(String key, String text, Color color) {
        AutoSizeLabel label = new AutoSizeLabel(text);
        ColorSwatch swatch = new ColorSwatch(key, color);
        swatch.setFixedSize(UiScale.scaleDimension(100),UiScale.scaleFontSize(20));
        swatch.addListener(valueListener);
        // The key identifies the swatch for applyChange and destroy. A repeated key replaces the
        // earlier swatch in the table, so keys must be unique.
        colorEditors.put(key, swatch);

        ComponentPanel row = new ComponentPanel();
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(label);
        row.add(Box.createHorizontalStrut(5));
        row.add(Box.createHorizontalGlue());
        row.add(swatch);

        return row;
    }
    
    
    
    /**
     * Handles button command events for the dialog.
     *
     * @param command The name of the action that was triggered.
     */
    @Override
    protected void onCommand(String command) {
        // applied is set before applyPending() runs, so isApplied() already reports the outcome
        // during it. Any other command is ignored.
        if(command.equals("Apply")) {
        	applied = true;
        	applyPending();
        }
        else if(command.equals("Cancel")) {
        	applied = false;
        	applyPending();
        }
    }


    /**
     * Ends the dialog. On Apply the deviation count typed but not yet confirmed with Enter is taken
     * over first; the colors are written as soon as they are picked.
     */
    private void applyPending() {
        if (applied) {
            applyChange(deviationCountSpinner.getEditorName());
        }
        hide();
    }

    /**
     * Writes the value of the control identified by the given key into the temporary settings of the dialog.
     *
     * @param key The key of the control whose value should be stored in the settings.
     */
    void applyChange(String key) {
    	
    	// The two deviation editors are matched by key before the color table is consulted.
    	if (key.equals(deviationCountSpinner.getEditorName())) {
    		settings.setSize(SettingKey.DEVIATIONS, deviationCountSpinner.getValue());
    		return;
    	}
    	if (key.equals(deviationColorEditor.getEditorName())) {
    		settings.setColor(ColorKey.DEVIATIONS, deviationColorEditor.getColor());
    		return;
    	}
    	
       
        ColorSwatch editor = (ColorSwatch)colorEditors.get(key);

        // Keys unknown to the table are ignored.
        if(editor == null)
            return;

        Color color = editor.getColor();
        ColorKey colorKey = ColorKey.fromKey(key);

        // A key that maps to no ColorKey is taken to be a chart key.
        if(colorKey != null)
            settings.setColor(colorKey, color);
        else // color should be a chart, then
        {
        	int i = -1;
        	try
        	{
        		// substring(6) drops the six-character prefix "Chart ", e.g. "Chart 3" gives 3. A
        		// shorter key or a non-numeric rest throws; the exception is caught and i stays
        		// -1, so nothing is written.
        		i = Integer.parseInt(key.substring(6));
        	} catch (Throwable e) {}
        	if (i >= 0)
        		settings.setChartColor(color, i);
        }
    }

    /**
     * Determines if the settings from the dialog were actually applied by the user.
     *
     * @return <code>true</code>If the settings from the dialog were to be applied to the charts during the exit;
     *         or <code>false</code> if they are to be discarded.
     */
    public boolean isApplied() {
        // false until the Apply command has been handled; Cancel sets it back to false.
        return applied;
    }

    /**
     * Returns the object holding the temporary changes made in the dialog.
     *
     * @return An object with all changes that the user made in the dialog.
     */
    public PlotterSettings getSettings() {
        return settings;
    }

    
}
