/*
 * Builds a one-row panel where the user picks a chart type from a combo box and edits a numeric
 * range beside it, followed by a unit label. Only types for which ChartOptions reports data are
 * offered; each item is keyed by a type name such as "Price Change" and shows a localized label.
 * Choosing an item makes TypeSelectionListener call updateForType, which enables or disables the
 * range field and loads its step size. getSetting and setSetting convert between type names and
 * short data keys through typeToKey and keyToType, so both tables must stay in step.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.tabs.ListenableComboBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * The four fields are created once in the constructor and then shared by buildLayout,
 * updateForType and dispose; none is replaced later.
 */
public class ResolutionPanel extends ComponentPanel {
	private ListenableComboBox typeCombo;
    private IntegerEditor rangeField;
    private JLabel rangeLabel;
    private TypeSelectionListener typeListener;

    /**
     * Components and listeners must exist before buildLayout fills, sizes and arranges them.
     * Listeners are attached first, so any item event raised while Daily is selected there reaches
     * updateForType.
     */
    public ResolutionPanel() {
        Font defFont = FontFactory.getDefaultFontByStyle(
            FontStyle.STYLE_PLAIN);

        typeCombo = new ListenableComboBox();
        typeCombo.setFont(defFont);
        rangeField = new IntegerEditor("resolution range", 1, 1, 25000);
        rangeLabel = new JLabel();

        // One instance serves as both command and item listener. dispose removes this same
        // instance, so it must stay in the field.
        typeListener = new TypeSelectionListener(this);
        typeCombo.addCommandListener(typeListener);
        typeCombo.addItemListener(typeListener);

        buildLayout();
    }

    /**
     * Each type is added only when ChartOptions has data for its short key ("Tick" is checked as
     * "tick"), in a fixed order from tick-based to calendar types. If none has data, the combo
     * stays empty and its computed width is 0.
     */
    private void buildLayout() {
        Font defFont = FontFactory.getDefaultFontByStyle(
            FontStyle.STYLE_PLAIN);

		String chartDescr;
		ChartTypeItem item;
		ChartTypeItem fastestTypeItem = null;
		
		if (ChartOptions.hasDataForInterval(typeToKey("Tick"))) {
			chartDescr = Messages.getMessage("Charts", "tick_view");
			item = new ChartTypeItem(this, "Tick", chartDescr);
			typeCombo.addItem(item);
		}
		
		if (ChartOptions.hasDataForInterval(typeToKey("Volume"))) {
			chartDescr = Messages.getMessage("Charts", "Volume");
			item = new ChartTypeItem(this, "Volume", chartDescr);
			typeCombo.addItem(item);
		}
		
		if (ChartOptions.hasDataForInterval(typeToKey("Price Change"))) {
			chartDescr = Messages.getMessage("Charts", "Price Change");
			item = new ChartTypeItem(this, "Price Change", chartDescr);
			typeCombo.addItem(item);
		}
		
		if (ChartOptions.hasDataForInterval(typeToKey("Price Range"))) {
			chartDescr = Messages.getMessage("Charts", "id_price_range");
			item = new ChartTypeItem(this, "Price Range", chartDescr);
			typeCombo.addItem(item);
		}

		if (ChartOptions.hasDataForInterval(
		    typeToKey("Intraday"))) {
			chartDescr = Messages.getMessage("Charts", "intraday_view");
			item = new ChartTypeItem(this, "Intraday", chartDescr);
			typeCombo.addItem(item);
		}

        if (ChartOptions.hasDataForInterval(typeToKey("Daily"))) {
			chartDescr = Messages.getMessage("Charts", "daily_view");
			item = new ChartTypeItem(this, "Daily", chartDescr);
			typeCombo.addItem(item);
			// daily is selected by default when available
			fastestTypeItem = item;
		}

		if (ChartOptions.hasDataForInterval(typeToKey("Weekly"))) {
			chartDescr = Messages.getMessage("Charts", "weekly_view");
			item = new ChartTypeItem(this, "Weekly", chartDescr);
			typeCombo.addItem(item);
		}

		if (ChartOptions.hasDataForInterval(typeToKey("Monthly"))) {
			chartDescr = Messages.getMessage("Charts", "monthly_view");
			item = new ChartTypeItem(this, "Monthly", chartDescr);
			typeCombo.addItem(item);
		}

		if (ChartOptions.hasDataForInterval(typeToKey("Quarterly"))) {
			chartDescr = Messages.getMessage("Charts", "quarterly_view");
			item = new ChartTypeItem(this, "Quarterly", chartDescr);
			typeCombo.addItem(item);
		}

		// Height example: a font line height of 15 gives max(21, 20) = 21 px, while a line height
		// of 12 falls to the 20 px floor.
		FontMetrics fm = FallbackFont.getMetrics(defFont);
		int height = Math.max(fm.getHeight() + 6, 20);
		int width = 0;
		for (int i = 0; i < typeCombo.getItemCount(); i++) {
			// toString returns the item's label
			Object itmObj = typeCombo.getItemAt(i);
		    if( null != itmObj ) {
				String itm = itmObj.toString();
		        // The widest label plus one W plus 20 px sets the width; for example, a 60 px
		        // label with a 10 px W gives 90 px.
		        width = Math.max(width, fm.stringWidth(itm + "W") + 20);
		    }
		}
		Dimension dim = new Dimension(width, height);
		// Equal minimum, preferred and maximum sizes keep BoxLayout from stretching or shrinking
		// the combo, so the glue added later takes the spare width.
		typeCombo.setMinimumSize(dim);
		typeCombo.setPreferredSize(dim);
		typeCombo.setMaximumSize(dim);
		if (null != fastestTypeItem) {
			typeCombo.setSelectedItem(fastestTypeItem);
		}

		// The range width is six W widths with a 90 px floor: a 12 px W gives 72, so 90, and a 16
		// px W gives 96. The unit label gets the same size.
		width = Math.max(fm.charWidth('W') * 6, 90);
		rangeField.setFieldSize(width, height);
		rangeField.setFont(defFont);
		dim = new Dimension(width, height);
		rangeLabel.setMinimumSize(dim);
		rangeLabel.setMaximumSize(dim);
		rangeLabel.setPreferredSize(dim);
		rangeLabel.setFont(defFont);

		// Left to right: combo, 5 px gap, glue, range field, 5 px gap, unit label. The glue pushes
		// the range controls to the right edge.
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(typeCombo);
		add(Box.createHorizontalStrut(5));
		add(Box.createHorizontalGlue());
		add(rangeField);
		add(Box.createHorizontalStrut(5));
		add(rangeLabel);
    }

