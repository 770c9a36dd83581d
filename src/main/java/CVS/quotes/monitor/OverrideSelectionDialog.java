/*
 * Builds a popup where the user turns colour and font overrides for the table on or off and picks
 * the colours and the font. The controls are obtained from the settings' properties through
 * getOrCreateComponent. Two listener objects feed checkbox clicks to updateEnabledState and Apply
 * or Cancel presses to onCommand. Enabled states follow the stored flags when the panel is built
 * and are toggled on each checkbox click after that. Once the popup closes, isApplied tells the
 * caller which button ended it, and getSettings returns the edited settings.
 */
package CVS.quotes.monitor;

import static CVS.ComponentsV2.FontStyle.STYLE_PLAIN;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.ApplyCancelPane;
import CVS.ComponentsV2.font.FontEditor;
import CVS.ComponentsV2.font.FontUtils;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Dialog that lets the user override the colours and the font of the table.
 *
 *
 */
public class OverrideSelectionDialog extends  PopupContent {

    /**
     * The buttons at the bottom of the dialog.
     */
    private ControlPane buttonPanel;
    
    /**
     * The table settings edited by this dialog.
     */
    private TableProperties settings;
    /**
     * The font used by the components.
     */
    private Font font = FontFactory.getDefaultFontByStyle(STYLE_PLAIN);
    /**
     * The width of one character, based on the font.
     */
    private int charWidth = FallbackFont.getMetrics(font).stringWidth("W");
    /**
     * The height of one line, based on the font.
     */
    private int lineHeight = FallbackFont.getMetrics(font).getHeight();
    /**
     * Whether this dialog has been applied or cancelled.
     */
    private boolean applied;
    /**
     * Created in the constructor before buildLayout, because the panels attach these listeners
     * while they are being built.
     */
    private DialogButtonListener buttonListener;
    private CheckBoxListener checkBoxListener;
    
    
    /**
     * Kept as fields so updateEnabledState can toggle them after layout; the two are always
     * enabled or disabled together.
     */
    private JComponent foregroundChooser;
	private JComponent backgroundChooser;
    
    /**
     * The editor used to display the font and allow the user to change its
     * characteristics.
     */
    private FontEditor fontChooser;

    /**
     * Constructor.
     *
     * @param settings the table settings.
     */
    public OverrideSelectionDialog(TableProperties settings) {
       

        this.setTitle(Messages.getMessage("General", "Override font settings"));
        this.settings = settings;
        // The font editor must exist before buildLayout, which adds it to the panel and sets its
        // enabled state.
        this.fontChooser = FontUtils.createEditor(settings.getOverrideSizes(), false);
        this.buttonListener=new DialogButtonListener(this);
        this.checkBoxListener=new CheckBoxListener(this);

        // Default exit behaviour is to cancel.
        applied = false;
        // Layout runs last because it reads the settings, the font editor and both listeners.
        buildLayout();
	}

    /**
     * Disposes the dialog, releases resources.
     */
    @Override
    public void destroy() {
        // Clears the edited settings, so anything the caller needs from getSettings should be read
        // before destroy. The button pane and font editor are destroyed, while the colour choosers
        // are only dereferenced.
        settings.clear();
        buttonPanel.destroy();
        foregroundChooser = null;
        backgroundChooser = null;
        fontChooser.destroy();
    }


    /**
     * False until Apply is pressed and set back to false by Cancel; read it after closing to learn
     * which button ended the popup.
     */
    public boolean isApplied() {
		return applied;
	}


	/**
     * Builds the dialog layout.
     */
    private void buildLayout() {
    	
        // Stacks the override controls vertically above the button row.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(createOverridePanel());
        this.add(createButtonPanel());
        
    }
    

