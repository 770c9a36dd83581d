/*
 * A Swing panel for editing an order's contingency instructions. It shows a column of
 * InstructionRow entries, each choosing an OrderFeature kind and OrderOrigin location, plus one
 * ExecutionInstructionEditor per kind, shown only while some row selects that kind. bind loads an
 * order and draft MultiLegOrder and builds the rows; addRow, removeRow and removeAllRows change
 * them, and each ends in refresh, which updates the title, editor visibility and remove buttons,
 * then notifies the owning OrderComponent. commit validates a copy of the draft, while syncDraft
 * and getDraft write the rows back into the draft itself.
 */
package CVS.accounts.combo;

import CVS.CVSApplication;
import CVS.ComponentsV2.ActionCallback;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.i18n.Translations;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.editors.instruction.ExecutionInstructionEditor;
import CVS.order.editors.instruction.PanelFactory;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderLocationKey;
import CVS.order.text.OrderTextFormatter;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.Side;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.order.cxlr.PreviewColors;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class ContingencyEditor extends ComponentPanel {
    
    /**
     * The owning component supplies the display mode, the supported kind/location pairs and
     * validation, and is refreshed after every change.
     */
    OrderComponent component;
    private CVSOrder order;
    MultiLegOrder multiLegOrder;
    /**
     * Holds the row components plus either addPanel or placeholderLabel; addRow resets its
     * GridLayout to maxRows() rows.
     */
    ComponentPanel rowsPanel;
    
    private ComponentPanel editorsPanel;
    /**
     * InstructionRow objects in insertion order, mirrored by the row components in rowsPanel, so
     * each change updates both.
     */
    ObjectList rows;
    
    private ComponentPanel addPanel;
    private IconButton addButton;
    
    private TitledBorder titledBorder;
    private JLabel titleLabel;
    
    /**
     * Set by addRow and cleared by any removal; exposed through isRowAdded.
     */
    private boolean rowAdded;
    
    private AccountDescription account;
    
    AutoSizeLabel placeholderLabel;
    
    /**
     * Maps OrderFeature to its ExecutionInstructionEditor; lookups by kind check for null, since a
     * kind may have no editor.
     */
    private NullSafeHashtable editors;
    
    /**
     * Taken from component.isActive() at construction; chooses a vertical or horizontal
     * arrangement of rows and editors.
     */
    private boolean stacked;
    
    /**
     * Editor type of the last kind, in OrderFeature order, that some row selected during the
     * latest refresh.
     */
    private int status;
    
    private EditorRefreshListener refreshListener;
    
    RowCommitListener commitListener;
    
    private ContextChangeListener contextChangeListener;

    /**
     * Creates a new instance of ContingencyEditor
     */
    public ContingencyEditor(OrderComponent component) {
        this.component = component;
        this.stacked = component.isActive();
        // initComponents must run first, because layoutComponents uses the button, labels and
        // editors it creates; the refresh listener is registered only once both are done.
        initComponents();
        layoutComponents();
        
        component.addComponent(refreshListener);
        addButton.addListener(new EditorAddListener(this));
    }

    
    /**
     * Creates the listeners, the widgets and one editor per OrderFeature value; every editor
     * shares contextChangeListener, so a change inside any editor refreshes the owning component.
     */
    private void initComponents() {
        contextChangeListener = new ContextChangeListener(this);
        
        refreshListener = new EditorRefreshListener(this);
        
        commitListener = new RowCommitListener(this);
        
        rows = new ObjectList();
        
        
        String title = Translations.Messages.getMessage( "OrderEntry", "Contingency");
        titledBorder = BorderFactory.createTitledBorder(title);
        titleLabel = new JLabel(title);
        
        placeholderLabel = new AutoSizeLabel(
            Translations.Messages.getMessage( "OrderEntry", "id_not_available"));
            
        addPanel = new ComponentPanel();
        
        addButton = new IconButton("add", 
            IconLoader.loadIcon("plus_small"));
            
        editors = new NullSafeHashtable();
        // Each kind is stored even if the factory gives no editor for it, which is why later
        // lookups handle null.
        for (OrderFeature kind: OrderFeature.values()) {
            ExecutionInstructionEditor editor = PanelFactory.createPanel(
                contextChangeListener, kind);
            editors.put(kind, editor);
        }
        
        
        rowAdded = false;
    }
    
    private void layoutComponents() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        
        if (component.getDisplayMode() == DisplayMode2.BORDER) {
            titledBorder.setTitleFont(font);
            setBorder(titledBorder);
        } else if (component.getDisplayMode() == DisplayMode2.LABEL) {
            titleLabel.setFont(font);
        }
        
        
        // The button side follows the font height: below 20 it is fixed at 25, otherwise it is the
        // height plus 10. For example, a height of 16 gives 25 and a height of 22 gives 32.
        int buttonDim = FallbackFont.getMetrics(font).getHeight();
        if (buttonDim < 20) {
            buttonDim = 25;
        } else {
            buttonDim += 10;
        }
        
        addButton.setButtonSize(buttonDim, buttonDim);
        
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(addButton);
        panel.add(Box.createHorizontalGlue());
        panel.setOpaque(false);
        
        addPanel.setLayout(new BoxLayout(addPanel, BoxLayout.Y_AXIS));
        addPanel.add(panel);
        addPanel.add(Box.createVerticalGlue());
        addPanel.setHeight2(addButton.getHeight() + font.getSize() + 20);
        
        
        rowsPanel = new ComponentPanel();
        rowsPanel.setLayout(new GridLayout(1,1));
        // maxRows() is 0 when the order has no enabled kinds and no setting is available, so the
        // placeholder takes the place of the add control.
        if (maxRows() == 0) {
            rowsPanel.add(placeholderLabel);
        } else {
            rowsPanel.add(addPanel);
        }
        rowsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        
        editorsPanel = new ComponentPanel();
        editorsPanel.setLayout(new BoxLayout(editorsPanel, BoxLayout.Y_AXIS));
        for (OrderFeature kind: OrderFeature.values()) {
            ExecutionInstructionEditor editor = 
                (ExecutionInstructionEditor)editors.get(kind);
            // A kind without an editor still adds glue in stacked mode, keeping the spacing
            // between editor slots.
            if (editor == null) {
                if (stacked) {
                    editorsPanel.add(Box.createVerticalGlue());
                }
                continue;
            }
            editorsPanel.add(editor.getPanel());
            // Editors start hidden; refresh shows each one only while a row selects its kind.
            editor.getPanel().setVisible(false);
        }
        editorsPanel.add(Box.createVerticalGlue());
        
        TransparentPanel topPanel = new TransparentPanel();
        // Stacked mode puts the rows above the editors, otherwise they sit side by side.
        topPanel.setLayout(new BoxLayout(topPanel, stacked ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
        topPanel.add(rowsPanel);
        topPanel.add(Box.createVerticalStrut(10));
        topPanel.add(editorsPanel);
        
        // Layout
        setLayout(new BorderLayout(5, 5));
        if (component.getDisplayMode() == DisplayMode2.LABEL) {
            add(titleLabel, BorderLayout.NORTH);
        }
        add(topPanel, BorderLayout.CENTER);
    }

    
    @Override
    public void dispose() {
        // Returns without releasing anything when canClose() is true. Otherwise it detaches the
        // refresh listener, destroys the rows and releases the button and all editors, reporting
        // any failure instead of throwing it.
        if (canClose()) return;
        super.dispose();
        try {
            component.removeComponent(refreshListener);
            
            Iterator i = rows.iterator();
            while(i.hasNext()) {
                InstructionRow row = (InstructionRow)i.next();
                row.destroy();
            }
            
            addButton.releaseResources();
            
            i = editors.values().iterator();
            while(i.hasNext()) {
                ExecutionInstructionEditor editor = 
                    (ExecutionInstructionEditor)i.next();
                editor.release();
            }
            editors.clear();
            
            
            titleLabel = null;
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }
    
    
    /**
     * Stores the order and draft, resets rowsPanel, then creates rows. For an order with allowed
     * contingency kinds, it makes maxRows() rows, each taking the next unused kind from the order.
     * With only a draft, it makes edit-mode rows only if the draft's account list holds a routable
     * kind. Finally every editor loads from the draft and refresh runs.
     */
    public void bind(CVSOrder order, MultiLegOrder multiLegOrder) {
        this.order = order;
        this.multiLegOrder = multiLegOrder;

        rowsPanel.removeAll();
        
        rowsPanel.setLayout(new GridLayout(1,1));
        if (maxRows() == 0) {
            rowsPanel.add(placeholderLabel);
        } else {
            rowsPanel.add(addPanel);
        }
        
        if (countEnabledKinds() > 0) {
            // This branch runs only when countEnabledKinds() is positive, which needs a non-null
            // order, so the null checks here always pick the order's values.
            ObjectListView accounts = (order == null) ? null 
                : order.getContingencies();
            OrderOrigin usualLocation = (order == null) ? null 
                : order.getServerType();
            
            removeAllRows();
            for (int i = 0; i < maxRows(); i++) {
                InstructionRow row = new InstructionRow(this);
                row.setOpaque(isOpaque());
                addRow(row, accounts, usualLocation, false);
            }
            
        } else if (multiLegOrder != null && order == null) {
            removeAllRows();
            
            // The loop breaks as soon as one routable kind is found, so count ends as either 0 or
            // 1.
            int count = 0;
            ObjectListView accounts = multiLegOrder.getAccountList();
            OrderOrigin exchange = multiLegOrder.getOrderOrigin();
            Iterator i = accounts.iterator();
            while(i.hasNext()) {
                OrderFeature kind = (OrderFeature)i.next();
                if (OrderFeature.isRoutable(kind)) {
                    count++;
                }
                if (count > 0) {
                    break;
                }
            }
            
            if (count > 0) {
                // Rows built from a draft start in edit mode, unlike the rows built from an order
                // above.
                for (int i1 = 0; i1 < maxRows(); i1++) {
                    InstructionRow row = new InstructionRow(this);
                    row.setOpaque(isOpaque());
                    addRow(row, accounts, exchange, true);
                }
            }
        }
        
        for (OrderFeature kind : OrderFeature.values()) {
            ExecutionInstructionEditor editor = 
                (ExecutionInstructionEditor)editors.get(kind);
            if (editor == null) {
                continue;
            }
            editor.loadInstruction(multiLegOrder);
        }

        refresh();
    }
    
    
    /**
     * Does nothing until a draft is bound. Otherwise it updates the title, shows each kind's
     * editor only if a row selects that kind, and enables each row's remove button from the
     * account's override flag for that row's location. It then refreshes the component and fires
     * its panel callback. Any Throwable is reported, not propagated.
     */
    public final void refresh() {
        if (multiLegOrder == null) {
            return;
        }
        
        try {
            updateTitle();
            
            for (OrderFeature kind : OrderFeature.values()) {
                ExecutionInstructionEditor editor = 
                    (ExecutionInstructionEditor)editors.get(kind);
                if (editor == null) {
                    continue;
                }
                boolean instructionExists = false;
                Iterator j = rows.iterator();
                while(j.hasNext()) {
                    InstructionRow row = (InstructionRow)j.next();
                    if (kind == row.getSelectedType()) {
                        instructionExists = true;
                        
                        // Overwritten for each matching kind, so the last matching kind in
                        // OrderFeature order decides the status.
                        status = editor.getEditorType();
                        break;
                    }
                }
                editor.getPanel().setVisible(instructionExists);
                editor.setEditorOpaque(isOpaque());
            }
            
            // A positive count implies order is non-null, so order.getAccount() can be reached
            // here.
            if (countEnabledKinds() > 0) {
                OrderEntryAPI api = OrderEntryAPI.getInstance();
                AdapterFeatures features = api.getAccountRecord(api.getAccountForRef(order.getAccount()));
                
                Iterator j = rows.iterator();
                while (j.hasNext()) {
                    InstructionRow row = (InstructionRow) j.next();
                    OrderOrigin exchange = row.getSelectedSide();
                    boolean canEditExchanges = features.isOverrideExecutionFlag(exchange);
                    
                    row.removeButton.setEnabled(canEditExchanges);
                }
            }
            
            
            // Same notification as ContextChangeListener.update, run after every row change as
            // well as every editor change.
            component.refresh();
            ActionCallback pageCallback = component.getPanel();
            if (pageCallback == null) {
                return;
            }
            pageCallback.onAction();
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(), "ContingencyEditor - editor context changed");
        }
    }
    
    
    /**
     * The text is rebuilt only in BORDER or LABEL display mode; the colour update runs in every
     * mode.
     */
    private void updateTitle() {
        try {
            if (component.getDisplayMode() == DisplayMode2.BORDER) {
                String title = buildTitle();
                titledBorder.setTitle(title);
                setBorder(titledBorder);
            } else if (component.getDisplayMode() == DisplayMode2.LABEL) {
                String title = buildTitle();
                titleLabel.setText(title);
            }
            
            updateTitleColor();
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass());
        }
    }
    
    
    /**
     * Example: rows at CLIENT, CLIENT and SERVER give the translated title, then " (", the CLIENT
     * description, ", ", the SERVER description and ")". With no rows the result is just the
     * title.
     */
    private String buildTitle() {
        // Build list of how many (different) usual locations we have
        ObjectList usualLocations = new ObjectList(3);
        Iterator i = rows.iterator();
        while(i.hasNext()) {
            InstructionRow row = (InstructionRow)i.next();
            OrderOrigin exchange = row.getSelectedSide();
            
            // indexOf keeps each location once, in first-seen order.
            if (usualLocations.indexOf(exchange) < 0) {
                // Add to list of usual locations
                usualLocations.add(exchange);
            }    
        }
        
        
        StringBuilder buf = StringBuilderPool.borrow();
        buf.append( Translations.Messages.getMessage( "OrderEntry", "Contingency"));
        for (int j = 0; j < usualLocations.size(); j++) {
            if (j == 0) {
                buf.append(" (");
            }
            if (j > 0) {
                buf.append(", ");
            }
            OrderOrigin location = (OrderOrigin)usualLocations.get(j);
            String exchName = OrderTextFormatter.describeExecutionLocation(location);
            buf.append(exchName);
        }
        if (usualLocations.size() > 0) {
            buf.append(")");
        }
        String title = buf.toString();
        // The builder goes back to the pool only after toString, so reuse cannot change the
        // returned title.
        StringBuilderPool.recycle(buf);
        return title;
    }
    
    
    /**
     * Both arguments are ignored; any context change causes a full refresh.
     */
    void onContextChanged(String propertyName, Object newValue) {
        refresh();
    }

    
    /**
     * When accounts are given, the row gets the first allowed kind that no existing row already
     * selects, paired with usualLocation. For example, with accounts PARKED, A and B, where A is
     * already on a row, PARKED is rejected and A is taken, so B is chosen. With null accounts, as
     * from the add button, the row keeps whatever it starts with.
     */
    final void addRow(InstructionRow row, ObjectListView accounts, OrderOrigin usualLocation, boolean isEditMode) {
        rowAdded = true;
        
        if (accounts != null) {
            OrderFeature key = null;
            Iterator i = accounts.iterator();
            while(i.hasNext()) {
                OrderFeature candidate = (OrderFeature)i.next();
        
                if (!isKindAllowed(candidate)) {
                    continue;
                }

                // Check if account is already associated with another row
                boolean found = false;
                Iterator j = rows.iterator();
                while(j.hasNext()) {
                    InstructionRow otherRow = (InstructionRow)j.next();
                    if (otherRow.getSelectedType() == candidate) {
                        found = true;
                        break;
                    }
                }

                // Use first unrepresented account as the account for this new
                // row
                if (!found) {
                    key = candidate;
                    break;
                }
            }

            if (key != null) {
                row.showInstruction(new OrderLocationKey(key, usualLocation));
                row.setEditMode(isEditMode);
            }
        }    
        row.syncInstructions();

        // The new row is added to rows only after the uniqueness scan, so it never matches against
        // itself.
        rows.add(row);
        rowsPanel.add(row);
        
        // addPanel is removed so it can be appended again after the new row, keeping it at the
        // bottom; it comes back only when the row offers several instructions and fewer than
        // maxRows() rows exist.
        rowsPanel.remove(addPanel);
        
        boolean hasSingleInstruction = row.getInstructionCount() == 1;
        if (!hasSingleInstruction) {
            // Check if we need to add the add row panel
            if (rows.size() < maxRows()) {
                rowsPanel.add(addPanel);
            }
        } else if (hasSingleInstruction) {
            // A row with a single possible instruction has nothing to choose, so it is shown at
            // once and leaves edit mode.
            row.showInstruction(row.getSelectedInstruction());
            // Close edit mode immediately
            row.setEditMode(false);
        }
        
        // The grid height follows maxRows(), which changes with the bound order's kinds.
        rowsPanel.setLayout(new GridLayout(maxRows(), 1));
        
        refresh();
    }
    
    
    /**
     * Removes the row from the panel and the list and offers addPanel again. When no order is
     * bound, the last remaining row takes over the removed row's instructions and enters edit
     * mode. The row's kind is removed from the draft before destroy runs on the row.
     */
    void removeRow(InstructionRow row) {
        rowAdded = false;
        
        rowsPanel.remove(row);
        // Checked while rows still counts the row being removed.
        if (rows.size() <= maxRows()) {
            rowsPanel.add(addPanel);
        }
        rows.removeIdentity(row);
        
        if (rows.size() > 0 && order == null) {
            ((InstructionRow)rows.last()).adoptInstructions(row);
            ((InstructionRow)rows.last()).setEditMode(true);
        }
        
        if (multiLegOrder != null) {
            multiLegOrder.removeAccount(row.getSelectedType());
        }
        row.destroy();
        
        refresh();
    }
    
    
    /**
     * Walks backwards by index, so removing by identity never shifts entries that are still to be
     * visited. addPanel is re-added at the step where the list holds exactly maxRows() rows.
     */
    final void removeAllRows() {
        rowAdded = false;
        
        int i = rows.size() - 1;
        while (i >= 0) {
            InstructionRow row = (InstructionRow)rows.get(i);
            rowsPanel.remove(row);
            if (rows.size() == maxRows()) {
                rowsPanel.add(addPanel);
            }
            rows.removeIdentity(row);
            row.destroy();
            
            i--;
        }
        
        refresh();
    }
    
    
    public void clear() {
        removeAllRows();
    }
    
    
    /**
     * Always stores the new account, but schedules UpdateContingencyTask only when the account
     * counts as different. That is the case when either account is null, when the providers differ
     * by identity, or when both providers are null and the accounts are not equal. The same
     * non-null provider counts as unchanged even if the accounts differ.
     */
    public void setSelectedItem(AccountDescription account) {        
        boolean accountsDifferent = false;
        // A null side skips the provider checks below, which would otherwise dereference it.
        if (account == null) {
            accountsDifferent = true;
        } else if (this.account == null) {
            accountsDifferent = true;
        } 
            
        if (!accountsDifferent) {
            if (account.getProvider() == null && 
                    account.getProvider()  == this.account.getProvider() &&
                !account.equals(this.account)) {
                accountsDifferent = true;
            }
            if (account.getProvider() != this.account.getProvider()) {
                accountsDifferent = true;
            }
        }
        
        this.account = account;
            
        if (!accountsDifferent) {
            return;
        }
        
        SwingUtils.invokeNowOrLater(new UpdateContingencyTask(this));
    }
    
    
    /**
     * True whenever maxRows() is nonzero, whether or not any row exists yet.
     */
    public boolean hasRows() {
        if (this.maxRows() == 0) {
            return false;
        }
        return true;
    }
    
    
    /**
     * Collect information and let the owning component validate it.
     *
     * @return <code>true</code> if editor could validate without errors, or <code>false</code>
     * otherwise.
     */
    public boolean commit() {
        // General verification
        if (multiLegOrder == null) {
            return false;
        }
        
        // Works on a copy, so a failed commit leaves the bound draft untouched; component.validate
        // receives the copy.
        MultiLegOrder updatedMLO = new MultiLegOrder(this.multiLegOrder);
        StringBuilder buf = StringBuilderPool.borrow();
        OrderOrigin usualLocation = null;
        
        Iterator i = rows.iterator();
        while(i.hasNext()) {
            InstructionRow row = (InstructionRow)i.next();
            OrderFeature kind = row.getSelectedType();
            OrderOrigin rowLocation = row.getSelectedSide();
            
            // All rows must share one location. Each row that differs from the first adds the
            // message, so CLIENT, SERVER, SERVER adds it twice.
            if (usualLocation == null) {
                usualLocation = rowLocation;
            } else if (usualLocation != rowLocation) {
                buf.append("Can't have server-side and client-side together!");
                buf.append("\n");
            }
            
            // The kind goes into the copy even when it has no editor.
            updatedMLO.addAccount(kind);
            ExecutionInstructionEditor editor = 
                (ExecutionInstructionEditor)editors.get(kind);
            if (editor == null) {
                continue;
            }
            try {
                editor.saveInstruction(updatedMLO);
            } catch (Exception ex) {
                buf.append(ex.getMessage());
                buf.append("\n");
            }
        }
        // The origin is the first row's location, or null when there are no rows.
        updatedMLO.setOrderOrigin(usualLocation);
        
        String errors = buf.toString();
        StringBuilderPool.recycle(buf);
        
        // Any non-blank collected text aborts the commit with a modal error dialog.
        if (errors.trim().length() > 0) {
            MessageWindow errorWindow = 
                new MessageWindow(errors,
                    MessageWindow.errorLevel);
            errorWindow.showDialog(this, "Error",  true);
            return false;
        }
             
        
        // Specific validation and finishing commit
        try {
            // Falls back to the order's account when setSelectedItem never supplied one.
            if (account == null && order != null) {
                account = order.getAccountRef();
            }
            
            component.validate(updatedMLO, account);
        } catch( Exception ex ) {
            // A validation failure is logged with the draft, shown in a dialog on the active
            // window, and turned into false.
            String message = ex.getMessage();
            EventReporter.report( "ContingencyEditor Error", getClass(), message + " " + updatedMLO );
            MessageWindow errorWindow = new MessageWindow(
                    message, MessageWindow.errorLevel);
            errorWindow.showDialog( CVSApplication.getInstance().getActiveWindow2(), "Error", true);
            errorWindow.close();
            return false;
        }
        return true;
    }
    
    
    /**
     * Rewrites the bound draft's account list in place. Kinds that isKindAllowed rejects are kept,
     * then each row's kind is appended and its editor saves into the draft. The origin is set once
     * per row, so the last row's location wins. Editor errors are printed and skipped, unlike in
     * commit.
     */
    public void syncDraft() {
        if (multiLegOrder == null) {
            return;
        }
        
        ObjectList skipList = new ObjectList();
        
        ObjectListView accounts = multiLegOrder.getAccountList();
        Iterator i = accounts.iterator();
        while(i.hasNext()) {
            OrderFeature kind = (OrderFeature)i.next();
            if (isKindAllowed(kind)) {
                continue;
            }
            skipList.add(kind);
        }
        
        multiLegOrder.clearAccounts();
        Iterator j = skipList.iterator();
        while(j.hasNext()) {
            OrderFeature key = (OrderFeature)j.next();
            multiLegOrder.addAccount(key);
        }
        
        Iterator k = rows.iterator();
        while(k.hasNext()) {
            InstructionRow row = (InstructionRow)k.next();
            
            OrderFeature kind = row.getSelectedType();
            OrderOrigin rowLocation = row.getSelectedSide();
            
            multiLegOrder.setOrderOrigin(rowLocation);
            multiLegOrder.addAccount(kind);
            ExecutionInstructionEditor editor = 
                (ExecutionInstructionEditor)editors.get(kind);
            if (editor == null) {
                continue;
            }
            
            try {
                editor.saveInstruction(multiLegOrder);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * With an order whose contingencies hold three allowed kinds, the limit is 3. Otherwise it is
     * 1 if availableSettings offers any pair, and 0 if it offers none.
     */
    private int maxRows() {
        int count = countEnabledKinds();
        if (count > 0) {
            return count;
        } else {
            return Math.min(1, availableSettings().size());
        }
    }
    
    
    /**
     * Counts the order's contingency kinds that isKindAllowed accepts; without an order the count
     * is 0.
     */
    private int countEnabledKinds() {
        if (order == null) {
            return 0;
        }
        
        int count = 0;
        ObjectListView accounts = order.getContingencies();
        Iterator i = accounts.iterator();
        while(i.hasNext()) {
            OrderFeature kind = (OrderFeature)i.next();
            if (!isKindAllowed(kind)) {
                continue;
            }
            count++;
        }
        return count;
    }
    
    
    /**
     * Rejects the five kinds listed; every other OrderFeature may appear on a row.
     */
    private boolean isKindAllowed(OrderFeature kind) {
        if (
            kind == OrderFeature.PARKED                      || 
            kind == OrderFeature.EFP                         || 
            kind == OrderFeature.EFR                         || 
            kind == OrderFeature.ENLT                        || 
            kind == OrderFeature.GIVE_UP
        ) {
            return false;
        }
        return true;
    }
    
    
    /**
     * Lists the kind/location pairs a new row may offer: each allowed kind with each OrderOrigin
     * the component supports. When the order has no enabled kinds, the list is empty unless the
     * feature gate is on, and then the two order-entry settings can drop SERVER or CLIENT pairs.
     * When an order exists but none of its kinds are enabled, a location also needs the account's
     * default execution flag.
     */
    final ObjectListView availableSettings() {
        ObjectList settings = new ObjectList();
        
        OrderEntrySettings oeSettings = OrderEntrySettings.getInstance();
        
        boolean enableContingentSetting = true;
        boolean enableHiddenQuantitySetting = true;
        
        if (countEnabledKinds() == 0) {
            if (!FeatureGate.isDevOrEclipseFeatureOn()) {
                return settings.getView();
            }

            enableContingentSetting = (Boolean)oeSettings.getValue("Enable contingent orders");
            enableHiddenQuantitySetting = (Boolean)oeSettings.getValue("Enable Hidden Quantity Order Placement");
        }
        
        // Evaluated after the early return, so this is true only for a bound order with no allowed
        // contingencies and the feature gate on.
        boolean accountBasedContext = order != null && 
            countEnabledKinds() == 0;

        for (OrderFeature kind: OrderFeature.values()) {
            if (!isKindAllowed(kind)) {
                continue;
            }
            
            for (OrderOrigin location: OrderOrigin.values()) {
                
                if (location == OrderOrigin.SERVER && !enableHiddenQuantitySetting) {
                    continue;
                }
                
                if (location == OrderOrigin.CLIENT && !enableContingentSetting) {
                    continue;
                }
                
                if (!component.supports(kind, location)) {
                    continue;
                }
                
                if (accountBasedContext) {
                    OrderEntryAPI api = OrderEntryAPI.getInstance();
                    AdapterFeatures provider = api.getAccountRecord(api.getAccountForRef(order.getAccount()));
                    boolean hasAutoMapping = provider.isDefaultExecutionFlag(location);
                    
                    if (!hasAutoMapping) {
                        continue;
                    }
                }
                
                settings.add(new OrderLocationKey(kind, location));
            }
        }
        
        return settings.getView();
    }
    
    
    /**
     * Enables or disables the add button.
     * 
     * @param y Boolean value that tells us what we should do with the enabled 
     * setting of our add button.
     */
    public void setAddEnabled(boolean y) {
        addButton.setEnabled(y);
    }
    
    
    /**
     * applyOpaque checks each field for null, so this works even before initComponents has created
     * the panels.
     */
    @Override
    public void setOpaque(boolean t) {
        super.setOpaque(t);
        applyOpaque(t);
    }
    
    
    private void applyOpaque(boolean flag) {
        try {
            if (addPanel != null) {
                addPanel.setOpaque(flag);
            }
            if (rowsPanel != null) {
                rowsPanel.setOpaque(flag);
            }
            if (editorsPanel != null) {
                editorsPanel.setOpaque(flag);
            }
            if (rows != null) {
                Iterator i = rows.iterator();
                while(i.hasNext()) {
                    InstructionRow row = (InstructionRow)i.next();
                    row.setOpaque(flag);
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "Set components opaque");
        }
    }
    
    
    public boolean isRowAdded() {
        return rowAdded;
    }
    
    
    public MultiLegOrder getDraft() {
        syncDraft();
        return multiLegOrder;
    }
    
    
    /**
     * Uses a vertical layout only when both the construction-time stacked flag and the argument
     * are true; either way it replaces the layout set in layoutComponents.
     */
    public void setStacked(boolean flag) {
        if (stacked && flag) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        } else {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }
    }
    
    
    /**
     * Sizes the button as layoutComponents does, but from this panel's metrics for the given font,
     * then applies the font to the panels, the current rows and every editor.
     */
    public void applyFont(Font font) {
        int buttonDim = getFontMetrics(font).getHeight();
        if (buttonDim < 20) {
            buttonDim = 25;
        } else {
            buttonDim += 10;
        }
        
        if (addPanel != null) {
            addPanel.setFont(font);
            addPanel.setHeight2(buttonDim + font.getSize() + 20);
        }
        addButton.setFont(font);
        addButton.setButtonSize(buttonDim, buttonDim);
        
        
        rowsPanel.setFont(font);
        // rowsPanel gets a square ten button sides wide, so a side of 25 gives 250 by 250.
        rowsPanel.setSize(buttonDim * 10, buttonDim * 10);
        editorsPanel.setFont(font);
        
        Component[] components = rowsPanel.getComponents();
        for (Component rowComponent : components) {
            rowComponent.setFont(font);
        }
        
        Iterator i = editors.entrySet().iterator();
        while(i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            ExecutionInstructionEditor editor = 
                (ExecutionInstructionEditor)entry.getValue();
            editor.setEditorFont(font);
        }
    }
    
    
    public int getStatus() {
        return status;
    }
    
    
    /**
     * A null colour means there is no draft or no current leg, and the title keeps its current
     * colour.
     */
    public void updateTitleColor() {
        Color color = getTitleColor();
        if (color == null) {
            return;
        }
        
        if ((titledBorder != null) && 
                (component.getDisplayMode() == DisplayMode2.BORDER)) {
            titledBorder.setTitleColor(color);
        } else if ((titleLabel != null) && 
                (component.getDisplayMode() == DisplayMode2.LABEL)) {
            titleLabel.setForeground(color);
        }

        repaint();
    }
    
    
    /**
     * Picks the preview colour for the draft's current leg Side.
     */
    private Color getTitleColor() {
        Side kind = getDraftKind();
        return (kind == null) ? null : PreviewColors.getPreviewColor(kind);
    }
    
    
    private Side getDraftKind() {
        return (multiLegOrder == null) ? null : multiLegOrder.getCurrentLegInstrument();
    }
}
