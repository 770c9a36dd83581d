/*
 * Builds the body of a confirmation dialog, with "Continue placing" and "Cancel" buttons, that
 * shows the user's order or orders above a list of existing orders they may cross. One constructor
 * takes a single ActionContext. The other takes a list of contexts, merges their order lists
 * without duplicates and leaves out each context's own order. In both, the upper text goes into
 * one StyledTextPanel. The crossing orders go into a second panel, grouped under account headings,
 * inside a scroll pane whose height is capped at 200 pixels.
 */
package CVS.order.action;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.text.OrderTextFormatter;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.PositionLeg;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;

import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

class CrossingOrdersDialog extends ConfirmationDialog {
   public CrossingOrdersDialog(ActionContext context) {
      super("", Messages.getMessage("OrderEntry", "Continue placing"), Messages.getMessage("OrderEntry", "Cancel"));
      // font1 is the configured order-entry font, used for account headings; font2 is its plain
      // variant, used for all other text.
      Font font1 = OrderEntrySettings.getInstance().getFont();
      Font font2 = font1.deriveFont(Font.PLAIN);
      AccountDescription order = context.order;
      MultiLegOrder ticket = context.ticket;
      CVSOrder position = context.position;
      ObjectListView list = context.fills;
      StyledTextPanel p = new StyledTextPanel();
      p.startBlock((byte) 1);
      p.appendText(Messages.getMessage("OrderEntry", "id_your_order") + ": ", font2);
      // With no order or no id, only the ticket description follows the label.
      if (order != null && order.getId() != null) {
         String parentId = order.getId();
         // position legs carry a "_trading" suffix on their id
         if (order instanceof PositionLeg) {
            int lastIndex = parentId.lastIndexOf("_trading");
            // Requiring lastIndex > 0 leaves an id that begins with the suffix unchanged;
            // "123_trading" becomes "123".
            if (lastIndex > 0) {
               parentId = parentId.substring(0, lastIndex);
            }
         }
         p.appendText("#" + parentId, font2);
      }
      p.appendText(OrderTextFormatter.describeTicketBySetting(ticket), font2);
      p.startBlock((byte) 1);
      p.appendText(Messages.getMessage("OrderEntry", "id_potentially_crosses_with") + ": ", font2);
      MessageView accountRef = null;
      boolean newAccountBlock = false;
      Iterator iterator = list.iterator();
      StyledTextPanel pan = new StyledTextPanel();
      while (iterator.hasNext()) {
         CVSOrder fill = (CVSOrder) iterator.next();
         // Excludes the context's own order from the list; with a null position, every order in
         // the list is shown.
         if (position == null || !position.equals(fill)) {
            MessageView tmp = fill.getAccount();
            // Grouping only compares each order with the previous listed one, so accounts A, A, B,
            // A produce three headings: A, B and A again.
            newAccountBlock = accountRef != null && !accountRef.equals(tmp);
            if (newAccountBlock) {
               // An empty block separates one account group from the next.
               pan.startBlock((byte) 1);
               pan.appendText("");
            }
            // The first listed order always gets a heading, because accountRef is still null at
            // that point.
            if (accountRef == null || newAccountBlock) {
               pan.startBlock((byte) 1);
               pan.appendText(Messages.getMessage("OrderEntry", "Account") + " #" + tmp.getDescription() + ":", font1);
            }
            pan.startBlock((byte) 1);
            pan.appendText(OrderStatusHelper.describeOrderAutoPrefixed(fill, true), font2);
            String enteredBy = fill.getTag(OrderLinkType.ENTERED_BY);
            // The "entered by" suffix is added only when the tag holds non-blank text.
            if (enteredBy != null && enteredBy.trim().length() > 0) {
               HashMap<String, String> vars = new HashMap<String, String>(1);
               vars.put("enteredBy", enteredBy);
               pan.appendText(", " + Messages.getMessage("OrderEntry", "id_entered_by", vars), font2);
            }
            // accountRef advances only for listed orders, so a skipped position does not split a
            // group.
            accountRef = tmp;
         }
      }
      InfoPanel2 infoPanel = new InfoPanel2(pan);
      JScrollPane scroll = new JScrollPane(infoPanel);
      // The height is clamped to 200 px: a preferred height of 350 becomes 200, and 120 stays 120.
      // All three sizes get 20 px of extra width.
      int h = Math.min(200, scroll.getPreferredSize().height);
      scroll.setMinimumSize(new Dimension(scroll.getMinimumSize().width + 20, h));
      scroll.setMaximumSize(new Dimension(scroll.getMaximumSize().width + 20, h));
      scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width + 20, h));
      ComponentPanel panel = new ComponentPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(new InfoPanel2(p));
      panel.add(Box.createVerticalStrut(10));
      panel.add(scroll);
      // The panel is added under the "Center" constraint of the dialog's layout.
      this.add(panel, "Center");
   }

   /**
    * Expects every element of objectList to be an ActionContext; the cast fails otherwise.
    */
   public CrossingOrdersDialog(ObjectList objectList) {
      super("", Messages.getMessage("OrderEntry", "Continue placing"), Messages.getMessage("OrderEntry", "Cancel"));
      Font font1 = OrderEntrySettings.getInstance().getFont();
      Font font2 = font1.deriveFont(Font.PLAIN);
      // Gathers the distinct orders from all contexts before any of them is rendered.
      ObjectList list = new ObjectList(10);
      StyledTextPanel p = new StyledTextPanel();
      p.startBlock((byte) 1);
      p.appendText(Messages.getMessage("OrderEntry", "id_your_orders") + ": ", font2);
      p.startBlock((byte) 1);
      Iterator iterator = objectList.iterator();
      while (iterator.hasNext()) {
         ActionContext value = (ActionContext) iterator.next();
         AccountDescription order = value.order;
         MultiLegOrder ticket = value.ticket;
         CVSOrder position = value.position;
         ObjectListView fills = value.fills;
         Iterator iterator1 = fills.iterator();
         while (iterator1.hasNext()) {
            CVSOrder fill = (CVSOrder) iterator1.next();
            // Nulls and orders already gathered (by equality) are dropped, and so is this
            // context's own order. An order that is excluded here is still kept if an earlier
            // context already added it.
            if (fill != null && list.indexOfEqual(fill) < 0 && !fill.equals(position)) {
               list.add(fill);
            }
         }
         if (order != null && order.getId() != null) {
            String parentId = order.getId();
            // position legs carry a "_trading" suffix on their id
            if (order instanceof PositionLeg) {
               int lastIndex = parentId.lastIndexOf("_trading");
               if (lastIndex > 0) {
                  parentId = parentId.substring(0, lastIndex);
               }
            }
            p.appendText("#" + parentId, font2);
         }
         p.appendText(OrderTextFormatter.describeTicketBySetting(ticket), font2);
         // Each context's id and ticket text ends with a new block, so every order gets its own
         // line.
         p.startBlock((byte) 1);
      }
      p.appendText(Messages.getMessage("OrderEntry", "id_potentially_cross_with") + ": ", font2);
      MessageView accountRef = null;
      boolean newAccountBlock = false;
      StyledTextPanel pan = new StyledTextPanel();
      iterator = list.iterator();
      // Needs no position check here, because the gathering loop above has already applied the
      // exclusion.
      while (iterator.hasNext()) {
         CVSOrder fill = (CVSOrder) iterator.next();
         MessageView tmp = fill.getAccount();
         newAccountBlock = accountRef != null && !accountRef.equals(tmp);
         if (newAccountBlock) {
            pan.startBlock((byte) 1);
            pan.appendText("");
         }
         if (accountRef == null || newAccountBlock) {
            pan.startBlock((byte) 1);
            pan.appendText(Messages.getMessage("OrderEntry", "Account") + " #" + tmp.getDescription() + ":", font1);
         }
         pan.startBlock((byte) 1);
         pan.appendText(OrderStatusHelper.describeOrderAutoPrefixed(fill, true), font2);
         String enteredBy = fill.getTag(OrderLinkType.ENTERED_BY);
         if (enteredBy != null && enteredBy.trim().length() > 0) {
            HashMap<String, String> vars = new HashMap<String, String>(1);
            vars.put("enteredBy", enteredBy);
            pan.appendText(", " + Messages.getMessage("OrderEntry", "id_entered_by", vars), font2);
         }
         accountRef = tmp;
      }
      InfoPanel2 infoPanel = new InfoPanel2(pan);
      JScrollPane scroll = new JScrollPane(infoPanel);
      int h = Math.min(200, scroll.getPreferredSize().height);
      scroll.setMinimumSize(new Dimension(scroll.getMinimumSize().width + 20, h));
      scroll.setMaximumSize(new Dimension(scroll.getMaximumSize().width + 20, h));
      scroll.setPreferredSize(new Dimension(scroll.getPreferredSize().width + 20, h));
      ComponentPanel panel = new ComponentPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(new InfoPanel2(p));
      panel.add(Box.createVerticalStrut(10));
      panel.add(scroll);
      this.add(panel, "Center");
   }
}
