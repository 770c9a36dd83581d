/*
 * Shows an OrderList of notifications in a single-selection JList whose rows are ListItems drawn
 * by FillMessageCellRenderer. The model is loaded from the list at construction, and later
 * notifications are appended on the Swing event thread by AddMessageTask. A mouse listener toggles
 * each row's check mark, and getSelectedNotifications collects the checked rows, which are
 * separate from the JList selection.
 */
package CVS.notification.ui;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.util.SwingUtils;

import java.awt.Font;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class FillMessageList
   extends JList {

   DefaultListModel model;
   private FillMessageCellRenderer renderer = new FillMessageCellRenderer();
   OrderList notifications;

   public FillMessageList(OrderList notifications) {
      this.notifications = notifications;
      initList();
      loadModel();
      setFont(FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 24f,
         FontStyle.STYLE_BOLD));
   }


   @Override
   public void setFont(Font font) {
      super.setFont(font);

      if (renderer != null) {
         renderer.setFont(font);
      }
   }

   /**
    * This only schedules the task, so the row is added later, when the event thread runs it.
    */
   public synchronized void addNotification(PositionWrapper pw) {
      SwingUtils.invokeLater(new AddMessageTask(this, pw));
   }

   public OrderList getNotifications() {
      return notifications;
   }

   public OrderList getSelectedNotifications() {
      OrderList list = new OrderList();

      for (int i = 0; i < model.getSize(); i++) {
         ListItem item = (ListItem) model.get(i);
         if (item.isSelected()) {
            list.add(item.getNotification());
         }
      }

      return list;
   }

   private void initList() {
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setCellRenderer(renderer);

      //-- Add listener to allow item to be selected by mouseclick
      addMouseListener(new SelectionToggleListener(this));
   }

   private void loadModel() {
      model = new DefaultListModel();
      for (int i = 0; i < notifications.size(); i++) {
         PositionWrapper pw = notifications.get(i);
         ListItem item = new ListItem(this, pw);
         model.addElement(item);
      }
      setModel(model);
   }

}
