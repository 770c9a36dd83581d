package CVS.algo.tester;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.IconLoader;
import CVS.K.algo.Algorithm;
import CVS.K.algo.AlgorithmListener;
import CVS.K.algo.AlgorithmLogger;
import CVS.K.algo.ExecutionState;
import CVS.K.algo.LifecycleState;
import CVS.K.algo.PortKind;
import CVS.K.algo.Result;
import CVS.K.algo.ValidationStatus;
import algo.mock.DefaultMockAlgo;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * The window used to test the algorithm Trading API
 * 
 * 
 */
public class TesterFrame extends PopupContent implements AlgorithmListener,
		AlgorithmLoader
{
	//provides the file chooser to select the algorithm that will be tested
	private FileChooserPanel fileChooser;

	//inspects and updates the params of the algos
	private ParamsPanel modelInspector;

	//shows the asset related signals
	private ConnectionsPanel signalsPane;

	//show the data pane
	private ConnectionsPanel dataPane;

	//shows the log data
	private LogPanel logPanel;

	//the button used to start the loaded algorithm
	ComponentButton startButton;

	//the button used to stop the loaded algorithm
	ComponentButton stopButton;

	//lists the block definitions and algorithms in the API
	private TesterPanel testerPanel;

	//the algorithm that is being loaded in the window
	private Algorithm algorithm;

	/**
	 * 
	 * Create a new window
	 */
	public TesterFrame()
	{
		super();

		this.setTitle("Test Trading Algorithm");
		this.setPopupSize(1200, 600);

		fileChooser = new FileChooserPanel(this);
		modelInspector = new ParamsPanel();
		signalsPane = new ConnectionsPanel("Signals");
		dataPane = new ConnectionsPanel("Data");
		logPanel = new LogPanel();

		testerPanel = new TesterPanel();

		startButton = new ComponentButton("start");
		startButton.setText("Start");
		startButton.setIcon(IconLoader.loadIcon("ok"));
		startButton.addFireListener(this.getActionListener());

		stopButton = new ComponentButton("stop");
		stopButton.setText("Stop");
		stopButton.setIcon(IconLoader.loadIcon("cancel"));
		stopButton.addFireListener(this.getActionListener());

		ComponentPanel buttonCont = new ComponentPanel();
		buttonCont.setLayout(new BoxLayout(buttonCont, BoxLayout.X_AXIS));
		buttonCont.add(Box.createHorizontalGlue());
		buttonCont.add(startButton);
		buttonCont.add(Box.createHorizontalGlue());
		buttonCont.add(stopButton);
		buttonCont.add(Box.createHorizontalGlue());

		ComponentPanel params = new ComponentPanel();
		params.setLayout(new GridLayout(1, 3));
		params.add(modelInspector);
		params.add(dataPane);
		params.add(signalsPane);

		ComponentPanel result = new ComponentPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
		result.add(fileChooser);
		result.add(params);
		result.add(Box.createVerticalGlue());
		result.add(buttonCont);
		result.add(Box.createVerticalGlue());
		result.add(logPanel);

		this.setLayout(new BorderLayout());
		this.add(result, BorderLayout.CENTER);
		this.add(testerPanel, BorderLayout.EAST);

		// Both buttons stay disabled until an algorithm loads with VALID status.
		startButton.setEnabled(false);
		stopButton.setEnabled(false);

	}

	@Override
	public void close()
	{
		if (this.canClose())
			return;

		if (algorithm != null)
		{
			// The listener is removed before release, so the released algorithm cannot call back
			// into this frame.
			algorithm.removeListener(this);
			algorithm.release();
			algorithm = null;
		}

		startButton.removeFireListener(this.getActionListener());
		startButton.dispose();

		stopButton.removeFireListener(this.getActionListener());
		stopButton.dispose();

		testerPanel.close();
		logPanel.close();

		signalsPane.close();
		dataPane.close();
		modelInspector.close();
		fileChooser.close();

		super.close();
	}

	/**
	 * Called when the algorithms should be loaded from the specified XML
	 */
	@Override
	public void loadAlgorithm(XmlNode xml)
	{
		try
		{
			// Any previous algorithm is detached and released first. A null xml therefore leaves
			// no algorithm loaded.
			if (algorithm != null)
			{
				algorithm.removeListener(this);

				algorithm.release();
				algorithm = null;
			}

			logPanel.clearLog();

			if (xml != null)
			{
				algorithm = new DefaultMockAlgo();
				// The listener is attached before loadModel, so events raised while loading are
				// received.
				algorithm.addListener(this);

				algorithm.getModel().loadConfig(xml);

				logPanel.appendLog("Algorithm loaded\n");

				modelInspector.setAlgo(algorithm);

				signalsPane.showConnections(algorithm, PortKind.SIGNAL);
				dataPane.showConnections(algorithm, PortKind.DATA);

				ValidationStatus s = algorithm.getModel().getConfig();
				logPanel.appendLog("STATUS: " + s.toString() + "\n\n");
				// Start is enabled only for a VALID model. Otherwise the result and a dump of the
				// model are logged, and both buttons stay disabled.
				if (s == ValidationStatus.VALID)
				{
					startButton.setEnabled(true);
					stopButton.setEnabled(false);
				} else
				{
					Result r = algorithm.getModel().getRegistry();
					// A null result is logged with a message to rebuild the model instead of a
					// result.
					if (r == null)
						logPanel.appendLog("Error: the model must be rebuilt!");
					else
						logPanel.appendLog(r.toString());

					logPanel.appendLog("\n\nModel:\n");

					AlgorithmLogger logger = new AlgorithmLogger(algorithm,
							logPanel);
					logger.logParameters(algorithm.getParams());

					logPanel.appendLog("\n");
					logger.logBlocks(algorithm.getSignals());

					logPanel.appendLog("\n");
					logger.logDataConnections(algorithm.getPort(PortKind.DATA));

					logPanel.appendLog("\n");
					logger.logSignalConnections(algorithm
							.getPort(PortKind.SIGNAL));

					// The logger is released once the dump is complete.
					logger.release();

					startButton.setEnabled(false);
					stopButton.setEnabled(false);
				}

			}

		} catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(),
					"ALGO - load algorithm from xml");
		}

	}

	/**
	 * Update the buttons for a started algorithm
	 */
	@Override
	public void onBlockRemoved(String name)
	{
		// Puts the buttons in the started state: start disabled, stop enabled. The change runs
		// through invokeNowOrLater, not directly.
		SwingUtils.invokeNowOrLater(new StartCallback(this));
	}

	/**
	 * Update the buttons for a stopped algorithm
	 */
	@Override
	public void onBlockUpdated(String name)
	{
		// Puts the buttons in the stopped state: start enabled, stop disabled. The change runs
		// through invokeNowOrLater.
		SwingUtils.invokeNowOrLater(new StopCallback(this));
	}

	@Override
	public void onLinkChanged(String id, LifecycleState state1,
			LifecycleState state2)
	{

	}

	/**
	 * A parameter from a linked connection changed values
	 */
	@Override
	public void onParameterChanged(String bean, String param,
			ExecutionState oldValue, ExecutionState newValue)
	{
	}

	/**
	 * Called when the user starts or stop the algorithm
	 */
	@Override
	protected void onCommand(String command)
	{
		if (command.equals("start"))
		{
			if (algorithm != null)
			{
				logPanel.clearLog();

				// save the updated params from the params pane into the algo
				modelInspector.saveParams();

				algorithm.start();

			}
		} else if (command.equals("stop"))
		{
			if (algorithm != null)
				algorithm.stop();
		} else
			super.onCommand(command);
	}

}
