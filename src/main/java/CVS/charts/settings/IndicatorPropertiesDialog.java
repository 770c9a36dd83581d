/*
 * Popup editor for an indicator's own settings and its components' settings. The constructor wraps
 * the indicator's property sets in PropertyGroups gathered into a StudyDefinition page set, puts a
 * change listener on every component property, and shows one row per top-level property.
 * onPropertyChanged mirrors values along the indicator's extra parameter links as they change.
 * Only Ok writes the page set back to the indicator, after aligning inputs that share a renderer.
 * Callers read isConfirmed once the popup returns and then call dispose.
 */
package CVS.charts.settings;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.chart.AbstractIndicator;
import CVS.chart.ExtraParam;
import CVS.chart.IndicatorRegistry;
import CVS.chart.LinesInput;
import CVS.chart.PlotItem;
import CVS.chart.SeriesInput;
import CVS.chart.StudyDefinition;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class IndicatorPropertiesDialog extends PopupContent {
    private AbstractIndicator indicator;
    private AbstractIndicator workingCopy;
    private StudyDefinition pageSet;
    private PropertyGroup settings;
    private OkCancelPane buttons;
    private boolean confirmed;

    public IndicatorPropertiesDialog(AbstractIndicator selection) {
        indicator = selection;
        // A fresh indicator of the same type, filled from the page set once here through the same
        // saveToIndicator path that Ok uses.
        workingCopy = IndicatorRegistry.getInstance().newIndicator(selection.getTypeName());
        setTitle(selection.getTypeName() + " - " + selection.getDescription());
        setResizable(true);
        // createPageSet also assigns settings, so it must run before saveToIndicator and
        // buildPropertyPanel, which read pageSet.
        pageSet = createPageSet(selection);
        saveToIndicator(workingCopy, pageSet);
        buttons = new OkCancelPane(SwingConstants.CENTER, 10, "Ok", "Cancel");
        buttons.addListener(getActionListener());
        setLayout(new BorderLayout(10, 10));
        add(buildPropertyPanel(), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    public void dispose() {
        // Nothing is released while canClose() reports true; the cleanup below runs only once it
        // reports false.
        if(canClose())
            return;
        buttons.removeListener(getActionListener());
        buttons.dispose();
        // Each component property is disposed through the factory before the groups are released
        // and the indicator references dropped.
        for(SeriesInput input:(Iterable<SeriesInput>)pageSet.getInputs()) {
            Enumeration names = input.getType().propertyNames();
            while(names.hasMoreElements()) {
                String name = (String)names.nextElement();
                Property property = input.getType().getProperty(name);
                PropertyFactory.getInstance().disposeProperty(property);
            }
        }
        settings.release();
        pageSet.release();
        indicator = null;
        workingCopy = null;
        super.dispose();
    }

    // Inputs that share a renderer take the settings of the first input using it.
    private void reconcileProperties() {
        // First pass maps each renderer to the first input drawn by it; inputs that have lines
        // data are skipped in both passes.
        NullSafeHashtable renderedInputs = new NullSafeHashtable();
        for(SeriesInput input:(Iterable<SeriesInput>)pageSet.getInputs()) {
            String name = input.getName();
            if(pageSet.hasLinesInput(name))
                continue;
            PlotItem renderer = indicator.getComponentRenderer(name);
            if(renderedInputs.containsKey(renderer))
                continue;
            renderedInputs.put(renderer, input);
        }
        // Second pass keeps the first input seen per renderer and makes each later one copy that
        // input's properties and visibility, e.g. inputs A and B both drawn by renderer R: A is
        // kept, B takes A's settings.
        ObjectList renderers = new ObjectList();
        for(SeriesInput input:(Iterable<SeriesInput>)pageSet.getInputs()) {
            String name = input.getName();
            if(pageSet.hasLinesInput(name))
                continue;
            PlotItem renderer = indicator.getComponentRenderer(name);
            if(renderers.indexOf(renderer)>=0) {
                SeriesInput first = (SeriesInput)renderedInputs.get(renderer);
                input.getType().copyFrom(first.getType());
                input.setVisible(first.isVisible());
            }else{
                renderers.add(renderer);
            }
        }
        renderers.release();
    }

    private JPanel buildPropertyPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Only the top-level source properties get rows here; component properties are not laid
        // out in this panel.
        for(Property property:(Iterable<Property>)pageSet.getSourceType().getModel()) {
            panel.add(buildRow(property));
            panel.add(Box.createVerticalStrut(3));
        }
        panel.add(Box.createVerticalGlue());
        return panel;
    }

    private JPanel buildRow(Property property) {
        JPanel panel = new JPanel();
        Font font = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN), 12.0F);
        // A Boolean property fills its row with its component and has no separate label; other
        // types show a label from the Properties message group, with glue pushing the component to
        // the right.
        if(property.getValue() instanceof Boolean) {
            panel.setLayout(new GridLayout(1,1,5,5));
            JComponent component = property.getOrCreateComponent();
            panel.add(component);
        }else{
            JLabel label = new JLabel(Messages.getMessage("Properties", property.getName()));
            label.setFont(font);
            JComponent component = property.getOrCreateComponent();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(Box.createHorizontalStrut(5));
            panel.add(label);
            panel.add(Box.createHorizontalGlue());
            panel.add(component);
            panel.add(Box.createHorizontalStrut(5));
        }
        return panel;
    }

    @Override
    protected void onCommand(String command) {
        // Alignment runs before the write-back, so the indicator receives the copied values.
        if(command.equals("Ok")) {
            confirmed = true;
            reconcileProperties();
            saveToIndicator(indicator, pageSet);
            requestClose();
        }else if(command.equals("Cancel")) {
            confirmed = false;
            requestClose();
        }else{
            // Any other command goes to PopupContent.
            super.onCommand(command);
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Each component becomes a lines input carrying its computed data when the indicator reports
     * it computed, or a plain input otherwise, and its visibility is copied from the indicator.
     */
    private StudyDefinition createPageSet(AbstractIndicator source) {
        settings = new PropertyGroup(source.getProperties());
        StudyDefinition result = new StudyDefinition(source.getTypeName(), settings.getModel());
        PropertyListener listener = new DialogPropertyListener(this);
        int count = source.getComponentCount();
        for(int i=0; i<count; i++) {
            String componentName = source.getComponentNameAt(i);
            PropertyGroup componentProps = new PropertyGroup(source.getComponentProperties(i));
            PropertyGroup extra;
            if(source.isComputedComponent(componentName)) {
                extra = new PropertyGroup(source.getComputedComponentData(componentName));
            }else{
                extra = null;
            }
            if(extra!=null) {
                result.addLinesInput(componentName, componentProps.getModel(), extra.getModel());
            }else{
                result.addInput(componentName, componentProps.getModel());
            }
            boolean visible = source.isVisible(componentName);
            SeriesInput input = result.findInput(componentName);
            input.setVisible(visible);
        }
        // The listener is attached only after all inputs exist, to every property of each input
        // type; source-level properties get no listener, so changing them triggers no link
        // copying.
        for(SeriesInput input:(Iterable<SeriesInput>)result.getInputs()) {
            Enumeration names = input.getType().propertyNames();
            while(names.hasMoreElements()) {
                String name = (String)names.nextElement();
                input.getType().getProperty(name).addChangeListener(listener);
            }
        }
        return result;
    }

    /**
     * All computed components are removed first, then any input whose name the target lacks is
     * added back, so computed components in the page set reappear with fresh indexes. Source
     * properties, component properties, lines data and visibility are copied, and reset() runs
     * last once every value is in place.
     */
    private void saveToIndicator(AbstractIndicator to, StudyDefinition from) {
        to.removeAllComputedComponents();
        to.getProperties().copyFrom(from.getSourceType());
        for(SeriesInput input:(Iterable<SeriesInput>)from.getInputs()) {
            int index = to.indexOfComponent(input.getName());
            if(index<0) {
                to.addComputedComponent(input.getName());
                index = to.indexOfComponent(input.getName());
            }
            to.getComponentProperties(index).copyFrom(input.getType());
            if(input instanceof LinesInput) {
                LinesInput temp = (LinesInput)input;
                to.getComputedComponentData(temp.getName()).copyFrom(temp.getLinesType());
            }
            to.setVisible(input.getName(), input.isVisible());
        }
        to.reset();
    }

    // Copies a changed value to the property linked to it by the indicator's extra parameters.
    final void onPropertyChanged(Property property) {
        // Finds the input owning this exact property object, compared by identity after a lookup
        // by name; a property found in no input ends here.
        String component = null;
        for(SeriesInput input:(Iterable<SeriesInput>)pageSet.getInputs()) {
            Property temp = input.getType().getProperty(property.getName());
            if(temp!=null && temp==property) {
                component = input.getName();
                break;
            }
        }
        if(component==null)
            return;
        ExtraParam link = null;
        // The first extra parameter whose source component and source property both match is used;
        // later matches are ignored.
        Vector links = indicator.getExtraParams();
        for(int i=0; i<links.size(); i++) {
            ExtraParam temp = (ExtraParam)links.elementAt(i);
            if(temp.getSourceComponent().equals(component) && temp.getSourceProperty().equals(property.getName())) {
                link = temp;
                break;
            }
        }
        if(link==null)
            return;
        Property target = null;
        for(SeriesInput linked:(Iterable<SeriesInput>)pageSet.getInputs()) {
            if(linked.getName().equals(link.getTargetComponent())) {
                target = linked.getType().getProperty(link.getTargetProperty());
                break;
            }
        }
        if(target==null)
            return;
        // Copies only when the values differ; equal values leave the target untouched.
        if(!target.getValue().equals(property.getValue())) {
            target.setValue(property.getValue());
        }
    }
}
