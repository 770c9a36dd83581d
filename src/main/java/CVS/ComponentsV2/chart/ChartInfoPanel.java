/*
 * Shows a centred stack of three labels, name, formatted value and percentage, describing either
 * one chart slice or the model's total. It listens to a PieChart2 model: refresh reads the model's
 * highlighted slice and showSlice takes one directly, and both go through updateSlice, which picks
 * between clearing, the total view and the slice view. Labels are cleared by emptying their text
 * and drawing both their text and background in the panel's own background colour.
 */
package CVS.ComponentsV2.chart;

import CVS.ComponentsV2.ClockLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;
import CVS.orderentry.CurrencyLabel;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class ChartInfoPanel extends ComponentPanel implements ModelBindable, ChartDataListener {
	private PieChart2 model;
	private ClockLabel nameLabel;
	private ClockLabel valueLabel;
	private ClockLabel percentLabel;

	public ChartInfoPanel(PieChart2 theModel) {
		model = theModel;
		createLabels();
		layoutLabels();
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void dispose() {
		if (canClose())
			return;
		super.dispose();
		if (model != null) {
			model.removeListener(this);
			model = null;
		}
		nameLabel = null;
		valueLabel = null;
		percentLabel = null;
		removeAll();
	}

	private void createLabels() {
		model.addListener(this);
		nameLabel = new ClockLabel("");
		valueLabel = new ClockLabel("");
		percentLabel = new ClockLabel("");
	}

	private void layoutLabels() {
		nameLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		valueLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		percentLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setAlignmentX(Component.CENTER_ALIGNMENT);

		// Glue above and below splits spare height evenly, so the labels sit vertically centred
		// with 2-pixel gaps between them.
		add(Box.createGlue());
		add(nameLabel);
		add(Box.createVerticalStrut(2));
		add(valueLabel);
		add(Box.createVerticalStrut(2));
		add(percentLabel);
		add(Box.createGlue());
	}

	@Override
	public void bindModel(PieChart2 theModel) {
		// Detaches from the previous model before attaching, so the panel stops listening to the
		// old one; theModel must not be null. Labels stay empty until the next refresh or
		// showSlice.
		if (model != null) {
			model.removeListener(this);
		}
		model = theModel;
		model.addListener(this);
		clearLabels();
	}

	///////////////////////////////////////////////////////////////////////////

	private void updateSlice(ColorRule slice) {
		if (model == null) {
			clearLabels();
		} else {
			if (slice == null) {
				showTotal();
			} else {
				fillLabels(slice);
			}
		}
	}

	private void clearLabels() {
		// Text and background both take the panel background, so nothing shows; fillLabels later
		// checks for exactly this foreground to make the value label visible again.
		applyForeground(getBackground());
		applyBackground(getBackground());
		valueLabel.setText("");
		nameLabel.setText("");
		percentLabel.setText("");
	}

	private void fillLabels(ColorRule slice) {
		if (slice == null) {
			clearLabels();
			return;
		}

		// Slices with zero or negative value, such as 0.0 or -2.5, show nothing instead of their
		// details.
		if (Double.compare(slice.getValue(), 0.0) <= 0) {
			clearLabels();
			return;
		}

		nameLabel.setText(slice.getName());
		nameLabel.setForeground(getForeground());
		percentLabel.setText(slice.getPercentText());
		percentLabel.setForeground(getForeground());
		valueLabel.setText(slice.getFormattedValue());
		// Shows the value again after clearLabels; any other colour, such as SliceTitle's slice
		// colour, stays.
		if (getBackground().equals(valueLabel.getForeground()))
			valueLabel.setForeground(getForeground());
		applyBackground(slice.getColor());
	}

	private void showTotal() {
		double total = model.getTotalValue();
		// An exact zero total blanks the labels, and so does a non-zero total whose text is null
		// or empty.
		if (Double.compare(total, 0.0) == 0) {
			clearLabels();
			return;
		}

		String amountText = model.getTotalText();
		if (amountText != null && !amountText.isEmpty()) {
			valueLabel.setText(amountText);
			colorValueLabel(total);

			nameLabel.setText(Messages.getMessage("General", "id_chart_total_value"));
			nameLabel.setForeground(getForeground());
			// The percentage line is left blank for the total, with its text colour matched to the
			// background.
			percentLabel.setText("");
			percentLabel.setForeground(getBackground());
		} else {
			clearLabels();
		}
	}

	protected void colorValueLabel(double value) {
		Color bkg = getBackground();
		// Positive values take the positive colour and negative ones the negative colour; zero
		// leaves the current foreground untouched.
		if (Double.compare(value, 0.0) > 0) {
			setPositiveColor(bkg, valueLabel);
		} else if (Double.compare(value, 0.0) < 0) {
			setNegativeColor(bkg, valueLabel);
		}
	}

	private void setPositiveColor(Color bkg, ClockLabel label) {
		// When ColorUtil.hasContrast reports true for this background and the default colour, the
		// colour from ColorUtil.contrastColor is used; otherwise the default colour itself.
		if (ColorUtil.hasContrast(bkg, CurrencyLabel.DEFAULT_POSITIVE)) {
			label.setForeground(ColorUtil.contrastColor(bkg, CurrencyLabel.DEFAULT_POSITIVE));
		} else {
			label.setForeground(CurrencyLabel.DEFAULT_POSITIVE);
		}
	}

	private void setNegativeColor(Color bkg, ClockLabel label) {
		if (ColorUtil.hasContrast(bkg, CurrencyLabel.DEFAULT_NEGATIVE)) {
			label.setForeground(ColorUtil.contrastColor(bkg, CurrencyLabel.DEFAULT_NEGATIVE));
		} else {
			label.setForeground(CurrencyLabel.DEFAULT_NEGATIVE);
		}
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void refresh() {
		// A null highlighted slice from the model shows the total instead.
		updateSlice(model.getHighlightedSlice());
		repaint();
	}

	@Override
	public void showSlice(ColorRule slice) {
		updateSlice(slice);
		repaint();
	}

	@Override
	public void showMessage(String message) {
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		applyBackground(color);
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		// Setters can run before createLabels has built the labels, hence the null checks.
		if (nameLabel != null)
			nameLabel.setFont(f);
		if (valueLabel != null)
			valueLabel.setFont(f);
		if (percentLabel != null)
			percentLabel.setFont(f);
	}

	private void applyBackground(Color color) {
		// valueLabel stands for all three labels, which createLabels builds together.
		if (valueLabel == null)
			return;
		nameLabel.setBackground(color);
		valueLabel.setBackground(color);
		percentLabel.setBackground(color);
	}

	private void applyForeground(Color color) {
		if (valueLabel == null)
			return;
		nameLabel.setForeground(color);
		valueLabel.setForeground(color);
		percentLabel.setForeground(color);
	}

	///////////////////////////////////////////////////////////////////////////

	public ClockLabel getValueLabel() {
		return valueLabel;
	}

	///////////////////////////////////////////////////////////////////////////

}
