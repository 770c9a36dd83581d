/*
 * Lets the user edit an indicator's settings in a popup. The indicator's global and per-component
 * properties are wrapped in a StudyDefinition model, with one editor section per renderer, shown
 * as tabs when there are several. The model is written back into the indicator only when Ok is
 * pressed. A second indicator of the same type holds a snapshot of the current values, and the
 * model is rebuilt from it when overlay edits are discarded. A listener on every component
 * property uses the indicator's extra params to copy a change on one series to a linked property
 * of another series. Subclasses can override how the global property wrapper is created and
 * released.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.ui.rules.AutomatedTradingManager;
import CVS.ui.rules.TrailingStopSource;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

/**
 * Dialog for editing indicator properties.
 */
public class IndicatorPropertiesDialog extends CVS.ComponentsV2.PopupContent
{
    
    /**
     * Receives the model's values only on Ok; dispose sets it to null.
     */
    private AbstractIndicator indicator;
    
    /**
     * buildModel replaces this model when overlay edits are reset, so it should be read from the
     * field each time rather than held elsewhere.
     */
    private StudyDefinition propertyModel;  // The model
    
    /**
     * buildModel releases the old wrapper before making a new one, so only the latest wrapper is
     * kept.
     */
    private PropertyGroup propertyHandle; // Wraps the global properties of the indicator the model was built from
    
    private YesNoCancelPane buttonPanel;
    
    private boolean confirmed;  // If user wants the changes to be applied
    private boolean reopened;  // If the overlay editor has been opened before
    private boolean editorKept; // If user wants to keep the data when modifying the content
    
    /**
     * Filled from the freshly built model in the constructor. It is the source for rebuilding the
     * model and the target for confirmed overlay edits.
     */
    private AbstractIndicator savedIndicator; // separate instance of the same indicator type
    
