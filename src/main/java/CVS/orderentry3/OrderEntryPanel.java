/*
 * Builds a review popup that shows either order tickets with their accounts or the holdings of one
 * account group, above Ok and Cancel buttons. The order constructor wraps each pair in an
 * OrderRow2 and gives each row an EditButton; rebuild lays out one titled row per order and
 * attaches the matching button. An edit button opens an OrderPreviewPanel for its row. Accepted
 * edits are written back into the row, and a ReloadTask is queued that clears the panel and runs
 * rebuild again. Callers read isAccepted and getOrders for the outcome.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.PopupContent;
import CVS.IconLoader;
import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ObservableListModel;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderPreviewPanel;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderGroup;
import CVS.r.order.Security;
import CVS.order.ExecutionMode;
import CVS.order.OrderFeature;
import CVS.order.TimeInForce;
import CVS.r.i.order.OrderControlFactory;
import CVS.r.i.order.TreeNode2;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Dialog panel that reviews a list of orders or the holdings of an account.
 */
public class OrderEntryPanel extends PopupContent
{
   ///////////////////
   // Fields
   ///////////////////

   /** controls fo the order entry panels */
   private OkCancelPane buttons;

   /** true if the user clicks the ok button */
   private boolean accepted;

   /** the rows of orders in the panel */
   private ObjectList orders;

   /** the buttons to edit the orders */
   private ObjectList editButtons;

   /** the account group if we are editing positions */
   private OrderGroup account;

   ///////////////////
   // Constructors
   ///////////////////

   /**
    * Create a order review dialog.
    *
    * @param orders list of ticket/account pairs.
    */
   public OrderEntryPanel(ObjectListView orders)
   {
      setTitle(Messages.getMessage("OrderEntry", "Order Review"));

      // Copies the pairs into new OrderRow2 rows, so later edits change these rows and not the
      // caller's pair objects. An empty input gives an empty list, which rebuild reports with the
      // no-orders message.
      this.orders = new ObjectList(orders.size());

      for (int i = 0; i < orders.size(); i++)
      {
         TicketAccountPair pair = (TicketAccountPair)orders.get(i);
         this.orders.add(new OrderRow2(this, pair.getTicket(), pair.getAccount()));
      }

      // Button i is built for row i, and its command is "Edit_" plus the index, for example
      // "Edit_2" for the third row. findEditButtonByName later matches that text in onCommand.
      editButtons = new ObjectList(this.orders.size());

      for (int i = 0; i < this.orders.size(); i++)
      {
         OrderRow2 row = (OrderRow2)(this.orders.get(i));
         final EditButton button = new EditButton(this, "Edit_" + String.valueOf(i), row);
         // Uses the panel's shared command listener, the same one the Ok/Cancel pane gets, so edit
         // commands take the same route as Ok and Cancel.
         button.addCommandListener(getCommandListener());
         editButtons.add(button);
      }

      buttons = new OkCancelPane(0, 5, "Ok", "Cancel",
              IconLoader.loadIcon("ok"), IconLoader.loadIcon("cancel"));
      buttons.addCommandListener(getCommandListener());
      rebuild();
   }

   /**
    * Create a position review dialog.
    *
    * @param account position to list the holdings of
    */
   public OrderEntryPanel(OrderGroup account)
   {
      // In this mode orders and editButtons stay null. rebuild takes the account branch, and both
      // rebuild and destroy check for null before touching those lists.
      this.account = account;

      setTitle(Messages.getMessage("OrderEntry", "Order Review"));

      buttons = new OkCancelPane(0, 5, "Ok", "Cancel",
              IconLoader.loadIcon("ok"), IconLoader.loadIcon("cancel"));
      buttons.addCommandListener(getCommandListener());
      rebuild();
   }

   @Override
   public void destroy()
   {
      if (canClose())
      {
         return;
      }

      // The shared listener is removed from each control before it is disposed. The lists
      // themselves are released only when they exist, which is not the case for an account panel.
      buttons.removeCommandListener(getCommandListener());
      buttons.destroy();

      if (editButtons != null)
      {
         for (int i = 0; i < editButtons.size(); i++)
         {
            final EditButton button = (EditButton)editButtons.get(i);
            button.removeCommandListener(getCommandListener());
            button.dispose();
         }

         editButtons.release();
      }

      if (orders != null)
      {
         orders.release();
      }

      super.destroy();
   }

   ///////////////////
   // Private Methods
   ///////////////////

   private static TreeNode2 wrapAccount(final OrderGroup account)
   {
      // Wraps the group in the TreeNode2 form that the order control accepts.
      return new AncestorHandler(account);
   }

