/*
 * Runs a Swing popup that keeps a list of multileg test scenarios loaded from XML, shows the input
 * legs and expected order of the selected one, and lets the user add, edit, delete and test them.
 * Adding and editing open a MultiLegScenarioBuilder with this window as its observer; when the
 * builder confirms, update puts a new scenario in the list and every change is written back to
 * XML. Testing starts one ValidationTask per scenario, and those tasks log into resultPane and
 * call recordFailure on testPanel, which is why both fields are package-visible.
 */
package CVS.multileg.tester;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.orderentry5.LegStateView;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MultiLegOrdersTester extends PopupContent implements LegStateView, Observer, ListSelectionListener
{
	private static final Dimension PREFERRED_SIZE = new Dimension(800, 400);
	private JList scenarioList;
	private DefaultListModel scenarioModel;
	/**
	 * Package-visible so ValidationTask can log each result here; cleared before each test run, on
	 * deletion and when the selection becomes empty.
	 */
	MultiLegLogger resultPane;
	/**
	 * Package-visible so ValidationTask can count failures; resetFailures runs before each test so
	 * the count covers only that run.
	 */
	TesterControlPanel testPanel;
	private JTextArea expectedOrderArea;
	private JTextArea inputLegsArea;

	/**
	 * layoutComponents must run before the loop because it creates scenarioModel; setFont is
	 * called again afterwards because the override skips its child updates until inputLegsArea
	 * exists. Any failure, including loading the XML, is reported and leaves the window with
	 * whatever was built so far.
	 */
	public MultiLegOrdersTester()
	{
		super();
		setWindowType(2);
		setTitle("Multileg Orders Tester");
		setResizable(true);
		try
		{
			layoutComponents();
			List<MultiLegScenario> loadFromXML = (List<MultiLegScenario>) MultiLegOrderXMLData.loadFromXML();

			for (MultiLegScenario order : loadFromXML)
				scenarioModel.addElement(order);

			setFont(getFont());
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegOrdersTester.MultiLegOrdersTester() - ");
		}
	}

	@Override
	public void destroy()
	{
		if(canClose())
		{
			return;
		}
		testPanel.destroy();
		scenarioList.removeListSelectionListener(this);
		super.destroy();
	}

	private void layoutComponents()
	{
		JPanel orderListPanel = createScenarioListPanel();
		JPanel highPanel = createDetailsPanel();
		JPanel logPanel = createLogPanel();
		testPanel = createTestPanel();

		TitledBorder detailsBorder = BorderFactory.createTitledBorder("Details");
		detailsBorder.setTitleFont(getFont());
		highPanel.setBorder(detailsBorder);
		TitledBorder logBorder = BorderFactory.createTitledBorder("Log");
		logBorder.setTitleFont(getFont());
		logPanel.setBorder(logBorder);
		TitledBorder scenariosListBorder = BorderFactory.createTitledBorder("Scenarios");
		scenariosListBorder.setTitleFont(getFont());
		orderListPanel.setBorder(scenariosListBorder);

		// Row 0 holds the three panels side by side (gridx stays RELATIVE); their weightx values
		// 0.2, 0.3 and 0.5 split extra width, so 100 spare pixels go 20, 30 and 50.
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		gbc.weightx = 0.2;
		this.add(orderListPanel, gbc);

		gbc.weightx = 0.3;
		this.add(highPanel, gbc);

		gbc.weightx = 0.5;
		this.add(logPanel, gbc);

		// The control panel takes row 1 across all three columns; weighty 0 keeps it at its
		// preferred height while the row above absorbs extra vertical space.
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.weighty = 0;
		this.add(testPanel, gbc);
	}

	private JPanel createDetailsPanel()
	{
		// One column with any number of rows, so the input-legs and expected-order panels share
		// the height equally.
		JPanel legsPanel = new JPanel(new GridLayout(0, 1));
		JPanel inputListPanel = createInputLegsPanel();
		JPanel selectedLegsPanel = createExpectedOrderPanel();
		legsPanel.add(inputListPanel);
		legsPanel.add(selectedLegsPanel);
		return legsPanel;
	}

	private JPanel createExpectedOrderPanel()
	{
		JPanel expectOrderPanel = new JPanel();
		expectOrderPanel.setLayout(new BoxLayout(expectOrderPanel, BoxLayout.Y_AXIS));
		TitledBorder expectOrderPanelTitleBorder = BorderFactory.createTitledBorder("Expected Order");
		expectOrderPanel.setBorder(expectOrderPanelTitleBorder);
		expectOrderPanelTitleBorder.setTitleFont(getFont());
		expectedOrderArea = new JTextArea();
		expectedOrderArea.setEditable(false);
		Font font = FontFactory.deriveFontByStyle(getFont(), FontStyle.STYLE_BOLD);
		expectedOrderArea.setFont(font);
		expectedOrderArea.setLineWrap(true);

		expectOrderPanel.add(new JScrollPane(expectedOrderArea));
		return expectOrderPanel;
	}

	private JPanel createInputLegsPanel()
	{
		Font font = FontFactory.deriveFontByStyle(getFont(), FontStyle.STYLE_BOLD);
		JPanel selectedLegsPanel = new JPanel();
		selectedLegsPanel.setLayout(new BoxLayout(selectedLegsPanel, BoxLayout.Y_AXIS));
		TitledBorder selectedLegsTitleBorder = BorderFactory.createTitledBorder("Input legs");
		selectedLegsPanel.setBorder(selectedLegsTitleBorder);
		selectedLegsTitleBorder.setTitleFont(getFont());
		inputLegsArea = new JTextArea();
		inputLegsArea.setEditable(false);
		inputLegsArea.setFont(font);
		inputLegsArea.setLineWrap(true);
		selectedLegsPanel.add(new JScrollPane(inputLegsArea));
		return selectedLegsPanel;
	}

	private TesterControlPanel createTestPanel()
	{
		return new TesterControlPanel(getActionListener());
	}

	private JPanel createLogPanel()
	{
		JPanel result = new JPanel(new BorderLayout());

		resultPane = new MultiLegLogger();

		result.add(new JScrollPane(resultPane), BorderLayout.CENTER);
		return result;
	}

	private JPanel createScenarioListPanel()
	{
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));

		scenarioList = new JList<>();
		// Single selection lets editScenario, deleteScenario and testSelectedScenario act on
		// exactly one scenario.
		scenarioList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scenarioList.addListSelectionListener(this);
		scenarioList.setCellRenderer(new OrderCellRenderer(this));
		scenarioModel = new DefaultListModel<>();
		scenarioList.setModel(scenarioModel);

		p.add(new JScrollPane(scenarioList));
		return p;
	}

	/**
	 * Dispatches the window's commands; unknown ones go to the superclass, and any exception is
	 * reported instead of propagating to the caller.
	 */
	@Override
	protected void onCommand(String action)
	{
		try
		{
			switch (action)
			{
				case "add_scenario":
				{
					addScenario();
					break;
				}
				case "edit_scenario":
				{
					editScenario();
					break;
				}
				case "delete_scenario":
				{
					deleteScenario();
					break;
				}
				case "test_scenario":
				{
					testSelectedScenario();
					break;
				}
				case "test_all":
				{
					testAll();
					break;
				}
				default:
				{
					super.onCommand(action);
					break;
				}
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegOrdersTester.window_actionPerformed() - ");
		}
	}

	/**
	 * The new scenario is not in the list yet; it appears only when the builder notifies this
	 * window through update.
	 */
	private void addScenario()
	{
		MultiLegScenario order = new MultiLegScenario();
		MultiLegScenarioBuilder builder = new MultiLegScenarioBuilder(order, this);
		builder.showPopupOnTop(this, true);
	}

	/**
	 * The builder edits the selected scenario object in place, so update later finds it already in
	 * the model and only redraws details and saves.
	 */
	private void editScenario()
	{
		MultiLegScenario selectedValue = (MultiLegScenario) scenarioList.getSelectedValue();
		if (selectedValue == null)
		{
			return;
		}
		MultiLegScenarioBuilder builder = new MultiLegScenarioBuilder(selectedValue, this);
		builder.showPopupOnTop(this, true);
	}

	/**
	 * After removal the detail and log panes are cleared and the remaining list is saved, so
	 * deleting the last scenario saves an empty list.
	 */
	private void deleteScenario()
	{
		int index = scenarioList.getSelectedIndex();
		if (index == -1)
		{
			return;
		}

		scenarioModel.removeElementAt(index);
		inputLegsArea.setText("");
		expectedOrderArea.setText("");
		resultPane.setText("");

		MultiLegOrderXMLData.saveToXML(scenarioModel.elements());
	}

	/**
	 * Each scenario gets its own task, so the log collects one entry plus a separator per
	 * scenario; an empty list starts no task and only clears the log.
	 */
	private void testAll()
	{
		resultPane.setText("");
		testPanel.resetFailures();
		for (int i = 0; i < scenarioModel.getSize(); i++)
		{
			MultiLegScenario order = (MultiLegScenario) scenarioModel.getElementAt(i);
			new ValidationTask(this, order).startWith(true, "Multileg Validator Tester");
		}
	}

	/**
	 * The log and failure count are cleared even when nothing is selected.
	 */
	private void testSelectedScenario()
	{
		resultPane.setText("");
		testPanel.resetFailures();
		MultiLegScenario selectedValue = (MultiLegScenario) scenarioList.getSelectedValue();
		if (selectedValue == null)
			return;
		new ValidationTask(this, selectedValue).startWith(true, "Multileg Validator Tester");
	}

	@Override
	public Dimension getPreferredSize()
	{
		return PREFERRED_SIZE;
	}

	/**
	 * Ignores intermediate events while the selection is still adjusting; a selected index of -1,
	 * as after a deletion, clears all three panes instead of showing details.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			if (e.getValueIsAdjusting())
			{
				return;
			}
			if (scenarioList.getSelectedIndex() == -1)
			{
				resultPane.setText("");
				expectedOrderArea.setText("");
				inputLegsArea.setText("");
				return;
			}
			showSelectedDetails();
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegOrdersTester.valueChanged() - ");
		}
	}

	/**
	 * Renders the selected scenario's legs and its expected order through OrderTextFormatter into
	 * the two detail areas.
	 */
	private void showSelectedDetails()
	{
		MultiLegScenario selectedOrder = (MultiLegScenario) scenarioList.getSelectedValue();
		ObjectList legs = selectedOrder.getLegs();
		inputLegsArea.setText(OrderTextFormatter.formatLegList(legs));
		expectedOrderArea.setText(OrderTextFormatter.formatScenario(selectedOrder));
	}

	/**
	 * Reacts only to ScenarioObservable notifications carrying a MultiLegScenario. Membership uses
	 * equals on the model elements; a new scenario is appended and selected, which also fires
	 * valueChanged, while an edited one is already present. Details are redrawn in both cases and
	 * the whole list is saved.
	 */
	@Override
	public void update(Observable o, Object arg)
	{
		if (!(o instanceof ScenarioObservable))
		{
			return;
		}

		try
		{
			if(arg instanceof MultiLegScenario order)
			{
				boolean containsOrder = Collections.list(scenarioModel.elements()).contains(order);
				if (!containsOrder)
				{
					scenarioModel.addElement(order);
					scenarioList.setSelectedValue(order, true);
				}
				showSelectedDetails();
				MultiLegOrderXMLData.saveToXML(scenarioModel.elements());
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegOrdersTester.update() - ");
		}
	}

	/**
	 * Always returns the plain default font, whatever was passed to setFont.
	 */
	@Override
	public Font getFont()
	{
		return FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	}

	/**
	 * inputLegsArea is null until layoutComponents runs, so earlier calls only reach the
	 * superclass. The list gets the fixed font from getFont while the control panel gets the
	 * argument.
	 */
	@Override
	public void setFont(Font f)
	{
		super.setFont(f);
		if (inputLegsArea == null)
		{
			return;
		}

		try
		{
			scenarioList.setFont(getFont());
			testPanel.setFont(f);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "MultiLegOrdersTester.setFont() - ");
		}
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public void reset()
	{
	}

	/**
	 * Both this and isStateValid always return true.
	 */
	public boolean isEnabled5()
	{
		return true;
	}

	public boolean isStateValid()
	{
		return true;
	}
}
