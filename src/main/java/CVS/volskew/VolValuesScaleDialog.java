/*
 * Popup editor for the values axis: the Autoresize flag, the relative padding limits, the absolute
 * limits and the number of volatility digits. Its controls come from a PropertyGroup built over
 * the settings, and one listener attached to every property makes Autoresize enable one pair of
 * limit fields and disable the other. On Ok, the active pair of limits and the digits are written
 * back into the model's settings and every module listener is notified; Cancel only closes. The
 * constructor creates the button pane before buildUi, because buildUi adds it and sets its font.
 */
package CVS.volskew;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class VolValuesScaleDialog extends PopupContent{
    
    /**
     * Working copy edited by the controls; the settings receive it only through copyFrom in the
     * setters and on Ok.
     */
    private PropertyContainer options;
  
    private OkCancelPane bottomPanel;
    
    
    private boolean accepted;
    
    
    private VolSkewSettings model;
    
    private ChartScale scale;

    /**
     * Starts at the scale's Y range; on Ok the setters overwrite the active pair from the options.
     */
    private double absoluteMin;
    
    private double absoluteMax;
    
    private double relativeMin;
    
    private double relativeMax;
    
    private TitledBorder titledBorder;
    
    private PropertyGroup optionSet;
    
    private Font labelFont;
    
    /**
     * Set in buildUi before any row is created, because createLabelledRow sizes the input fields
     * from it.
     */
    private FontMetrics fontMetrics;
    
    /**
     * Notified by notifyModules after Ok has stored the new settings.
     */
    private ObjectList  moduleListeners = new ObjectList(1);
    
    ValuesOptionListener optionListener;
    public VolValuesScaleDialog( ChartScale scale, VolSkewSettings model ) {
        
               
        setTitle(Messages.getMessage("General","Values scale"));
        this.model = model;
        this.scale = scale;
        this.absoluteMin = scale.getYMin();
        this.absoluteMax = scale.getYMax();
        this.relativeMin = 0.0;
        this.relativeMax = 0.0;
        
        optionSet = new PropertyGroup(model.getSettings());
        options = optionSet.getModel();
        optionListener = new ValuesOptionListener(this);
        addOptionListener(optionListener);
        this.bottomPanel = new OkCancelPane(0,10);
        this.bottomPanel.addListener(getActionListener());
     
        buildUi();
      
        this.accepted = false;
        // Applies the current Autoresize value once, so the right pair of limit fields starts out
        // enabled.
        onOptionChanged(options.getProperty("Autoresize"));
    }
    

    @Override
    public void dispose()
    {
        if (canClose())
            return;
        // Listeners are removed before their sources are disposed, and the property group is
        // released last.
        this.bottomPanel.removeListener(this.getActionListener());
        this.bottomPanel.dispose();
        removeOptionListener(optionListener);
        
        optionListener = null;
        this.scale = null;
        model = null;
        
        moduleListeners.release();
     
        optionSet.release();
        
        super.dispose();
    }
    
    private void addOptionListener(PropertyListener listener) {
        // Attaches the same listener to each property in the options; removeOptionListener walks
        // the same names, so every attachment is undone.
        final Enumeration e = options.propertyNames();
        while (e.hasMoreElements())
        {
            final String name = (String) e.nextElement();
            options.getProperty(name).addChangeListener(listener);
        }        
    }
    
    private void removeOptionListener(PropertyListener listener) {
        final Enumeration e = options.propertyNames();
        while (e.hasMoreElements())
        {
            final String name = (String) e.nextElement();
            options.getProperty(name).removeChangeListener(listener);
        }        
    }

    public void buildUi() {
    	// Clears existing children, so calling it again rebuilds the dialog instead of adding
    	// duplicates.
    	removeAll();
    	ComponentPanel optionsRow;
    	ComponentPanel volRow;
    	ComponentPanel limitsRow;
    	ComponentPanel absoluteAdjustmentPanel;
        
    	labelFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    	fontMetrics = FallbackFont.getMetrics(labelFont);
    
    	
    	optionsRow =  new ComponentPanel();
    	optionsRow.setLayout(new GridLayout(1,2, 10, 10));
    	optionsRow.add(createRow(
                Messages.getMessage("Options","Number of volatility digits representation"),
                options,
                "Number of volatility digits representation"));   	

    	
    	
    	volRow =  new ComponentPanel();
    	volRow.setLayout(new GridLayout(1, 2, 10, 10));
    	// The Autoresize property must supply a CVSCheckBox, or this cast throws; its height is at
    	// least 20 px.
    	CVSCheckBox auotresize =  (CVSCheckBox) options.getProperty("Autoresize").getOrCreateComponent();
    	auotresize.setFont(labelFont);
    	auotresize.setFixedHeight( Math.max(fontMetrics.getHeight(),20));
    	auotresize.setText(Messages.getMessage("Options", "Autoresize"));
    	volRow.add(auotresize);
          
    	limitsRow = new ComponentPanel();

    	absoluteAdjustmentPanel = new ComponentPanel();
    	
    	ComponentPanel absoluteAdjustmentPanelInside = new ComponentPanel();
    	absoluteAdjustmentPanelInside.setLayout(new GridLayout(2,1, 10, 10));
    	
    	absoluteAdjustmentPanelInside.add(createRow(
                Messages.getMessage("Options","Max"), 
                options,
                "Absolute Max Limit"));
    	absoluteAdjustmentPanelInside.add(createRow(
                "Min", 
                options,
                "Absolute Min Limit"));
    	
    	absoluteAdjustmentPanel.setLayout(new BorderLayout(5,5));
    	absoluteAdjustmentPanel.add(absoluteAdjustmentPanelInside,
        BorderLayout.CENTER);
    	
        this.titledBorder= new TitledBorder(
                Messages.getMessage("Options","Absolute Limits"));
        titledBorder.setTitleFont(labelFont);
        absoluteAdjustmentPanel.setBorder(titledBorder);
        
        ComponentPanel adjustmentPanel   = new ComponentPanel();
    	
    	ComponentPanel adjustmentPanelInside = new ComponentPanel();
    	adjustmentPanelInside.setLayout(new GridLayout(2,1, 10, 10));
    	
    	adjustmentPanelInside.add(createLabelledRow(
                Messages.getMessage("Options","Max"),
                "+",
                options,
                "Relative Max Limit"));
    	
    	adjustmentPanelInside.add(createLabelledRow(
                Messages.getMessage("Options","Min"),
                "-",
                options,
                "Relative Min Limit"));
    	
    	adjustmentPanel.setLayout(new BorderLayout(5,5));
    	adjustmentPanel.add(adjustmentPanelInside,
        BorderLayout.CENTER);
    	
    	
        this.titledBorder= new TitledBorder(
                Messages.getMessage("Options","Limits Adjustments"));
        titledBorder.setTitleFont(labelFont);
        adjustmentPanel.setBorder(titledBorder);
        
    	// Relative limits go on the left and absolute limits on the right, each pair with Max
    	// above Min.
    	limitsRow.setLayout(new GridLayout(1,2, 10, 10));
    
    	limitsRow.add(adjustmentPanel);
    	limitsRow.add(absoluteAdjustmentPanel);


        bottomPanel.updateFont(labelFont);    	

       // Stacked top to bottom: Autoresize, the limits, a 10 px gap, the digits row, another gap,
       // then the Ok and Cancel buttons.
       setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    
		add(volRow);
    	add(limitsRow);
    	add(Box.createVerticalStrut(10));
    	add(optionsRow);
    
    	add(Box.createVerticalStrut(10));
    	
    	add(bottomPanel);
    	setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));     	
    	
    	onAction();
    }

    private ComponentPanel createRow(String id, PropertyContainer options, String name)
    {
        return createLabelledRow(id,null,options,name);
    }
    
    private ComponentPanel createLabelledRow(String id, String append,
            PropertyContainer options, String name)
    {
        ComponentPanel p = new ComponentPanel();
        // The label and a 10 px strut sit on the left, and the glue pushes the sign label and the
        // input to the right edge.
        p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
        JLabel s = new JLabel(id);
        s.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        p.add(s);
        p.add(Box.createHorizontalStrut(10));
        p.add(Box.createHorizontalGlue());
        if(append!=null){
            JLabel label = new JLabel(append);
            label.setFont(labelFont);
            Font f=label.getFont();
            // Each sign character gets 10 px, so "+" takes a 10x20 slot; the font is then one
            // point larger than labelFont.
            Dimension d= new Dimension(append.length()*10,20);
            label.setMinimumSize(d);
            label.setMaximumSize(d);
            label.setPreferredSize(d);
            label.setFont(FontFactory.deriveFontBySizeAndStyle(f,((float)f.getSize())+1,FontStyle.STYLE_PLAIN));
            p.add(label);
        }
        final Property g = options.getProperty(name);
        // A missing property leaves the row with labels only.
        if (g != null)
        {
            final JComponent c = g.getOrCreateComponent();
            c.setFont(labelFont);
            // Input fields share a fixed size of at least 80x20. With a 'W' 11 px wide, six of
            // them make 66, so 80 is used.
            int width = Math.max(fontMetrics.charWidth('W')*6, 80);
            int height = Math.max(fontMetrics.getHeight(), 20);
            Dimension d= new Dimension(width,height);
            c.setPreferredSize(d);
            c.setMinimumSize(d);
            c.setMaximumSize(d);
            
            p.add(c);
        }
        return p;
    }
    
    // Autoresize switches between the relative limits and the absolute ones.
    void onOptionChanged(Property p) {

        // Other properties are ignored. True disables the absolute pair and enables the relative
        // pair, the same split that VolComponent.refresh uses to choose its Y range.
        if (p.getName().equals("Autoresize")) {
            final Boolean v = (Boolean) p.getValue();
            options.getProperty("Absolute Max Limit").setDisabled(v.booleanValue());
            options.getProperty("Absolute Min Limit").setDisabled(v.booleanValue());                  
            options.getProperty("Relative Max Limit").setDisabled(!v.booleanValue());
            options.getProperty("Relative Min Limit").setDisabled(!v.booleanValue());            
        }
        
    }
    
    @Override
    protected void onCommand(String command) {
        
        if (command.equals("Ok"))
        {         	
            accepted = true;
            // Only the pair that matches Autoresize is written, and each setter copies the options
            // into the settings.
            if(((Boolean)options.getProperty("Autoresize").getValue()).booleanValue()){
            	
            	setRelativeMin(((Double)options.getProperty("Relative Min Limit").getValue()).doubleValue());
            	setRelativeMax(((Double)options.getProperty("Relative Max Limit").getValue()).doubleValue());
            	
            } else {
            	setAbsoluteMin(((Double)options.getProperty("Absolute Min Limit").getValue()).doubleValue());
            	setAbsoluteMax(((Double)options.getProperty("Absolute Max Limit").getValue()).doubleValue());
            }         

            setDigits(((Integer)options.getProperty("Number of volatility digits representation").getValue()).intValue()); 
        	
            
            // Copies everything again, including the digits, which setDigits stores only in the
            // options.
            this.model.getSettings().copyFrom(options);
            
        	// Runs after the settings are updated, so listeners read the new values.
        	notifyModules();  
        	
            requestClose();
        }
        else if (command.equals("Cancel"))
        {
            accepted = false;
            requestClose();
        }
        else
        {
            // Commands other than Ok and Cancel go to the superclass.
            super.onCommand(command);
        }
        
    }
    
    public VolSkewSettings getModel() {
		return model;
	}

	public void setModel(VolSkewSettings model) {
		this.model = model;
		// Reloads the edited values from the new model's settings.
		this.options.copyFrom(model.getSettings());
	}
   
	public double getAbsoluteMax() {
		return absoluteMax;
	}
	public void setAbsoluteMax(double absoluteMax) {
		this.absoluteMax = absoluteMax;
		// The value is boxed as Double, the type that onCommand and VolComponent.refresh cast it
		// back to. The copyFrom that follows pushes every pending edit in the options into the
		// settings, not just this limit.
		options.getProperty("Absolute Max Limit").setValue(Double.valueOf((this.absoluteMax)));
		model.getSettings().copyFrom(options);
	}

	public double getAbsoluteMin() {
		return absoluteMin;
	}
	public void setAbsoluteMin(double absoluteMin) {
		this.absoluteMin = absoluteMin;
		options.getProperty("Absolute Min Limit").setValue(Double.valueOf((this.absoluteMin)));
		model.getSettings().copyFrom(options);
	}

	public double getRelativeMax() {
		return relativeMax;
	}
	public void setRelativeMax(double relativeMax) {
		this.relativeMax = relativeMax;
		options.getProperty("Relative Max Limit").setValue(Double.valueOf((this.relativeMax)));
		model.getSettings().copyFrom(options);
	}

	public double getRelativeMin() {
		return relativeMin;
	}
	public void setRelativeMin(double relativeMin) {
		this.relativeMin = relativeMin;
		options.getProperty("Relative Min Limit").setValue(Double.valueOf((this.relativeMin)));
		model.getSettings().copyFrom(options);
	}
	
	
	public void setDigits(int digits){
		// Only the options change here; the settings get the digits from the copyFrom in
		// onCommand.
		options.getProperty("Number of volatility digits representation").setValue(Integer.valueOf((digits)));
		
	}
	
	public void setScale(ChartScale scale) {
		this.scale = scale;
	}

	public void addModuleListener(SimpleListener l){
		moduleListeners.add(l);
	}

	public void removeModuleListener(SimpleListener l){    
		moduleListeners.removeIdentity(l);
	}

	private void notifyModules()
	{
		// Each listener runs inside its own try/catch, so one failure is reported without stopping
		// the rest.
		for (int i=0;i<moduleListeners.size();i++){
			SimpleListener l=(SimpleListener)moduleListeners.get(i);
			try{
				l.onEvent();
			}catch (Exception ex) {
				ErrorReporter.report(ex,getClass(),"Modules/Options/VolSkew/VolValuesScaleDialog - updated");
			}
		}   
	}	
	
}
