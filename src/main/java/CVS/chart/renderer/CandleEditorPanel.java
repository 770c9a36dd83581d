/*
 * Builds the candle settings editor and keeps it in step with the "Candles" view settings of a
 * ChartDisplayOptions. The constructor loads the stored wicks flag into the check box, refreshes
 * the labels and enablement, then attaches a CandleEditorListener. buildContent lays the
 * reference, colour, wicks and size rows into a caller's panel. User actions flow back through the
 * listener to saveToSettings, which writes the wicks flag and size mode; changes of the Reference
 * property call updateLabels and updateWicksEnablement. release detaches the listener and drops
 * the settings, after which buildContent, loadFromSettings and saveToSettings return early.
 */
package CVS.chart.renderer;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.TransparentPanel;
import CVS.LifecycleObject;
import CVS.chart.ChartDisplayOptions;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;

public class CandleEditorPanel extends LifecycleObject {
    
    /**
     * Source of the "Candles" view settings. release sets it to null, and the early returns in
     * buildContent, loadFromSettings and saveToSettings rely on that.
     */
    private ChartDisplayOptions settings;
    /**
     * Mirrors the "Enable Wicks Color" property and is disabled while the reference is "Previous".
     */
    private CVSCheckBox wicksCheckbox;
    /**
     * Labels beside the "High Candle Color" and "Low Candle Color" editors; updateLabels sets
     * their text from the current reference.
     */
    private AutoSizeLabel openLabel;
    private AutoSizeLabel closeLabel;

    /**
     * Created at the end of the constructor and also added to the radio buttons in
     * createBarSizePanel, so buildContent must run after construction and before release.
     */
    private CandleEditorListener listener; 
    /**
     * Before createBarSizePanel groups and selects these buttons, neither is selected.
     */
    private RadioButton smallCheckbox;
    private RadioButton largeCheckbox;
    
    public CandleEditorPanel(ChartDisplayOptions settings) {
        this.settings = settings;
        
        wicksCheckbox = new CVSCheckBox("Enable Wicks", Messages.getMessage("Properties", "Wicks Color"));
        smallCheckbox = new RadioButton("Static Size", "");
        smallCheckbox.setOpaque(false);
        largeCheckbox = new RadioButton("Scalable Size", Messages.getMessage("Charts", "id_scalable"));
        largeCheckbox.setOpaque(false);
        openLabel = new AutoSizeLabel("");
        closeLabel = new AutoSizeLabel("");
        // Loading first puts the stored wicks flag into the check box, so updateWicksEnablement
        // writes that same value back rather than the check box's initial state.
        loadFromSettings();
        updateLabels();
        updateWicksEnablement();
        
        // The listener is attached only after the initial state has been set up.
        listener = new CandleEditorListener(this);
        registerListener(listener);
    }
 
    @Override
	public void release() {
		// Later calls return here, so release may be called more than once.
		if (isReleased2())
			return;
		// Unregistering looks up the Reference property through settings, so it has to happen
		// before settings is cleared.
		unregisterListener(listener);
		listener = null;
		wicksCheckbox.dispose();
		settings = null;
		super.release();
	}
    
    /**
     * Hooks the listener to wicks check-box toggles and to changes of the Reference property. A
     * failure is reported, and the panel then gets no such updates.
     */
    private void registerListener(CandleEditorListener listener) {
        try {
            // add listeners
            wicksCheckbox.addCheckListener(listener);
            
            // This is the same Reference property that updateLabels and updateWicksEnablement
            // read.
            PropertyContainer settings = this.settings.getViewSettings("Candles");
            settings.getProperty("Reference").addChangeListener(listener);
            
        } catch (Throwable t) {
            ErrorReporter.report(t,getClass(),"Candles Data View Editor - register observer");
        }
    }
    
    /**
     * Removes the same two hooks that registerListener adds.
     */
    private void unregisterListener(CandleEditorListener listener) {
        try {
            // remove listeners
            wicksCheckbox.removeCheckListener(listener);
            
            PropertyContainer settings = this.settings.getViewSettings("Candles");
            settings.getProperty("Reference").removeChangeListener(listener);
            
        } catch (Throwable t) {
            ErrorReporter.report(t,getClass(),"Candles Data View Editor - register observer");
        }
    }
        

