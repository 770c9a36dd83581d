/*
 * Builds a Swing portfolio view with a list of PortfolioItem entries, each a contract with
 * optional column settings, plus playback, reorder, edit, save and load buttons and five column
 * check boxes taken from the quote model. Buttons and the list report string actions through
 * ButtonListener to handleAction, which dispatches to the editing, moving and persistence methods.
 * The shared Vector entries backs the view, and additions, removals, reloads and moves set dirty
 * and call listModel.fireContentsChanged. savePortfolio, run through SavePortfolioTask, turns
 * entries into XML and clears dirty. dispose ignores repeat calls and hands the final clearing of
 * components to ClearPortfolioTask.
 */
package CVS.infoline;

import CVS.CVSApplication;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.buttons.ToggleButton;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.lookup.ContractList;
import CVS.contract.lookup.ContractList2;
import CVS.contract.lookup.ContractPickerDialog;
import CVS.infoline.server.InfolineRequester;
import CVS.infoline.server.InfolineServerApi;
import CVS.properties.Property;
import CVS.util.ThreadSupport;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Owns the entries vector and every Swing part of the view; each helper listener and task here is
 * constructed with this instance and calls back into its package-level members.
 */
class PortfolioPanel {

    /**
     * Set true by each addition, removal, reload, picker edit and move of entries, and cleared
     * only after savePortfolio has sent its request; isDirty reports it.
     */
    boolean dirty = false;

    private ButtonListener actionListener;
    private PortfolioPropertyListener quoteListener;
    private PortfolioListModel listModel;
    private DeleteKeyListener keyListener;

    /**
     * Target of savePortfolio's request, taken from InfolineServerApi.ensureInstance in the
     * constructor and set to null by dispose.
     */
    InfolineRequester portfolioStore;

    /**
     * Raw Vector of PortfolioItem objects; handleAction, removeSelected and editFilter use the
     * list's selected index directly as an index here, so the displayed order must match this
     * vector's order.
     */
    Vector entries = new Vector<>();
    private AskChaseContingency controller;
    JPanel panel;
    ActionValueList list;
    private IconButton previousButton, playButton, pauseButton, stopButton, nextButton;
    private ToggleButton repeatButton;
    private IconButton editButton, removeButton, filterButton, saveButton, loadButton;
    private boolean stopRequested;
    /**
     * Handshake flag between pause and play: pause waits while it is true and then sets it, and
     * play waits until it is true and then clears it. Starting from false, the pause-then-play
     * pair run for a list action sets it true and then false again.
     */
    private boolean idle;
    private CVSCheckBox netChangeField, lastField, lowField, highField, openField;
    /**
     * Default column settings, seeded from the quote model's Open, High, Low, Last and Net Change
     * properties and kept current by updateColumn; used to start the search dialog and the filter
     * dialog for items with no settings of their own.
     */
    private PortfolioSettings columnSet;
    private IconButton upButton, downButton, topButton, bottomButton;

    /**
     * Order matters: quoteModel and the four listeners must exist before buildPanel, which reads
     * the quote model's columns and wires actionListener, keyListener and listModel into the
     * components.
     */
    public PortfolioPanel(AskChaseContingency controller, ColumnProperties quoteModel) {
        portfolioStore = InfolineServerApi.ensureInstance();
        this.controller = controller;
        this.quoteModel = quoteModel;

        actionListener = new ButtonListener(this);
        quoteListener = new PortfolioPropertyListener(this);
        listModel = new PortfolioListModel(this);
        keyListener = new DeleteKeyListener(this);

        // Undone in dispose, which removes quoteListener from the same model.
        quoteModel.addPropertyListener(quoteListener);

        stopRequested = true;
        // Argument order is Open, High, Low, Last, Net Change, the same five columns updateColumn
        // keeps in step.
        columnSet = new PortfolioSettings(quoteModel.isPropertyOn("Open"),
                quoteModel.isPropertyOn("High"),
                quoteModel.isPropertyOn("Low"),
                quoteModel.isPropertyOn("Last"),
                quoteModel.isPropertyOn("Net Change"));

        panel = buildPanel();
        // Giving preferred, minimum and maximum the same 200 by 300 size pins the panel at that
        // size in layouts that honour these hints.
        Dimension size = new Dimension(200, 300);
        panel.setPreferredSize(size);
        panel.setMaximumSize(size);
        panel.setMinimumSize(size);

        TimerRegistry.getInstance().getDefaultGroup();
    }