    public IndicatorPropertiesDialog(AbstractIndicator indicator)
    {
        this.indicator = indicator;
        
        /** Creates a separate instance of the same indicator type */
        this.savedIndicator = IndicatorRegistry.getInstance().newIndicator(indicator.getTypeName());
        
        // Title is the type name and the description joined by a dash.
        setTitle( indicator.getTypeName() + " - " + indicator.getDescription() );
        setResizable(true);
        
        // Must come before writeBackModel and createPropertiesPanel, which both read the model.
        this.propertyModel = buildModel(indicator);
        
        /** Write back to saved indicator so that it contains the current values */
        writeBackModel(savedIndicator, propertyModel);
        
        // The three buttons fire Yes, No and Cancel, which onCommand handles; the No slot is
        // labelled Overlay. Yes is preselected.
        buttonPanel = new YesNoCancelPane(BoxLayout.X_AXIS, 10, "Ok", "Overlay", "Cancel");
        buttonPanel.selectAction("Yes");
        buttonPanel.addListener( getActionListener() );
        
        // Indicators that report they cannot add components get the Overlay button disabled.
        if(!indicator.canAddComponents())
        	buttonPanel.disableControl("No");
        
        this.setLayout(new BorderLayout(10, 10));
        this.add(createPropertiesPanel(), BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }
    
    @Override
    protected void beforeShow()
    {
    	fitToScreen();
    }
    
    @Override
    public void dispose()
    {
    	if(canClose())
    		return;
    	
        // The action listener is removed before the pane is disposed, so no late command reaches
        // the dialog while it is torn down.
        buttonPanel.removeListener( getActionListener() );
        buttonPanel.dispose();
        
        // Dispose properties
        for(SeriesInput dsin : (Iterable<SeriesInput>) propertyModel.getInputs())
        {
            // Every property of every input's type goes to the factory for disposal before the
            // wrapper and model are released.
            for(Enumeration en = dsin.getType().propertyNames(); en.hasMoreElements(); )
            {
                String prop = (String)en.nextElement();
                Property pp = dsin.getType().getProperty(prop);
                PropertyFactory.getInstance().disposeProperty(pp);
            }
        }
        
        indicator = null;
        savedIndicator = null;
        
        // The wrapper is released before the model it was built into.
        releasePropertyHandle(propertyHandle);
        propertyModel.release();
        super.dispose();
    }
    
    /**
     * Copies properties from the first series of each renderer to the other series drawn by the same renderer
     */
    private void mergeDuplicateProperties()
    {
        // Maps each renderer to the first non-lines input drawn by it; the containsKey check keeps
        // the first and ignores later ones.
        NullSafeHashtable htbl = new NullSafeHashtable();
        
        for(SeriesInput dsin : (Iterable<SeriesInput>) propertyModel.getInputs())
        {
            String name = dsin.getName();
            
            // Lines inputs are not merged
            if(propertyModel.hasLinesInput(name))
                continue;
            
            // Lines inputs were skipped just above, so only ordinary inputs decide the first input
            // per renderer.
            PlotItem srend = indicator.getComponentRenderer(name);
            if(!htbl.containsKey(srend))
            {
                htbl.put(srend, dsin);
            }
        }
        
        // The first input seen for each renderer goes into tabs. Each later input with the same
        // renderer copies that first input's properties and visibility. With A and B on renderer R
        // and C on S, B takes A's values and A and C stay as they are.
        ObjectList tabs = new ObjectList();
        for(SeriesInput dsin : (Iterable<SeriesInput>) propertyModel.getInputs())
        {
            String name = dsin.getName();
            
            if(propertyModel.hasLinesInput(name))
                continue;
            
            PlotItem srend = indicator.getComponentRenderer(name);
            if(tabs.indexOf(srend) >= 0)
            {
                SeriesInput dsin2 = (SeriesInput)htbl.get(srend);
                
                // Merge the component model
                dsin.getType().copyFrom( dsin2.getType() );
                
                // Merge the values
                dsin.setVisible( dsin2.isVisible() );
                
            }
            else
                tabs.add(srend);
        }
        
        // The scratch list is released once the merge is done.
        tabs.release();
    }
    
    private JPanel createPropertiesPanel()
    {
        JPanel panel = new JPanel();
        
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        // With more than one input, sections are grouped by renderer. With exactly one input it
        // gets its section directly. With none, only the global properties and the trading button
        // are shown.
        int tsize = propertyModel.getInputs().size();
        
        Font font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
        
        if(tsize > 1)
        {
            JTabbedPane tabpane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
            tabpane.setFont( CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN) );
            
            ObjectList tabs = new ObjectList();
            ObjectList names = new ObjectList();
            
            int num_renderers = 0;
            
            // First pass over plotted, non-lines inputs: counts distinct renderers, and records in
            // names each renderer used by more than one input.
            for(SeriesInput dsin : (Iterable<SeriesInput>) propertyModel.getInputs())
            {
                String name = dsin.getName();
                
                if(!indicator.isPlotted(name) || propertyModel.hasLinesInput(name))
                    continue;
                
                // Gather both names for a tab and number of tabs
                PlotItem srend = indicator.getComponentRenderer(name);
                if(tabs.indexOf(srend) >= 0)
                {
                    if(names.indexOf(srend) < 0)
                    {
                        names.add(srend);
                    }
                }
                else
                {
                    tabs.add(srend);
                    
                    ++num_renderers;
                }
            }
            // Emptied so the second pass can reuse it to emit one section per renderer.
            tabs.clear();
            
            for(SeriesInput dsin : (Iterable<SeriesInput>) propertyModel.getInputs())
            {
                String name = dsin.getName();
                
                if(!indicator.isPlotted(name) || propertyModel.hasLinesInput(name))
                    continue;
                
                // Only the first plotted input of each renderer gets a section; the others are
                // merged into it on Ok.
                PlotItem srend = indicator.getComponentRenderer(name);
                if(tabs.indexOf(srend) >= 0)
                    continue;
                
                tabs.add(srend);
                
                String label = dsin.getName();
                
                // A shared renderer's tab takes the renderer's name, otherwise the input's name is
                // used. Either is looked up in the Properties messages.
                if(names.indexOf(srend) >= 0)
                    label = srend.getName();
                
                // Tabs are used only with two or more renderers. A single renderer's section goes
                // straight into the panel, and the unused tab pane is dropped.
                if(num_renderers > 1)
                    tabpane.add( CVS.i18n.Messages.getMessage("Properties", label), createSectionPanel(dsin) );
                else
                    panel.add(createSectionPanel(dsin));
            }
            
            if(num_renderers > 1)
                panel.add(tabpane);
        }
        else if(tsize == 1)
            panel.add(createSectionPanel((SeriesInput) propertyModel.getInputs().first()));
        
        // Global properties follow the series sections, each row separated by a 2-pixel strut.
        ObjectListView lv = propertyModel.getSourceType().getModel();
        
        if(lv != null && lv.size() > 0)
        {
            panel.add(Box.createVerticalStrut(5));
            
            for(Iterator iterator = lv.iterator(); iterator.hasNext();)
            {
                Property prop = (Property)iterator.next();
                
                panel.add(createPropertyEditor(prop));
                panel.add(Box.createVerticalStrut(2));
            }
        }
        
        // Offer chart trading system settings
        if(indicator instanceof TrailingStopSource)
        {
            // The automated trading settings button is offered only when the indicator is a
            // trailing stop source and reports itself enabled.
            if(((TrailingStopSource)indicator).isEnabled())
            {
                BevelButton propsb = new BevelButton("ats_properties");
                
                FontMetrics fm = FallbackFont.getMetrics(font);
                
                String title = CVS.i18n.Messages.getMessage("Properties", "id_auto_trading_sys_props");
                
                // Width fits the title plus two W characters. Height is the line height with a
                // 20-pixel floor, plus 5, so at least 25.
                propsb.setFixedSize( fm.stringWidth(title + "WW"), (Math.max(20, fm.getHeight()) + 5) );
                propsb.setText(title);
                propsb.addFireListener( getActionListener() );
                
                ComponentPanel bc = new ComponentPanel();
                bc.setLayout( new BoxLayout(bc, BoxLayout.X_AXIS) );
                bc.add(propsb);
                
                panel.add(bc);
            }
        }
        
        panel.add(Box.createVerticalGlue());
        
        return panel;
    }
    
