/*
 * Shows a quote for a single contract: a contract field and refresh button on the left, and a
 * one-row price table on the right, inside the pane that owns it. buildContent creates the field
 * and button at once and queues three event-thread tasks that finish the layout, so the label,
 * scroll pane and final layout appear only after those tasks run. Choosing or refreshing a
 * contract moves quote loading onto a worker thread, which installs a QuoteData row as the model's
 * price source. Clicks on the last, bid and ask columns send orders, popups offer alarms and a
 * monetary value, and destroy detaches listeners once.
 */
package CVS.snapshot;

import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmMenu;
import CVS.alarms.EmailNotification;
import CVS.alarm.AlarmDialog;
import CVS.alarm.AlarmType;
import CVS.cache.InstrumentRights;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.i18n.Messages;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderRequest;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.StopTrigger;
import CVS.properties.PropertyContainer;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SnapshotMode;
import CVS.quotes.QuoteType;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.action.Action2;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableColumnModel;

public class SnapshotPanel2 extends ComponentPanel implements StringActionListener
{
  //
  // setting the contract
  //

  public void setContractByName(String name)
  {
    // The name is looked up through ContractFactory. If the lookup yields null, the field gets
    // null and loadDelayedQuote clears the quote, since it treats a missing contract as empty.
    Contract contract = ContractFactory.getInstance().findContract(name);
    contractField.setContract(contract);
    loadDelayedQuote();
  }
  public void setContract(Contract contract)
  {
    contractField.setContract(contract);
    loadDelayedQuote();
  }
  
  /**
   * Only the monetary-value command is handled here; every other menu command goes to the owning
   * pane.
   */
  final void handleMenuAction(String s)
  {
    if(!s.equals("Show Monetary Value"))
    { owner.performAction(s); return; }

    QuoteData source = tableModel.getPriceSource();
    // With no row loaded there is no price to value, so no window opens.
    if(source == null)
    { return; }
    Contract contract = source.getUnderlying();
    String  price = source.getText("ls");
    double  value = source.getValueFor("ls");
    // When the "ls" value is NaN, both the shown text and the value switch to the "st" field.
    if(Double.isNaN(value))
    { price = source.getText("st"); value = source.getValueFor("st"); }
    Money   cash  = contract.getCurrency();
    // The value is the currency's amount times the price; for example, an amount of 50 and a price
    // of 4200.5 give 210025, formatted by the currency.
    String  text  = "The monetary value for "+price+" is "+cash.format(cash.getAmount()*value);
    MessageWindow win = new MessageWindow(text);
    win.showPopupTitled(this, "Monetary Value", false);
  }

  /**
   * Order matters here. The model must exist before initHandlers builds the table on it.
   * initHandlers must run before buildContent, which attaches popupHandler to the field; a null
   * handler is ignored by AWT, so the field would get no popup.
   */
  public SnapshotPanel2(SnapshotPane sp,  SnapshotSettings snapshot, DefaultTableColumnModel actM)
  {
    owner     = sp;
    settings  = snapshot;
    tableModel= new SnapshotTableModel(actM);
    alarmManager = AlarmManager.getInstance();

    disposed17 = false;

    // Starting height only; updateFont recomputes it from the font once the label and field exist.
    setHeight2 (80);
    initHandlers  ();

    setLayout     (new BorderLayout());
    mainPanel  = buildContent();
    add           (mainPanel);

    setDropTarget (new ContractDropHandler(this));
  }//end-constructor

  //
  // building the content on the panel
  //

  protected void initHandlers()
  {
    menuActionHandler = new MenuActionListener(this);
    mouseHandler      = new MouseSelectionHandler(this, owner);
    tableModel.setSnapshot(settings);
    table             = new PriceRendererTable(tableModel);
    popupHandler      = new PopupMouseHandler(this);
  }//end-handlers

  @Override
  public void destroy()
  {
    if(disposed17) return;
    disposed17 = true;
    if(contractField != null)
    { contractField.removeActionListener(this);
      // Removed recursively because the handler was added to the field and to every child it had
      // at that time.
      removeMouseListenerRecursive (contractField, popupHandler);
    }
    popupHandler = null;
    table.removeMouseListener(mouseHandler);
    mouseHandler.release();
    refreshButton.removeFireListener(this);
    refreshButton.removeMouseListener(this.owner.getMouseListener());
    table.removeMouseListener(this.owner.getMouseListener());
    table.getTableHeader().removeMouseListener(this.owner.getMouseListener());
    table.removeMouseListener(mouseHandler);
    scrollPane.removeMouseListener(this.owner.getMouseListener());
    mainPanel.removeMouseListener(this.owner.getMouseListener());
    owner=null; settings=null;
    return;
  }