   /**
    * Adds the content to this panel on every call, so a repeat call needs removeAll first, as
    * ReloadTask does. The layout is reset to a vertical box each time.
    */
   final void rebuild()
   {
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      // create the inner panel that holds all the order entry panels
      ComponentPanel holder = new ComponentPanel();
      holder.setLayout(new BoxLayout(holder, BoxLayout.Y_AXIS));

      if (account != null)
      {
         final Security pricing = account.getPricing();
         final HashMap properties = new HashMap(1);
         properties.put("account", pricing.getDescription());

         final JLabel accountLabel = new JLabel(Messages.getMessage("OrderEntry", "account number label", properties));
         accountLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

         final ComponentPanel holder2 = new ComponentPanel();
         holder2.setLayout(new BorderLayout());
         holder2.add(accountLabel, BorderLayout.CENTER);
         holder.add(holder2);

         // wrapAccount hands the account to the factory as a TreeNode2; only the created control's
         // view is kept.
         holder.add(OrderControlFactory.getInstance().createControl(null, wrapAccount(account), true).getView());

         holder.setBorder(BorderFactory.createCompoundBorder(
                 BorderFactory.createEmptyBorder(10, 10, 10, 10),
                 BorderFactory.createCompoundBorder(
                         BorderFactory.createEtchedBorder(),
                         BorderFactory.createEmptyBorder(10, 10, 5, 10))));
      } else
      {
         // With no orders, the message row goes onto the panel itself, ahead of the empty holder
         // added further down.
         if (orders.size() == 0)
         {
            add(createCenteredRow(Messages.getMessage("OrderEntry", "There are no orders.")));
         }
         for (final Iterator iter = orders.iterator(); iter.hasNext();)
         {
            final TicketAccountPair pair = (TicketAccountPair)iter.next();
            ComponentPanel row = new ComponentPanel();
            row.setLayout(new BoxLayout(row, BoxLayout.Y_AXIS));

            final AccountDescription account3 = pair.getAccount();

            ComponentPanel border = new ComponentPanel();
            border.setLayout(new BorderLayout());

            final Font bold = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

            // A TEMP account group gets a scrollable list of its member accounts. Any other
            // account, including null, gets one bold label showing its toString or the word null.
            if ((account3 instanceof AccountGroup2) && (account3.getAccountType() == AccountType.TEMP))
            {
               final ObjectListView accounts = ((AccountGroup2)account3).getAccountList();

               ActionValueList list = new ActionValueList("list");
               list.setFont(bold);
               list.setModel(new ObservableListModel(accounts));

               final JScrollPane pane = new JScrollPane(list);

               // Visible rows follow the account count, clamped to between 1 and 5. A null or
               // empty list gives 1, three accounts give 3, and eight give 5, with the rest
               // reached by scrolling.
               int rows = 1;

               if (accounts != null)
               {
                  rows = accounts.size();

                  if (rows <= 0)
                  {
                     rows = 1;
                  }
               }

               list.setVisibleRowCount((rows <= 5) ? rows : 5);

               final JLabel accountLabel = new JLabel(Messages.getMessage("OrderEntry", "Accounts:"));
               accountLabel.setFont(bold);
               accountLabel.setHorizontalTextPosition(SwingConstants.LEFT);

               JPanel accountPanel = new JPanel();
               accountPanel.setLayout(new BoxLayout(accountPanel, BoxLayout.X_AXIS));
               accountPanel.add(accountLabel);
               accountPanel.add(Box.createHorizontalGlue());

               ComponentPanel accountView = new ComponentPanel();
               accountView.setLayout(new BoxLayout(accountView, BoxLayout.Y_AXIS));

               accountView.add(accountPanel);
               accountView.add(Box.createVerticalStrut(2));
               accountView.add(pane);
               accountView.add(Box.createVerticalStrut(10));

               border.add(accountView, BorderLayout.CENTER);
            } else
            {
               final HashMap properties = new HashMap(1);
               properties.put("account", (account3 != null) ? account3.toString() : "null");

               final JLabel accountLabel = new JLabel(Messages.getMessage("OrderEntry", "account number label", properties));
               accountLabel.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

               border.add(accountLabel, BorderLayout.CENTER);
            }

            MultiLegOrder order = pair.getTicket();
            // The full-messages flag is read from the shared OrderEntrySettings instance, so each
            // rebuild follows the current setting.
            final EntryPreviewPanel orderEntry = new EntryPreviewPanel(order,
                    OrderEntrySettings.getInstance().isFullMessages(), true);
            orderEntry.setTextWidth(800);

            // Matching is by identity. The rows iterated here are the same OrderRow2 objects the
            // buttons were built with, so each row finds its own button; a null result leaves the
            // row without one.
            EditButton editBtn = findEditButton(pair);

            ComponentPanel editRow = new ComponentPanel();
            editRow.setLayout(new BorderLayout(5, 5));
            editRow.add(orderEntry, BorderLayout.CENTER);

            if (editBtn != null)
            {
               editRow.add(editBtn, BorderLayout.EAST);
            }

            row.add(border);
            row.add(editRow);

            // The title defaults to the day-order text, and GTC replaces it. GTD formats the
            // expire time, taken as epoch milliseconds, as month/day/four-digit year in the
            // default time zone and passes it as the date property.
            String border_title = Messages.getMessage("OrderEntry", "Day Order");

            if (order.getTimeInForce() == TimeInForce.GTC)
            {
               border_title = Messages.getMessage("OrderEntry", "GTC Order");
            } else if (order.getTimeInForce() == TimeInForce.GTD)
            {
               SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
               long expires = order.getExpireTime();
               String expireDate = fmt.format(new Date(expires));

               HashMap properties = new HashMap(1);
               properties.put("date", expireDate);

               border_title = Messages.getMessage("OrderEntry", "gtd order message", properties);
            }

            // Manual execution takes precedence: an order that is both manual and PARKED gets only
            // the care prefix, then a space and the title built above.
            if ((order.getExecutionMode() == ExecutionMode.MANUAL_ORDER) || order.hasAccount(OrderFeature.PARKED))
            {
               // prefix the title with the care or park marker
               StringBuilder sb = StringBuilderPool.borrow();

               if (order.getExecutionMode() == ExecutionMode.MANUAL_ORDER)
               {
                  sb.append(Messages.getMessage("OrderEntry", "id_care"));
               } else if (order.hasAccount(OrderFeature.PARKED))
               {
                  sb.append(Messages.getMessage("OrderEntry", "id_park"));
               }

               sb.append(" ");
               sb.append(border_title);
               // The text is taken out before the builder is handed back to the pool.
               border_title = sb.toString();

               StringBuilderPool.recycle(sb);
            }

            final TitledBorder border3 = BorderFactory.createTitledBorder(border_title);
            border3.setTitleFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            border3.setTitleColor(Color.BLUE);

            row.setBorder(BorderFactory.createCompoundBorder(
                    border3,
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));

            holder.add(row);
         }

         holder.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
      }

      buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      // More than three orders put the holder in a vertical scroll pane, 370 high and 20 pixels
      // wider than the preferred width. Three or fewer, or account mode where orders is null, add
      // the holder directly.
      if (orders != null && orders.size() > 3)
      {
         add(new JScrollPane(holder, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
         setWidth2(getPreferredSize().width + 20);
         setHeight2(370);
      } else
      {
         add(holder);
      }

      add(Box.createVerticalStrut(4));
      add(buttons);
      add(Box.createVerticalStrut(4));
   }

   /**
    * Glue on both sides centers the label horizontally, inside a 10-pixel empty border.
    */
   private ComponentPanel createCenteredRow(String message)
   {
      ComponentPanel retval = new ComponentPanel();
      retval.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      retval.setLayout(new BoxLayout(retval, BoxLayout.X_AXIS));

      retval.add(Box.createHorizontalGlue());
      retval.add(new JLabel(message));
      retval.add(Box.createHorizontalGlue());

      return retval;
   }

   ///////////////////
   // Other Public Methods
   ///////////////////

   @Override
   protected void beforeShow()
   {
      super.beforeShow();

      buttons.requestControlFocus("Ok");
   }

   @Override
   protected void onCommand(final String command)
   {
      // Ok and Cancel match the names given to the OkCancelPane. Each sets accepted before
      // requesting close, so isAccepted reflects the button pressed.
      if (command.equals("Ok"))
      {
         accepted = true;
         requestClose();
      } else if (command.equals("Cancel"))
      {
         accepted = false;
         requestClose();
      } else
      {
         final EditButton button2 = findEditButtonByName(command);

         if (button2 != null)
         {
            final OrderRow2 orderRow = button2.getRow();
            // The preview opens with the row's current account and ticket, and its outcome is read
            // once showDialog returns. Only when isPreviewEnabled is true are the model and
            // preview account copied into the row. The rebuild is then queued through invokeLater
            // instead of running inside this handler.
            final OrderPreviewPanel preview = new OrderPreviewPanel(orderRow.getAccount(), orderRow.getTicket(), 4);

            preview.showDialog(this, true);

            if (preview.isPreviewEnabled())
            {
               orderRow.setAccount(preview.getModel());
               orderRow.setOrder(preview.getPreviewAccount());

               SwingUtils.invokeLater(new ReloadTask(this));
            }

            // The preview is destroyed whether or not its values were used. The return keeps edit
            // commands from reaching the superclass.
            preview.destroy();
            return;
         }

         super.onCommand(command);
      }
   }

   /**
    * Get whether the ok button was pressed.
    *
    * @return true if the user clicked the ok button.
    */
   public boolean isAccepted()
   {
      return accepted;
   }

   /**
    * Get the edited orders.
    *
    * @return the edited orders.
    */
   public ObjectListView getOrders()
   {
      // The view lists the OrderRow2 rows, so it carries any account and order written back after
      // an edit.
      return orders.getView();
   }

   /**
    * Linear identity scan over the buttons; returns null when no button holds this row.
    */
   private EditButton findEditButton(final TicketAccountPair order)
   {
      for (int i = 0; i < editButtons.size(); i++)
      {
         final EditButton button = (EditButton)editButtons.get(i);

         if (button.getRow() == order)
         {
            return (button);
         }
      }

      return (null);
   }

   private EditButton findEditButtonByName(final String name)
   {
      for (int i = 0; i < editButtons.size(); i++)
      {
         final EditButton button = (EditButton)editButtons.get(i);

         if (button.getCommand().equals(name))
         {
            return (button);
         }
      }

      return (null);
   }
}
