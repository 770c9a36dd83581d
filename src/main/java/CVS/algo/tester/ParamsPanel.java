/*
 * Builds an editor grid for an Algorithm's own parameters and for each signal block's parameters,
 * then writes the edited text back onto them. setAlgo clears the holder and the field map and
 * sizes a two-column GridLayout. It adds one row per parameter, a label above an editor, and
 * stores each editor in fieldComponents under a key from algoKey or paramKey. saveParams walks the
 * same lists, finds each editor by the same key, converts its text by the parameter's InputType
 * and sets the value. It does nothing until setAlgo has stored an algorithm, and the key functions
 * must stay the same between the two calls.
 */
package CVS.algo.tester;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.editors.EditorField;
import CVS.K.algo.AlgoBlock;
import CVS.K.algo.Algorithm;
import CVS.K.algo.InputType;
import CVS.K.algo.Param2;
import CVS.K.algo.ParamLink;
import CVS.K.algo.Value2;
import CVS.K.a.data.ContractData;
import CVS.K.a.data.IntData;
import CVS.K.a.data.NumericData;
import CVS.K.a.data.QuoteData;
import CVS.K.a.data.StringData;
import parameter.StringParameter;
import parameter.ValueList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

class ParamsPanel extends ComponentPanel {
	private ComponentPanel paramsHolder = new ComponentPanel();
	private Algorithm currentAlgo;
	/**
	 * Maps each key built by algoKey or paramKey to its editor component. setAlgo rebuilds it and
	 * saveParams reads it.
	 */
	private HashMap fieldComponents;

	public ParamsPanel() {
		setLayout(new BorderLayout());
		add(new JScrollPane(paramsHolder), BorderLayout.CENTER);
		setBorder(BorderFactory.createTitledBorder("Parameters"));
		setHeight2(200);
		fieldComponents = new HashMap();
	}

	@Override
	public void release() {
		if (canClose()) {
			return;
		}
		fieldComponents.clear();
		currentAlgo = null;
		super.release();
	}

	public void setAlgo(Algorithm argAlgo) {
		currentAlgo = argAlgo;

		try {
			paramsHolder.removeAll();
			fieldComponents.clear();

			// The count is the algorithm's parameters plus every block's parameters, and it drives
			// both the row count and the padding below.
			ObjectListView paramItems = argAlgo.getParams().getPeriod();
			int cellCount = paramItems.size();
			ObjectListView blockItems = argAlgo.getSignals().getProvider();
			for (int blockNo = 0; blockNo < blockItems.size(); blockNo++) {
				AlgoBlock block = (AlgoBlock) blockItems.get(blockNo);
				cellCount += block.getParameters().size();
			}

			final int COLS = 2;
			// Rows are half the count plus one, with a minimum of 4. Five cells give 5/2+1=3,
			// raised to 4 (8 cells), and nine cells give 5 rows (10 cells). The +1 covers odd
			// counts after integer division.
			int rows = Math.max(cellCount / COLS + 1, 4);
			paramsHolder.setLayout(new GridLayout(rows, COLS, 10, 5));

			for (int paramNo = 0; paramNo < paramItems.size(); paramNo++) {
				Param2 param = (Param2) paramItems.get(paramNo);
				ComponentPanel row = createParamRow(algoKey(param), displayAlgoKey(param), param, fieldComponents);
				paramsHolder.add(row);
			}

			for (int blockNo = 0; blockNo < blockItems.size(); blockNo++) {
				AlgoBlock block = (AlgoBlock) blockItems.get(blockNo);
				ObjectListView items = block.getParameters().getPeriod();
				for (int index = 0; index < items.size(); index++) {
					Param2 param = (Param2) items.get(index);
					ComponentPanel row = createParamRow(paramKey(block, param), displayParamKey(block, param), param, fieldComponents);
					paramsHolder.add(row);
				}
			}

			// Fill the remaining grid cells
			int totalCells = rows * COLS;
			// GridLayout with a nonzero row count derives its columns from the component count.
			// Padding with blank labels up to rows*2 keeps two columns; with 5 parameters and 4
			// rows, 3 blanks are added.
			for (int cellIndex = cellCount; cellIndex < totalCells; cellIndex++) {
				paramsHolder.add(new JLabel());
			}

			paramsHolder.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// The holder was emptied and refilled, so it must lay out again.
			paramsHolder.revalidate();
		} catch (Throwable t) {
			// Any failure is reported instead of thrown, and the holder may be left partly filled.
			ErrorReporter.report(t, getClass(), "ALGO - update tester params pane");
		}
	}

