/*
 * Popup that builds and shows a trades recap for one recap context, rebuilding it when the source,
 * account, price mode or settings change. The constructor creates the first TradesRecap, starts
 * its load with runAsync and registers a repeating RefreshTask; update only flags a refresh, which
 * the task forwards to the RecapListener. refresh swaps in a new recap under the lock and keeps
 * the two previous ones alive, and showRecap displays a finished recap only if it is still
 * current. Print, save and copy take a snapshot of the current recap under the lock, and release
 * hands the data fields to a DialogReleaseTask.
 */
package CVS.trades.recap2;

import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.order.SelectionScope;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionLeg;
import CVS.orderentry2.TradingRiskPosition;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Displays a recap of items traded for an OPM context.
 */
class TradesRecapDialog extends PopupContent implements PriceModeListener, TradesRecapListener {

    ControlPane toolbar;

    TradesRecap recapData;
    
    /*
    The source and the recap data are swapped under the lock.
    */
    TradesRecapContext2 source;

    /**
     * Held while source, recapData, previousData, retiredData and sourceBinding are swapped, and
     * while the current recap is read for print, save, copy, settings and showRecap.
     */
    private final Object            lock                 = new Object();

    /**
     * The data shown before the latest refresh.
     */
    TradesRecap                     previousData;
    
    /**
     * Any data retired by a swap and ready for release.
     */
    TradesRecap                       retiredData;
    
    /**
     * Saves and loads settings.
     */
    RecapSettings                     settings;
    
    /**
     * Top panel of the scrolled content.
     */
    ComponentPanel headerPanel;
    
    /**
     * Notified by the refresh task after a refresh was requested.
     */
    RecapListener refreshListener;

    /**
     * Monitors the account of the source.
     */
    private TradesRecapMonitor sourceBinding;

    /**
     * Digits passed to each new TradesRecap; changing it affects only recaps built afterwards.
     */
    private int decimals;
    
    /**
     * Polled by the UpdateTradesRecap timer group and cancelled in release.
     */
    private RefreshTask    refreshTask;


