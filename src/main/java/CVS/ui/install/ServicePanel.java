/*
 * Shows one installed algo's name and JAR path with Uninstall, Start and Stop buttons, and runs it
 * as a realtime session. start builds a fixed request, asks AlgoManager to start the session,
 * opens an AlgoPanelManager window for it and records that manager in ResultCache. stop releases
 * the window, stops the session and resets the buttons. The installed field is the shared state:
 * it is non-null while a session started here is running, and the buttons' enabled states follow
 * it. A setup change reported through SetupCallback stops the session.
 */
package CVS.ui.install;

import CVS.ComponentsV2.ComponentPanel;
import CVS.algo.AlgoDescriptor;
import CVS.algo.AlgoManager;
import CVS.algo.AlgoSession2;
import CVS.algo.AlgoState;
import CVS.algo.AlgoSession;
import CVS.algo.SessionContext;
import CVS.H.algo.dialogs.AlgoPanelManager;
import CVS.H.algo.dialogs.ResultCache;
import CVS.H.algo.dialogs.SetupCallback;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.LookbackLimit;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntrySettings;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Service component
 *
 */
public class ServicePanel extends ItemPanel implements SetupCallback {

    private JTextField nameField;
    private JTextField jarField;

    private JButton uninstallButton;
    private JButton startButton;
    private JButton stopButton;

    /**
     * Holds the session created by start, or null when none is running; stop checks it to decide
     * whether there is anything to tear down.
     */
    private SessionContext installed;

    public ServicePanel(AlgoDescriptor item) {
        super(item);

        JLabel nameLabel = createLabel("NAME:");
        JLabel jarLabel = createLabel("JAR:");

        nameField = createTextField();
        jarField = createTextField();
        uninstallButton = createUninstallButton();
        startButton = createStartButton();
        stopButton = createStopButton();

        // Both fields are read-only displays of the descriptor's name and file path.
        nameField.setText(item.getAlgoName());
        jarField.setText(item.getFilePath());

        ComponentPanel labels = new ComponentPanel();
        labels.setLayout(new GridLayout(2, 1, 5, 5));
        labels.add(nameLabel);
        labels.add(jarLabel);
        labels.setWidth2(50);

        JPanel texts = new JPanel();
        texts.setLayout(new GridLayout(2, 1, 5, 5));
        texts.add(nameField);
        texts.add(jarField);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        add(uninstallButton);
        add(Box.createHorizontalStrut(10));
        add(labels);
        add(texts);
        add(Box.createHorizontalStrut(10));
        add(Box.createHorizontalGlue());
        add(startButton);
        add(stopButton);

        nameField.setEditable(false);
        jarField.setEditable(false);

        uninstallButton.setEnabled(true);
        startButton.setEnabled(true);
        // Nothing is running at first, so only Stop starts disabled.
        stopButton.setEnabled(false);
    }

    @Override
    public void dispose() {
        if (canClose()) return;

        // Any running session is stopped and its window released before the base dispose runs.
        stop();

        super.dispose();
    }

    private JLabel createLabel(String text) {
        JLabel result = new JLabel(text);
        Dimension dim = new Dimension(50, 20);
        result.setMinimumSize(dim);
        result.setMaximumSize(dim);
        result.setPreferredSize(dim);
        return result;
    }

    private JTextField createTextField() {
        JTextField result = new JTextField();
        Dimension dim = new Dimension(400, 20);
        result.setMinimumSize(dim);
        result.setMaximumSize(dim);
        result.setPreferredSize(dim);
        return result;
    }

    private JButton createUninstallButton() {
        JButton result = new JButton("Uninstall");
        Dimension dim = new Dimension(80, 60);
        result.setMinimumSize(dim);
        result.setMaximumSize(dim);
        result.setPreferredSize(dim);

        result.addActionListener(new UninstallListener(this));
        return result;
    }

    private JButton createStartButton() {
        JButton result = new JButton("Start");
        Dimension dim = new Dimension(80, 60);
        result.setMinimumSize(dim);
        result.setMaximumSize(dim);
        result.setPreferredSize(dim);

        result.addActionListener(new StartListener(this));
        return result;
    }

    private JButton createStopButton() {
        JButton result = new JButton("Stop");
        Dimension dim = new Dimension(80, 60);
        result.setMinimumSize(dim);
        result.setMaximumSize(dim);
        result.setPreferredSize(dim);

        result.addActionListener(new StopListener(this));
        return result;
    }

    private AlgoState createRequest() {
        AlgoState result = new AlgoState();

        // The request always targets this one symbol on a 1-unit intraday chart, with the
        // order-entry default account as its descriptor.
        String symbol = "ESH25";
        Contract contract = ContractFactory.getInstance().findContract(symbol);

        result.setInstrument(contract);

        String period = "intraday";
        int interval = 1;
        // The lookback limit comes from the same period and interval that go into the
        // ChartDescriptor.
        LookbackLimit limit = ChartFactory.buildPeriod(period, interval);

        result.setResolution(new ChartDescriptor(contract.getName(), period, interval, limit));
        result.setDescriptor(OrderEntrySettings.getInstance().getDefaultAccount());
        return result;
    }

    final void uninstall() {
        AlgoDescriptor item = getItem();

        AlgoManager manager = AlgoManager.getInstance();
        // After uninstall all three buttons are disabled, so this panel cannot start or uninstall
        // the item again.
        manager.uninstall(item);

        uninstallButton.setEnabled(false);
        startButton.setEnabled(false);
        stopButton.setEnabled(false);
    }

    final void start() {
        AlgoState request = createRequest();
        AlgoDescriptor item = getItem();
        AlgoManager manager = AlgoManager.getInstance();
        AlgoSession2 service = manager.startRealtime(item, request);

        // A null session means no session was started: the buttons stay as they were, and no
        // window or cache entry is created.
        if (service != null) {
            uninstallButton.setEnabled(false);
            startButton.setEnabled(false);
            stopButton.setEnabled(true);

            AlgoPanelManager panelManager = new AlgoPanelManager(this, service);
            // Registers this panel as the setup callback, so changes made in the window call
            // onSetupChanged and stop the session.
            panelManager.setListener(this);

            panelManager.showWindow(this);

            // The cache entry, keyed by the session, is what stop later removes to find and
            // release this window.
            ResultCache.getInstance().putFirst(service, panelManager);
        }

        // The field is assigned even when the session is null, which leaves stop with nothing to
        // do.
        installed = service;
    }

    final void stop() {
        // A local copy ensures the checks and casts below all use the same session.
        SessionContext installed = this.installed;

        if (installed != null) {
            // The window manager is removed from the cache by session and released only if an
            // entry existed.
            AlgoPanelManager panelManager = ResultCache.getInstance().removeFirst(installed);
            if (panelManager != null) {
                panelManager.release();
            }

            AlgoManager manager = AlgoManager.getInstance();
            // Realtime sessions go to stopRealtime and plain AlgoSession instances to
            // stopBacktest; a session of any other type is cleared without a manager call.
            if ((installed instanceof AlgoSession2)) {
                manager.stopRealtime((AlgoSession2) installed);
            } else if ((installed instanceof AlgoSession)) {
                manager.stopBacktest((AlgoSession) installed);
            }

            // Clearing the field means a second stop does nothing, for example a call from dispose
            // after the Stop button.
            this.installed = null;

            uninstallButton.setEnabled(true);
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
        }
    }

    @Override
    public void onSetupChanged(SessionContext context) {
        // Any setup change ends the running session instead of updating it.
        stop();
    }

}