    /**
     * Stacks the rows top to bottom: reference, open colour, close colour, wicks, size, then glue
     * that takes the spare height. Does nothing once released.
     */
    public void buildContent(ComponentPanel panel) {
        if (settings == null)
            return;
        
        try{
            PropertyContainer s = settings.getViewSettings("Candles");
            // text fields
            ComponentPanel refPanel = createTextRow(Messages.getMessage("Properties","id_chart_dataview_reference"), s.getProperty("Reference"));
            // The colour editors share a row with openLabel and closeLabel, so updateLabels can
            // retitle them when the reference changes.
            ComponentPanel openPanel = createLabelRow(openLabel, s.getProperty("High Candle Color"));
            ComponentPanel closePanel = createLabelRow(closeLabel, s.getProperty("Low Candle Color"));
            // candle size
            ComponentPanel sizePanel = createBarSizePanel(s);
            // check box
            ComponentPanel wicksPanel = createCheckRow(wicksCheckbox, s.getProperty("Wicks Color"));
            

            // Only the first three rows are separated by 2 pixel struts.
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.add(refPanel);
            panel.add(Box.createVerticalStrut(2));            
            panel.add(openPanel);
            panel.add(Box.createVerticalStrut(2));            
            panel.add(closePanel);
            panel.add(wicksPanel);
            panel.add(sizePanel);
            panel.add(Box.createVerticalGlue());
            
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Candles Data View Editor - build content pane");
        }
        
    }
    
    private ComponentPanel createTextRow(String label, Property property) {        
        return createLabelRow(new AutoSizeLabel(label), property);
    }
    
    
    /**
     * Lays out a row as the label, a fixed 10 pixel gap, then glue that pushes the property's
     * editor to the right edge. The editor is held at the fixed size from updateEditorSize.
     */
    private ComponentPanel createLabelRow(AutoSizeLabel label, Property property) {
        ComponentPanel p = new ComponentPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(label);
        p.add(Box.createHorizontalStrut(10));
        p.add(Box.createHorizontalGlue());
        p.add(property.getOrCreateComponent());
        updateEditorSize(property.getOrCreateComponent());
        return p;
    }
        
