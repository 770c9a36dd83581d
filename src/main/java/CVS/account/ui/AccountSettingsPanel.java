package CVS.account.ui;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Money;
import CVS.fix.orderentry.CellGrid;
import CVS.i18n.Messages;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.order.text.OrderTextFormatter;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDataProvider;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.AdapterFeatures;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The Account Information panel: an account choice, and the balance and margin values of the chosen
 * account laid out in label/value pairs by AccountLayoutPanel, coloured by AccountInfoSettings.
 */
public class AccountSettingsPanel extends ComponentPanel implements ActionListener
{
  final OrderEntryAPI orderApi;
  final TextComboBox accountCombo;
  final JButton applyButton;

  private final AccountInfoSettings settings = new AccountInfoSettings();
  private final FieldTableModel tableModel = new FieldTableModel();
  private final JTable table;
  private final AccountChangeListener changeListener;
  private final RefreshThrottle throttle;
  private AccountLayoutPanel layout;
  /** The name the settings were last loaded from or saved under. */
  private String settingsName;
  private boolean disposed;

  public AccountSettingsPanel(OrderEntryAPI orderApi)
  {
    this.orderApi = orderApi;

    accountCombo = new TextComboBox("Account Combo Box");
    accountCombo.addActionListener(this);
    applyButton = new JButton(Messages.getMessage("General", "Refresh Account Information"));
    applyButton.addActionListener(this);

    table = new JTable(tableModel);
    table.setTableHeader(null);
    table.setRowSelectionAllowed(false);
    table.setDefaultRenderer(Object.class, new FieldCellRenderer());

    ComponentPanel top = new ComponentPanel();
    top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
    top.add(accountCombo);
    top.add(Box.createHorizontalStrut(5));
    top.add(applyButton);
    top.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    setLayout(new BorderLayout());
    add(top, BorderLayout.NORTH);
    add(new JScrollPane(table), BorderLayout.CENTER);

    changeListener = new AccountChangeListener(this);
    if (orderApi != null)
    {
      orderApi.addEventListener(changeListener);
      orderApi.addAccountListener(changeListener);
    }
    OrderEntryController.getInstance().addAccountListener(changeListener);

    throttle = new RefreshThrottle(this);
    TimerRegistry.getInstance().getDefaultGroup().attachRepeating(throttle, 200, 200);

    refreshAccounts();
    applyColors();
  }