	/**
	 * Builds rows for the colour checkbox, the foreground and background choosers, the font
	 * checkbox and the font editor. Each row is a horizontal box with trailing glue, so its
	 * controls stay at the left.
	 */
	private ComponentPanel createOverridePanel(){
		ComponentPanel overridePanel = new ComponentPanel();
		overridePanel.setBorder(BorderFactory.createCompoundBorder(
                
                BorderFactory.createEmptyBorder(5, 5, 5, 5),
                BorderFactory.createTitledBorder("")));
		overridePanel.setLayout(new BoxLayout(overridePanel, BoxLayout.Y_AXIS));
        PropertyContainer properties = settings.getProperties();

        // Reusing Property instances from PropertyContainer
        Property overrideColorsEnabled = properties.getProperty("Override_Colors_Enabled");
        JPanel colorEnabledPanel=new JPanel();
        colorEnabledPanel.setLayout(new BoxLayout(colorEnabledPanel, BoxLayout.X_AXIS));
        // The cast requires this property's component to be a checkbox.
        JCheckBox overridColor=(JCheckBox)overrideColorsEnabled.getOrCreateComponent();
        overridColor.addActionListener(checkBoxListener);
        overridColor.setText(Messages.getMessage("QuotesMonitor", "Enable Colors"));
        // The action command stays fixed English while the visible text is translated, so
        // updateEnabledState matches the same string in every language.
        overridColor.setActionCommand("Enable Colors");
        // The width allows 13 characters the width of "W", plus 20 pixels; with charWidth 11 that
        // gives 20 + 143 = 163. The height is one line plus 2.
        setComponentSize(overridColor, 20+charWidth * 13, lineHeight+2);

        colorEnabledPanel.add(overridColor);
        colorEnabledPanel.add(Box.createHorizontalGlue());
        overridePanel.add(colorEnabledPanel);
        // The stored flag sets the initial enabled state of both colour choosers below.
        boolean overrideColor=settings.isOverrideColorsEnabled();

        
        overridePanel.add(Box.createVerticalStrut(5));
        //        Foreground
        Property overrideFg = properties.getProperty("Override_Foreground");
        JPanel fgPanel=new JPanel();
        fgPanel.setLayout(new BoxLayout(fgPanel, BoxLayout.X_AXIS));
        JLabel foregroundLabel=new JLabel(Messages.getMessage("General", "Foreground"));

        foregroundLabel.setFont(font);
        fgPanel.add(Box.createHorizontalStrut(5));

        fgPanel.add(foregroundLabel);
        // This gap is one pixel wider than the background row's 20. It grows by one more, to 22,
        // once the font is larger than 22 points.
        int spaceBtwLabelChooser=21;
        if (font.getSize()>22){
        	spaceBtwLabelChooser++;
        }
        fgPanel.add(Box.createHorizontalStrut(spaceBtwLabelChooser));
        foregroundChooser = overrideFg.getOrCreateComponent();
        foregroundChooser.setEnabled(overrideColor);
        fgPanel.add(foregroundChooser);
        // Above size 22 the chooser is fixed at five characters wide by one line high; smaller
        // fonts keep the chooser's own size.
        if (font.getSize()>22){
        	
        	setComponentSize(foregroundChooser, charWidth * 5, lineHeight);
        }
        fgPanel.add(Box.createHorizontalGlue());
        overridePanel.add(fgPanel);
        overridePanel.add(Box.createVerticalStrut(5));

        // Background
        Property overrideBg = properties.getProperty("Override_Background");
        JPanel bgPanel=new JPanel();
        bgPanel.setLayout(new BoxLayout(bgPanel, BoxLayout.X_AXIS));
        JLabel backgroundLabel=new JLabel(Messages.getMessage("General", "Background"));
        backgroundLabel.setFont(font);
        bgPanel.add(Box.createHorizontalStrut(5));
        bgPanel.add(backgroundLabel);

        bgPanel.add(Box.createHorizontalStrut(20));
        backgroundChooser = overrideBg.getOrCreateComponent();
        backgroundChooser.setEnabled(overrideColor);
        bgPanel.add(backgroundChooser);
        if (font.getSize()>22){
        	
        	setComponentSize(backgroundChooser, charWidth * 5, lineHeight);
        }
        bgPanel.add(Box.createHorizontalGlue());
        overridePanel.add(bgPanel);
         
        // Font

        Property overrideFont = properties.getProperty("Override_Font_Enabled");
        JPanel fontEnabledPanel=new JPanel();
        fontEnabledPanel.setLayout(new BoxLayout(fontEnabledPanel, BoxLayout.X_AXIS ));
        // Same pattern as the colour checkbox, but 11 characters wide; with charWidth 11 that is
        // 20 + 121 = 141 pixels.
        JCheckBox overFont=(JCheckBox)overrideFont.getOrCreateComponent();
        overFont.addActionListener(checkBoxListener);
        overFont.setText(Messages.getMessage("QuotesMonitor", "Enable Font"));
        overFont.setActionCommand("Enable Font");
        setComponentSize(overFont, 20+charWidth * 11, lineHeight+2);
        fontEnabledPanel.add(overFont);
        fontEnabledPanel.add(Box.createHorizontalGlue());
        
        overridePanel.add(Box.createVerticalStrut(5));

        overridePanel.add(fontEnabledPanel);
        boolean overrideFontEnabled=settings.isOverrideFontEnabled();
    	// The font editor starts enabled only if font overriding is already on.
    	fontChooser.setEnabled(overrideFontEnabled);
   	    overridePanel.add(Box.createVerticalStrut(5));

        overridePanel.add(fontChooser);
        return overridePanel;
    	
    
		
    }

    
    