    /**
     * Same layout as createLabelRow, with the wicks check box in place of the label.
     */
    private ComponentPanel createCheckRow(CVSCheckBox check, Property property) {
        ComponentPanel p = new ComponentPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
        p.add(check);
        p.add(Box.createHorizontalStrut(10));
        p.add(Box.createHorizontalGlue());
        p.add(property.getOrCreateComponent());
        updateEditorSize(property.getOrCreateComponent());
        return p;
    }
    
    
    /**
     * Builds a two-line size chooser. The first line holds the size label and, pushed right, the
     * static radio button with the Candle Size editor; the second holds the scalable radio button.
     * On failure the error is reported and the panel built so far is still returned.
     */
    private ComponentPanel createBarSizePanel(PropertyContainer s) {
        
        ComponentPanel p = new ComponentPanel();
        try {
            
            ButtonGroup group = new ButtonGroup();
            group.add(smallCheckbox);
            group.add(largeCheckbox);
            
            // "Static" selects the small button; any other stored mode selects the large one.
            Property mode = s.getProperty("Candle Size Mode");
            String choice = mode.getValue().toString();
            
            
            if ("Static".equals(choice)) {

				smallCheckbox.setSelected(true);
			}
            else {
				largeCheckbox.setSelected(true);
			}
            // Both buttons report to the same listener, which saves the whole panel state on each
            // action.
            smallCheckbox.addActionListener(listener);
            largeCheckbox.addActionListener(listener);
            

			JComponent comboPanel = s.getProperty("Candle Size").getOrCreateComponent();
			comboPanel.setOpaque(false);
			// The fully transparent background, together with setOpaque(false), lets the row
			// behind show through the editor.
			comboPanel.setBackground(new Color(0, 0, 0, 0));
            updateEditorSize(comboPanel);
			TransparentPanel subpanel = new TransparentPanel();
			
			subpanel.setLayout(new BoxLayout(subpanel,BoxLayout.X_AXIS));

			subpanel.add(smallCheckbox);
			subpanel.add(comboPanel);

			TransparentPanel subpanelA = new TransparentPanel();
			
			subpanelA.setLayout(new BoxLayout(subpanelA,BoxLayout.X_AXIS));
			subpanelA.add(largeCheckbox);

			AutoSizeLabel label = new AutoSizeLabel(Messages.getMessage("Properties", "id_chart_dataview_size"));
			TransparentPanel firstLine = new TransparentPanel();
			firstLine.setLayout(new BoxLayout(firstLine,BoxLayout.X_AXIS));
			
			firstLine.add(label);
			firstLine.add(Box.createHorizontalGlue());
			firstLine.add(subpanel);
			
			// Width of the strut at the right of the second line, so the scalable button starts
			// directly under the static one. For example, a 200 pixel first subpanel and a 120
			// pixel second one give an 80 pixel strut.
			int diffSize = subpanel.getPreferredSize().width-subpanelA.getPreferredSize().width;
			
			TransparentPanel secondLine = new TransparentPanel();
			

			secondLine.setLayout(new BoxLayout(secondLine,BoxLayout.X_AXIS));
			secondLine.add(Box.createHorizontalGlue());
			secondLine.add(subpanelA);

			Component lhs = Box.createHorizontalStrut(diffSize);
			secondLine.add(lhs);
		
    		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    		p.add(firstLine);
    		p.add(secondLine);
    		p.add(Box.createVerticalGlue());
            
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "PreferencesDialog - create bar size panel");
        }
        return p;
    }
    
    
    /**
     * Fixes an editor to a size taken from the default plain font: six widths of 'W' plus 30
     * pixels wide, and the line height plus 6 high. With a 10 pixel 'W' and a 16 pixel line that
     * is 90 by 22. Equal minimum, preferred and maximum sizes keep BoxLayout from stretching or
     * shrinking it.
     */
    private void updateEditorSize(JComponent comp) {
        try{
            Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            FontMetrics fm = FallbackFont.getMetrics(f);
            int w = fm.charWidth('W') * 6 + 30;
            int h = fm.getHeight() + 6;
            Dimension d = new Dimension(w, h);
            comp.setFont(f);
            comp.setMinimumSize(d);
            comp.setPreferredSize(d);
            comp.setMaximumSize(d);
        } catch (Throwable t) {
            ErrorReporter.report(t,getClass(),"Candles Data View Editor - update editor size");
        }
    }
 
    /**
     * Update labels
     */
    final void updateLabels() {
        try {
            // Only "Open" and "Previous" change the texts; any other value leaves the labels as
            // they were. A null reference ends in the catch block.
            PropertyContainer s = settings.getViewSettings("Candles");
            String reference = (String)s.getProperty("Reference").getValue();
            if (reference.equals("Open")) {
                openLabel.setText(Messages.getMessage("Properties", "Open < Close"));
                closeLabel.setText(Messages.getMessage("Properties", "Open > Close"));
            } else if (reference.equals("Previous")) {
                openLabel.setText(Messages.getMessage("Properties", "Previous < Close"));
                closeLabel.setText(Messages.getMessage("Properties", "Previous > Close"));
            }
        
        } catch (Throwable t) {
            ErrorReporter.report(t,getClass(),"Candles Data View Editor - update labels");
        }
    }
    
    /**
     * Update enablement of wicksCheckbox
     */
    final void updateWicksEnablement() {
        try {
            PropertyContainer s = settings.getViewSettings("Candles");
            String reference = (String)s.getProperty("Reference").getValue();
            // With "Open" the check box is usable and its state is copied into Enable Wicks Color.
            // With "Previous" it is disabled and the flag is forced to false. Any other value
            // changes neither.
            if (reference.equals("Open")) {
                wicksCheckbox.setEnabled(true);
                Boolean value = wicksCheckbox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
                s.getProperty("Enable Wicks Color").setValue(value);
            } else if (reference.equals("Previous")) {
                wicksCheckbox.setEnabled(false);
                s.getProperty("Enable Wicks Color").setValue(Boolean.FALSE);
            }
            
        } catch (Throwable t) {
            ErrorReporter.report(t,getClass(),"Candles Data View Editor - update wicks enablement");
        }
    }
    
    
    /**
     * Load data from settings to internal objects.
     *
     */
    private void loadFromSettings() {
        try {
            if (settings == null)
                return;
            // The cast expects a Boolean. A null value or another type is reported by the catch
            // block, and the check box keeps its state.
            Boolean visible = (Boolean)settings.getViewSettings("Candles").getProperty("Enable Wicks Color").getValue();
            wicksCheckbox.setSelected(visible.booleanValue());
			
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Candles Data View Editor - load from settings");
        }
    }
    
    /**
     * Save data from internal objects to settings.
     *
     */
    final void saveToSettings() {
        try {
            if (settings == null)
                return;
            PropertyContainer s = settings.getViewSettings("Candles");
            // Both the wicks flag and the size mode are written on every call, whichever control
            // changed.
            Boolean visible = wicksCheckbox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
            s.getProperty("Enable Wicks Color").setValue(visible);
			String mode;

			// If the small button is not selected, including before createBarSizePanel has run,
			// the mode saved is "Scalable".
			if (smallCheckbox.isSelected()) {
				mode = "Static";
			}
			else {
				mode = "Scalable";
			}
			
			s.getProperty("Candle Size Mode").setValue(mode);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Candles Data View Editor - save to settings");
        }
    }
  
    /**
     * Update the provided settings with the internal data.
     *
     */
    public void apply() {
        try {
            // Commits the current check-box and radio-button state; the listener runs the same
            // step on each user action.
            saveToSettings();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Candles Data View Editor - update the provided settings with the internal data");
        }
    }
    

	
    
}
