/*
 * Describes a formula-based series by name, label, formula text and options, derives its input
 * list from the first assignment line of the text, and reports double output.
 */
package CVS.indicator.builder;

import CVS.chart.SeriesDescriptor2;
import CVS.chart.ValueType;
import CVS.chart.latex.FormulaParser;
import CVS.formula.validation.IndicatorOptions;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.StringTokenizer;

public class IndicatorFormula
	   implements SeriesDescriptor2
{
	private String name;
	private String label;
	private String formulaText;
	private IndicatorOptions settings;
	private ObjectList parsedParameters;
	private boolean visible;

	public IndicatorFormula(String name)
	{
		// The name is interned, so a null name throws here and in setName.
		this.name = name.intern();
		this.parsedParameters = null;
		this.formulaText = "";
	}

	public void setName(String name)
	{
		this.name = name.intern();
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
		this.parsedParameters = null;
	}

	public String getFormulaText()
	{
		return this.formulaText;
	}

	@Override
	public String getCategory()
	{
		return this.label;
	}

	/**
	 * Returns the values of the first formula line that contains an
	 * assignment and can be parsed; the result is cached.
	 */
	@Override
	public ObjectListView getInputs()
	{
		// setSettings and setFormulaText clear this cache.
		if (this.parsedParameters != null)
			return this.parsedParameters.getView();

		ObjectList expressions = new ObjectList();
		// Splitting on both CR and LF treats CRLF text like LF text, and empty lines produce no
		// tokens.
		StringTokenizer st = new StringTokenizer(formulaText, "\n\r");
		while (st.hasMoreTokens())
		{
			String text = st.nextToken();
			// Lines without an equals sign are skipped; for the lines a and x=1,2, only the second
			// is parsed.
			if (text.indexOf("=") < 0) continue;
			try
			{
				expressions = FormulaParser.parseValueList(text);
			} catch (Throwable e)
			{
				// A line that fails to parse is reported, and the search moves on to the next line
				// instead of aborting.
				ErrorReporter.report(e, this.getClass(), "text: " +
					   text);
				continue;
			}
			break;
		}
		// When no line qualifies, the empty list is cached, so later calls return it without
		// parsing again.
		this.parsedParameters = expressions;
		return this.parsedParameters.getView();
	}

	@Override
	public ValueType getOutput()
	{
		return ValueType.DOUBLE;
	}

	public void setSettings(IndicatorOptions settings)
	{
		this.settings = settings;
		this.parsedParameters = null;
	}

	public IndicatorOptions getSettings()
	{
		return settings;
	}

	public void setVisible(boolean set)
	{
		this.visible = set;
	}

	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public String toString()
	{
		return this.label;
	}
}