    /**
     * Creates the panel that contains the Ok and Cancel buttons.
     *
     * @return the panel that contains the Ok and Cancel buttons.
     */
    private ControlPane createButtonPanel() {
        // Commands from this pane go through buttonListener to onCommand, and the tooltips are
        // keyed by the same Apply and Cancel commands.
        buttonPanel = new ApplyCancelPane(0, 2);
        buttonPanel.setBorder(new EmptyBorder(2, 5, 5, 5));
        buttonPanel.setControlTooltip("Apply", Messages.getMessage("Properties", "Apply These Settings to This Frame"));
        buttonPanel.setControlTooltip("Cancel", Messages.getMessage("Properties", "Close Properties Dialog"));
        buttonPanel.addListener(buttonListener);
        return buttonPanel;
    }

    /**
     * The choosers are set to the opposite of the stored flag: a false flag enables them and a
     * true flag disables them. The outcome therefore depends on the stored flag not yet reflecting
     * the click when this runs.
     */
    protected void updateEnabledState(String actionCommand) {
  
		// Any command other than the two checkbox commands is ignored.
		if (actionCommand.equals("Enable Colors")){
			if (!settings.isOverrideColorsEnabled()){
				backgroundChooser.setEnabled(true);
				foregroundChooser.setEnabled(true);
			}else {
				backgroundChooser.setEnabled(false);
				foregroundChooser.setEnabled(false);
			}
			// Revalidating redoes the layout after the enabled states change.
			this.revalidate();
		}else if (actionCommand.equals("Enable Font")){
				fontChooser.setEnabled(!settings.isOverrideFontEnabled());
				this.revalidate();
		}
		
		
	}

    /**
     * Apply and Cancel record the outcome before requesting close, so isApplied already holds it
     * when closing proceeds. Every command, including these two, is then passed on to the
     * superclass.
     */
    @Override
    protected void onCommand(String actionCommand) {
        if (actionCommand.equals("Apply")) {
            applied = true;
            requestClose();
        } else if (actionCommand.equals("Cancel")) {
            applied = false;
            requestClose();
            
        }
        super.onCommand(actionCommand);
    }

    
    public TableProperties getSettings() {
		return settings;
	}

    
    /**
     * Setting preferred, minimum and maximum to one size stops BoxLayout from stretching or
     * shrinking the component. Any Throwable is reported and not rethrown, so building the layout
     * carries on.
     */
    private void setComponentSize(JComponent component, int width, int height) {
		try {
			Dimension componentSize=new Dimension(width, height);
			component.setPreferredSize(componentSize);
			component.setMinimumSize(componentSize);
			component.setMaximumSize(componentSize);
		
		
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "QM - OverrideSelectionDialog - set all sizes for component");

		}

	}




	

    
}
