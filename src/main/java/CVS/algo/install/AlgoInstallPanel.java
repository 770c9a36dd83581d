/*
 * Shows the installed algos as a name-sorted list beside a details panel, with install and
 * uninstall buttons underneath. Selection, double-click, button and account events reach the panel
 * through small listener objects that call its package-private methods. Those methods pass the
 * selected AlgoDescriptor to AlgoManager to launch, backtest, install or uninstall it. As a
 * CommandListener, the panel also opens or toggles a chart manager and a run dialog for each
 * session. Both are kept in ResultCache, and the panel's stored listeners are attached to each one
 * when it is created. destroy undoes the listener registrations made in the constructor.
 */
package CVS.algo.install;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.ConfirmDialog;
import CVS.H.algo.dialogs.AlgoPanelManager;
import CVS.H.algo.dialogs.AlgoRunListener;
import CVS.H.algo.dialogs.AlgoRunner;
import CVS.H.algo.dialogs.ResultCache;
import CVS.H.algo.dialogs.SetupListener;
import CVS.algo.AlgoDescriptor;
import CVS.algo.AlgoManager;
import CVS.algo.AlgoSession;
import CVS.algo.AlgoSession2;
import CVS.algo.AlgoState;
import CVS.algo.BacktestParams;
import CVS.algo.SessionContext;
import CVS.algo.ui2.Translations;
import CVS.bots.table.CommandListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.TradingSession;
import CVS.order.ConnectionState;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.q.G.lookSettings.LookSettings;
import CVS.util.FileUtils2;
import CVS.util.StringBuilderPool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class AlgoInstallPanel extends ComponentPanel
        implements CommandListener {

    /**
     * Listener instances are kept in fields so that destroy can remove the same objects it
     * registered.
     */
    private final AlgoSelectionListener selectionListener;
    private final AlgoMouseHandler mouseListener;
    private final AlgoConnectionListener connectionListener;
    final AlgoList algoList;
    private final JLabel detailsLabel;
    private final JLabel availableLabel;
    final ActionPanel detailsPanel;
    /**
     * Listeners are only stored here and are attached to each AlgoRunner or AlgoPanelManager when
     * onInfo or onChart first creates one for a session.
     */
    private ObjectList statusListeners;
    private ObjectList algoListeners;
    private final InstallButtonsPanel buttonPanel;

    public AlgoInstallPanel() {
        // Snapshots the installed algos at construction time; later changes arrive through addAlgo
        // and removeAlgo.
        ObjectListView x = AlgoManager.getInstance().getInstalled();
        int k = x.size();

        List<AlgoDescriptor> ix = new ArrayList<>();
        for (int i = 0; i < k; ++i) {
            ix.add((AlgoDescriptor) x.get(i));
        }

        // Sorted by getAlgoName, so for example Gamma, Alpha, Beta appear as Alpha, Beta, Gamma.
        ix.sort(Comparator.comparing(a -> a.getAlgoName()));

        DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < ix.size(); ++i) {
            model.addElement(ix.get(i));
        }

        algoList = new AlgoList(model);
        algoList.setBackground(LookSettings.rowBackground);
        mouseListener = new AlgoMouseHandler(this);
        algoList.addMouseListener(mouseListener);
        ButtonActionListener l = new ButtonActionListener(this);
        detailsPanel = new ActionPanel(l);
        selectionListener = new AlgoSelectionListener(this);
        algoList.addListSelectionListener(selectionListener);
        availableLabel = new JLabel(Translations.translate("available"), JLabel.CENTER);
        availableLabel.setOpaque(true);
        availableLabel.setBackground(Color.WHITE);
        int pad = 10;
        // The 10-pixel top and bottom padding sits inside a 1-pixel grid-coloured frame, and the
        // same compound border is shared by both header labels.
        EmptyBorder border = new EmptyBorder(pad, 0, pad, 0);
        CompoundBorder compound = BorderFactory.createCompoundBorder(
                new MatteBorder(1, 1, 1, 1, LookSettings.gridColor),
                border);
        availableLabel.setBorder(compound);
        detailsLabel = new JLabel(Translations.translate("details"), JLabel.CENTER);
        detailsLabel.setOpaque(true);
        detailsLabel.setBackground(Color.WHITE);
        detailsLabel.setBorder(compound);
        buttonPanel = new InstallButtonsPanel(l);
        setBackground(Color.WHITE);
        buildLayout();
        // Registered after the layout is built, because the callback reads algoList, buttonPanel
        // and detailsPanel through updateButtonStates.
        connectionListener = new AlgoConnectionListener(this);
        OrderEntryController.getInstance().addAccountListener(connectionListener);
        algoListeners = new ObjectList(2);
        statusListeners = new ObjectList(2);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // Listeners are detached before the list and panels are released, so no selection, click
        // or account event can reach released components.
        algoList.removeMouseListener(mouseListener);
        algoList.removeListSelectionListener(selectionListener);
        detailsPanel.destroy();
        algoList.release();
        OrderEntryController.getInstance().removeAccountListener(connectionListener);
        buttonPanel.destroy();
        algoListeners.release();
        statusListeners.release();
        super.destroy();
    }

    /**
     * Five-column grid. Columns 0, 2 and 4 are spacers across rows 1-3. Column 1 holds the
     * headers, the list and the buttons, and column 3 holds the details header and the details
     * panel. Rows 0 and 4 are full-width spacers.
     */
    private void buildLayout() {
        setLayout(new GridBagLayout());
        TransparentPanel topSpacer = new TransparentPanel();
        TransparentPanel bottomSpacer = new TransparentPanel();
        TransparentPanel leftSpacer = new TransparentPanel();
        TransparentPanel midSpacer = new TransparentPanel();
        TransparentPanel rightSpacer = new TransparentPanel();
        JScrollPane algoScroll = new JScrollPane(algoList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        algoScroll.getVerticalScrollBar().setUnitIncrement(20);
        algoScroll.setBorder(LookSettings.boxBorder);
        // A 1x1 preferred size keeps the list's contents from driving the layout, so the grid
        // weights alone decide how space is split.
        algoScroll.setPreferredSize(new Dimension(1, 1));
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.weighty = .03;
        c.gridwidth = 5;
        c.gridheight = 1;
        c.fill = GridBagConstraints.BOTH;
        add(topSpacer, c);
        // gridx is still RELATIVE, so both full-width spacers start at column 0, in rows 0 and 4.
        c.gridy = 4;
        add(bottomSpacer, c);
        // The three side spacers span rows 1-3 and take a small share of the width, which leaves
        // most of it to columns 1 (0.3) and 3 (0.7).
        c.weightx = 0.05;
        c.weighty = 1;
        c.gridheight = 3;
        c.gridwidth = 1;
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        add(leftSpacer, c);
        c.gridx = 2;
        add(midSpacer, c);
        c.gridx = 4;
        add(rightSpacer, c);

        c.fill = GridBagConstraints.BOTH;

        // headers
        c.weighty = 0.0;
        c.weightx = 0.3;
        c.gridheight = 1;
        c.gridx = 1;
        add(availableLabel, c);
        c.gridx = 3;
        c.weightx = 0.7;
        add(detailsLabel, c);

        // algo list and details
        c.weightx = 0.3;
        // The list takes nearly all the extra height in row 2, and the button row below it gets
        // only 0.05.
        c.weighty = 0.98;
        c.gridy = 2;
        c.gridx = 1;
        add(algoScroll, c);

        c.weighty = 0.05;
        c.gridy = 3;
        c.gridx = 1;
        add(buttonPanel, c);

        c.weightx = 0.7;
        c.gridy = 2;
        c.gridx = 3;
        // The details panel spans rows 2 and 3, so its bottom lines up with the button panel in
        // column 1.
        c.gridheight = 2;
        add(detailsPanel, c);
    }

    /**
     * Invokes the selected algo
     */
    final void launchSelected() {
        // The new state is tagged with the default account from the order entry settings before
        // the selected descriptor is started in realtime.
        AlgoState state = new AlgoState();
        state.setDescriptor(OrderEntrySettings.getInstance().getDefaultAccount());
        AlgoManager.getInstance().startRealtime((AlgoDescriptor) algoList.getSelectedValue(), state);
    }

    /**
     * Invokes the selected algo in backtest mode
     */
    final void backTestSelected() {
        // The backtest always starts with freshly constructed BacktestParams.
        BacktestParams params = new BacktestParams();
        AlgoManager.getInstance().startBacktest((AlgoDescriptor) algoList.getSelectedValue(), params);
    }

    @Override
    public void setFont(Font f) {
        super.setFont(f);
        // detailsPanel is still null when setFont runs from the superclass constructor, so the
        // child components are skipped until they exist.
        if (detailsPanel == null) {
            return;
        }
        algoList.setFont(f);
        detailsPanel.setFont(f);
        // The list and details keep the plain font, while the headers and buttons get its bold
        // form.
        f = FontFactory.deriveFontByStyle(f, FontStyle.STYLE_BOLD);
        availableLabel.setFont(f);
        detailsLabel.setFont(f);
        buttonPanel.setFont(f);
    }

    public void addAlgo(AlgoDescriptor item) {
        // Appends the item, copies the model into a list, sorts it by name, then clears and
        // refills the model. For example [Alpha, Delta] plus Beta ends as [Alpha, Beta, Delta],
        // with Beta selected and scrolled into view.
        DefaultListModel m0 = algoList.getListModel();
        m0.addElement(item);
        DefaultListModel m1 = algoList.getListModel();
        int m0s = m0.size();
        List<AlgoDescriptor> y0 = new ArrayList<>();
        for (int i = 0; i < m0s; i++) {
            AlgoDescriptor d = (AlgoDescriptor) m0.getElementAt(i);
            y0.add(d);
        }
        y0.sort(Comparator.comparing(a -> a.getAlgoName()));
        m0.removeAllElements();
        for (int i = 0; i < y0.size(); i++) {
            m1.addElement(y0.get(i));
        }
        algoList.setListModel(m1);
        algoList.setSelectedValue(item, true);
    }

    public void removeAlgo(AlgoDescriptor item) {
        AlgoDescriptor selection = (AlgoDescriptor) algoList.getSelectedValue();
        algoList.getListModel().removeElement(item);
        // Identity comparison, so the selection is cleared and the details emptied only when the
        // exact selected instance was removed.
        if (selection == item) {
            algoList.clearSelection();
            updateButtonStates();
            detailsPanel.setDescription("");
        }
        algoList.repaint();
    }

    public void setTheme(LookSettings theme) {
        Color fg = theme.getColor("foreground header");
        Color bg = theme.getColor("background header");
        Color bg0 = theme.getColor("background");
        availableLabel.setForeground(fg);
        detailsLabel.setForeground(fg);
        availableLabel.setBackground(bg);
        detailsLabel.setBackground(bg);
        algoList.setTheme(theme);
        detailsPanel.applyTheme(theme);
        setBackground(bg0);
    }

    @Override
    public void onStop(SessionContext sc) {
        // A null context is ignored; otherwise the cached chart manager, if any, is removed from
        // ResultCache, refreshed and released before the session is stopped.
        if (sc == null) {
            return;
        }
        AlgoPanelManager mgr = ResultCache.getInstance().removeFirst(sc);
        if (mgr != null) {
            mgr.refresh();
            mgr.release();
        }
        AlgoManager mgr0 = AlgoManager.getInstance();
        // AlgoSession2 is tested first, so a context matching both types is stopped as realtime
        // only.
        if (sc instanceof AlgoSession2) {
            mgr0.stopRealtime((AlgoSession2) sc);
        } else if (sc instanceof AlgoSession) {
            mgr0.stopBacktest((AlgoSession) sc);
        }
    }

    @Override
    public void onChart(SessionContext sc) {
        ResultCache cache = ResultCache.getInstance();
        AlgoPanelManager mgr = cache.getFirst(sc);
        // The manager is created lazily on the first call for a session. Only listeners registered
        // before that moment are attached to it.
        if (mgr == null && sc != null) {
            mgr = new AlgoPanelManager(this,
                    sc);
            cache.putFirst(sc, mgr);
            algoListeners.forEach(l -> {
                cache.updateFirst(sc, (SetupListener) l);
            });
        }
        if (mgr != null) {
            // Repeated calls toggle the chart window: hide it if it is showing, otherwise show it
            // relative to this panel.
            if (mgr.isShowing()) {
                mgr.hideWindow();
            } else {
                mgr.showWindow(this);
            }
        }
    }

    @Override
    public void onInfo(SessionContext sc) {
        ResultCache cache = ResultCache.getInstance();
        AlgoRunner mgr = cache.getSecond(sc);
        // Mirrors onChart: a runner is created and cached on first use, and each stored run
        // listener is attached to it. Later calls close the dialog while it is running and show it
        // otherwise.
        if (mgr == null && sc != null) {
            mgr = new AlgoRunner(sc);
            cache.putSecond(sc, mgr);
            statusListeners.forEach(l -> {
                cache.updateSecond(sc, (AlgoRunListener) l);
            });
        }
        if (mgr != null) {
            if (mgr.isRunning()) {
                mgr.closeDialog();
            } else {
                mgr.showDialog(this);
            }
        }
    }

    public void addRowListener(SetupListener l) {
        algoListeners.add(l);
    }

    public void addStatusListener(AlgoRunListener l) {
        statusListeners.add(l);
    }

    /**
     * Uninstall and backtest need only a selection. Launch additionally needs a current account
     * state, a session for that account's descriptor in the book for the current trading mode, and
     * a CONNECTED state. Each missing step disables launch and returns early.
     */
    final void updateButtonStates() {
        boolean selected = algoList.getSelectedValue() != null;
        buttonPanel.setUninstallEnabled(selected);
        detailsPanel.setBackTestEnabled(selected);
        if (!selected) {
            detailsPanel.setLaunchEnabled(false);
            return;
        }
        Account acct = OrderEntryAPI.getInstance().getBookForMode(OrderEntryController.getInstance().getTradingMode());
        AccountDescription desc = OrderEntryController.getInstance().getCurrentAccountState();
        if (desc == null) {
            detailsPanel.setLaunchEnabled(false);
            return;
        }

        TradingSession session = acct.getSession(desc.getDescriptor());
        if (session == null) {
            detailsPanel.setLaunchEnabled(false);
            return;
        }
        boolean connected = session.getConnectionState() == ConnectionState.CONNECTED;
        detailsPanel.setLaunchEnabled(connected);
    }

    final void chooseInstallFile() {
        JFileChooser chooser = new JFileChooser();
        // The last folder is remembered under the key "InstallAlgos". It is saved only when a file
        // is approved, and then before installing.
        String filePath = FileUtils2.getLastFolderPath("InstallAlgos");
        if (filePath != null) {
            chooser.setCurrentDirectory(new File(filePath));
        }
        AlgoJarFileFilter f = new AlgoJarFileFilter(this);
        chooser.addChoosableFileFilter(f);
        int opt = chooser.showOpenDialog(this);
        if (opt == JFileChooser.APPROVE_OPTION) {
            File f0 = chooser.getSelectedFile();
            if (f0 != null) {
                FileUtils2.saveLastFolderPath(f0.getParent(), "InstallAlgos");
                String install = f0.getPath();
                AlgoManager.getInstance().installFrom(install);
            }
        }
    }

    final void confirmUninstall() {
        String m = Translations.translate("uninstall confirm");
        AlgoDescriptor d = (AlgoDescriptor) algoList.getSelectedValue();
        // The pooled builder is recycled right after toString, so it must not be touched
        // afterwards. The name and version are bolded with HTML inside the confirmation text.
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("ALGO:").append("<b>").append(d.getAlgoName()).append("</b>").append(", VRS:").append("<b>").append(d.getVersion()).append("</b>");
        String m0 = sb.toString();
        StringBuilderPool.recycle(sb);
        ConfirmDialog dg = new ConfirmDialog("<html>" + m + "?" + "<br>" + m0 + "</html>");
        dg.showDialog(this, Translations.translate("uninstall"), true);
        // Uninstall runs only if the user confirmed, and the dialog is destroyed in either case.
        if (dg.wasConfirmed()) {
            uninstallSelected();
        }
        dg.destroy();
    }

    private void uninstallSelected() {
        AlgoDescriptor selected = (AlgoDescriptor) algoList.getSelectedValue();
        AlgoManager.getInstance().uninstall(selected);
    }
}