	/**
	 * Key for algorithm-level editors, which saveParams must rebuild identically to find the
	 * editor.
	 */
	private String algoKey(Param2 secondaryParam) {
		return "ALGO." + secondaryParam.getName();
	}

	/**
	 * Block label plus parameter name. If two entries yield the same key, the later editor
	 * replaces the earlier one in the map.
	 */
	private String paramKey(AlgoBlock block, Param2 arg1) {
		return block.getLabel() + "." + arg1.getName();
	}

	/**
	 * Display text only: it prefers the parameter's label and falls back to its name. Map lookups
	 * never use it.
	 */
	private String displayAlgoKey(Param2 secondaryParam) {
		String name1 = "ALGO";
		String name2 = secondaryParam.getLabel();
		if (name2 == null) {
			name2 = secondaryParam.getName();
		}
		return name1 + "." + name2;
	}

	/**
	 * Display text only: it prefers the block id over its label and the parameter label over its
	 * name.
	 */
	private String displayParamKey(AlgoBlock block, Param2 secondaryParam) {
		String name1 = block.getBlockId();
		if (name1 == null) {
			name1 = block.getLabel();
		}
		String name2 = secondaryParam.getLabel();
		if (name2 == null) {
			name2 = secondaryParam.getName();
		}
		return name1 + "." + name2;
	}

	/**
	 * Creates the editor, registers it in map under argValue, and puts a label 100 wide holding
	 * argV1 above it.
	 */
	private ComponentPanel createParamRow(String argValue, String argV1, Param2 secondaryParam, HashMap map) {
		ComponentPanel panel1 = new ComponentPanel();
		panel1.setLayout(new BorderLayout());

		JComponent component1 = createEditor(secondaryParam);
		map.put(argValue, component1);

		AutoSizeLabel label1 = new AutoSizeLabel(argV1);
		label1.setFixedWidth(100);

		panel1.add(label1, BorderLayout.NORTH);
		panel1.add(component1, BorderLayout.SOUTH);

		return panel1;
	}

	/**
	 * A STRING parameter with allowed values gets a combo box listing their toString texts; any
	 * other parameter gets an EditorField. The parameter's current source value is then written
	 * into whichever editor was made.
	 */
	private JComponent createEditor(Param2 param) {
		InputType dataType1 = param.getDataType();
		Value2 value1 = param.getSource();
		ValueList valueList1 = null;

		// Every STRING parameter is cast to StringParameter; a ClassCastException would end up in
		// setAlgo's catch.
		if (param.getDataType() == InputType.STRING) {
			StringParameter stringParam1 = (StringParameter) param;
			valueList1 = stringParam1.getAllowedValues();
		}

		// Linked parameters are shown read-only with their source
		boolean linked = false;
		ParamLink link1 = param.getSourceLink();
		// A linked parameter drops both its value list and its value, so it becomes a non-editable
		// field showing the link's name "." path.
		if (link1 != null && link1 != ParamLink.NONE) {
			linked = true;
			valueList1 = null;
			value1 = null;
		}

		JComponent component1 = null;
		if (valueList1 != null) {
			String[] items = new String[valueList1.size()];
			for (int cnt = 0; cnt < valueList1.size(); cnt++) {
				items[cnt] = valueList1.get(cnt).toString();
			}
			TextComboBox textCombo = new TextComboBox("");
			DefaultComboBoxModel model = new DefaultComboBoxModel(items);
			textCombo.setModel(model);
			component1 = textCombo;
		} else {
			EditorField textField = new EditorField("");
			if (linked) {
				textField.setEditable(false);
				final String txt = param.getSourceLink().getName() + "." + param.getSourceLink().getPath();
				textField.setText(txt);
			}
			component1 = textField;
		}

		if (value1 != null) {
			String txt = valueToText(value1, dataType1);
			writeComponent(component1, txt);
		}

		return component1;
	}

