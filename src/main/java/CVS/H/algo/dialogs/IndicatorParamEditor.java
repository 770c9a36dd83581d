/*
 * Lets the user pick an indicator from a combo box and edit that indicator's own parameters in a
 * form. The constructor fills the combo with the types the constraint allows; setIndicatorValue
 * then creates the indicator, and buildParamPanel rebuilds the form with the combo first and one
 * editor per parameter. A new combo choice arrives through putObject and indicatorSelected, which
 * switch indicators via setIndicatorValue. Before a switch, editor values go into paramValueCache
 * by Param so that shared parameters keep their input. getIndicatorValue writes editor values back
 * into the indicator and converts it.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.form.ComponentFactory;
import CVS.ComponentsV2.form.FormPanel;
import CVS.ComponentsV2.form.NamedComponentList;
import CVS.ComponentsV2.listener.ValueListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.algo.IndicatorsApi;
import CVS.algo.ParamsIndicator;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JDialog;

import qst.trading.bridge.IIndicator;
import qst.trading.params.ConstrainsIndicator;
import qst.trading.params.ConstrainsIndicator.ESet;
import qst.trading.params.Param;
import qst.trading.params.ParamsSet;
import qst.trading.params.Value;
import qst.trading.params.ValueIndicator;

/**
 * Interactive editor for indicator parameters.
 */
class IndicatorParamEditor extends ComponentPanel implements ValueListener, ParamComponent
{
    private String name;
    private TextComboBox indicatorCombo;
    private IndicatorsApi indicatorFactory;

    /**
     * Editor set for the current indicator's parameters; it is released and replaced on every form
     * rebuild.
     */
    private AlgoParamsPanel paramEditorSet;

    private FormPanel paramPanel;

    /**
     * Current indicator, read by getIndicatorValue, setIndicatorValue and indicatorSelected; it
     * stays null until the factory has created one.
     */
    private IIndicator indicator;
    /**
     * Keeps editor values across indicator switches, keyed by Param, so that buildParamPanel can
     * restore them.
     */
    private ParamValueCache paramValueCache;

    public IndicatorParamEditor(String name, ConstrainsIndicator constrains, final ValueIndicator initial)
    {
        this.name = name;

        // List of indicators to choose from.
        ListItem[] indicators = buildIndicatorList(constrains);

        indicatorCombo = new TextComboBox(name, new CustomComboBox());
        indicatorCombo.setModel(new DefaultComboBoxModel<ListItem>(indicators));
        // Registers this panel for combo events, which arrive through putObject.
        indicatorCombo.addComboListener(this);

        // Set combo box items renderer.
        ListItemRenderer renderer = new ListItemRenderer();
        indicatorCombo.setRenderer(renderer);

        // Set the list size so that it will fit all list items.
        sizeRenderer(indicators, renderer);
        
        paramValueCache = new ParamValueCache();
        indicatorFactory = new IndicatorsApi();
        
        // Must come after the cache and factory are created, because setIndicatorValue and
        // buildParamPanel use both.
        setIndicatorValue(initial);
    }

    @Override
    public void destroy()
    {
    	// When canClose() reports true nothing is released. paramPanel and paramEditorSet stay
    	// null if no form was ever built, which is why they are checked.
    	if (canClose())
    		return;
    	
    	if (indicatorCombo != null)
    	{
    		indicatorCombo.removeComboListener(this);
    		indicatorCombo.dispose();
    	}
    	
    	if (paramPanel != null)
    		paramPanel.destroy();
    	
    	if (paramEditorSet != null)
    		paramEditorSet.release();
    	
    	indicatorFactory.release();
    	paramValueCache.release();
    	
    	super.destroy();
    }
    
    @Override
    public String getTitle()
    {
        return name;
    }

    @Override
    public JComponent getEditorComponent()
    {
        return indicatorCombo;
    }

    public ValueIndicator getIndicatorValue()
    {
        ValueIndicator v = null;

        try
        {
            IIndicator indicator = this.indicator;
            // Returns null when no indicator has been created yet.
            if (indicator == null)
                return v;

            ParamsSet paramSet = indicator.params();
            for (int i = 0; i < paramSet.size(); i++)
            {
                // Every parameter is refreshed from its editor before conversion, so the returned
                // value reflects what the form shows.
                Param p = paramSet.paramAt(i);

                // read values from the editors into the indicator.
                indicator.setValue(p, paramEditorSet.readValue(p));
            }

            // clear the external references
            if (indicator instanceof ParamsIndicator)
            {
            	((ParamsIndicator)indicator).defineExternals(null);
            }

            // convert the indicator back to a value
            v = indicatorFactory.valueFor(indicator);
        }
        catch (Throwable t)
        {
        	// On failure the error is reported, and null is returned if the conversion had not
        	// completed.
        	ErrorReporter.report(t, getClass(), "TAG - value for indicator");
        }

        return v;
    }

