/*
 * A popup where the user picks the lowest and highest strike shown on the skew chart, from two
 * combo boxes filled with strike prices. It works on a property model built from the skew
 * settings: buildLayout reads the stored indices from that model, and Ok validates the choice,
 * writes the indices back, copies them into the settings and notifies the update listeners. The
 * min combo lists prices in ascending order and the max combo in descending order, so each stored
 * value is an offset from its own end of the strike list.
 */
package CVS.volskew;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class StrikesLimitsDialog extends PopupContent {

	private PropertyContainer properties;
	private OkCancelPane graph;
	private boolean okPressed;
	private VolSkewSettings skewSettings;

	private ChartScale listener;

	/**
	 * Offset from the lowest strike; it is also the selected row of the min combo.
	 */
	private int minStrikeIndex;
	/**
	 * Number of steps down from the highest strike, where 0 means the top strike; it is also the
	 * selected row of the max combo.
	 */
	private int maxStrikeIndex;

	private TextComboBox minCombo;
	private TextComboBox maxCombo;

	private ObjectList strikes;
	private ObjectList updateListeners;

	private Component parent;
	
	StrikesPropertyListener propertyListener;
	
	public StrikesLimitsDialog(Component parent, ObjectListView strikeView, VolSkewSettings skewSettings) {
		this.parent = parent;
		
		this.updateListeners = new ObjectList(1);
		this.setTitle(Messages.getMessage("General", "Strikes scale"));
		this.skewSettings = skewSettings;

		// The strikes are copied into a list owned by the dialog, so the combos follow this
		// snapshot until setStrikes replaces it.
		this.strikes = new ObjectList();

		for (int i = 0; i < strikeView.size(); i++) {
			ContractCode code = (ContractCode) strikeView.get(i);
			strikes.add(code);
		}

		this.minStrikeIndex = 0;
		this.maxStrikeIndex = 0;

		// Edits go into this model first and reach the settings only through copyFrom.
		this.properties = new PropertyGroup(skewSettings.getSettings())
				.getModel();

		this.propertyListener = new StrikesPropertyListener(this);
		
		// The listener is added to every property in the model; destroy removes it the same way.
		attachListener(this.propertyListener);

		// The Ok/Cancel pane's commands reach onCommand through the popup's action listener.
		this.graph = new OkCancelPane(0, 10);
		this.graph.addActionListener(this.getActionListener());

		// buildLayout needs properties, strikes and graph, so it runs after all three are set.
		buildLayout();

		this.okPressed = false;
	}

	@Override
	public void destroy() {
		if ( canClose() ) return;
		
		minCombo.dispose();
		maxCombo.dispose();
		graph.removeActionListener(this.getActionListener());
		graph.destroy();
		detachListener(propertyListener);
		propertyListener = null;
		this.skewSettings = null;
		strikes.release();
		updateListeners.release();
		this.parent = null;
		
		super.destroy();
	}
	
	private void attachListener(PropertyListener listener) {
		Enumeration names = this.properties.propertyNames();
		while (names.hasMoreElements()) {
			String propertyName = (String) names.nextElement();
			this.properties.getProperty(propertyName).addChangeListener(
					listener);
		}
	}

	private void detachListener(PropertyListener listener) {
		Enumeration names = this.properties.propertyNames();
		while (names.hasMoreElements()) {
			String propertyName = (String) names.nextElement();
			this.properties.getProperty(propertyName).removeChangeListener(
					listener);
		}
	}

	public void buildLayout() {
		// Existing children are removed so that buildLayout can run again without duplicating the
		// panel.
		this.removeAll();
		Font font = FontFactory
				.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics fm = FallbackFont.getMetrics(font);

		ComponentPanel topEntry = new ComponentPanel();

		minStrikeIndex = ((Integer) properties.getProperty(
				"Min strike delta units").getValue()).intValue();
		maxStrikeIndex = ((Integer) properties.getProperty(
				"Max strike delta units").getValue()).intValue();

		this.minCombo = new TextComboBox("Min strike ");
		this.maxCombo = new TextComboBox("Max strike");

		// Each combo is at least six 'W' widths or 80 pixels wide, and at least one text line or
		// 20 pixels high.
		int width = Math.max(fm.charWidth('W') * 6, 80);
		int height = Math.max(fm.getHeight(), 20);
		this.minCombo.applySize(width, height);
		this.maxCombo.applySize(width, height);

		for (int i = 0; i < strikes.size(); i++) {
			this.minCombo.insertItemAt(((ContractCode) strikes.get(i))
					.getPrice(), i);
		}
		this.minCombo.setSelectedIndex(minStrikeIndex);

		int i = 0;
		// Strikes [90, 95, 100, 105] give max-combo rows 105, 100, 95, 90, so the row index equals
		// the offset from the top.
		for (int j = strikes.size() - 1; j >= 0; j--) {
			this.maxCombo.insertItemAt(((ContractCode) strikes.get(j))
					.getPrice(), i++);
		}
		this.maxCombo.setSelectedIndex(maxStrikeIndex);

		// GridLayout fills row by row, which puts both labels on the first row and both combos
		// under them.
		topEntry.setLayout(new GridLayout(2, 2, 10, 10));

		AutoSizeLabel minLabel = new AutoSizeLabel(Messages.getMessage(
				"Options", "id_min_strike")
				+ ":");
		minLabel.setFont(font);
		AutoSizeLabel maxLabel = new AutoSizeLabel(Messages.getMessage(
				"Options", "id_max_strike")
				+ ":");
		maxLabel.setFont(font);

		topEntry.add(minLabel);
		topEntry.add(maxLabel);
		topEntry.add(minCombo);
		topEntry.add(maxCombo);

		this.graph.updateFont(font);

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(topEntry);
		this.add(Box.createVerticalStrut(10));
		this.add(this.graph);
		this
				.setBorder(BorderFactory
						.createEmptyBorder(10, 10, 10, 10));

		onAction();
	}

	void onMaxStrikeChanged(final Property property) {
		if (property.getName().equals("Max strike delta units")) {
		}
	}

	@Override
	protected void onCommand(String name) {
		if (name.equals("Ok")) {
			okPressed = true;
			// The items were inserted as prices, so the selected items are read back as Double.
			double minStrike = ((Double) this.minCombo
					.getSelectedItem()).doubleValue();
			double maxStrike = ((Double) this.maxCombo
					.getSelectedItem()).doubleValue();
			int min = 0;
			// min ends at the position of the chosen price counted from the lowest strike.
			for (; min < strikes.size(); min++) {
				if (Double.compare(minStrike, ((ContractCode) strikes
						.get(min)).getPrice()) == 0) {
					break;
				}
			}

			// max counts steps down from the top until the chosen price is found. With strikes
			// [90, 95, 100, 105] and 100 chosen, max = 1 and the list index is size-1-max = 2. The
			// loop searches the whole list.
			int inx = 0;
			int max = 0;
			for (inx = strikes.size() - 1; inx >= 0; inx--) {
				if (Double.compare(maxStrike, ((ContractCode) strikes
						.get(inx)).getPrice()) == 0) {
					break;
				}
				max++;
			}

			// The choice is rejected when the min price is not below the max price, for example
			// 100 and 95. An error window is shown, and the dialog stays open with the settings
			// unchanged.
			if (Double
					.compare(((ContractCode) strikes.get(min)).getPrice(),
							((ContractCode) strikes.get((strikes.size() - 1)
									- max)).getPrice()) >= 0) {
				
				new MessageWindow("The values you entered are not valid.",
							      true).show(parent, "Error" , true);
				
				int minIndex = (strikes.size()-1)-min;
				return;
			}

			// Each setter writes its index into the property model and copies the model into the
			// settings.
			setMinStrikeIndex(min);
			setMaxStrikeIndex(max);

			skewSettings.getSettings().copyFrom(properties);

			notifyUpdated();

			this.requestClose();
		} else if (name.equals("Cancel")) {
			// Cancel closes without touching the property model or the settings.
			okPressed = false;
			this.requestClose();
		} else {
			super.onCommand(name);
		}
	}

	public VolSkewSettings getSettings() {
		return this.skewSettings;
	}

	/**
	 * Refreshes the property model from the new settings; the combos are not rebuilt here.
	 */
	public void setSettings(VolSkewSettings skewSettings) {
		this.skewSettings = skewSettings;
		properties.copyFrom(skewSettings.getSettings());
	}

	public int getMaxStrikeIndex() {
		return maxStrikeIndex;
	}

	public void setMaxStrikeIndex(int maxStrikeIndex) {
		this.maxStrikeIndex = maxStrikeIndex;
		properties.getProperty("Max strike delta units").setValue(
				Integer.valueOf(maxStrikeIndex));
		skewSettings.getSettings().copyFrom(properties);
	}

	public int getMinStrikeIndex() {
		return minStrikeIndex;
	}

	public void setMinStrikeIndex(int minStrikeIndex) {
		this.minStrikeIndex = minStrikeIndex;
		properties.getProperty("Min strike delta units").setValue(
				Integer.valueOf(minStrikeIndex));
		skewSettings.getSettings().copyFrom(properties);
	}

	public void setListener(ChartScale listener) {
		this.listener = listener;
	}

	public void addUpdateListener(SimpleListener listener) {
		this.updateListeners.add(listener);
	}

	public void removeUpdateListener(SimpleListener listener) {
		this.updateListeners.removeIdentity(listener);
	}

	private void notifyUpdated() {
		// Each listener runs in its own try, so a listener that throws does not stop the others.
		for (int i = 0; i < updateListeners.size(); i++) {
			SimpleListener listener = (SimpleListener) updateListeners
					.get(i);
			try {
				listener.onEvent();
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(),
						"Modules/Options/VolSkew/VolStrikesLimitsDialog - updated");
			}
		}
	}

	public void setStrikes(ObjectListView strikeView) {
		// A null or empty view is ignored, and the current strikes and combos are kept.
		if (strikeView != null && strikeView.size() > 0) {
			this.strikes.clear();
			for (int i = 0; i < strikeView.size(); i++) {
				ContractCode code = (ContractCode) strikeView.get(i);
				strikes.add(code);
			}

			minCombo.removeAllItems();
			for (int i = 0; i < strikes.size(); i++) {
				try {
					this.minCombo.insertItemAt(((ContractCode) strikes
							.get(i)).getPrice(), i);
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			}
			// The stored offsets are reapplied to the new list, so the same offsets can now select
			// different prices.
			minCombo.setSelectedIndex(minStrikeIndex);

			maxCombo.removeAllItems();
			int i = 0;
			for (int j = strikes.size() - 1; j >= 0; j--) {
				try {
					this.maxCombo.insertItemAt(((ContractCode) strikes
							.get(j)).getPrice(), i++);
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			}
			maxCombo.setSelectedIndex(maxStrikeIndex);
		}
	}

	public TextComboBox getMinCombo() {
		return minCombo;
	}

	public TextComboBox getMaxCombo() {
		return maxCombo;
	}
}