    TradesRecapDialog ( RecapListener refreshListener, TradesRecapContext2 source, int decimals ) {
         
        this.refreshListener = refreshListener;
        this.source = source;
        this.decimals = decimals;
        
        AccountDescription account= null;
        if ( source != null ) {
            account = source.getAccount ();
        }
        
        // Without an account no monitor is made; refresh creates one later if the source gains an
        // account.
        if ( sourceBinding == null && account != null ) {
            sourceBinding = new TradesRecapMonitor (this, account);
        }
        settings = new RecapSettings ();
        // Built before the UI so the commands have a recap to read; its load starts only at the
        // runAsync call below.
        this.recapData = new  TradesRecap (source, decimals);
        this.refreshTask = new  RefreshTask (this);
        // Repeats for the dialog's lifetime until release cancels it; between ticks, update calls
        // only set a flag.
        TimerRegistry.getInstance().getGroup("UpdateTradesRecap").attachRepeating(refreshTask, 1000L, 2000L);

        
        try {
            updateTitle(source);
            
            toolbar = new ControlPane(0, 10);
            // The first argument is the command string that onCommand compares against.
            toolbar.addLabeledIconButton("Print", Messages.getMessage("General", "Print"),
                IconLoader.loadIcon("Print large"));
            toolbar.addLabeledIconButton("Save", Messages.getMessage("General", "Save"),
                IconLoader.loadIcon("Save Settings large"));
            toolbar.addLabeledIconButton("Copy", Messages.getMessage("General", "Copy"),
                IconLoader.loadIcon("Copy to clipboard large"));
            toolbar.addLabeledIconButton("Settings", Messages.getMessage("General", "Settings"),
                IconLoader.loadIcon("Preferences large"));
            toolbar.addLabeledIconButton("Close", Messages.getMessage("General", "Close"),
                IconLoader.loadIcon("cancel"));
            toolbar.setControlUI("Print", StyledButtonUI.createRegular());
            toolbar.setControlUI("Save", StyledButtonUI.createRegular());
            toolbar.setControlUI("Copy", StyledButtonUI.createRegular());
            toolbar.setControlUI("Settings", StyledButtonUI.createRegular());
            toolbar.setControlUI("Close", StyledButtonUI.createRegular());
            
            toolbar.setControlSize("Print", 120, 40);
            toolbar.setControlSize("Save", 120, 40);
            toolbar.setControlSize("Copy", 120, 40);
            toolbar.setControlSize("Settings", 120, 40);
            toolbar.setControlSize("Close", 120, 40);
            toolbar.addListener(getActionListener());

            new ComponentPanel ();
            
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            setLayout(new BorderLayout(10, 10));
            // add all components
            ComponentPanel panel = new ComponentPanel ();

            panel.setBackground(Color.WHITE);

            panel.setLayout(new BorderLayout ());
            // showRecap places the recap panel into headerPanel; until then the scrolled area is
            // empty.
            headerPanel = new ComponentPanel ();
            headerPanel.setOpaque (false);
            panel.add(headerPanel, BorderLayout.NORTH);
            add(new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
            add(toolbar, BorderLayout.SOUTH);
            setHeight2(700);
            setResizable(true);
            // init true marks the first load of this recap, unlike the Settings rerun, which
            // passes false.
            runAsync (true, this.recapData);
            // Registered last, so a failure earlier in this block is reported and skips the
            // registration.
            PriceConverter.getState().addListener(this);
                     
        }
        catch ( Throwable ex ) {
            ErrorReporter.report(ex, getClass(), 
                "OPM - create trades recap dialog for " + source
                    
            );
        }
    }
    


    @Override
    public void release() {
        if ( canClose() ) {
            return;
        }
        
        // The data fields are released later by a posted task rather than here; nothing is posted
        // when no registry is available.
        if ( ContextRegistry.getOrCreateInstance() != null )
            ContextRegistry.getOrCreateInstance().getDefaultContext().post(new DialogReleaseTask(this));
        PriceConverter.getState().removeListener(this);
        if ( refreshTask != null ) refreshTask.cancelSafely ();
            
        if ( sourceBinding != null ) {
            sourceBinding.release ();
            sourceBinding = null;
        }
   
        refreshListener = null;
        
        if ( headerPanel != null ) {
            headerPanel.removeAll ();
            headerPanel = null;
        }
        
        if ( toolbar != null ) {
            toolbar.removeAll ();
            toolbar = null;
        }
        
        super.release();
    }

    
    
    @Override
    protected void onCommand ( String command ) {
        
        if ( command == "Print" ) {
            synchronized ( lock ) {
                // Printing holds the lock, so a concurrent refresh waits until print returns.
                recapData.print ();
            }
        }
        else if ( command == "Save" ) {
            saveCsv ();
        }
        else if ( command == "Copy" ) {
            copyToClipboard ();
        }
        else if ( command == "Close" ) {
            requestClose ();
        }
        else if ( command == "Settings" ) {
            // The recap is read under the lock, but the popup is shown outside it, so refreshes
            // are not blocked while the user edits.
            TradesRecap curRecap = null;
            synchronized ( lock ) {
                curRecap = recapData;
            }
            // The popup edits the options of the recap that was current when Settings was pressed.
            RecapSettingsDialog fontDialog = new RecapSettingsDialog (curRecap.getOptions ());
                    
            fontDialog.showPopupTitled(this, 
                Messages.getMessage ("OrderEntry", "Trades Recap Settings"), true
            );
            if ( fontDialog.isChanged() ) {
                // Reruns the same recap with init false instead of building a new one, so if a
                // refresh replaced it meanwhile, showRecap ignores the result.
                runAsync (false, curRecap);
            }
            fontDialog.release();
            fontDialog = null;
        }

        // Every command, handled here or not, also reaches the base class.
        super.onCommand(command);
    }

    
    private void saveCsv () {
        TradesRecap curRecap = null;
        synchronized ( lock ) {
            curRecap = recapData;//freeze recapData for save
        }
        // A missing recap or one with no entries shows a message instead of opening the chooser.
        if ( curRecap == null || (curRecap != null && curRecap.getRecapCount () == 0)) {
            JOptionPane.showMessageDialog(this, "No data found for saving.");
            return;
        }
        String contextID= "";
        if ( curRecap.getContext () != null 
            && curRecap.getContext().getAccount() != null) {
            contextID = curRecap.getContext().getAccount().getId ();
        }
        // For example, account id X1 gives TradesRecap_X1.csv; with no account the name is
        // TradesRecap_.csv.
        String initSaveName = "TradesRecap_" + contextID + ".csv";
        JFileChooser chooser = new JFileChooser ();
        // The last folder used for TradesRecap is restored here and, after approval, updated to
        // the chosen file's parent.
        String lastFolder = FileUtils2.getLastFolderPath ("TradesRecap");

        if ( lastFolder != null ) {
            chooser.setSelectedFile(new File ( lastFolder + initSaveName ));
        }
        else {
            chooser.setSelectedFile(new File ( initSaveName ));
        }

        int ret = chooser.showSaveDialog(this);
        // Only approval saves; cancel or an error result writes nothing.
        switch ( ret ) {
            case JFileChooser.APPROVE_OPTION:{
                File file = chooser.getSelectedFile();
                FileUtils2.saveLastFolderPath (file.getParent (), "TradesRecap");
                
                String fullFilePath = file.getAbsolutePath();
                // The write happens on the default context with the snapshot taken above, so a
                // later refresh does not change what is saved.
                if ( ContextRegistry.getOrCreateInstance() != null )
                    ContextRegistry.getOrCreateInstance().getDefaultContext().post(new CsvSaveTask(this, curRecap, fullFilePath));
                break;
            }
        }
    }

    

    private void copyToClipboard () {
        TradesRecap curRecap = null;
        synchronized ( lock ) {
            curRecap = recapData;//freeze recapData
        }
        // Same empty check as saveCsv; the copy itself then runs as a posted CopyTask.
        if ( curRecap == null || (curRecap != null && curRecap.getRecapCount () == 0)) {
            JOptionPane.showMessageDialog(this, "No data found to copy.");
            return;
        }
        if ( ContextRegistry.getOrCreateInstance() != null )
            ContextRegistry.getOrCreateInstance().getDefaultContext().post(new CopyTask( this, curRecap));
    }



    /**
     * Sets the title on the dialog to a string computed from the context type.
     * The description of the account and the frame are parameterized in the
     * nls bundle.
     *
     * @param src  the source of the recap
     */
    private void updateTitle ( TradesRecapContext2 src ) {
        try {
            AccountDescription sourceAccount = src.getAccount ();
            String contextID= "";
            // Without an account or an id, contextID stays empty, so view and selection titles
            // read the owner and a dash with nothing after it.
            if ( sourceAccount != null && sourceAccount.getId () != null ) {
                contextID = sourceAccount.getId ();
                try {
                    /*
                    Strip a trailing _trading or _risk from the id.
                    */
                    if ( sourceAccount instanceof TradingRiskPosition ||
                        sourceAccount instanceof PositionLeg) {
                    // For example, ACC_trading gives index 3 and ACC; an id that is only _risk
                    // gives index 0 and is kept whole.
                    int index = -1;
                        if ( contextID.endsWith("_trading") ) {
                            index = contextID.lastIndexOf("_trading");
                        }
                        else if ( contextID.endsWith("_risk") ) {
                            index = contextID.lastIndexOf("_risk");
                        }
                        if ( index > 0 ) {
                            contextID = contextID.substring(0, index);
                        }
                    }
                }
                catch ( Throwable ex ) {
                    ErrorReporter.report(ex, getClass(),
                    "TradesRecapDialog - setTitle for " + src
                    );
                }
                
            }
            String name = src.getOwnerName ();
            if ( name == null ) {
                name = "";
            }
            String accountName = name + " - " + contextID;
            SelectionScope sourceType = src.getContextType();

            // Account titles use the account's own text; view and selection titles use owner and
            // cleaned id, such as Desk - ACC. Any other scope leaves the title unchanged.
            HashMap args = new HashMap (1);
            if ( sourceType == SelectionScope.ACCOUNT ) {
                if ( sourceAccount != null ) {
                    args.put("account", sourceAccount.toString ());
                }
                else {
                    args.put("account", "");
                }
                setTitle(Messages.getMessage("PositionMonitor", "id_trades_recap_title", args));
            }
            else if ( sourceType == SelectionScope.OPM_VIEW ) {
                args.put("frame", accountName);
                setTitle(Messages.getMessage("PositionMonitor", "id_trades_recap_view_title", args));
            }
            else if ( sourceType == SelectionScope.OPM_SELECTION ) {
                args.put("frame", accountName);
                setTitle(Messages.getMessage("PositionMonitor", "id_trades_recap_selection_title", args));
            }
        }
        catch ( Throwable ex ) {

            ErrorReporter.report(ex, getClass(),
                "TradesRecapDialog - setTitle for " + src
            );
        }
    }


    /**
     * Wraps this dialog, the init flag and the recap in a ContractWrapper for
     * SwingUtils.runLargeOperationNamed; the constructor, refresh and the Settings rerun all go
     * through here.
     */
    private void runAsync ( boolean init, TradesRecap recap ) {
        SwingUtils.runLargeOperationNamed(
            new ContractWrapper (this, init, recap), 
             "TradesRecap");
    }

    /**
     * Shows a loaded recap, unless a newer one has replaced it meanwhile.
     */
    void showRecap ( TradesRecap recap ) {
        synchronized ( lock ) {
            // Identity check: a recap that refresh replaced while it was loading is dropped, so
            // only the newest result is shown.
            if ( recap != recapData ) {
                return;
            }
        }
        // headerPanel is null after release, so a load that finishes after close does nothing.
        if ( headerPanel == null ) {
            return;
        }
        headerPanel.removeAll ();
        headerPanel.setLayout (new BorderLayout ());
        headerPanel.add (recap.getPanel (), BorderLayout.CENTER);
        headerPanel.revalidate ();
        headerPanel.repaint ();
    }

    TradesRecapContext2 getSource() {
        return source;
    }
    
    SelectionScope getSourceType () {
        if ( source != null ) {
            return source.getContextType();
        }
        return null;
    }



    /**
     * Rebuilds the recap from the current source; setSource and modeChanged call it.
     */
    void refresh (){
        TradesRecap retire = null;
        try {
            synchronized ( lock ) {
                AccountDescription sourceAccount = source.getAccount ();
                // The monitor is replaced when the source now has a different account object,
                // compared by identity.
                if ( sourceBinding != null && sourceBinding.getAccount() != sourceAccount ) {
                    sourceBinding.release ();
                    sourceBinding = null;
                }
                if ( sourceBinding == null && sourceAccount != null ) {
                    sourceBinding = new TradesRecapMonitor (this, sourceAccount);
                }
                /*
                Keep the two previous recap data alive and release the oldest one.
                */
                retire = retiredData;
                // Starting from recap A, three refreshes build B, C and D; the third moves A out
                // and releases it, leaving retired B, previous C and current D.
                retiredData = previousData;
                previousData = recapData;
                recapData = new TradesRecap (source, decimals);
                // The load starts under the lock, after recapData already points at the new recap,
                // so showRecap accepts its result.
                runAsync(true, recapData);
            }
            if ( retire != null ) {
                // Released outside the lock so a slow release does not hold up printing or
                // showRecap.
                retire.release ();
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), 
                "TradesRecapDialog - update the dialog for " + source
            );
        }
    }

    void setSource (TradesRecapContext2 src) {
        TradesRecapContext2 preserve = null;
        synchronized (lock) {
            preserve = this.source;
            this.source = src;
        }
        refresh ();
      
        // The old source is released only after refresh has switched to the new one.
        if ( preserve != null ) {
            preserve.release ();
        }
    }

    @Override
    public void update() {
        // Only flags the request; the refresh listener is called on the next tick of the refresh
        // task, and only if the dialog was showing at this call.
        refreshTask.requestRefresh();
    }

    /**
     * Rebuilds the recap for selection and account sources when the price mode changes.
     */
    @Override
    public void modeChanged(boolean downToThirtySecond) {
        try {
            // getSourceType is null without a source, so nothing happens then; view sources are
            // not rebuilt on a mode change, and the parameter is not used.
            SelectionScope st = getSourceType ();
            if  ( st == SelectionScope.OPM_SELECTION  || st == SelectionScope.ACCOUNT) {
                refresh();
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), 
                "TradesRecapDialog - use decimals changed"
            );
        }
    }

    public void setDecimals(int dec) {
        // Takes effect at the next refresh, which passes it to the new TradesRecap.
        decimals = dec;
    }

}