    private void buildParamPanel(IIndicator indicator)
    {
        // Delete previous form.
        if (paramPanel != null)
            paramPanel.destroy();

        // The previous form and editor set are discarded on every rebuild; only paramValueCache
        // keeps earlier input.
        if (paramEditorSet != null)
        	paramEditorSet.release();
        
        // Supplies one editor component per Param of the new indicator; these editors are placed
        // into the form below.
        paramEditorSet = new AlgoParamsPanel(null, indicator.params());
        try
        {
			// firstly add the indicator selection component
            NamedComponentList formFields = new NamedComponentList();
			formFields.add(name, indicatorCombo);
			
			// add indicator parameters
            ParamsSet paramSet = indicator.params();
            for (int i = 0; i < paramSet.size(); i++)
            {
            	Param p = paramSet.paramAt(i);
            	ParamComponent spn = (ParamComponent)paramEditorSet.componentFor(p);
            	Value v = paramValueCache.getValue(p);
            	// A cached value takes precedence over the indicator's own value, so a Param seen
            	// before shows what the user last entered.
            	if (v == null)
               		v = indicator.getValue(p);
			    spn.setValue(v);
            	formFields.add(spn.getTitle(), spn.getEditorComponent());
            }

            paramPanel = ComponentFactory.createFormPanel(formFields);
            paramPanel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

            int fontSize = paramPanel.getFont().getSize();
            int fieldWidth = (int) SwingUtils2.linearScale(140, 250, fontSize);
            int fieldHeight = (int) SwingUtils2.linearScale(23, 40, fontSize);
            paramPanel.setFieldSize(new Dimension(fieldWidth, fieldHeight));

            // Clears the panel's children and then places the new form at the top.
            removeAll();
            setLayout(new BorderLayout());
            add(paramPanel, BorderLayout.NORTH);

            // Pack dialog.
            JDialog window = (JDialog) SwingUtils.findAncestorOfType(this, JDialog.class);
            // Packing the enclosing dialog resizes it to fit the new form; outside a dialog this
            // step is skipped.
            if (window != null)
            {
                window.pack();
            }
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(), "TAG - field for indicator");
        }
    }

    public void setIndicatorValue(final ValueIndicator value)
    {
        try
        {
        	// Returns without any change if the factory cannot create an indicator for the value.
        	IIndicator ind = indicatorFactory.create(value);
        	if (ind == null)
        		return;
        	
        	// Saves the outgoing indicator's editor values before the indicator field is replaced.
        	if (indicator != null && paramEditorSet != null)
        	{
	        	ParamsSet paramSet = indicator.params();
	        	for (int i = 0; i < paramSet.size(); i++)
	        	{
	        		Param p = paramSet.paramAt(i);
	        		paramValueCache.putValue(p, paramEditorSet.readValue(p));
	        	}
        	}
        	// The field is updated before the combo selection changes, so a selection event
        	// reaching indicatorSelected finds the same type and returns instead of rebuilding
        	// again.
        	indicator = ind;
            // Select the corresponding indicator in the list.
            ComboBoxModel comboModel = indicatorCombo.getModel();

            int items = comboModel.getSize();
            for (int i = 0; i < items; i++)
            {
                ListItem item = (ListItem) comboModel.getElementAt(i);
                final String indicatorType = indicator.type();
                // Items are matched by exact type name. If none matches, the selection is left
                // unchanged but the form is still rebuilt.
                if (item.getName().equals(indicatorType))
                {
                    indicatorCombo.setSelectedItem(item);
                    break;
                }
            }
            buildParamPanel(indicator);
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(),
        			"TAG - update the field for indicator to the specified value");
        }
    }

    /**
     * Called when new selection has appeared in indicator list combo.
     * 
     * @param actionResult
     *            the result from the indicator list combo.
     */
    public void indicatorSelected(String n, ListItem actionResult)
    {
        try
        {
            IIndicator indicator = this.indicator;
            if (indicator != null)
            {
                // Additional check to prevent unexpected panel update.
                String src = indicator.type();
                // A same-type selection returns here, which keeps the current form and its input.
                if (src.equals(actionResult.getName()))
                    return;
            }

            // Build new parameters panel.
            setIndicatorValue(new ValueIndicator(actionResult.getName()));
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(), "TAG - indicator selected");
        }
    }

    /**
     * Build list of available indicators.
     */
    private ListItem[] buildIndicatorList(ConstrainsIndicator constrains)
    {
        ListItem[] items = null;
        IndicatorRegistry registry = IndicatorRegistry.getInstance();
        ObjectListView names = registry.getAllNames();
        try
        {
            ObjectList indicatorsList = new ObjectList();

            // Holds the lock of the list behind names while reading it by index, so changes made
            // under that same lock cannot interleave with the loop.
            synchronized (names.getList())
            {
                for (int i = 0; i < names.size(); i++)
                {
                    String indicatorType = (String) names.get(i);
                    if (matchesIndicator(indicatorType, constrains))
                    {
                        // Each matching type is created only to read its type name and
                        // description, then released at once.
                        AbstractIndicator indicator = registry.newIndicator(indicatorType);

                        ListItem item = 
                            new ListItem(indicator.getTypeName(),
                                indicator.getDescription());
                        indicatorsList.add(item);
                        registry.releaseIndicator(indicator);
                    }
                }
            }

            // Copy indicator list items from the list to an array.
            items = new ListItem[indicatorsList.size()];

            for (int i = 0; i < indicatorsList.size(); i++)
            {
                items[i] = (ListItem) indicatorsList.get(i);
            }

            indicatorsList.release();
        }
        catch (Throwable t)
        {
        	ErrorReporter.report(t, getClass(), "Field - build list of available indicators");
        }

        // On failure the error is reported and null is returned.
        return items;
    }

    /**
     * With no constraint, or a constraint that has neither a set nor a custom list, every type
     * that passes acceptsAll is admitted. A named set selects one filter; otherwise the custom
     * list decides.
     */
    private boolean matchesIndicator(String indicatorType, ConstrainsIndicator constrains)
    {
        boolean b = false;
        if (constrains != null)
        {
            ESet set = constrains.set();
            if (set != null)
            {
                if (set == ESet.ALL)
                    b = acceptsAll(indicatorType);
                else if (set == ESet.ALL_ON_CHART_SCALE)
                    b = acceptsOnChartScale(indicatorType);
                else if (set == ESet.ALL_NOT_ON_CHART_SCALE)
                    b = acceptsNotOnChartScale(indicatorType);
                else if (set == ESet.ONLY_MOVING_AVERAGES)
                    b = acceptsMovingAverage(indicatorType);
                else if (set == ESet.ONLY_OSCILATORS)
                    b = acceptsOscillator(indicatorType);
            }
            else
            {
                ValueIndicator[] indList = constrains.custom();
                if (indList != null)
                {
                    for (int i = 0; i < indList.length; i++)
                    {
                        ValueIndicator ind = indList[i];
                        if (ind != null)
                        {
                            String listedName = ind.value();
                            // Custom entries may carry arguments after '('. The part before it is
                            // trimmed and compared ignoring case, so "sma (14)" matches type
                            // "SMA". An entry that starts with '(' is compared whole, because pos
                            // must be above 0.
                            int pos = listedName.indexOf('(');
                            if (pos > 0)
                                listedName = listedName.substring(0, pos).trim();

                            if (listedName.equalsIgnoreCase(indicatorType))
                                b = true;
                        }
                    }
                }
                else
                {
                    b = acceptsAll(indicatorType);
                }
            }
        }
        else
        {
            b = acceptsAll(indicatorType);
        }

        return b;
    }
    
    private boolean isClassicOrCustom(AbstractIndicator ind)
    {
    	boolean b = false;
    	if (ind != null)
    	{
    		IndicatorRegistry registry = IndicatorRegistry.getInstance();
    		String ts = registry.getTypeName(ind);
    		if (ts == "Classic" || ts == "Custom")
    			b = true;
    	}
    	return b;
    }


    /**
     * A type the registry cannot create is rejected; otherwise the result is the isClassicOrCustom
     * test on a temporary instance.
     */
    private boolean acceptsAll(String indicatorType)
    {
        boolean b = false;
        IndicatorRegistry registry = IndicatorRegistry.getInstance();
        AbstractIndicator indicator = registry.newIndicator(indicatorType);
        if (indicator != null)
        {
            b = isClassicOrCustom(indicator);
            registry.releaseIndicator(indicator);
        }

        return b;
    }

    /**
     * On-chart-scale types are those whose instance reports isShowAll true; acceptsNotOnChartScale
     * is the negation. Both also require isClassicOrCustom.
     */
    private boolean acceptsOnChartScale(String indicatorType)
    {
        boolean b = false;
        IndicatorRegistry registry = IndicatorRegistry.getInstance();
        AbstractIndicator indicator = registry.newIndicator(indicatorType);
        if (indicator != null)
        {
        	if (isClassicOrCustom(indicator))
        		b = indicator.isShowAll();

            registry.releaseIndicator(indicator);
        }

        return b;
    }

    private boolean acceptsNotOnChartScale(String indicatorType)
    {
        boolean b = false;
        IndicatorRegistry registry = IndicatorRegistry.getInstance();
        AbstractIndicator indicator = registry.newIndicator(indicatorType);
        if (indicator != null)
        {
        	if (isClassicOrCustom(indicator))
        		b = !indicator.isShowAll();
            registry.releaseIndicator(indicator);
        }

        return b;
    }

    private boolean acceptsMovingAverage(String indicatorType)
    {
        boolean b = false;
        IndicatorRegistry registry = IndicatorRegistry.getInstance();
        AbstractIndicator indicator = registry.newIndicator(indicatorType);
        if (indicator != null)
        {
        	if (isClassicOrCustom(indicator))
        	{
                String desc = indicator.getDescription();
                String cls = indicator.getTypeName();
                // A moving average must be on the chart scale and have either a description
                // containing "average" in any case or a type name ending in "MA", such as "EMA".
                b = indicator.isShowAll() && 
                    ((desc != null && desc.toLowerCase().contains("average")) || 
                                       ((cls != null) && cls.endsWith("MA")));
        	}
            registry.releaseIndicator(indicator);
        }
        return b;
    }

    private boolean acceptsOscillator(String indicatorType)
    {
        boolean b = false;
        IndicatorRegistry registry = IndicatorRegistry.getInstance();
        AbstractIndicator indicator = registry.newIndicator(indicatorType);
        if (indicator != null)
        {
        	if (isClassicOrCustom(indicator))
        	{
                String desc = indicator.getDescription();
                // An oscillator must not be on the chart scale and must have a description
                // containing "oscillator" in any case.
                b = !indicator.isShowAll() && (desc != null && desc.toLowerCase().contains("oscillator"));
        	}
            registry.releaseIndicator(indicator);
        }

        return b;
    }

    /**
     * Measures the widest description and the widest name with the combo's font. The renderer gets
     * columns that wide plus 5 pixels and one font height tall, so every item fits.
     */
    private void sizeRenderer(ListItem[] items, ListItemRenderer renderer)
    {
        int maxDescriptionWidth = 0;
        int maxItemWidth = 0;
        FontMetrics fm = indicatorCombo.getFontMetrics(indicatorCombo.getFont());

        for (int i = 0; i < items.length; i++)
        {
            ListItem item = items[i];
            int descriptionWidth = fm.stringWidth(item.getDescription());
            int itemWidth = fm.stringWidth(item.getName());
            maxDescriptionWidth = Math.max(maxDescriptionWidth, descriptionWidth);
            maxItemWidth = Math.max(maxItemWidth, itemWidth);
        }

        int itemHeight = fm.getHeight();
        renderer.setDescriptionSize(new Dimension(maxDescriptionWidth + 5, itemHeight));
        renderer.setNameSize(new Dimension(maxItemWidth + 5, itemHeight));
    }
    
    @Override
    public void setInputEnabled(boolean value)
    {
        paramEditorSet.setEnabled(value);
		indicatorCombo.setEnabled(!value);
    }

	@Override
	public int getLabelWidth()
	{
		// This and setLabelSize go through paramPanel, which is assigned only by buildParamPanel.
		return paramPanel.getLabelWidth();
	}

	@Override
	public void setLabelSize(Dimension labelSize)
	{
		// The given label size is applied as the form's field size.
		paramPanel.setFieldSize(labelSize);
	}

	@Override
	public void setValue(Value value)
	{
		setIndicatorValue((ValueIndicator)value);
	}

	/**
	 * String and boolean notifications from the combo are ignored; only putObject reacts.
	 */
	@Override
	public void putString(String name, String value) 
    {
    }

	@Override
	public void putBoolean(String name, boolean value) 
    {
    }

	@Override
	public void putObject(String name, Object value) 
    {
    	// The value must be the selected ListItem; the name argument is passed along but
    	// indicatorSelected does not use it.
    	indicatorSelected(name, (ListItem)value);
    }
}
