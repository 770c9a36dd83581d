package CVS.algo.tester;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.K.algo.AlgoContext;
import CVS.K.algo.Algorithm;
import CVS.K.algo.NamedAlgoBlock;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * 
 *  Allows an algorithm to quick tested
 * 
 * 
 */
public class TesterPanel extends ComponentPanel implements StringActionListener
{
	//the button for starting loading the defintions
	ComponentButton loadButton = new ComponentButton("load");

	//loads the definitions and algorithms into the lists
	private AlgoContext tester;

	//listens to the processing operation
	private TestAlgoLoader callback;

	//the list with the block definitions
	private List definitionList;

	//the list with algorithms
	private List algorithmList;

	/**
	 * 
	 * Create a new panel to handle the input
	 */
	public TesterPanel()
	{
		// The button was created with the command "load", which actionPerformed checks for. The
		// text only changes the label.
		loadButton.setText("Load");
		loadButton.addFireListener(this);

		// These are java.awt.List components, not Swing lists.
		definitionList = new List();
		algorithmList = new List();

		ComponentPanel definitions = new ComponentPanel();
		definitions.setLayout(new BorderLayout());
		definitions.add(new AutoSizeLabel("Definitions:"), BorderLayout.NORTH);
		definitions.add(new JScrollPane(definitionList), BorderLayout.CENTER);

		ComponentPanel algorithms = new ComponentPanel();
		algorithms.setLayout(new BorderLayout());
		algorithms.add(new AutoSizeLabel("Algorithms:"), BorderLayout.NORTH);
		algorithms.add(new JScrollPane(algorithmList), BorderLayout.CENTER);

		ComponentPanel listContent = new ComponentPanel();
		listContent.setLayout(new GridLayout(2, 1));
		listContent.add(definitions);
		listContent.add(algorithms);

		setLayout(new BorderLayout());
		add(loadButton, BorderLayout.NORTH);
		add(listContent, BorderLayout.CENTER);

		setBorder(BorderFactory.createTitledBorder("API"));
		// Fixed width of 250 for the side panel.
		this.setWidth2(250);

		callback = new TestAlgoLoader();
		// The callback is created first because the context is built around it.
		tester = new AlgoContext(callback);

	}

	@Override
	public void close()
	{
		if (this.canClose())
			return;

		tester.release();
		callback.release();
		loadButton.removeFireListener(this);
		loadButton.dispose();

		super.close();
	}

	/**
	 * Called to start the loading of the data
	 */
	@Override
	public void actionPerformed(String actionCommand)
	{
		if (actionCommand.equals("load"))
		{
			// The load goes through LoadCallback, which disables the button while reloadLists runs
			// and enables it again afterwards.
			SwingUtils.runLargeOperation(new LoadCallback(this));
		}

	}

	/**
	 * Rebuild both lists including the definitions and algorithms
	 */
	final void reloadLists()
	{
		try
		{
			// State is reset before reading, so the lists show freshly loaded definitions and
			// algorithms.
			tester.resetState();

			// Each list is cleared before it is refilled, so a repeated load does not duplicate
			// entries.
			definitionList.removeAll();

			Iterable<?> nodes = tester.getConnectionManager().getDefinitions();

			// Unchecked cast. An element of any other type fails here and is reported by the
			// catch.
			for (NamedAlgoBlock n : (Iterable<NamedAlgoBlock>) nodes)
				definitionList.add(n.getName());

			algorithmList.removeAll();

			nodes = tester.getDataFlow().getAlgorithmList();

			for (Algorithm a : (Iterable<Algorithm>) nodes)
				algorithmList.add(a.getName());

		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "ALGO - tester - load api");
		}
	}

}
