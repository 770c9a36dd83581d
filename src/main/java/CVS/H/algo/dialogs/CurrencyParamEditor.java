/*
 * Edits one currency amount through a CurrencyField with spinner buttons, wrapped in a
 * LabeledComponent, following the ParamComponent contract. The constructor turns the parameter's
 * ECurrencyType into the field's currency through the CurrencyConverter singleton, and applies any
 * min and max bounds from the optional constraint. It then sizes the field's text editor and the
 * label from font sizes. getValue runs the conversion the other way, rebuilding a ValueCurrency
 * from the field's Money. The typed setValue changes the amount only.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.ButtonLayout;
import CVS.ComponentsV2.editors.CurrencyField;
import CVS.ComponentsV2.editors.CurrencyOptions;
import CVS.ComponentsV2.form.LabeledComponent;
import CVS.ComponentsV2.form.SpinnerButtonFactory;
import CVS.algo.CurrencyConverter;
import CVS.contract.Money;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

import qst.trading.params.ConstrainsCurrency;
import qst.trading.params.ECurrencyType;
import qst.trading.params.Value;
import qst.trading.params.ValueCurrency;

class CurrencyParamEditor
extends ComponentPanel
implements ParamComponent
{
	private String name;
	private CurrencyField amountSpinner;
	private LabeledComponent labeledSpinner;


	/**
	 *******************************************************************************
	 *
	 * Constructs the editor component for a currency parameter and its
	 * constraint.
	 *
	 * @param	title Title of the parameter.
	 * @param	constraint Constraint for value of the parameter. The value of null
	 * 			indicates that no such constraint exists.
	 * @param	value Initial value of the parameter.
	 */
	public CurrencyParamEditor(String title, ConstrainsCurrency constraint, ValueCurrency value)
	{
		super();

		this.name = title;

		// view/edit component pair
		CurrencyOptions opt = new CurrencyOptions();
			// The parameter's ECurrencyType is converted into the currency form CurrencyOptions
			// expects; getValue uses toCurrencyType to map it back.
			opt.setCurrency(CurrencyConverter.getInstance().toCurrency(value.currency()));
			opt.setValue(value.value());
			opt.setFormatter(new SpinnerButtonFactory());
		// A null constraint leaves the field without limits. Otherwise each bound is applied only
		// when present, so a range with just a minimum or just a maximum works.
		if (constraint != null)
		{
			if (constraint.minVal() != null)
				opt.setMinimum(constraint.minVal().value());
			if (constraint.maxVal() != null)
				opt.setMaximum(constraint.maxVal().value());
		}
		this.amountSpinner = new CurrencyField(title, opt);
		amountSpinner.setEditorLayout(ButtonLayout.SPINNING_BUTTONS);
		// The text editor's width is scaled from the field's own font size, read before the
		// labeled wrapper gets its plain font.
		var tmp = (int)SwingUtils2.linearScale(55, 100, amountSpinner.getFont().getSize());
		amountSpinner.getTextEditor().setWidth(tmp);

		this.labeledSpinner = new LabeledComponent(title, amountSpinner);

		labeledSpinner.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// The label width and height follow this font size through SwingUtils2.linearScale, so the
		// font has to be set just before.
		var scalingFactor = labeledSpinner.getFont().getSize();
		int width = (int)SwingUtils2.linearScale(140, 250, scalingFactor);
		int height = (int)SwingUtils2.linearScale(23, 40, scalingFactor);
		labeledSpinner.setLabelSize(new Dimension(width, height));


		//GUI
		super.setLayout(new BorderLayout());
		add(labeledSpinner, BorderLayout.CENTER);
	}
	/**
	 *******************************************************************************
	 *
	 * Optimally relinquishes resources occupied by this instance.
	 *
	 */
	@Override
	public void destroy()
	{
		if (canClose())
			return;

		// The field and its label wrapper are destroyed before the panel's own destroy.
		amountSpinner.destroy();
		labeledSpinner.destroy();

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
		return amountSpinner;
	}

	public ValueCurrency getValue()
	{
		// Both currency and amount come from the same Money snapshot, so the returned
		// ValueCurrency pairs them consistently.
		Money amMoney = amountSpinner.getCurrencyValue();
		ECurrencyType cur = CurrencyConverter.getInstance().toCurrencyType(amMoney.getCurrency());
		double val = amMoney.getAmount();
		return new ValueCurrency(cur, val);
	}
	public void setValue(ValueCurrency value)
	{
		// Only the amount is written; the field keeps whatever currency it already has.
		amountSpinner.setAmount(value.value());
	}

	@Override
	public void setInputEnabled(boolean enabled)
	{
		amountSpinner.setEnabled(!enabled);
	}

	@Override
	public int getLabelWidth()
	{
		return labeledSpinner.getLabelWidth();
	}

	@Override
	public void setLabelSize(Dimension size)
	{
		labeledSpinner.setLabelSize(size);
	}

	@Override
	public void setValue(Value value)
	{
		// Passing any Value other than a ValueCurrency makes this cast throw ClassCastException.
		setValue((ValueCurrency) value);
	}
}