    private boolean disposed = false;

    /**
     * Only the first call does work. pause runs under the actionListener monitor, the same one
     * handleAction holds for its playback actions, then entries, the listener and the references
     * are released and component clearing is queued.
     */
    public void dispose() {
        if (disposed)
            return;
        disposed = true;

        synchronized (actionListener) {
            pause();
        }

        // Cleared without touching dirty, so isDirty keeps the state it had before dispose.
        entries.clear();

        if (quoteModel != null)
            quoteModel.removePropertyListener(quoteListener);

        portfolioStore = null;
        controller = null;
        quoteModel = null;
        // The list and outer panel are emptied by ClearPortfolioTask through
        // ThreadSupport.invokeLater rather than directly in this call.
        ThreadSupport.invokeLater(new ClearPortfolioTask(this));

    }

    /**
     * Inserts one PortfolioItem per contract at position, passing the same setup to every item.
     * Items are built outside the lock; only the insertion and the dirty flag are guarded. Every
     * element of symbols must be a Contract or the cast throws.
     */
    private void addEntries(int position, Collection symbols, PortfolioSettings setup) {
        Vector ne = new Vector<>();
        Object[] items = symbols.toArray();
        for (int i = 0; i < symbols.size(); i++)
            ne.add(new PortfolioItem(this, ((Contract)items[i]), setup));
        synchronized (entries) {
            try {
                // Vector.addAll(int, Collection) throws ArrayIndexOutOfBoundsException when
                // position exceeds the size, so the fallback appends instead; with 3 entries and
                // position 5 the new items start at index 3.
                entries.addAll(position, ne);
            }
            catch (ArrayIndexOutOfBoundsException ex) {
                entries.addAll(ne);
            }
            dirty = true;
        }

        // Listeners are notified outside the entries lock, once the insertion is complete.
        listModel.fireContentsChanged();
    }

    /**
     * Adds a contract given as text: the symbol, optionally followed by a space
     * and a filter string.
     */
    public void addContract(String newContractName) {
        // createEntry returns null for an unknown symbol, so nothing is added; an item already
        // present, as judged by PortfolioItem's equals, is also skipped.
        PortfolioItem item = createEntry(newContractName);
        if (item == null)
            return;
        if (entries.contains(item))
            return;
        synchronized (entries) {
            entries.add(item);
            dirty = true;
        }
        listModel.fireContentsChanged();
    }

    /**
     * An out-of-range selected index makes removeElementAt throw ArrayIndexOutOfBoundsException,
     * which is caught so that entries and dirty stay unchanged; listeners are notified either way.
     */
    final void removeSelected() {
        synchronized (entries) {
            try {
                entries.removeElementAt(list.getSelectedIndex());
                dirty = true;
            }
            catch (ArrayIndexOutOfBoundsException ex) {
            }
        }
        listModel.fireContentsChanged();
    }

    /**
     * Starts a LoadPortfolioTask named for the load; this call returns as soon as the task is
     * started.
     */
    public void loadFromServer() {
        LoadPortfolioTask task = new LoadPortfolioTask(this, "Infoline - load portofolio from server");
        task.start();
    }