    /**
     * Removes the listeners and releases the child components.
     */
    @Override
    public void dispose() {
		if (canClose()) return;

	    // Both registrations of the single typeListener come off, matching the two add calls in
	    // the constructor.
	    typeCombo.removeCommandListener(typeListener);
	    typeCombo.removeItemListener(typeListener);

	    typeCombo.reset();
		rangeField.dispose();
		super.dispose();
    }

    /**
     * A linear search over stored type names, not labels. It returns null for a type that was
     * never added, such as Yearly, or one that ChartOptions had no data for.
     */
    private ChartTypeItem findItem(String name) {
        for (int i = 0; i < typeCombo.getItemCount(); i++) {
            ChartTypeItem item = (ChartTypeItem)typeCombo.getItemAt(i);
            if (item.getKey().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Maps a type name to its data key; for example, "Weekly" becomes "week" and an unlisted name
     * such as "Hourly" becomes "day".
     */
    private String typeToKey(String type) {
        if (type.equals("Tick")) {
            return "tick";
        }
        if (type.equals("Volume")) {
            return "volume";
        }
        if (type.equals("Price Change")) {
            return "pchange";
        }
        if (type.equals("Price Range")) {
            return "prange";
        }
        if (type.equals("Intraday")) {
            return "intraday";
        }
        if (type.equals("Daily")) {
            return "day";
        }
        if (type.equals("Weekly")) {
            return "week";
        }
        if (type.equals("Monthly")) {
            return "month";
        }
        if (type.equals("Quarterly")) {
            return "quarterly";
        }
        if (type.equals("Yearly")) {
            return "yearly";
        }
        // unknown types fall back to daily
        return "day";
    }

    /**
     * The inverse of typeToKey over the same ten pairs: "month" gives "Monthly" and any unlisted
     * key gives "Daily". A new type needs a branch here, in typeToKey and in updateForType.
     */
    private String keyToType(String key) {
        if (key.equals("tick")) {
            return "Tick";
        }
        if (key.equals("volume")) {
            return "Volume";
        }
        if (key.equals("pchange")) {
            return "Price Change";
        }
        if (key.equals("prange")) {
            return "Price Range";
        }
        if (key.equals("intraday")) {
            return "Intraday";
        }
        if (key.equals("day")) {
            return "Daily";
        }
        if (key.equals("week")) {
            return "Weekly";
        }
        if (key.equals("month")) {
            return "Monthly";
        }
        if (key.equals("quarterly")) {
            return "Quarterly";
        }
        if (key.equals("yearly")) {
            return "Yearly";
        }
        // unknown keys fall back to daily
        return "Daily";
    }

    /**
     * Pairs the editor value with the selected item's data key; a selected Weekly item with value
     * 3 yields range 3 and key "week". A selected item is required, because the result of
     * getSelectedItem is dereferenced directly.
     */
    public NamedItem getSetting() {
		int ress = rangeField.getValue();
        String charttype = ((ChartTypeItem)typeCombo.getSelectedItem()).getKey();
		return new ResolutionSetting(this, ress, typeToKey(charttype));
    }
    
    /**
     * When no item matches, the current selection stays but the range is still applied. Selecting
     * an item can trigger updateForType, which overwrites the range, so the range is set last.
     */
    public void setSetting(NamedItem resSetting) {
		ChartTypeItem item = findItem(keyToType(resSetting.getKey()));
        if (item != null) {
			typeCombo.setSelectedItem(item);
        }
		rangeField.setValue(resSetting.getRange());
    }

    /**
     * Receives a type name from TypeSelectionListener. Other types enable the range field only if
     * ChartOptions.isNonDailyType accepts their key, and preload that key's step size. Daily and
     * unknown types fix the range at 1 and disable it.
     */
    final void updateForType(String charttype) {
        if (charttype.equals("Intraday")) {
			rangeField.setEnabled(ChartOptions.isNonDailyType("intraday"));
            rangeField.setValue(ChartOptions.getStepSize("intraday"));
        } else if (charttype.equals("Tick")) {
			rangeField.setEnabled(ChartOptions.isNonDailyType("tick"));
            rangeField.setValue(ChartOptions.getStepSize("tick"));
        } else if (charttype.equals("Volume")) {
            rangeField.setEnabled(ChartOptions.isNonDailyType("volume"));
            rangeField.setValue(ChartOptions.getStepSize("volume"));
        } else if (charttype.equals("Price Change")) {
            rangeField.setEnabled(ChartOptions.isNonDailyType("pchange"));
            rangeField.setValue(ChartOptions.getStepSize("pchange"));
        } else if (charttype.equals("Price Range")) {
            rangeField.setEnabled(ChartOptions.isNonDailyType("prange"));
            rangeField.setValue(ChartOptions.getStepSize("prange"));
        } else if (charttype.equals("Daily")) {
            rangeField.setEnabled(false);
            rangeField.setValue(1);
        } else if (charttype.equals("Weekly")) {
            rangeField.setEnabled(ChartOptions.isNonDailyType("week"));
            rangeField.setValue(ChartOptions.getStepSize("week"));
        } else if (charttype.equals("Monthly")) {
			rangeField.setEnabled(ChartOptions.isNonDailyType("month"));
            rangeField.setValue(ChartOptions.getStepSize("month"));
        } else if (charttype.equals("Quarterly")) {
            rangeField.setEnabled(ChartOptions.isNonDailyType("quarterly"));
            rangeField.setValue(ChartOptions.getStepSize("quarterly"));
        } else if (charttype.equals("Yearly")) {
            rangeField.setEnabled(ChartOptions.isNonDailyType("yearly"));
            rangeField.setValue(ChartOptions.getStepSize("yearly"));
        } else {
            rangeField.setValue(1);
            rangeField.setEnabled(false);
        }

        // Tick, volume, change and intraday types show a localized unit, with Price Range reusing
        // the ticks text. Calendar types clear the label, and an unknown type leaves the previous
        // text in place.
        if (charttype.equals("Tick")) {
            rangeLabel.setText(Messages.getMessage("Charts", "ticks"));
        } else if (charttype.equals("Volume")) {
			rangeLabel.setText(Messages.getMessage("Charts", "volume"));
        } else if (charttype.equals("Price Change")) {
			rangeLabel.setText(Messages.getMessage("Charts", "changes"));
        } else if (charttype.equals("Price Range")) {
			rangeLabel.setText(Messages.getMessage("Charts", "ticks"));
        } else if (charttype.equals("Intraday")) {
            rangeLabel.setText(Messages.getMessage("Charts", "minutes"));
        } else if (charttype.equals("Daily")) {
			rangeLabel.setText("");
        } else if (charttype.equals("Weekly")) {
			rangeLabel.setText("");
        } else if (charttype.equals("Monthly")) {
			rangeLabel.setText("");
        } else if (charttype.equals("Quarterly")) {
			rangeLabel.setText("");
        } else if (charttype.equals("Yearly")) {
			rangeLabel.setText("");
        }
    }
}