  /**
   * Returns main at once, though main stays empty until LayoutInit runs; the field, button and
   * tablePanel are created first so that task can read their sizes.
   */
  protected ComponentPanel buildContent()
  {
    ComponentPanel main   = new ComponentPanel();

    // The label task is queued before the header-row task because the latter adds contractLabel to
    // contk.
    SwingUtils.invokeLater(new ContractLabelInit(this));
    ComponentPanel contk  = new ComponentPanel();
    SwingUtils.invokeLater(new HeaderRowInit(this, contk));

    // actionPerformed tests for this same string to pick the contract-selection branch.
    contractField = new ContractField("Contract Field");
    contractField.setFilter(new InstrumentRights());
    contractField.addActionListener   (this);
    contractField.setInputEnabled     (true);
    // Added to every child so presses on the inner text component reach PopupMouseHandler, which
    // expects that component as the event source.
    addMouseListenerRecursive         (contractField,popupHandler);

    refreshButton = new IconButton("Refresh", IconLoader.loadIcon("Refresh"));
    refreshButton.setToolTipText(Messages.getMessage("SnapshotQuotes", "Refresh"));
    refreshButton.setFocusable(true);
    refreshButton.addFireListener(this);
    refreshButton.setFixedSize(20, 20);
    refreshButton.addMouseListener(this.owner.getMouseListener());
    ComponentPanel hold   = new ComponentPanel();
    hold.setLayout(new BoxLayout(hold, BoxLayout.X_AXIS));
    hold.add(contractField);
    hold.add(refreshButton);
    hold.add(Box.createHorizontalGlue());

    tablePanel    = new ComponentPanel();
    // scrollPane is assigned by this task, so it stays null until the task has run.
    SwingUtils.invokeLater(new LayoutInit(this, contk, hold, main));
    main.addMouseListener  (this.owner.getMouseListener());
    return main;
  }

  //
  // loading quotes and maintaining them
  //

  public void loadRealTimeQuote(Contract contract)
  {
    if(SwingUtils.isOnEventThread())
    { (new LoadRealTimeQuoteTask(this, "snapshot: load real time quote", contract)).start();
      return;
    }
    ServerAPI  server  = ServerAPI.getInstance();
    QuoteModel quote   = null;
    try
    { quote = server.getAccountHandler().snapshot( contract,
                                                  SnapshotMode.GUI_GENERIC  ,
                                                  BidAskMode.TOP_BID_ASK,
                                                  new QuoteType[0]);
    }//end-try
    catch (Exception ex)
    { ex.printStackTrace();
    }//end-catch
    // A failed or empty request leaves quote null and clears the table; otherwise the row is
    // enabled only while the quote is active.
    if(quote != null)
    { QuoteData row = createQuoteRow(contract); row.setEnabled(quote.isActive());
      row.setDelegate(quote);
    }//end-if
    else
    { clearQuote();
    }//end-else
  }
  /**
   * Uses the same thread hand-off as loadRealTimeQuote, but the contract is read from the field on
   * the worker thread, and the quote comes from the quote handler rather than a server snapshot.
   */
  public void loadDelayedQuote()
  {
    if(SwingUtils.isOnEventThread())
    { (new LoadDelayedQuoteTask(this, "snapshot: load delayed quote")).start();
      return;
    }
    ServerAPI  server = ServerAPI.getInstance();
    Contract contract = getContractField().getContract();
    if(contract==null)
    { clearQuote(); return;
    }
    QuoteModel quote = server.getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);