    /**
     * Rebuilds entries from the children of n. A child with no name attribute, or whose name
     * ContractFactory cannot find, is skipped; each kept child gets settings parsed from its
     * filter attribute. Example: children A, one without a name and one with an unknown name give
     * the single entry A.
     */
    void loadPortfolio(XmlNode n) {
        synchronized (entries) {
            // The lock is held per step, not for the whole rebuild, so other threads can see the
            // list empty or partly filled while this runs.
            entries.clear();
        }
        ContractFactory cf = ContractFactory.getInstance();
        try {
            Vector children = n.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode child = (XmlNode)children.elementAt(i);
                String n2 = child.getAttribute("name");
                if (n2 != null) {
                    Contract w = cf.findContract(n2);
                    if (w != null) {
                        PortfolioSettings setup = PortfolioSettings.parse(child.getAttribute("filter"));
                        synchronized (entries) {
                            entries.add(new PortfolioItem(this, w, setup));
                        }
                    }
                }
            }
        }
        catch (Throwable ex) {
        }
        // Reached after success or after any caught Throwable, so a partly read node keeps the
        // entries added so far, still marks the portfolio dirty and still refreshes the list.
        dirty = true;
        listModel.fireContentsChanged();
    }

    /**
     * Session code sent to the server: "D" for instrument type 1, "E" for type 2,
     * "C" otherwise or when the legs of a formula differ.
     */
    private String sessionCode(Contract c) {
        // A formula's code comes from its ordered legs, each evaluated recursively, so nested
        // formulas collapse to one code. Legs D and D give "D"; legs D and E return "C" at the
        // first mismatch.
        if (c instanceof FormulaInstrument) {
            FormulaInstrument fi = (FormulaInstrument)c;
            ObjectListView l = fi.getOrderedLegs();
            String session = null;
            for (int i = 0; i < l.size(); i++) {
                String ss = sessionCode((Contract)l.get(i));
                if (session == null)
                    session = ss;
                else
                    if (!session.equals(ss))
                        return "C";
            }
            // A formula with no legs leaves session null, which also yields "C".
            if (session == null)
                return "C";
            return session;
        }
        else {
            byte type = ContractFactory.getInstance().getTypeCode(c);
            String ss = "C";
            if (type == 1)
                ss = "D";
            else if (type == 2)
                ss = "E";
            return ss;
        }
    }

    /**
     * Builds a save_portfolio node with one quote child per entry carrying name, session code and
     * filter, sends it through portfolioStore, then clears dirty; if sendRequest throws, dirty
     * stays set. handleAction runs it through SavePortfolioTask.
     */
    public void savePortfolio() {

        XmlNode n = new XmlNode("save_portfolio");
        // Reads entries by index without taking the entries lock.
        for (int i = 0; i < entries.size(); i++) {
            XmlNode c = new XmlNode("quote");
            PortfolioItem item = (PortfolioItem)entries.elementAt(i);

            c.setAttribute("name", item.symbol.toString());
            c.setAttribute("session", sessionCode(item.symbol));
            // Items with null settings, such as those made by editPortfolio, throw
            // NullPointerException here and are saved without a filter attribute.
            try {
                c.setAttribute("filter", item.settings.toString());
            }
            catch (NullPointerException ex) {
            }
            n.addChild(c);
        }
        portfolioStore.sendRequest(n);
        dirty = false;
    }

    /**
     * Passes the symbols already in the portfolio and the default column set to the ColorRule
     * dialog; if it is accepted, the chosen contracts are appended with the dialog's column set.
     */
    public void addFromSearch() {
        HashSet usedSymbols = new HashSet<>();
        for (int i = 0; i < entries.size(); i++)
            usedSymbols.add(((PortfolioItem)entries.elementAt(i)).symbol);
        ColorRule cr = new ColorRule(usedSymbols, columnSet);
        cr.show(panel, true);
        if (cr.isAccepted()) {
            Vector symbols = cr.getResults();
            PortfolioSettings componentsSet = cr.getColumnSet();
            // Position entries.size() means append; if entries shrank in the meantime, addEntries
            // catches the bad index and appends anyway.
            addEntries(entries.size(), symbols, componentsSet);
        }
    }

    /**
     * Shows the contract picker, seeded with the current symbols, on the application's active
     * window; on OK it replaces all entries with the picked contracts, each with null settings.
     * The dialog is disposed and the seed list released whether or not OK was chosen.
     */
    public void editPortfolio(Component parent) {
        ContractList2 oldEntries = new ContractList2();
        for (int i = 0; i < entries.size(); i++)
            oldEntries.add(((PortfolioItem)entries.elementAt(i)).symbol);
        ContractPickerDialog epe = new ContractPickerDialog(null, oldEntries);
        epe.show(CVSApplication.getInstance().getActiveWindow2(), true);
        if (epe.isOk()) {
            ContractList result = epe.getContracts();
            synchronized (entries) {
                entries.clear();
                for (int i = 0; i < result.size(); i++) {
                    Contract entry = result.getItem(i);
                    try {
                        // A ClassCastException while building an item skips just that contract.
                        entries.add(new PortfolioItem(this, entry, null));
                    }
                    catch (ClassCastException ex) {
                    }
                }
            }
            dirty = true;
            listModel.fireContentsChanged();
        }
        epe.disposeDialog();
        oldEntries.release();
    }

    /**
     * Opens the filter dialog for the selected item, starting from its own settings or from
     * columnSet when it has none. On OK with a change the edited settings are stored; otherwise
     * the dialog's getSettings result is written back. Any failure, including an invalid
     * selection, is swallowed, and the list is refreshed regardless.
     */
    private void editFilter() {
        try {
            PortfolioItem item = (PortfolioItem)entries.elementAt(list.getSelectedIndex());
            PortfolioSettings setup = item.settings;
            if (setup == null)
                setup = columnSet;
            OffsetContingency oe = new OffsetContingency(setup);
            oe.show(panel, true);
            if (oe.isOk() && oe.isChanged())
                item.settings = oe.getEditedSettings();
            else
                item.settings = oe.getSettings();
            oe.disposeDialog();
        }
        catch (Throwable ex) {
        }
        listModel.fireContentsChanged();
    }

    /**
     * Switches the play button to its pause icon and tooltip, then sleeps in 10 ms steps until
     * idle is true and claims it by clearing it.
     */
    private void play() {
        playButton.setIcon(IconLoader.loadIcon("Pause"));
        playButton.setToolTipText("Pause Portofolio");
        while (!idle)
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException ex) {
            }
        idle = false;
    }

    /**
     * Marks a stop, stops the controller, restores the play icon and tooltip, then sleeps in 100
     * ms steps while idle is true before setting it.
     */
    private void pause() {
        stopRequested = true;
        // controller is null only after dispose has run.
        if (controller != null)
            controller.stop();
        playButton.setIcon(IconLoader.loadIcon("Play"));
        playButton.setToolTipText("Play Portofolio");
        while (idle)
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ex) {
            }
        idle = true;
    }

    public void onMessage(String resultCode) {
    }

    /**
     * Lays out a titled panel with the playback buttons at the top, the scrolling list in the
     * centre and, at the bottom, a two-row grid with the move and edit buttons above the column
     * check boxes. Each button's first constructor argument is the same string handleAction
     * compares against, such as "Go up", so the two must change together.
     */
    private JPanel buildPanel() {
        DisposablePanel p1 = new DisposablePanel();
        DisposablePanel propPanel = new DisposablePanel();
        // The check boxes are the quote model's own column components; each property must yield a
        // CVSCheckBox or the cast fails.
        openField = (CVSCheckBox)quoteModel.getColumns().getProperty("Open").getOrCreateComponent();
        openField.setText("Open");
        highField = (CVSCheckBox)quoteModel.getColumns().getProperty("High").getOrCreateComponent();
        highField.setText("High");
        lowField = (CVSCheckBox)quoteModel.getColumns().getProperty("Low").getOrCreateComponent();
        lowField.setText("Low");
        lastField = (CVSCheckBox)quoteModel.getColumns().getProperty("Last").getOrCreateComponent();
        lastField.setText("Last");
        netChangeField = (CVSCheckBox)quoteModel.getColumns().getProperty("Net Change").
                getOrCreateComponent();
        netChangeField.setText("NC");
        propPanel.setLayout(new BoxLayout(propPanel, BoxLayout.X_AXIS));
        propPanel.add(Box.createHorizontalStrut(5));
        propPanel.add(openField);
        propPanel.add(Box.createHorizontalGlue());
        propPanel.add(highField);
        propPanel.add(Box.createHorizontalGlue());
        propPanel.add(lowField);
        propPanel.add(Box.createHorizontalGlue());
        propPanel.add(lastField);
        propPanel.add(Box.createHorizontalGlue());
        propPanel.add(netChangeField);
        propPanel.add(Box.createHorizontalStrut(5));


        DisposablePanel movePanel = new DisposablePanel();

        upButton = new IconButton("Go up", IconLoader.loadIcon("^"));
        upButton.addFireListener(actionListener);
        upButton.setFixedSize(24, 24);
        upButton.setFocusable(true);
        upButton.setToolTipText("Move up in portfolio");

        downButton = new IconButton("Go Down", IconLoader.loadIcon("v"));
        downButton.addFireListener(actionListener);
        downButton.setFixedSize(24, 24);
        downButton.setFocusable(true);
        downButton.setToolTipText("Move down in portfolio");

        topButton = new IconButton("Go Top", IconLoader.loadIcon("m"));
        topButton.addFireListener(actionListener);
        topButton.setFixedSize(24, 24);
        topButton.setFocusable(true);
        topButton.setToolTipText("Move to the top of portfolio");

        bottomButton = new IconButton("Go Bottom", IconLoader.loadIcon("w"));
        bottomButton.addFireListener(actionListener);
        bottomButton.setFixedSize(24, 24);
        bottomButton.setFocusable(true);
        bottomButton.setToolTipText("Move to the bottom of portfolio");

        // Ten cells: the four move buttons, an empty JLabel spacer and the edit, remove, filter,
        // save and load buttons added further down.
        movePanel.setLayout(new GridLayout(1, 10));

        movePanel.add(topButton);
        movePanel.add(upButton);
        movePanel.add(downButton);
        movePanel.add(bottomButton);

        p1.setLayout(new GridLayout(2, 1));
        p1.add(movePanel);
        p1.add(propPanel);
        // The list's name "Portfolio List" matches the action string that handleAction answers
        // with pause and then play.
        list = new ActionValueList("Portfolio List");
        list.setModel(listModel);
        list.addKeyListener(keyListener);
        list.addActionListener(actionListener);
        // Single selection matches the handlers, which each act on one selected index.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setDragEnabled(true);
        // Drops onto the list are handled by a PortfolioClickListener tied to this panel.
        list.setDropTarget(new PortfolioClickListener(this));

        JScrollPane pane = new JScrollPane(list);

        DisposablePanel tasks = new DisposablePanel();
        previousButton = new IconButton("Previous", IconLoader.loadIcon("Previous"));
        previousButton.addFireListener(actionListener);
        previousButton.setFixedSize(24, 24);
        previousButton.setFocusable(true);
        previousButton.setToolTipText("Previous Contract");
        playButton = new IconButton("Play", IconLoader.loadIcon("Play"));
        playButton.addFireListener(actionListener);
        playButton.setFixedSize(24, 24);
        playButton.setFocusable(true);
        playButton.setToolTipText("Play Portofolio");
        pauseButton = new IconButton("Pause", IconLoader.loadIcon("Pause"));
        pauseButton.addFireListener(actionListener);
        pauseButton.setFixedSize(24, 24);
        pauseButton.setFocusable(true);
        pauseButton.setToolTipText("Pause Portofolio");
        stopButton = new IconButton("Stop", IconLoader.loadIcon("Stop"));
        stopButton.addFireListener(actionListener);
        stopButton.setFixedSize(24, 24);
        stopButton.setFocusable(true);
        stopButton.setToolTipText("Stop Portofolio");
        nextButton = new IconButton("Next", IconLoader.loadIcon("Next"));
        nextButton.addFireListener(actionListener);
        nextButton.setFixedSize(24, 24);
        nextButton.setFocusable(true);
        nextButton.setToolTipText("Next Contract");
        repeatButton = new ToggleButton("Repeat", true, false);
        repeatButton.setIcon(IconLoader.loadIcon("Repeat"));

        repeatButton.setToolTipText("Repeat");
        repeatButton.setFocusable(true);
        repeatButton.setFixedSize(24, 24);
        editButton = new IconButton("Edit Portfolio", IconLoader.loadIcon("Edit"));
        editButton.addFireListener(actionListener);
        editButton.setFixedSize(24, 24);
        editButton.setFocusable(true);
        editButton.setToolTipText("Edit Portfolio");

        removeButton = new IconButton("Remove Contract", IconLoader.loadIcon("Remove"));
        removeButton.addFireListener(actionListener);
        removeButton.setFixedSize(24, 24);
        removeButton.setFocusable(true);
        removeButton.setToolTipText("Remove Contract");

        filterButton = new IconButton("Edit Filter for Selected Contract", IconLoader.loadIcon("Filter"));
        filterButton.addFireListener(actionListener);
        filterButton.setFixedSize(24, 24);
        filterButton.setFocusable(true);
        filterButton.setToolTipText("Edit Filter for Selected Contract");
        saveButton = new IconButton("Save Portfolio to Server", IconLoader.loadIcon("Save Settings"));
        saveButton.addFireListener(actionListener);
        saveButton.setFixedSize(24, 24);
        saveButton.setFocusable(true);
        saveButton.setToolTipText("Save Portfolio to Server");
        loadButton = new IconButton("Load Portfolio from Server", IconLoader.loadIcon("Refresh"));
        loadButton.addFireListener(actionListener);
        loadButton.setFixedSize(24, 24);
        loadButton.setFocusable(true);
        loadButton.setToolTipText("Load Portfolio from Server");
        // Five cells, for previous, play, stop, next and repeat.
        tasks.setLayout(new GridLayout(1, 5));
        tasks.add(previousButton);
        tasks.add(playButton);
        tasks.add(stopButton);
        tasks.add(nextButton);
        tasks.add(repeatButton);
        movePanel.add(new JLabel());
        movePanel.add(editButton);
        movePanel.add(removeButton);
        movePanel.add(filterButton);
        movePanel.add(saveButton);
        movePanel.add(loadButton);

        DisposablePanel borderPanel = new DisposablePanel();
        borderPanel.setBorder(BorderFactory.createTitledBorder("Play Portfolio"));
        borderPanel.setLayout(new BorderLayout());
        borderPanel.add(tasks, BorderLayout.NORTH);
        borderPanel.add(pane, BorderLayout.CENTER);
        borderPanel.add(p1, BorderLayout.SOUTH);
        return borderPanel;
    }

    public Component getPanel() {
        return panel;
    }

    /**
     * Dispatches the actions forwarded by ButtonListener.
     */
    final void handleAction(String action) {
        // The empty check is read before the lock is taken. Playback actions run under the
        // actionListener monitor, which dispose also holds while pausing.
        boolean noEntries = entries.size() == 0;
        synchronized (actionListener) {
            if (!noEntries) {
                if (action.equals("Previous")) {
                }
                else if (action.equals("Play")) {
                }
                else if (action.equals("Stop")) {
                }
                else if (action.equals("Next")) {
                }
            }
        }
        if (action.equals("Edit Portfolio"))
            editPortfolio(panel);
        else if (action.equals("Edit Filter for Selected Contract"))
            editFilter();
        else if (action.equals("Remove Contract"))
            removeSelected();
        else if (action.equals("Save Portfolio to Server")) {
            // Saving runs as a large operation whose doWork calls savePortfolio.
            ThreadSupport.runLargeOperation(new SavePortfolioTask(this, true));
        }
        else if (action.equals("Load Portfolio from Server")) {
            loadFromServer();
        }
        else if (action.equals("Portfolio List")) {
            // A list action pauses and then plays; see idle for how this pair moves the flag.
            pause();
            play();
        }
        else if (action.equals("Go up")) {
            // index < 1 rejects the first row and any negative index. Example: index 2 swaps
            // entries 1 and 2 and moves the selection to 1.
            int index = list.getSelectedIndex();
            if (index < 1)
                return;
            PortfolioItem element = (PortfolioItem)entries.elementAt(index - 1);
            PortfolioItem element2 = (PortfolioItem)entries.elementAt(index);
            entries.setElementAt(element2, index - 1);
            entries.setElementAt(element, index);
            listModel.fireContentsChanged();
            list.setSelectedIndex(index - 1);
            dirty = true;
        }
        else if (action.equals("Go Down")) {
            // Uses the list model's size, which must equal entries.size(); the last row or a
            // negative index returns. Example: size 4 with index 3 returns, and index 1 swaps
            // entries 1 and 2.
            int size = list.getModel().getSize();
            int index = list.getSelectedIndex();
            if (index < 0 || index >= size - 1)
                return;
            PortfolioItem element = (PortfolioItem)entries.elementAt(index + 1);
            PortfolioItem element2 = (PortfolioItem)entries.elementAt(index);
            entries.setElementAt(element2, index + 1);
            entries.setElementAt(element, index);
            listModel.fireContentsChanged();
            list.setSelectedIndex(index + 1);
            dirty = true;
        }
        else if (action.equals("Go Top")) {
            // A swap with the first entry, not a shift: [A, B, C, D] with C selected becomes [C,
            // B, A, D].
            int index = list.getSelectedIndex();
            if (index < 1)
                return;
            PortfolioItem element = (PortfolioItem)entries.elementAt(0);
            PortfolioItem element2 = (PortfolioItem)entries.elementAt(index);
            entries.setElementAt(element2, 0);
            entries.setElementAt(element, index);
            listModel.fireContentsChanged();
            list.setSelectedIndex(0);
            dirty = true;
        }
        else if (action.equals("Go Bottom")) {
            // Also a swap, this time with the last entry: [A, B, C, D] with B selected becomes [A,
            // D, C, B], and the selection moves to index 3.
            int size = list.getModel().getSize();
            int index = list.getSelectedIndex();
            if (index < 0 || index >= size - 1)
                return;
            PortfolioItem element = (PortfolioItem)entries.elementAt(size - 1);
            PortfolioItem element2 = (PortfolioItem)entries.elementAt(index);
            entries.setElementAt(element2, size - 1);
            entries.setElementAt(element, index);
            listModel.fireContentsChanged();
            list.setSelectedIndex(size - 1);
            dirty = true;
        }
    }

    /**
     * Copies the current on/off state of the changed column into columnSet. Names other than the
     * five columns are ignored, and items with their own settings are left untouched.
     */
    public void updateColumn(Property e) {
        if (e.getName().equals("Open"))
            columnSet.setOpen(quoteModel.isPropertyOn("Open"));
        else if (e.getName().equals("High"))
            columnSet.setHigh(quoteModel.isPropertyOn("High"));
        else if (e.getName().equals("Low"))
            columnSet.setLow(quoteModel.isPropertyOn("Low"));
        else if (e.getName().equals("Last"))
            columnSet.setLast(quoteModel.isPropertyOn("Last"));
        else if (e.getName().equals("Net Change"))
            columnSet.setNetChange(quoteModel.isPropertyOn("Net Change"));
    }

    /**
     * Set in the constructor and nulled by dispose.
     */
    private ColumnProperties quoteModel;

    /**
     * Splits the trimmed text at its first space: "ABC x y" gives symbol "ABC" and filter "x y",
     * and "ABC" alone gives a null filter. After trimming, offset is either -1 or positive, so the
     * symbol is never empty. Returns null when the symbol is unknown.
     */
    private PortfolioItem createEntry(String txt) {
        txt = txt.trim();
        String filterStr = null;
        int offset = txt.indexOf(' ');
        if (offset > 0) {
            filterStr = txt.substring(offset + 1);
            txt = txt.substring(0, offset);
        }
        Contract c = ContractFactory.getInstance().findContract(txt);
        if (c == null)
            return null;
        PortfolioSettings settings = PortfolioSettings.parse(filterStr);
        return new PortfolioItem(this, c, settings);
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * These add and remove methods delegate to the list, which the constructor has already created
     * through buildPanel.
     */
    public void addMouseListener(MouseListener l) {
        list.addMouseListener(l);
    }

    public void removeMouseListener(MouseListener l) {
        list.removeMouseListener(l);
    }

    /**
     * Built once on the first call and then cached: the five check boxes and fourteen buttons in a
     * fixed order, exposed as a view.
     */
    private ObjectListView components = null;

    ObjectListView getComponentSet() {
        if (components == null) {
            ObjectList componentList = new ObjectList();
            componentList.add(openField);
            componentList.add(highField);
            componentList.add(lowField);
            componentList.add(lastField);
            componentList.add(netChangeField);
            componentList.add(topButton);
            componentList.add(upButton);
            componentList.add(downButton);
            componentList.add(bottomButton);
            componentList.add(previousButton);
            componentList.add(playButton);
            componentList.add(stopButton);
            componentList.add(nextButton);
            componentList.add(repeatButton);
            componentList.add(filterButton);
            componentList.add(editButton);
            componentList.add(removeButton);
            componentList.add(saveButton);
            componentList.add(loadButton);
            components = componentList.getView();
        }
        return components;
    }
}