    private JPanel createSectionPanel(SeriesInput input)
    {
        ComponentPanel pp = new ComponentPanel();
        
        pp.setLayout(new BorderLayout());
        
        PropertyContainer pm = input.getType();
        
        JPanel panel = new JPanel();
        
        // One grid row each for the visibility and show-value checkboxes, plus one per type
        // property. Four properties give a 6-row grid with 2-pixel gaps.
        int num = (pm.getModel().size() + 2);
        panel.setLayout(new GridLayout(num, 1, 0, 2));
        
        // Create property editor for series visibility
        Property dsprop = input.getVisibleProperty();
        // Both properties are expected to produce checkbox components, and the casts depend on
        // that.
        JCheckBox cb = (JCheckBox)dsprop.getOrCreateComponent();
        panel.add( createPropertyEditor(dsprop) );
        
        // Create property editor for series values visibility
        Property dsprop2 = input.getShowValueProperty();
        JCheckBox cb2 = (JCheckBox)dsprop2.getOrCreateComponent();
        
        // Show-value starts disabled for a hidden series. The listener below then enables it only
        // while visibility is checked.
        if(!(Boolean)dsprop.getValue())
            cb2.setEnabled(false);
        
        panel.add( createPropertyEditor(dsprop2) );
        
        cb.addItemListener( (ItemEvent evt) -> {
            cb2.setEnabled( evt.getStateChange() == ItemEvent.SELECTED );
        });
        
        for(Property prop : (Iterable<Property>) pm.getModel())
        {
            panel.add(createPropertyEditor(prop));
        }
        
        /** Leave small distance at the bottom */
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        
        pp.add(new StyledScrollPane(panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
        
        FontMetrics fm = FallbackFont.getMetrics(CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN));
        
        // Height is the preferred height plus 25, capped at nine text lines. With 16-pixel lines
        // the cap is 144, and the scroll pane handles taller content.
        int dheight = Math.min(pp.getPreferredSize().height + 25, (fm.getHeight() * 9));
        
        pp.setPreferredSize(new Dimension(pp.getPreferredSize().width + 25, dheight));
        
        return pp;
    }
    
    private JPanel createPropertyEditor(Property property)
    {
        JPanel panel = new JPanel();
        
        Font font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
                
        FontMetrics fm = FallbackFont.getMetrics(font);
        
        JComponent comp = property.getOrCreateComponent();
        
        // Default editor width is six W widths plus 30; a 10-pixel W gives 90.
        int width = (fm.charWidth('W') * 6) + 30;
        
        // Height is the line height plus 6, with a minimum of 20.
        int hh = Math.max(fm.getHeight() + 6, 20);
        
        Dimension size = new Dimension(width, hh);
        
        Object value = property.getValue();
        
        // A combo box holding a String value is sized to its widest item plus a W and 20 pixels.
        // With no non-null items the width is 0.
        if(value instanceof String && comp instanceof JComboBox)
        {
            JComboBox cb = (JComboBox)comp;
            
            int max = 0;
            
            for(int k = 0; k < cb.getItemCount(); k++)
            {
                Object item = cb.getItemAt(k);
                
                if(item != null)
                    max = Math.max( max, fm.stringWidth(item.toString() + "W") + 20);
            }
            
            size = new Dimension(max, hh);
        }
        
        comp.setMinimumSize(size);
        comp.setPreferredSize(size);
        comp.setMaximumSize(size);
        comp.setFont(font);
        
        // A Boolean editor fills the row by itself, without a separate name label. Other editors
        // get a localized name label on the left and are pushed right by glue.
        if(value instanceof Boolean)
        {
            panel.setLayout(new GridLayout(1, 1, 5, 5));
            panel.add(comp);
        }
        else
        {
            // Add a label containing the property name
            JLabel label = new JLabel( CVS.i18n.Messages.getMessage("Properties", property.getName()) );
            label.setFont(font);
            
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(Box.createHorizontalStrut(5));
            panel.add(label);
            label.add(Box.createHorizontalStrut(5));
            panel.add(Box.createHorizontalGlue());
            panel.add(comp);
            panel.add(Box.createHorizontalStrut(5));
        }
        
        return panel;
    }
    
    @Override
    protected void onCommand(String cmd)
    {   
        // Duplicates are merged before write-back, so every series drawn by a shared renderer
        // writes the same values.
        if(cmd.equals("Yes"))
        {
            confirmed = true;
            
            mergeDuplicateProperties();
            
            // Write values back to indicator
            writeBackModel(indicator, propertyModel);
            
            requestClose();
        }
        else if(cmd.equals("Cancel"))
        {
            confirmed = false;
            requestClose();
        }
        // Overlay button
        else if(cmd.equals("No"))
        {
            // The first press edits the current model. Later presses keep the model if the
            // previous overlay was confirmed, otherwise they rebuild it from the saved snapshot.
            OverlayPanel dp = null;
            
            if(!reopened)
            {   // On first time, open the overlay editor on the current model
                dp = new OverlayPanel(propertyModel);
                reopened = true;
            }
            else
            {
                if(editorKept)
                {   // If add more than once, keep the data
                    dp = new OverlayPanel(propertyModel);
                }
                else
                {   // Otherwise reset the values
                    propertyModel = buildModel(savedIndicator);
                    dp = new OverlayPanel(propertyModel);
                }
            }
            
            // showAtComponent is called with true, and isConfirmed is read right after it returns.
            dp.showAtComponent(this, true);
            editorKept = dp.isConfirmed();  // if user wants to keep existing data
            
            // Confirmed overlay edits go only into the snapshot. The edited indicator changes only
            // when Ok writes the model back.
            if(dp.isConfirmed())
            {                
                // Writeback the model to the savedIndicator (not the original one)
                writeBackModel(savedIndicator, propertyModel);
            }
            else
            {   // Reset the values if cancelled
                // A cancelled overlay discards its edits by rebuilding the model from the
                // snapshot.
                propertyModel = buildModel(savedIndicator);
            }
            // Dispose the overlay editor
            dp.dispose();
            dp = null;
        }
        else if(cmd.equals("ats_properties"))
        {
            // Passes this dialog to the manager's settings view.
            AutomatedTradingManager.getInstance().showSettings(this);
        }
        else
            super.onCommand(cmd);
    }
    
    public boolean isConfirmed()
    {
        return confirmed;
    }
    
    /**
     * Called by the constructor and by overlay resets. Each call replaces the global property
     * wrapper and builds one input per component.
     */
    private StudyDefinition buildModel(AbstractIndicator indicator)
    {
        if(propertyHandle != null)
            releasePropertyHandle(propertyHandle);
        
        propertyHandle = createPropertyHandle(indicator);
        
        StudyDefinition sm = new StudyDefinition(indicator.getTypeName(), propertyHandle.getModel());
        
        PropertyForwarder pforwarder = new PropertyForwarder(this);
        
        // Create Series and Dataset type models
        for(int i = 0, size = indicator.getComponentCount(); i < size; i++)
        {
            String name = indicator.getComponentNameAt(i);
            
            // Component properties are wrapped by index. A computed component also wraps its lines
            // data and becomes a lines input.
            PropertyGroup dspropA = new PropertyGroup(indicator.getComponentProperties(i));
            
            PropertyGroup dspropB = null;
            
            // If components have "Lines style"
            if(indicator.isComputedComponent(name))
            {
                dspropB = new PropertyGroup(indicator.getComputedComponentData(name));
            }
            
            if(dspropB != null)
                sm.addLinesInput(name, dspropA.getModel(), dspropB.getModel());
            else
                sm.addInput(name, dspropA.getModel());
            
            // Set visible 
            boolean vis = indicator.isVisible(name);
            // The input was added just above under the same name, so findInput is expected to
            // locate it.
            sm.findInput(name).setVisible(vis);
            
            // Set values visible
            boolean vv = indicator.isValuesVisible(name);
            sm.findInput(name).setShowValue(vv);
        }
        
        // One forwarder is added to every component property, so onPropertyChanged sees each edit
        // to any series.
        for(SeriesInput input : (Iterable<SeriesInput>) sm.getInputs())
        {
            for(Enumeration en = input.getType().propertyNames(); en.hasMoreElements();)
            {
                String pname = (String) en.nextElement();
                
                Property _prop = input.getType().getProperty(pname);
                _prop.addChangeListener(pforwarder);
            }
        }
        
        return sm;
    }
    
    /**
     * Computed components are removed first, then re-added for each model input the indicator
     * lacks. Global properties, component properties, lines data and both visibility flags are
     * then copied, and reset runs last.
     */
    private void writeBackModel(AbstractIndicator indicator, StudyDefinition model)
    {
        // Remove any computed components (i.e. Lines objects)
        indicator.removeAllComputedComponents();
        
        // Apply global properties
        indicator.getProperties().copyFrom(model.getSourceType());
        
        // Write component data
        for(SeriesInput dsin : (Iterable<SeriesInput>) model.getInputs())
        {
            // A name the indicator no longer has, such as a lines input just removed, gets a new
            // computed component, and its index is looked up again.
            int pos = indicator.indexOfComponent(dsin.getName());
            
            // If no component, create it
            if(pos < 0)
            {
                indicator.addComputedComponent(dsin.getName());
                pos = indicator.indexOfComponent(dsin.getName());
            }
            
            // Component properties
            indicator.getComponentProperties(pos).copyFrom(dsin.getType());
            
            // Lines inputs also copy their second property group into the component's computed
            // data.
            if(dsin instanceof LinesInput)
            {
                indicator.getComputedComponentData(((LinesInput) dsin).getName())
                .copyFrom(((LinesInput) dsin).getLinesType());
            }
            
            // Visibility flags are written per name after the properties.
            indicator.setVisible(dsin.getName(), dsin.isVisible());
            indicator.setValuesVisible(dsin.getName(), dsin.isShowValue());
        }
        
        // update indicator plot lines
        indicator.reset();
    }
    
    /** Subclasses may override this */
    protected PropertyGroup createPropertyHandle(AbstractIndicator inst)
    {
        // Default wrapper over the indicator's global properties.
        return new PropertyGroup(inst.getProperties());
    }
    
    /** Subclasses may override this */
    protected void releasePropertyHandle(PropertyGroup pg)
    {
        // Releases the wrapper made by createPropertyHandle.
        pg.release();
    }
    
    /**
     * Finds the input that owns the changed property by identity, then the first extra param with
     * that input and property name as its source. It then looks up the named property on the
     * target input. Any missing step ends the search quietly.
     */
    final void onPropertyChanged(Property property)
    {
        String seriesName = null;
        
        for(SeriesInput input : (Iterable<SeriesInput>) propertyModel.getInputs())
        {
            Property _p = input.getType().getProperty(property.getName());
            
            // Name lookup alone could match a same-named property on another series, so identity
            // confirms which series changed.
            if(_p != null && _p == property)
            {
                seriesName = input.getName();
                break;
            }
        }
        
        if(seriesName == null)
            return;
        
        ExtraParam link = null;
        
        final Vector plinks = indicator.getExtraParams();
        for(int i = 0; i < plinks.size(); i++)
        {
            ExtraParam l = (ExtraParam)plinks.elementAt(i);
            
            // Only the first matching link is followed.
            if(l.getSourceComponent().equals(seriesName) && l.getSourceProperty().equals(property.getName()))
            {
                link = l;
                break;
            }
        }
        
        if(link == null)
            return;
        
        Property target = null;
        
        for(SeriesInput input : (Iterable<SeriesInput>) propertyModel.getInputs())
        {
            if(input.getName().equals(link.getTargetComponent()))
            {
                target = input.getType().getProperty(link.getTargetProperty());
                break;
            }
        }
        
        if(target == null)
            return;
        
        // The target is set only when its value differs. This stops a chain of links once the
        // values agree.
        if(!target.getValue().equals(property.getValue()))
            target.setValue(property.getValue());
    }
}
