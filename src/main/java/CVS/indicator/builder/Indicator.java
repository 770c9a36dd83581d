/*
 * Models a user-built indicator: a name, a label used as tooltip and string form, formula text,
 * the component list, function parameters, options, and active and custom flags. Components and
 * functions are held in ObjectLists, exposed through views and searched case-insensitively by
 * findComponent, findFunctionByName and findFunctionByTitle; IndicatorValidator reads the same
 * lists to resolve names.
 */
package CVS.indicator.builder;

import CVS.ComponentsV2.LabelProvider;
import CVS.chart.candle.ColorCondition;
import CVS.chart.candle.IndicatorStyle;
import CVS.chart.candle.IndicatorStyle2;
import CVS.chart.candle.IndicatorUtils;
import CVS.indicator.builder2.Parameter;
import CVS.formula.validation.IndicatorOptions;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class Indicator
	   implements LabelProvider
{
	private String name;
	private String label;
	/**
	 * FieldLabels entries in insertion order; findComponent and the validator walk them in this
	 * order.
	 */
	private ObjectList components;

	private ObjectList functions;
	private String formulaText;

	private boolean active;
	private IndicatorOptions settings;
	private boolean custom;

	/**
	 * Label starts null, so getLabel, getTooltip and toString return null until setLabel is
	 * called; formula text starts empty.
	 */
	public Indicator(String name)
	{
		this.name = name;
		this.components = new ObjectList();
		this.functions = new ObjectList();
		this.formulaText = "";
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String getDisplayText()
	{
		return this.name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return this.label;
	}

	@Override
	public String getTooltip()
	{
		return this.label;
	}

	public void setFormulaText(String text)
	{
		this.formulaText = text;
	}

	public String getFormulaText()
	{
		return this.formulaText;
	}

	public void addComponent(FieldLabels component)
	{
		this.components.add(component);
	}

	public void removeComponent(FieldLabels component)
	{
		this.components.removeIdentity(component);
	}

	public void clearComponents()
	{
		this.components.clear();
	}

	/**
	 * Returns the first component other than exclude with a label equal to desc, ignoring case;
	 * which labels count depends on the renderer kind. For example, desc close matches a candle
	 * whose CLOSE label is Close, but not a trade signal or a value component. desc must not be
	 * null, since it is the receiver of each comparison.
	 */
	public FieldLabels findComponent(String desc, FieldLabels exclude)
	{
		for (int i = 0; i < this.components.size(); i++)
		{
			FieldLabels comp = (FieldLabels) this.components.get(i);
			if (comp == null)
				continue;
			IndicatorStyle relations = comp.getRenderer();
			// exclude is compared by identity, so a caller can test a new label against all the
			// other components.
			if (exclude != null)
				if (comp == exclude)
					continue; // exclude current component

			if (relations.getIndicator() == IndicatorStyle2.CANDLE)
			{
				if (desc.equalsIgnoreCase(comp.getLabel(ComponentField.CLOSE)) ||
					desc.equalsIgnoreCase(comp.getLabel(ComponentField.OPEN)) ||
					desc.equalsIgnoreCase(comp.getLabel(ComponentField.HIGH)) ||
					desc.equalsIgnoreCase(comp.getLabel(ComponentField.LOW)))
					return comp;
			} else
			if (relations.getIndicator() == IndicatorStyle2.COLOR_CHART)
			{
				// Color-chart components match on series names, read whether or not the renderer
				// is active.
				for (ColorCondition series :
					 (Iterable<ColorCondition>) IndicatorUtils.getSeries(comp.getRenderer()))
				{
					if (desc.equalsIgnoreCase(series.getName()))
						return comp;
				}
			} else
			if (relations.getIndicator() == IndicatorStyle2.TRADE_SIGNAL)
			{
				if (desc.equalsIgnoreCase(comp.getLabel(ComponentField.BUY)) ||
					desc.equalsIgnoreCase(comp.getLabel(ComponentField.SELL)))
					return comp;
			} else
			{
				// Every other kind matches on its VALUE label only.
				if (desc.equalsIgnoreCase(comp.getLabel(ComponentField.VALUE)))
					return comp;
			}
		}
		return null;
	}

	/**
	 * Matches against the parameter id, while findFunctionByTitle matches its name; both skip null
	 * entries and return the first hit or null.
	 */
	public Parameter findFunctionByName(String func)
	{
		for (int i = 0; i < this.functions.size(); i++)
		{
			Parameter item = (Parameter)
				   this.functions.get(i);
			if (item == null)
				continue;
			if (func.equalsIgnoreCase(item.getId()))
				return item;
		}
		return null;
	}

	public Parameter findFunctionByTitle(String title)
	{
		for (int i = 0; i < this.functions.size(); i++)
		{
			Parameter item = (Parameter)
				   this.functions.get(i);
			if (item == null)
				continue;
			if (title.equalsIgnoreCase(item.getName()))
				return item;
		}
		return null;
	}

	public ObjectListView getComponents()
	{
		return this.components.getView();
	}

	public void addFunction(Parameter prm)
	{
		this.functions.add(prm);
	}

	public void removeFunction(Parameter prm)
	{
		this.functions.removeIdentity(prm);
	}

	public ObjectListView getFunctions()
	{
		return this.functions.getView();
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public boolean isActive()
	{
		return this.active;
	}

	public void setSettings(IndicatorOptions settings)
	{
		this.settings = settings;
	}

	public IndicatorOptions getSettings()
	{
		return settings;
	}

	public void setCustom(boolean yes)
	{
		this.custom = yes;
	}

	public boolean isCustom()
	{
		return this.custom;
	}

	@Override
	public String toString()
	{
		return this.label;
	}

}
