/*
 * Popup editor for a list of accounts, each an OrderPair of name, start-of-day balance and
 * securities on deposit. The constructor keeps two copies of the caller's Vector: accounts is
 * edited and shown in the JList, and savedAccounts is what getSavedAccounts returns. Button
 * presses reach handleAction as command strings through AccountActionListener. List selections
 * reach onSelectionChanged, which loads the selected pair into the detail fields and decides which
 * buttons are enabled. Apply writes the fields back into accounts. Ok makes the edited list the
 * saved one and sets saved; Cancel leaves savedAccounts as it was.
 */
package CVS.orderentry3;

import CVS.IconLoader;
import CVS.Provisioning;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.CurrencyField;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.CurrencyCode;
import CVS.i18n.Messages;
import CVS.order.FeedSource;
import CVS.r.order.Money;
import CVS.r.order.OrderPair;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class AccountsListEditor
   extends PopupContent
{
   /**
    * Comes from a provisioned feature. When false, refreshList trims the list to its first
    * account, and New is disabled once the single account is selected.
    */
   private boolean editable;
   /**
    * Upper bound on the number of accounts, taken from a provisioning limit. -1 means no cap; any
    * other value makes onSelectionChanged disable New once accounts reaches it.
    */
   private int maxAccounts = -1;
   /**
    * Set only by the Ok and Cancel commands and read through isSaved.
    */
   private boolean saved;
   private Vector savedAccounts;
   private Vector accounts;
   private IconButton newButton;
   private IconButton deleteButton;
   private ComponentPanel buttonPanel;
   private ComponentPanel detailPanel;
   private EditorField nameField;
   private CurrencyField startBalanceField;
   private CurrencyField securitiesField;
   private ComponentButton applyButton;
   private JLabel newDescriptionLabel;
   private JLabel deleteDescriptionLabel;
   private JLabel editDescriptionLabel;
   private ComponentPanel descriptionPanel;
   private JList accountList;
   private ComponentPanel listPanel;
   private OkCancelPane okCancelPanel;
   /**
    * Shared with AccountCellRenderer, which draws the name line with it and derives its smaller
    * font from it. buildUi uses its own local font of the same style.
    */
   Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
   private FeedSource model;
   private AccountSelectionListener selectionListener;
   private AccountActionListener actionListener;
   private AccountMouseListener mouseListener;

   public AccountsListEditor(Vector vector, FeedSource feedSource) {
      model = feedSource;
      // Feature identifier passed to Provisioning. With that feature granted, the list may hold
      // more than one account.
      long productId = 3458764513820540960L;
      editable = Provisioning.getInstance().hasFeature(productId);
      maxAccounts = Provisioning.getInstance().getLimit(33);
      saved = false;

      try {
         // Each clone is a separate Vector holding the same OrderPair objects. Adding, removing or
         // replacing entries in accounts therefore leaves savedAccounts and the caller's Vector
         // unchanged.
         savedAccounts = (Vector) vector.clone();
         accounts = (Vector) vector.clone();
      } catch (RuntimeException e) {
         e.printStackTrace();
      }

      buildUi();
   }

   /**
    * Builds three areas in a BorderLayout. West holds the description labels, the New and Delete
    * buttons and the scrolling account list. East holds the logo, the name, balance and securities
    * fields, and Apply. South holds Ok and Cancel. Any failure is reported through ErrorReporter
    * and leaves the popup partly built.
    */
   private void buildUi() {
      try {
         Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
         // Both listeners keep a reference back to this editor. The action listener is attached to
         // New, Delete, Apply and the Ok/Cancel pane, so all of their commands end in
         // handleAction.
         actionListener = new AccountActionListener(this);
         selectionListener = new AccountSelectionListener(this);
         newButton = new IconButton("New", IconLoader.loadIcon("ib new property"));
         newButton.setSize2(new Dimension(22, 25));
         newButton.setToolTipText(Messages.getMessage("OrderEntry", "Add a new account"));

         try {
            newButton.addFireListener(actionListener);
         } catch (RuntimeException e) {
            e.printStackTrace();
         }

         deleteButton = new IconButton("Delete", IconLoader.loadIcon("Delete"));
         deleteButton.setSize2(new Dimension(22, 25));
         deleteButton.setToolTipText(Messages.getMessage("OrderEntry", "Delete the selected account"));

         try {
            deleteButton.addFireListener(actionListener);
         } catch (RuntimeException e) {
            e.printStackTrace();
         }

         buttonPanel = new ComponentPanel();
         buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
         buttonPanel.add(newButton);
         buttonPanel.add(Box.createHorizontalStrut(30));
         buttonPanel.add(deleteButton);
         buttonPanel.add(Box.createHorizontalGlue());
         accountList = new JList();
         accountList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         accountList.addListSelectionListener(selectionListener);
         accountList.addMouseListener(mouseListener);
         accountList.setCellRenderer(new AccountCellRenderer(this));
         // Leaves room for the renderer's three lines. With a 12 point font each cell is 72 pixels
         // high, and the renderer's last baseline is at 65.
         accountList.setFixedCellHeight(60 + font.getSize());
         // Fills the list before the scroll pane wraps it; refreshList runs again at the end of
         // the build.
         refreshList();
         JScrollPane scrollPane = new JScrollPane(accountList);
         int extraWidth;
         // Widens the list for large fonts. Size 25 adds 100, giving a fixed 460 by 350 list
         // panel; size 31 or more adds 250.
         if (font.getSize() > 30) {
            extraWidth = 250;
         } else if (font.getSize() > 20) {
            extraWidth = 100;
         } else {
            extraWidth = 0;
         }

         Dimension panelSize = new Dimension(360 + extraWidth, 350);
         listPanel = new ComponentPanel();
         listPanel.setLayout(new BorderLayout());
         listPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         listPanel.setSize(panelSize);
         listPanel.setPreferredSize(panelSize);
         listPanel.setMinimumSize(panelSize);
         listPanel.setMaximumSize(panelSize);
         listPanel.add(scrollPane, "Center");
         newDescriptionLabel = new JLabel(Messages.getMessage("OrderEntry", "new_account_description_message"), IconLoader.loadIcon("ib new property"), SwingConstants.LEFT);
         deleteDescriptionLabel = new JLabel(Messages.getMessage("OrderEntry", "delete_account_description_message"), IconLoader.loadIcon("Delete"), SwingConstants.LEFT);
         editDescriptionLabel = new JLabel(Messages.getMessage("OrderEntry", "edit_account_description_message"));
         newDescriptionLabel.setFont(font);
         deleteDescriptionLabel.setFont(font);
         editDescriptionLabel.setFont(font);
         FontMetrics fontMetrics = this.getFontMetrics(font);
         // Apply is six widths of the letter W wide and the text height plus 6 high. For example,
         // an 8 pixel W and a 15 pixel height give 48 by 21. buttonHeight also sets the height of
         // the Apply row.
         int buttonWidth = fontMetrics.stringWidth("W") * 6;
         int buttonHeight = fontMetrics.getHeight() + 6;
         Dimension buttonSize = new Dimension(buttonWidth, buttonHeight);
         JLabel accountLabel = new JLabel(Messages.getMessage("OrderEntry", "Account"));
         accountLabel.setFont(font);
         nameField = new EditorField("");
         nameField.setFont(font);
         JLabel balanceLabel = new JLabel(Messages.getMessage("OrderEntry", "Start-of-Day Account Balance"));
         balanceLabel.setFont(font);
         startBalanceField = new CurrencyField("", CurrencyCode.USD, 0.0D);
         startBalanceField.setFont(font);
         JLabel securitiesLabel = new JLabel(Messages.getMessage("OrderEntry", "Securities On Deposit"));
         securitiesLabel.setFont(font);
         securitiesField = new CurrencyField("", CurrencyCode.USD, 0.0D);
         securitiesField.setFont(font);
         applyButton = new ComponentButton("Apply");
         applyButton.setText(Messages.getMessage("OrderEntry", "Apply"));
         applyButton.setFont(font);
         applyButton.setSize(buttonSize);
         applyButton.setPreferredSize(buttonSize);
         applyButton.setMaximumSize(buttonSize);
         applyButton.setMinimumSize(buttonSize);
         applyButton.addFireListener(actionListener);
         // Stays disabled until New or a list selection gives Apply a row to write into.
         applyButton.setEnabled(false);
         StringBuffer logoPathBuffer = new StringBuffer();
         logoPathBuffer.append("order_entry/logo/");
         logoPathBuffer.append("TT_Wide");
         logoPathBuffer.append(".png");
         ImageIcon logoIcon = IconLoader.loadIcon(logoPathBuffer.toString());
         JLabel logoLabel = new JLabel(logoIcon, SwingConstants.LEFT);
         byte fieldWidthExtension;
         // The balance fields are 110 pixels wide, plus 25 above size 20 or 50 above size 30. The
         // name field is 190 wide, plus 20 or 80. Size 24, for example, gives 135 and 210.
         if (font.getSize() > 30) {
            fieldWidthExtension = 50;
         } else if (font.getSize() > 20) {
            fieldWidthExtension = 25;
         } else {
            fieldWidthExtension = 0;
         }

         int fieldWidth = 110 + fieldWidthExtension;
         int nameFieldWidth;
         if (font.getSize() > 30) {
            nameFieldWidth = 80;
         } else if (font.getSize() > 20) {
            nameFieldWidth = 20;
         } else {
            nameFieldWidth = 0;
         }

         int nameWidth = 190 + nameFieldWidth;
         detailPanel = new ComponentPanel();
         detailPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         detailPanel.setLayout(new BoxLayout(detailPanel, BoxLayout.Y_AXIS));
         detailPanel.add(Box.createVerticalStrut(0));
         detailPanel.add(createFixedRow(logoLabel));
         detailPanel.add(Box.createVerticalGlue());
         detailPanel.add(createLabeledRow(accountLabel, nameField, nameWidth));
         detailPanel.add(Box.createVerticalStrut(10));
         detailPanel.add(createLabeledRow(balanceLabel, startBalanceField, fieldWidth));
         detailPanel.add(Box.createVerticalStrut(10));
         detailPanel.add(createLabeledRow(securitiesLabel, securitiesField, fieldWidth));
         detailPanel.add(Box.createVerticalStrut(10));
         ComponentPanel applyButtonPanel = new ComponentPanel();
         applyButtonPanel.setLayout(new BoxLayout(applyButtonPanel, BoxLayout.X_AXIS));
         applyButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
         applyButtonPanel.setHeight2(buttonHeight);
         applyButtonPanel.setWidth2(300);
         applyButtonPanel.add(Box.createHorizontalGlue());
         applyButtonPanel.add(applyButton);
         applyButtonPanel.add(Box.createHorizontalStrut(15));
         detailPanel.add(applyButtonPanel);
         detailPanel.add(Box.createVerticalGlue());
         descriptionPanel = new ComponentPanel();
         descriptionPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         descriptionPanel.setLayout(new BoxLayout(descriptionPanel, BoxLayout.Y_AXIS));
         descriptionPanel.add(Box.createVerticalGlue());
         descriptionPanel.add(editDescriptionLabel);
         descriptionPanel.add(Box.createVerticalStrut(5));
         descriptionPanel.add(newDescriptionLabel);
         descriptionPanel.add(Box.createVerticalStrut(5));
         descriptionPanel.add(deleteDescriptionLabel);
         ComponentPanel descriptionPanelWrapper = new ComponentPanel();
         descriptionPanelWrapper.setLayout(new BorderLayout());
         descriptionPanelWrapper.add(descriptionPanel, "Center");
         okCancelPanel = new OkCancelPane(0, 10, "Save", "Cancel");
         okCancelPanel.setOkButton("Ok", IconLoader.loadIcon("Save Settings large"));
         okCancelPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         okCancelPanel.installButtons();
         okCancelPanel.addListener(actionListener);
         ComponentPanel leftPane = new ComponentPanel();
         leftPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.Y_AXIS));
         leftPane.add(descriptionPanelWrapper);
         leftPane.add(buttonPanel);
         leftPane.add(listPanel);
         this.setLayout(new BorderLayout());
         this.add(leftPane, "West");
         this.add(new JSeparator(SwingConstants.VERTICAL), "Center");
         ComponentPanel detailPanelWrapper = new ComponentPanel();
         detailPanelWrapper.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         detailPanelWrapper.setLayout(new BorderLayout());
         detailPanelWrapper.add(detailPanel, "Center");
         this.add(detailPanelWrapper, "East");
         ComponentPanel southPane = new ComponentPanel();
         southPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
         southPane.setLayout(new BoxLayout(southPane, BoxLayout.Y_AXIS));
         southPane.add(new JSeparator(SwingConstants.HORIZONTAL));
         southPane.add(okCancelPanel);
         this.add(southPane, "South");
         refreshList();
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "TTAccountsListEditor - build content pane");
      }

   }

   /**
    * Lays out a label and its input in a fixed-size horizontal row, with glue between them pushing
    * the input to the right edge. inputIndex is used as the input's width; its height is the font
    * height plus 6, but at least 20. The row is 25 times the font size wide, capped at 650: size
    * 12 gives 300, and size 30 gives 650 instead of 750.
    */
   private ComponentPanel createLabeledRow(JComponent label, JComponent inputField, int inputIndex) {
      ComponentPanel row = new ComponentPanel();

      try {
         Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
         FontMetrics fontMetrics = this.getFontMetrics(font);
         Dimension fieldDimension = new Dimension(inputIndex, Math.max(fontMetrics.getHeight() + 6, 20));
         inputField.setMinimumSize(fieldDimension);
         inputField.setMaximumSize(fieldDimension);
         inputField.setPreferredSize(fieldDimension);
         byte rowWidthFactor = 25;
         int rowWidth = Math.min(font.getSize() * rowWidthFactor, 650);
         row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
         Dimension dimension = new Dimension(rowWidth, fontMetrics.getHeight() + 6);
         row.setSize(dimension);
         row.setPreferredSize(dimension);
         row.setMaximumSize(dimension);
         row.setMinimumSize(dimension);
         row.add(Box.createHorizontalStrut(0));
         row.add(label);
         row.add(Box.createHorizontalGlue());
         row.add(inputField);
         row.add(Box.createHorizontalStrut(0));
      } catch (Throwable e) {
         // On failure the row is still returned, so the caller's layout carries on.
         ErrorReporter.report(e, this.getClass(), "TTAccountsListEditor - create horizontal pane");
      }

      return row;
   }

   /**
    * Fixes the row at 300 by 120 and left-aligns the component; used for the logo.
    */
   private ComponentPanel createFixedRow(JComponent contentComponent) {
      ComponentPanel row = new ComponentPanel();
      row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
      row.setSize(new Dimension(300, 120));
      row.setPreferredSize(new Dimension(300, 120));
      row.setMaximumSize(new Dimension(300, 120));
      row.setMinimumSize(new Dimension(300, 120));
      row.add(Box.createHorizontalStrut(0));
      row.add(contentComponent);
      row.add(Box.createHorizontalGlue());
      return row;
   }

   /**
    * Dispatches on the command string from the action listener: New, Apply, Delete, Cancel and Ok.
    * Any other string is ignored. Only New and Delete change the number of entries in accounts.
    */
   void handleAction(String command) {
      int count;
      // New picks the first free default name. If no name starts with New Account, it uses the
      // plain name; otherwise it tries New Account (1), (2) and so on until containsAccount finds
      // no match. With New Account and New Account (1) present, count is 2, (1) is taken, and (2)
      // is chosen.
      if (command.equals("New")) {
         count = 0;
         Iterator iterator = accounts.iterator();

         OrderPair accountPair;
         while (iterator.hasNext()) {
            accountPair = (OrderPair) iterator.next();
            if (accountPair.getKey().startsWith("New Account")) {
               ++count;
            }
         }

         if (count == 0) {
            accountPair = new OrderPair("New Account", new Money(), new Money());
         } else {
            int suffix = 1;

            // Raise the numeric suffix until the name is unused
            for (accountPair = new OrderPair("New Account (" + suffix + ")", new Money(), new Money()); this.containsAccount(accountPair); accountPair = new OrderPair("New Account (" + suffix + ")", new Money(), new Money())) {
               ++suffix;
            }
         }

         // The new pair is appended and the last index is then selected. That selection fires
         // onSelectionChanged, which loads the pair's empty values into the fields.
         this.addAccount(accountPair);
         this.refreshList();
         accountList.setSelectedIndex(accounts.size() - 1);
         applyButton.setEnabled(true);
         // Focusing the name field and selecting its whole text lets the user type over the
         // default name at once.
         nameField.grabFocus();
         nameField.selectAll();
      } else {
         OrderPair accountPair;
         if (command.equals("Apply")) {
            // Apply builds a new pair from the three fields. A name already used by another
            // account is rejected with an error window. Keeping the selected row's own name is
            // allowed, so the balances alone can be changed. A row must be selected, since its
            // value is cast and its index used.
            accountPair = new OrderPair(nameField.getText(), Money.fromValue(startBalanceField.getCurrencyValue()), Money.fromValue(securitiesField.getCurrencyValue()));
            if (this.containsAccount(accountPair) && !((OrderPair) accountList.getSelectedValue()).getKey().equals(nameField.getText())) {
               MessageWindow messageWindow = new MessageWindow("Account already exists.");
               messageWindow.showDialog(this, "Error", true);
            } else {
               // Replaces the pair at the selected index in place, then repaints the list with the
               // new values.
               accounts.setElementAt(accountPair, accountList.getSelectedIndex());
               accountList.repaint();
            }
         } else if (command.equals("Delete")) {
            // count is reused here as the selected index. With no selection, nothing happens.
            count = accountList.getSelectedIndex();
            if (count < 0) {
               return;
            }

            String question = Messages.getMessage("OrderEntry", "id_delete_account_message") + " " + ((OrderPair) accounts.elementAt(count)).getKey() + " ?";
            ConfirmationDialog dialog = new ConfirmationDialog(question, true, "Yes", "No", null, null, IconLoader.loadIcon("Close Modern Large"));
            dialog.showDialog(this, Messages.getMessage("OrderEntry", "id_delete_account_title"), true);
            // After a confirmed delete, the detail fields are cleared and Apply is disabled until
            // another row is chosen.
            if (dialog.wasConfirmed()) {
               accounts.remove(accountList.getSelectedIndex());
               this.refreshList();
               applyButton.setEnabled(false);
               nameField.setText("");
               startBalanceField.setCurrencyValue(new CVS.contract.Money());
               securitiesField.setCurrencyValue(new CVS.contract.Money());
            }
         } else if (command.equals("Cancel")) {
            // Cancel leaves savedAccounts as the constructor's copy, so callers of
            // getSavedAccounts do not see the edits.
            this.saved = false;
            this.hidePopup();
         } else if (command.equals("Ok")) {
            // Ok points savedAccounts at the working Vector itself, not at a copy, and then closes
            // the popup.
            this.saved = true;
            this.savedAccounts = this.accounts;
            this.hidePopup();
         }
      }

   }

   /**
    * Syncs the detail fields and buttons with the list selection. New is enabled first, then the
    * rules below may switch it off. With exactly one account, Delete is disabled so the last
    * account cannot be removed from the button, and without the feature New is disabled as well.
    * Reaching maxAccounts also disables New. With no selection, only Delete is disabled.
    */
   final void onSelectionChanged() {
      Object selection = null;
      newButton.setEnabled(true);
      if (accountList.getSelectedIndex() != -1) {
         OrderPair selectedAccount = (OrderPair) accountList.getSelectedValue();
         nameField.setText(selectedAccount.getKey());
         // The Money values are converted with toValue for the currency fields; Apply converts
         // them back with Money.fromValue.
         startBalanceField.setCurrencyValue(selectedAccount.getFirst().toValue());
         securitiesField.setCurrencyValue(selectedAccount.getSecond().toValue());
         applyButton.setEnabled(true);
         nameField.grabFocus();
         nameField.selectAll();
         if (accounts.size() == 1) {
            deleteButton.setEnabled(false);
            if (!editable) {
               newButton.setEnabled(false);
            }
         } else {
            deleteButton.setEnabled(true);
         }
      } else {
         deleteButton.setEnabled(false);
      }

      // Example: maxAccounts 3 with three accounts disables New, while -1 skips the check.
      if (maxAccounts != -1 && accounts.size() >= maxAccounts) {
         newButton.setEnabled(false);
      }

   }

   /**
    * Gives the JList the current accounts Vector. Without the feature, a list of one or more
    * entries is cut down to its first entry before display, so accounts itself loses the rest.
    */
   private void refreshList() {
      // Without the multi-account feature only the first account is kept
      if (!editable && accounts.size() >= 1) {
         accountList.removeAll();
         OrderPair firstAccount = (OrderPair) accounts.firstElement();
         accounts.clear();
         accounts.add(firstAccount);
      }

      accountList.setListData(accounts);
      accountList.repaint();
   }

   /**
    * Matches by name only: an account whose key equals the given pair's key counts as present,
    * whatever its balances. An empty list returns false.
    */
   public boolean containsAccount(OrderPair accountPair) {
      Iterator iterator = accounts.iterator();

      OrderPair current;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         current = (OrderPair) iterator.next();
      } while (!current.getKey().equals(accountPair.getKey()));

      return true;
   }

   private void addAccount(OrderPair accountPair) {
      accounts.add(accountPair);
   }

   /**
    * Returns the constructor's copy until Ok runs, and the edited Vector after that.
    */
   public Vector getSavedAccounts() {
      return savedAccounts;
   }

   public boolean isSaved() {
      return saved;
   }
}