    if(quote != null)
    { QuoteData row = createQuoteRow(contract);
      row.setDelegate (quote);
      // Rows from this path are always disabled, unlike real-time rows, whose state follows the
      // quote.
      row.setEnabled (false);
    }
    else
    { clearQuote();
    }
    return;
  }
  public void clearQuote()
  {
    tableModel.setPriceSource((QuoteData)null);
  }

  /**
   * The new row is installed and the table is told of the change before the caller attaches the
   * quote delegate and the enabled state.
   */
  private QuoteData createQuoteRow(Contract contract)
  {
    QuoteData  row   = new QuoteData(contract);
    tableModel.setPriceSource( row);
    tableModel.fireTableDataChanged();
    return     row;
  }
  public  PriceRendererTable getTable(){return table;}

  //
  // button actions
  //

  @Override
  public void actionPerformed(String action)
  {
    ServerAPI.getInstance().getAccountHandler().enabled = true;
    //
    // possible user actions:
    //   - contract selected ( load quote )
    //   - refresh quote ( load quote )
    //
    int      index  = owner.findToolBar().indexOfRow(this);
    SnapshotPanel.setSelectedIndex(index);

    // load quote
    if(action.equals("Contract Field"))
    { /* Undo manager */
      // Undo restores an empty contract and redo restores the chosen name, both for this panel's
      // index. An unknown symbol leaves the field without a contract: the quote is cleared.
      ContractLoadUndo undo = new ContractLoadUndo(owner.getFrameName(), "", index);
      // Focus leaves the field for the refresh button once a contract is entered.
      refreshButton.requestFocusInWindow();
      Contract contract = this.contractField.getContract();
      // A null contract records no undo pair, and the undo object built above is then discarded.
      if(contract != null)
      { ContractLoadUndo redo = new ContractLoadUndo(owner.getFrameName(), contract.toString(), index);
        UndoManager.ensureInstance().addUndoable(undo, redo);
      }
      loadDelayedQuote ();
    }//end-if
    else
    if(action.equals("Refresh"))
    { refresh     (); }//end-if
    return;
  }
  /**
   * Reloads from the server and puts the same contract back into the field. Any error is
   * swallowed, and the sort menu is rebuilt either way.
   */
  public void refresh()
  {
    try/* refreshing the quote on the contract */
    { Contract contract = contractField.getContract();
      if(contract != null)
      { loadRealTimeQuote(contract);
        contractField.setContract(contract);
      }
      else
      { clearQuote();
      }
    }//end-try
    catch(Throwable ex1)
    { }

    table.buildSortMenu();

  }

  //
  // interactive features
  //
  final void handleMouseClick(MouseEvent e)
  {
    if(!FeatureGate.hasActiveAccount())
    { return;
    }
    QuoteData row;
    row = tableModel.getPriceSource();

    // This label is used only in the order event text: leftClick, rightClick, or the button
    // number, e.g. "2" for the middle button.
    String button;
    if(e.getButton()==MouseEvent.BUTTON1)
    { button = "leftClick"; }
    else
    if(e.getButton()==MouseEvent.BUTTON3)
    { button = "rightClick"; }
    else
    { button = String.valueOf(e.getButton()); }
    // getColumnIndexAtX gives -1 when x lies past the last column, which ends the handling.
    int column = table.getColumnModel().getColumnIndexAtX(e.getX());
    if(column < 0)
    return;
    PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
    Boolean singleClick = (Boolean)settings.getProperty("Place order by single-clicking").getValue();
    Boolean doubleClick = (Boolean)settings.getProperty("Place order by double-clicking").getValue();
    clickedColumn = table.getColumnName(column);
    if(clickedColumn.equals(QuoteColumn.LAST.toString()))
    { if(!FeatureGate.isPaperTradingChecked())
      { if((singleClick.booleanValue() && e.getClickCount()==1) ||
           (doubleClick.booleanValue() && e.getClickCount()==2))
        { FeatureGate.showUpgradeDialog();
          return;
        }
      }
      if(e.getButton() != MouseEvent.BUTTON1 && e.getButton()!= MouseEvent.BUTTON3)
      return;
      boolean doit1 = singleClick.booleanValue() && e.getClickCount()==1;
      boolean doit2 = doubleClick.booleanValue() && e.getClickCount()==2;
      if(!doit1 && !doit2)
      return;
      Contract contract = row.getUnderlying();
      // When the formula simplifies to another contract, the price is looked up for that contract
      // instead of taken from the row, and no order is sent if it has no quote.
      Contract contract2 = ContractFactory.getInstance().simplifyFormula(contract);
                  
      // The price falls back from "ls" to "st" to "ps" whenever isNumber rejects the current
      // value; if the result is still NaN, nothing is sent.
      double price;
      if(!contract2.equals(contract))
      { contract = contract2;
        QuoteModel quote2 = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
        if(quote2==null)
        return;
        price = quote2.getValueFor("ls");
        if(!quote2.isNumber(price))
        price = quote2.getValueFor("st");
        if(!quote2.isNumber(price))
        price = quote2.getValueFor("ps");
      }
      else
      { price = row.getValueFor("ls");
        if(!row.isNumber(price))
        price = row.getValueFor("st");
        if(!row.isNumber(price))
        price = row.getValueFor("ps");
      }
      if(Double.isNaN(price))
      return;
      // Resolves the default account for this contract with a stop trigger on last. msg is null
      // when no account resolves, and a null order sends nothing.
      AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(contract, StopTrigger.ON_LAST));
      OrderEntryAPI      oapi    = OrderEntryAPI.getInstance();
      MultiLegOrder      order   = OrderEntryFactory.buildOrder(account, StopTrigger.ON_LAST, e.getButton(), contract, price);
      MessageView        msg     = account != null ? account.getDescriptor() : null;
     
      if(order != null)
      { Action2 action = OrderActionFactory.createAction(account, order, new OrderEvent(msg, "Snapshot -> column: " + clickedColumn + ", contract: " + OrderEntryUtilities.getPreferredContract(contract) + ", mouse: " + button, "user action", "Snapshot Quote"));
        oapi.getSession().execute(action, null);
      }
    }//end-if
    else
    if(clickedColumn.equals(QuoteColumn.BID.toString()) || clickedColumn.equals(QuoteColumn.ASK.toString()))
    { 
      if(!FeatureGate.isPaperTradingChecked())
      { if((singleClick.booleanValue() && e.getClickCount()==1) ||
           (doubleClick.booleanValue() && e.getClickCount()==2))
        { FeatureGate.showUpgradeDialog();
          return;
        }
      }
      if(e.getButton() != MouseEvent.BUTTON1 && e.getButton()!= MouseEvent.BUTTON3)
      return;
      boolean doit1 = singleClick.booleanValue() && e.getClickCount()==1;
      boolean doit2 = doubleClick.booleanValue() && e.getClickCount()==2;
      if(!doit1 && !doit2)
      return;
      // Bid and ask share the gating above but each reads a single field, "bd" or "ak", with no
      // fallback, and uses the matching stop trigger.
      if(clickedColumn.equals(QuoteColumn.BID.toString()))
      { Contract contract = row.getUnderlying();
        Contract contract2 = ContractFactory.getInstance().simplifyFormula(contract);
        double price;
        if(!contract2.equals(contract))
        { contract = contract2;
          QuoteModel quote2 = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
          if(quote2==null)
          return;
          price = quote2.getValueFor("bd");
        }
        else
        { price = row.getValueFor("bd");
        }
        if(Double.isNaN(price))
        return;
        OrderEntryAPI oapi       = OrderEntryAPI.getInstance();
        AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(contract, StopTrigger.ON_BID));
        MultiLegOrder order      = OrderEntryFactory.buildOrder(account, StopTrigger.ON_BID, e.getButton(), contract, price);
        MessageView   msg        = account != null ? account.getDescriptor() : null;
        
        if(order != null)
        { Action2 action = OrderActionFactory.createAction(account, order, new OrderEvent(msg, "Snapshot -> column: " + clickedColumn + ", contract: " + OrderEntryUtilities.getPreferredContract(contract) + ", mouse: " + button, "user action", "Snapshot Quote"));
          oapi.getSession().execute(action, null);
        }
      }//end-if
      else
      {  //"Ask" column in the snapshot quote
         Contract contract = row.getUnderlying();
         Contract contract2 = ContractFactory.getInstance().simplifyFormula(contract);
         double price;
         if(!contract2.equals(contract))
         { contract = contract2;
           QuoteModel quote2 = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
           if(quote2==null)
           return;
           price = quote2.getValueFor("ak");
         }
         else
         { price = row.getValueFor("ak");
         }
            
         if(Double.isNaN(price))
         return;
         AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(contract, StopTrigger.ON_ASK));
         OrderEntryAPI      oapi    = OrderEntryAPI.getInstance();
         MultiLegOrder      order   = OrderEntryFactory.buildOrder(account, StopTrigger.ON_ASK, e.getButton(), contract, price);
         MessageView        msg     = account != null ? account.getDescriptor() : null;
         
         if(order != null)
         { Action2 action = OrderActionFactory.createAction(account, order, new OrderEvent(msg, "Snapshot -> column: " + clickedColumn + ", contract: " + OrderEntryUtilities.getPreferredContract(contract) + ", mouse: " + button, "user action", "Snapshot Quote"));
           oapi.getSession().execute(action, null);
         }
      }
    }//end-else
  }//end-mouse.click

  public void addDisplayedColumns()
  {
    tableModel.addColumns(owner.settings5.getDisplayedColumns());
    return;
  }
  public XmlNode getSettings()
  {
    return tableModel.exportSettings();
  }
  /**
   * Reapplies the current table font so the row height and panel size follow the new columns.
   */
  public void resetColumns()
  {
    tableModel.refresh();
    table.buildSortMenu();
    updateFont(table.getFont());
    return;
  }
  public void reloadDefaultColumns()
  {
    tableModel.setColumns(owner.settings5.getDisplayedColumns());
    table.buildSortMenu();
    updateFont(table.getFont());
    return;
  }
  public void loadSettings(XmlNode node)
  {
    try
    { tableModel.loadSettings( node);
      table.buildSortMenu();
      updateFont(table.getFont());
    }//end-try
    catch(Throwable ex1)
    { ErrorReporter.report(ex1, this.getClass(), "Load settings from XML");
    }//end-catch
    return;
  }
  /**
   * Without a contract nothing happens, unlike refresh, which clears the quote.
   */
  public void reloadQuote()
  {
    Contract contract = contractField.getContract();
    if(contract != null)
    loadRealTimeQuote(contract);
  }
  /**
   * The scheme is loaded into the model's settings first, then the panel's settings are set on the
   * model again before the sort menu and the look are rebuilt.
   */
  public void applyTableConfig(SnapshotTheme scheme)
  {
    tableModel.getSnapshot().loadColorScheme(scheme);
    tableModel.setSnapshot(settings);
    table.buildSortMenu();
    updateUI();
  }
  public ContractField getContractField()
  {
    return contractField;
  }

  //////// private ///////////////////////////////////////////////////////////

  // settings -----------------------------------------------------------------

  SnapshotPane          owner;
  /**
   * Holds at most one quote row as its price source; createQuoteRow sets it and clearQuote empties
   * it.
   */
  final SnapshotTableModel tableModel;
  StyledScrollPane              scrollPane;
  PriceRendererTable        table;
  // children refs
  ContractField         contractField;
  private final ComponentPanel      mainPanel;
  JLabel     contractLabel; 
  ComponentPanel        tablePanel;
  JPopupMenu            monetaryMenu;
  String                clickedColumn = null;
  private SnapshotSettings settings;
  IconButton             refreshButton;

  private boolean               disposed17;

  /**
   * A copy of the pane's popup menu; while alarmMenuAdded is true, it keeps the alarm entries at
   * index 0 and a separator at index 1.
   */
  JPopupMenu                    alarmMenu;
  /**
   * The normalized contract of the current row as of the last updateAlarmMenu(true); addAlarm uses
   * it.
   */
  private Contract              alarmContract;
  // Alarms
  private final AlarmManager alarmManager;
  /**
   * Filled by updateAlarmMenu: this list holds price alarms, bidPriceAlarms holds volume alarms,
   * and askPriceAlarms holds trade-size alarms.
   */
  public  ObjectListView lastPriceAlarms;
  public  ObjectListView bidPriceAlarms;
  public  ObjectListView askPriceAlarms;

  private boolean alarmMenuAdded             = false;

  MouseSelectionHandler mouseHandler;
  private MenuActionListener menuActionHandler;
  private PopupMouseHandler popupHandler;

  /**
   * Depth-first: the handler goes on the component and on every descendant present now; children
   * added later do not get it.
   */
  private void addMouseListenerRecursive(Component c, MouseListener handler)
  {
    c.addMouseListener(handler);
    if(c instanceof Container)
    { Component[] clm = ((Container)c).getComponents();
      for(int x=0; x<clm.length; x++)
      addMouseListenerRecursive(clm[x],handler);
    }
    return;
  }
  private void removeMouseListenerRecursive(Component c, MouseListener handler)
  {
    c.removeMouseListener(handler);
    if(c instanceof Container)
    { Component[] clm = ((Container)c).getComponents();
      for(int x=0; x<clm.length; x++)
      removeMouseListenerRecursive(clm[x],handler);
    }
    return;
  }
  /**
   * The new font is derived from the settings' font, stored back into the settings, then applied
   * to the sort menu and the layout.
   */
  public void setFontSize(int size)
  {
    Font counter = FontFactory.deriveFontBySize(tableModel.getSnapshot().getFont(), size);
    tableModel.getSnapshot().setFont(counter);
    table.buildSortMenu();
    updateFont(counter);
    return;
  }
  final void createPopupMenu()
  {
    if(monetaryMenu != null)
    return;
    monetaryMenu = new JPopupMenu();
    JMenuItem item2 = new JMenuItem("Show Monetary Value");
    item2.addActionListener(menuActionHandler);
    monetaryMenu.add(item2);
    return;
  }
  /**
   * Rebuilds the alarm entries at the top of the panel's copy of the pane's popup. Each call first
   * removes the entries it added before, and update=false stops there. New entries need a future,
   * option or strategy contract and the provisioning feature tested below.
   */
  final void updateAlarmMenu(boolean update)
  {
    if(alarmMenu==null)
    alarmMenu = owner.copyPopupMenu(owner.getPopupMenu());
    if(alarmMenuAdded)
    {
      // Index 1 goes first: removing 0 first would shift the separator to 0, and the next
      // remove(1) would take one of the pane's own items.
      alarmMenu.remove(1);
      alarmMenu.remove(0);
      alarmMenuAdded = false;
    }
    if(!update)
    return;

    QuoteData r = tableModel.getPriceSource();
    alarmContract = (r!=null)?(r.getUnderlying()):(null);

    alarmContract = ContractFactory.getInstance().normalize(alarmContract);

    boolean alarmSupported = (alarmContract!= null)&&
    Provisioning.getInstance().hasFeature(6917529027641081860L);

    if(!alarmSupported)
    { alarmMenuAdded = false;
      return;
    }
    if(ContractFactory.getInstance().isFuture(alarmContract)
    ||ContractFactory.getInstance().isOption(alarmContract)
    ||ContractFactory.getInstance().isStrategy(alarmContract)
    )
    { //future, option or strategy
      lastPriceAlarms = alarmManager.getPriceAlarms   (alarmContract);
      bidPriceAlarms  = alarmManager.getVolumeAlarms  (alarmContract);
      askPriceAlarms  = alarmManager.getTradeSizeAlarms(alarmContract);
    }//end-if
    else
    { alarmMenuAdded = false;
      return;
    }
    if(lastPriceAlarms.size()>0 ||
       bidPriceAlarms.size() >0 ||
       askPriceAlarms.size() >0
      )
    { AlarmMenu alarmMenu2 = new AlarmMenu("Alarms",
                                           alarmContract,
                                           lastPriceAlarms,
                                           bidPriceAlarms ,
                                           askPriceAlarms);
      alarmMenu2.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
      alarmMenu2.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      alarmMenu.add(alarmMenu2, 0);
      alarmMenu.add(new JPopupMenu.Separator(), 1);
    }//end-if
    else
    { AddAlarmAction action = new AddAlarmAction( this, "Add Alarm", null,
                                                  null, null, "Add Alarm", null);
      JMenuItem item = new JMenuItem(action);
      item.setIcon(IconLoader.loadIcon("Chart Alarms Small"));
      item.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      alarmMenu.add(item,0);
      alarmMenu.add(new JPopupMenu.Separator(),1);
    }//end-else
    alarmMenuAdded = true;
  }
  /**
   * Does nothing without alarmContract. An accepted dialog's alarm is marked sent and stored, and
   * the dialog is destroyed whether or not it was accepted.
   */
  final void addAlarm()
  {
    if(alarmContract != null)
    { AlarmDialog dlg = new AlarmDialog(AlarmType.PRICE_ALARM);
      dlg.applyChanges(alarmContract);
      dlg.showPopupOnTop(this, true);
      if(dlg.isAccepted())
      { EmailNotification alarm = dlg.getAlarm();
        alarm.setSent(true);
        alarmManager.storeAlarm(alarm);
      }//end-if
      dlg.destroy();
    }//end-if
    return;
  }
  /**
   * Until the label and field exist, the call is queued again as ApplyFontTask, which calls back
   * here later.
   */
  void updateFont(Font counter)
  {
    if(contractField==null || contractLabel==null)
    { SwingUtils.invokeLater( new ApplyFontTask(this, counter));
      return;
    }
    FontMetrics met = FallbackFont.getMetrics(counter);
    // Worked example: a 15-pixel line height gives a row of 23 and a 23x23 button. With 'W' 11
    // wide, the width is 110+25+23+20 = 178, so moveBy gets (178, 69). With 2 pixels of insets,
    // the height is (23+2)*3 = 75.
    int  row = met.getHeight() + 8;
    int  pad = tableModel.getSnapshot().getRowInsets();
    contractLabel.setFont(counter);
    contractField.setFont(counter);
    refreshButton.setFixedSize(row, row);

    int width = met.charWidth('W') * 10 + 25 +row + 20 ;
    // room for about 10 characters of the contract name
    tablePanel.moveBy(width, row*3);
    int height = (row + pad)*3;
    this.setHeight2(height);
    return;
  }
  
}//end-class