	public void saveParams() {
		try {
			// The field is copied into a local once, so the whole save works on one algorithm.
			Algorithm tmpAlgo = currentAlgo;
			if (tmpAlgo == null) {
				return;
			}

			ObjectListView paramItems = tmpAlgo.getParams().getPeriod();
			for (int paramNo = 0; paramNo < paramItems.size(); paramNo++) {
				Param2 param = (Param2) paramItems.get(paramNo);
				String key = algoKey(param);
				JComponent component1 = (JComponent) fieldComponents.get(key);
				if (component1 == null) {
					continue;
				}

				// Linked parameters keep their value, since their field holds the source path
				// rather than a value.
				ParamLink link1 = param.getSourceLink();
				if (link1 != null && link1 != ParamLink.NONE) {
					continue;
				}

				// An empty field makes textToValue return null, so clearing a field leaves the
				// parameter's value as it was.
				String txt = readComponent(component1);
				// An exception from a data constructor jumps to the outer catch, so the parameters
				// after it are not saved.
				Value2 value1 = textToValue(txt, param.getDataType());
				if (value1 != null) {
					param.setValue(value1);
				}
			}

			ObjectListView blocks = tmpAlgo.getSignals().getProvider();
			for (int blockNo = 0; blockNo < blocks.size(); blockNo++) {
				AlgoBlock block = (AlgoBlock) blocks.get(blockNo);
				ObjectListView items = block.getParameters().getPeriod();
				for (int paramNo = 0; paramNo < items.size(); paramNo++) {
					Param2 param = (Param2) items.get(paramNo);
					String key = paramKey(block, param);
					JComponent component1 = (JComponent) fieldComponents.get(key);
					if (component1 == null) {
						continue;
					}

					ParamLink link1 = param.getSourceLink();
					if (link1 != null && link1 != ParamLink.NONE) {
						continue;
					}

					String txt = readComponent(component1);
					Value2 value1 = textToValue(txt, param.getDataType());
					if (value1 != null) {
						param.setValue(value1);
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ALGO - save tester params");
		}
	}

	/**
	 * The type argument is ignored; null gives "" and anything else its toString.
	 */
	private String valueToText(Value2 argData, InputType argEnum1) {
		if (argData == null) {
			return "";
		}
		return argData.toString();
	}

	/**
	 * Null or empty text gives null. Otherwise the text goes to the data class for the type, for
	 * example INT with "12" gives new IntData("12"). A type outside these five also gives null, so
	 * it is not saved.
	 */
	private Value2 textToValue(String argCoeff, InputType argEnum1) {
		if (argCoeff == null || argCoeff.isEmpty()) {
			return null;
		}

		Value2 value1 = null;

		if (argEnum1 == InputType.INT) {
			value1 = new IntData(argCoeff);
		} else if (argEnum1 == InputType.NUMERIC) {
			value1 = new NumericData(argCoeff);
		} else if (argEnum1 == InputType.CONTRACT) {
			value1 = new ContractData(argCoeff);
		} else if (argEnum1 == InputType.QUOTE) {
			value1 = new QuoteData(argCoeff);
		} else if (argEnum1 == InputType.STRING) {
			value1 = new StringData(argCoeff);
		}

		return value1;
	}

	/**
	 * Returns the field text, or the combo's selected item as text. A null selection or any other
	 * component type gives null.
	 */
	private String readComponent(JComponent argCloseIcon) {
		if (argCloseIcon instanceof EditorField) {
			EditorField textField1 = (EditorField) argCloseIcon;
			return textField1.getText();
		} else if (argCloseIcon instanceof TextComboBox) {
			TextComboBox textCombo5 = (TextComboBox) argCloseIcon;
			Object obj1 = textCombo5.getSelectedItem();
			return obj1 == null ? null : obj1.toString();
		} else {
			return null;
		}
	}

	/**
	 * Null text is ignored, and component types other than the two editors are left unchanged.
	 */
	private void writeComponent(JComponent component1, String argProfile) {
		if (argProfile == null) {
			return;
		}

		if (component1 instanceof EditorField) {
			EditorField textField1 = (EditorField) component1;
			textField1.setText(argProfile);
		} else if (component1 instanceof TextComboBox) {
			TextComboBox textCombo1 = (TextComboBox) component1;
			textCombo1.setSelectedItem(argProfile);
		}
	}
}
