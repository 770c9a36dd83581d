/*
 * Shows a popup with a field for the user volatility, displayed in percent, and an editor row for
 * the wheel-increment property of the skew settings. On Ok the entered value is stored as a
 * fraction, the edited settings are copied into the model's settings, and every registered
 * SimpleListener is told to act. Cancel only records that the dialog was not confirmed and closes
 * it. The price field is created while the layout is built, so setUserVol, setMouseStep and
 * destroy all rely on the constructor having run buildLayout.
 */
package CVS.volskew;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Popup for editing the user volatility and the mouse wheel increment.
 */
public class UserVolatilityDialog extends PopupContent {
   
   
    /**
     * @see #getModel()
     */
    private VolSkewSettings volModel;
    
    /**
     * @see #getUserVol()
     * @see #setUserVol(double)
     */
    private double userVol = Double.NaN;
    /**
     * Holds the volatility in percent; userVol keeps the same value as a fraction.
     */
    private PriceEditor volField;
    
    
    private boolean confirmed;
    private PropertyContainer settings;
    private PropertyGroup settingsEditor;
    private OkCancelPane volPanel;
    private int mouseStep;
    
    private ChartScale scale;
    
    /**
     * SimpleListeners run in registration order when Ok is pressed.
     */
    private ObjectList listeners33;
   
    /**
     * Constructor
     */
    public UserVolatilityDialog(VolSkewSettings vss) {
        super();
        listeners33 = new ObjectList(1);
       
        setTitle(Messages.getMessage("General", "User volatility settings"));
        volModel = vss;
        // The property editor is built over the model's settings, and the row in the layout edits
        // its container; the model itself changes only when Ok copies the container back.
        settingsEditor = new PropertyGroup(vss.getSettings());
        settings = settingsEditor.getModel();
        
        volPanel = new OkCancelPane(0,10);
        volPanel.updateFont(getActionListener());
       
        
        // buildLayout reads mouseStep and userVol, so the field starts with a NaN value and the
        // price code '0'.
        buildLayout();
        
        confirmed = false;
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        volPanel.unbindFont(getActionListener());
        volPanel.destroy();
        volModel = null;
        
        listeners33.release();
        
        volField.destroy();
        // The editor group is released after the price field is destroyed.
        settingsEditor.release();
        
       
        super.destroy();
    }

    /**
     * Builds the dialog layout.
     */
    private void buildLayout() {
        ComponentPanel panel = new ComponentPanel();
        //strike panel layout
        panel.setLayout(new java.awt.GridLayout(2,1, 10, 10));
        
        ComponentPanel stikePanel = new ComponentPanel();
        stikePanel.setLayout(new BoxLayout(stikePanel, BoxLayout.X_AXIS));
        
        // The field's price code is the first character of the step's decimal text; a step of 3
        // gives '3'.
        Integer pp = mouseStep;
        char mouseChar = pp.toString().charAt(0);
        volField = new PriceEditor("usrVolatility :", mouseChar, userVol);
        volField.setEnabled(true);
        volField.setFieldWidth(100);
        
        
        stikePanel.add(new JLabel("Set new precise value for user volatility  "));
        stikePanel.add(Box.createHorizontalStrut(7));
        stikePanel.add(volField);
        
        panel.add(stikePanel);
        
        // The property name must match the key the chart reads in onMouseWheel, or the row and the
        // wheel step go out of sync.
        panel.add(createRow("Set increment value for mouse scrolling ", settings, "Wheel increment value on user volatilities"));
        
        stikePanel.setSize2(panel.getSize());
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        add(panel);
        add(Box.createVerticalStrut(10));
        add(Box.createVerticalStrut(10));
        add(volPanel);

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Creates row
     * @param label
     * @param container
     * @param propName
     * @return
     */
    private ComponentPanel createRow(String label, PropertyContainer container, String propName) {
        return createLabeledRow(label, null, container, propName);
    }

    /**
     * Lays out label, a 10-pixel gap and glue, then an optional value label and the property's
     * component; an unknown property name leaves just the label.
     */
    private ComponentPanel createLabeledRow(String label, String value, PropertyContainer container, String propName) {
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        
        //1 label
        panel.add(new JLabel(label));
        panel.add(Box.createHorizontalStrut(10));
        panel.add(Box.createHorizontalGlue());
        
        //3 variable label
        if (value != null) {
            JLabel valueLabel = new JLabel(value);
            
            Font font = valueLabel.getFont();
            // The value label gets a fixed width of 10 pixels per character and a height of 20, so
            // "1.25" takes 40 by 20 pixels, and its font is one point larger and plain.
            Dimension dimension = new Dimension(value.length() * 10, 20);
            valueLabel.setMinimumSize(dimension);
            valueLabel.setMaximumSize(dimension);
            valueLabel.setPreferredSize(dimension);

            valueLabel.setFont(FontFactory.deriveFontBySizeAndStyle(font, font.getSize()+1f, FontStyle.STYLE_PLAIN));
            
            panel.add(valueLabel);
        }
        
        Property prop = container.getProperty(propName);
        if (prop != null) {
            panel.add(prop.getOrCreateComponent());
        }
        
        return panel;
    }
    
    
    /**
     * On command.
     * "Ok" applies the entered volatility and settings, "Cancel" closes the dialog.
     * @param command
     */
    @Override
    protected void onCommand(String command) {
        
        if (command.equals("Ok")) {
            confirmed = true;
            
            // The field holds percent, so entering 25 stores 0.25; zero is kept as it is.
            userVol = volField.getValue();
            if (Double.compare(userVol, 0) != 0) {
                userVol /= 100;
            }
            // Settings are copied into the model before listeners run, so a listener that reads
            // the model sees the new wheel increment.
            volModel.getSettings().copyFrom(settings);
            
            notifyListeners();
            requestClose();
        } else if (command.equals("Cancel")) {
            confirmed = false;
            requestClose();
        } else {
            super.onCommand(command);
        }
    }

    /**
     * @return the model
     */
    public VolSkewSettings getModel() {
        return volModel;
    }

    /**
     * @param model the model to set
     */
    public void setModel(VolSkewSettings model) {
        this.volModel = model;
        // Loads the new model's settings into the dialog's editor container so the row shows them.
        settings.copyFrom(volModel.getSettings());
    }

    /**
     * @param scale the scale to set
     */
    public void setScale(ChartScale scale) {
        this.scale = scale;
    }


    public void addListener(SimpleListener listener) {
        listeners33.add(listener);
    }
    public void removeListener(SimpleListener listener) {
        listeners33.removeIdentity(listener);
    }
    
    /**
     * A failing listener is reported and the loop goes on, so later listeners still run.
     */
    private void notifyListeners() {
        for(int i=0; i < listeners33.size(); i++) {
            SimpleListener listener = (SimpleListener)listeners33.get(i);
            try {
                listener.onEvent();
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(), "Modules/Options/VolSkew/UserVolatilityDialog - updated");
            }
        }

    }

    
    /**
     * @return the userVol
     */
    public double getUserVol() {
        return userVol;
    }

    /**
     * @param userVol the userVol to set
     */
    public void setUserVol(double userVol) {
        this.userVol = userVol;
        // The fraction is shown in percent, so 0.25 appears as 25.
        volField.setValue(userVol*100);
    }

    /**
     * @param decimals the decimals to set
     */
    public void setMouseStep(int decimals) {
        this.mouseStep = decimals;
        
        Integer step = mouseStep;
        // Only the first character of the step's text is passed, so steps of 0 to 9 map one to one
        // onto '0' to '9'.
        volField.setPriceCode(step.toString().charAt(0));
       
    }

}