  @Override
  public void dispose()
  {
    if (disposed) return;
    disposed = true;
    try
    {
      throttle.cancelSafely();
      if (orderApi != null)
      {
        orderApi.removeEventListener(changeListener);
        orderApi.removeAccountListener(changeListener);
      }
      OrderEntryController.getInstance().removeAccountListener(changeListener);
      accountCombo.removeActionListener(this);
      applyButton.removeActionListener(this);
      if (layout != null)
      {
        layout.release();
        layout = null;
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "Account Information - dispose");
    }
    super.dispose();
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == applyButton)
      new ApplyAccountAction(this, "Account Information - refresh account").start();
    else if (e.getSource() == accountCombo)
      throttle.markDirty();
  }

  public AccountInfoSettings getAccountSettings()
  {
    return settings;
  }

  final TradingMode getTradingMode()
  {
    return OrderEntryController.getInstance().getTradingMode();
  }

  final AccountDescription getSelectedAccount()
  {
    return (AccountDescription) accountCombo.getSelectedItem();
  }

  /**
   * The paper side of the balances is shown in paper trading, the live side otherwise.
   */
  final boolean isPaperValues()
  {
    return getTradingMode() == TradingMode.PAPER;
  }

  /**
   * Reloads the account choice from the book of the current trading mode, keeping the selection
   * when the account is still there, else taking the order entry's current account.
   */
  void refreshAccounts()
  {
    // Account status notices arrive on the order entry threads; the combo is only touched on the
    // event thread.
    if (!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(this::refreshAccounts);
      return;
    }
    try
    {
      AccountDescription selected = getSelectedAccount();
      if (selected == null)
        selected = OrderEntryController.getInstance().getCurrentAccountState();

      accountCombo.removeActionListener(this);
      accountCombo.removeAllItems();
      Account book = orderApi != null ? orderApi.getBookForMode(getTradingMode()) : null;
      ObjectListView accounts = book != null ? book.getAccounts() : null;
      if (accounts != null)
      {
        for (int i = 0; i < accounts.size(); i++)
        {
          Object account = accounts.get(i);
          if (account instanceof AccountDescription)
            accountCombo.addItem(account);
        }
      }
      if (selected != null)
        accountCombo.setSelectedItem(selected);
      accountCombo.addActionListener(this);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "Account Information - refresh accounts");
    }
    throttle.markDirty();
  }

  /**
   * Lays the fields of the selected account out again and repaints the values.
   */
  void refreshPreview()
  {
    // RefreshThrottle calls this from a timer thread; the table is only touched on the event thread.
    if (!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(this::refreshPreview);
      return;
    }
    try
    {
      AccountDescription account = getSelectedAccount();
      FeedSource feed = account != null ? account.getFeedSource() : null;
      AccountDataProvider provider = (account != null && orderApi != null) ?
          orderApi.getAccountSettings(account, getTradingMode()) : null;

      // The adapter names the balance fields it supports; without that list, the fields of the
      // feed that the account reports are shown.
      AdapterFeatures features = (account != null && orderApi != null) ? orderApi.getAccountRecord(account) : null;
      ObjectListView visible = features != null ? features.getAccountBalanceFields() : null;
      if (visible == null)
      {
        ObjectList reported = new ObjectList();
        if (provider != null && feed != null)
        {
          for (AccountField field : AccountField.values())
          {
            if (OrderEntryAPI.isValueSupported(field, feed) && provider.getValue(feed, field, isPaperValues()) != null)
              reported.add(field);
          }
        }
        visible = reported.getView();
      }

      AccountLayoutPanel old = layout;
      layout = new AccountLayoutPanel(feed, visible);
      tableModel.update(layout.getLayout(), provider, feed);
      if (old != null)
        old.release();

      int firstRow = layout.findFirstVisibleRow(feed, layout.getLayout());
      if (firstRow > 0)
        table.scrollRectToVisible(table.getCellRect(firstRow, 0, true));
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "Account Information - refresh values");
    }
  }

  public void refresh()
  {
    applyColors();
    refreshAccounts();
  }

  private void applyColors()
  {
    Color background = settings.getColor("Background Color");
    Color lines = settings.getColor("Line Color");
    if (background != null)
      table.setBackground(background);
    if (lines != null)
      table.setGridColor(lines);
    table.repaint();
  }

  public void performAction(String cmd)
  {
    if (cmd.equals("Refresh Margin Requirements"))
      new ApplyAccountAction(this, "Account Information - refresh margins").start();
    else if (cmd.equals("Get Order Entry Report"))
      new OpenAccountAction(this, "Account Information - order entry report", getSelectedAccount()).start();
  }

  /**
   * Copies the account and the fields on screen, grouped by the account's feed.
   */
  public void copyToClipboard()
  {
    AccountDescription account = getSelectedAccount();
    NullSafeHashtable options = new NullSafeHashtable();
    if (account != null && account.getFeedSource() != null)
    {
      NullSafeHashtable fields = new NullSafeHashtable();
      CellGrid grid = tableModel.grid;
      for (int row = 0; grid != null && row < grid.getRowCount(); row++)
      {
        for (int col = 0; col < grid.getColumnCount(); col++)
        {
          AccountField field = grid.getCell(row, col);
          if (field != null)
            fields.put(field, field);
        }
      }
      options.put(account.getFeedSource(), fields);
    }
    ClipboardCopyAction action = new ClipboardCopyAction(orderApi, account, isPaperValues(), options);
    action.copyToClipboard();
    action.release();
  }

  public XmlNode getState()
  {
    XmlNode state = settings.toXml();
    AccountDescription account = getSelectedAccount();
    if (account != null)
      state.addChild(AccountDescription.toXml(account));
    return state;
  }

  public void setState(XmlNode state)
  {
    if (state == null) return;
    settings.loadFromXml(state);
    if (state.getChildren().size() > 1)
    {
      AccountDescription account = AccountDescription.fromXml((XmlNode) state.getChildren().elementAt(1));
      if (account != null)
        accountCombo.setSelectedItem(account);
    }
    applyColors();
    throttle.markDirty();
  }

  public void load()
  {
    settings.loadDefaultSettings();
    applyColors();
  }

  public void save(String name)
  {
    settingsName = name;
    settings.saveSettings(name);
  }

  public void update(String name)
  {
    settingsName = name;
    settings.loadSettings(name);
    refresh();
  }

  public void applyModule(AccountThemeModule module)
  {
    module.saveTo(settings);
    applyColors();
  }

  /**
   * Writes the theme into the stored settings only; the panel keeps its colours.
   */
  public void removeModule(AccountThemeModule module)
  {
    if (settingsName == null) return;
    AccountInfoSettings stored = new AccountInfoSettings();
    stored.loadSettings(settingsName);
    module.saveTo(stored);
    stored.saveSettings(settingsName);
  }

  /**
   * A theme module holding the panel's current colours.
   */
  public ModuleConfig getModuleConfig(String id)
  {
    AccountThemeModule module = new AccountThemeModule(id);
    module.setColor("background color", settings.getColor("Background Color"));
    module.setColor("foreground color", settings.getColor("Foreground Color"));
    module.setColor("border color", settings.getColor("Line Color"));
    module.setColor("breakeven color", settings.getColor("Breakeven Color"));
    module.setColor("positive color", settings.getColor("Positive Color"));
    module.setColor("negative color", settings.getColor("Negative Color"));
    return module;
  }

  public void applyMenuFont(int size, int style, Font font)
  {
    accountCombo.setFont(font);
    applyButton.setFont(font);
    table.setFont(font);
    table.setRowHeight(getFontMetrics(font).getHeight() + 4);
  }

  /**
   * Each grid row gives two label/value column pairs.
   */
  private static class FieldTableModel extends AbstractTableModel
  {
    CellGrid grid;
    AccountDataProvider provider;
    FeedSource feed;
    boolean paper;

    void update(CellGrid grid, AccountDataProvider provider, FeedSource feed)
    {
      this.grid = grid;
      this.provider = provider;
      this.feed = feed;
      this.paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
      fireTableDataChanged();
    }

    @Override
    public int getRowCount()
    {
      return grid != null ? grid.getRowCount() : 0;
    }

    @Override
    public int getColumnCount()
    {
      return 4;
    }

    final AccountField getField(int row, int column)
    {
      if (grid == null || (column >> 1) >= grid.getColumnCount()) return null;
      return grid.getCell(row, column >> 1);
    }

    @Override
    public Object getValueAt(int row, int column)
    {
      AccountField field = getField(row, column);
      if (field == null) return "";
      if (column % 2 == 0) return " " + OrderTextFormatter.describeAccountValue(field);
      Money value = provider != null ? provider.getValue(feed, field, paper) : null;
      return value != null ? value : "N/A";
    }
  }

  /**
   * Labels on the left of each pair, values right-aligned in bold and coloured by their sign.
   */
  private class FieldCellRenderer extends DefaultTableCellRenderer
  {
    @Override
    public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      super.getTableCellRendererComponent(t, value != null ? value.toString() + (column % 2 == 1 ? " " : "") : "", false, false, row, column);
      Font font = t.getFont();
      setHorizontalAlignment(column % 2 == 1 ? SwingConstants.RIGHT : SwingConstants.LEFT);
      setFont(column % 2 == 1 ? font.deriveFont(Font.BOLD) : font);
      setBackground(settings.getColor("Background Color"));

      Color foreground = settings.getColor("Foreground Color");
      if (value instanceof Money)
      {
        double amount = ((Money) value).getAmount();
        if (amount > 0)
          foreground = settings.getColor("Positive Color");
        else if (amount < 0)
          foreground = settings.getColor("Negative Color");
        else
          foreground = settings.getColor("Breakeven Color");
      }
      setForeground(foreground);

      AccountField field = tableModel.getField(row, column);
      setToolTipText(field != null ? OrderTextFormatter.describeAccountValueLabel(field) : null);
      return this;
    }
  }
}
