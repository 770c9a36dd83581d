/*
 * Holds the popup body: an up arrow, the entry list and a down arrow stacked in one panel, with a
 * "Modify Entries" button below them. Arrow presses arrive as scroll commands and move the list by
 * one step. Item clicks and the edit button are passed on to the controller as HistoryPadListener
 * calls. The pad listens to the shared model and, on each change, refills the list and rebuilds
 * its layout on the event thread.
 */
package CVS.history.dropdown;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.EtchedBorder;

/*package*/ class HistoryDropdownPad extends PopupContent implements ScrollListener, DropdownPadListener, HistoryModelListener, StringActionListener {
   private DropdownPadList list;
   private ServerHistoryModel model;
   private UpArrowButton upButton;
   private DownArrowButton downButton;
   private ColoredButton editButton;
   private HistoryPadListener controller;

   public HistoryDropdownPad( HistoryPadListener controller, ServerHistoryModel model ) {
      this.controller = controller;
      this.model = model;
      editButton = new ColoredButton("Modify Entries");
      editButton.setCaption(Messages.getMessage("General","id_manage_entries"));
      editButton.setColors(Color.WHITE, Color.BLACK);
      editButton.addActionListener(this);
      editButton.setFocusable(false);
      downButton = new DownArrowButton();
      downButton.addScrollListener(this);
      upButton = new UpArrowButton();
      upButton.addScrollListener(this);
      // The list is built and filled before applyFont and buildLayout, because both read its
      // preferred size. The model listener is added last, once every part exists.
      list = new DropdownPadList(this, model);
      list.populate(model.getHistory());
      applyFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      buildLayout();
      model.addListener(this);
   }

   @Override
   public void dispose() {
      // dispose detaches every listener it added and nulls model and controller. The null checks
      // in modelUpdated, itemSelected and actionPerformed rely on this to ignore late events.
      if( canClose() ) return;
      removeAll();
      downButton.removeScrollListener(this);
      downButton.dispose();
      upButton.removeScrollListener(this);
      upButton.dispose();
      editButton.removeActionListener(this);
      editButton.dispose();
      list.dispose();
      model.removeListener(this);
      model = null;
      controller = null;
      super.dispose();
   }

   private void buildLayout() {
      try {
         ComponentPanel listPanel = new ComponentPanel();
         listPanel.setBackground(ThemeColors.ON_DARK_TEXT);
         listPanel.setLayout(new BorderLayout());
         listPanel.add(upButton, BorderLayout.NORTH);
         listPanel.add(list, BorderLayout.CENTER);
         listPanel.add(downButton, BorderLayout.SOUTH);
         ComponentPanel p2 = new ComponentPanel();
         p2.setBackground(ThemeColors.ON_DARK_TEXT);
         p2.setLayout(new BorderLayout());
         p2.add(listPanel, BorderLayout.CENTER);
         ComponentPanel bottomPanel = new ComponentPanel();
         bottomPanel.setLayout(new BorderLayout());
         bottomPanel.setBackground(ThemeColors.ON_DARK_TEXT);
         bottomPanel.add(editButton, BorderLayout.CENTER);
         bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
         p2.add(bottomPanel, BorderLayout.SOUTH);
         // The width is the largest of 20 (the arrow images), the list width and the edit button
         // width, plus 20. For example, a list width of 120 and a button width of 90 give max(20,
         // 120, 90) + 20 = 140. That width and the summed heights of the arrows and list are
         // passed to listPanel.moveBy.
         int hw = 0;
         int mw = 20; // images
         int ml = Math.max(hw, mw);
         int wl = list.getPreferredSize().width;
         hw = Math.max(ml, wl);
         mw = editButton.getPreferredSize().width;
         int buttonWidth = Math.max(0, mw);
         hw = Math.max(hw, buttonWidth);
         hw += 20; // fencing
         listPanel.moveBy(hw, 0 +upButton.getPreferredSize().height + list.getPreferredSize().height + downButton.getPreferredSize().height);
         setLayout(new BorderLayout());
         add(p2, BorderLayout.CENTER);
      } catch( Throwable e ) {
         ErrorReporter.report(e, getClass(), "Server History Dropdown pad - build");
      }
      // The border is set outside the try block, so the pad gets its etched edge even if building
      // the panels failed.
      setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
   }

   final void rebuild() {
      // Off the event thread, the rebuild is reposted through RebuildPadTask. removeAll clears the
      // old panels before buildLayout adds new ones, so no parts are stacked twice.
      if( !SwingUtils.isOnEventThread() ) {
         SwingUtils.invokeLater(new RebuildPadTask(this));
         return;
      }
      try {
         removeAll();
         buildLayout();
         revalidate();
         repaint();
      } catch( Throwable e ) {
         ErrorReporter.report(e, getClass(), "Dropdown pad - rebuild");
      }
   }

   //##################################################
   //# model event
   //##################################################
   @Override
   public void modelUpdated() {
      if( !SwingUtils.isOnEventThread() ) {
         SwingUtils.invokeLater(new UpdatePadTask(this));
         return;
      }
      // The field is copied into a local because dispose sets it to null. A task queued before
      // disposal then finds null and returns.
      ServerHistoryModel model = this.model;
      if( model == null ) return;
      try {
         list.populate(model.getHistory());
         rebuild();
      } catch( Throwable e ) {
         ErrorReporter.report(e, getClass(), "Server History Dropdown Pad - model update event");
      }
   }

   //##################################################
   //# list event
   //##################################################
   @Override
   public void listChanged() {
      downButton.setEnabled(!list.hasNext());
      upButton.setEnabled(!list.hasPrevious());
   }

   //##################################################
   //# items selection
   //##################################################
   @Override
   public void itemSelected( DropdownPadItem item ) {
      if( item == null ) return;
      if( controller == null ) return;
      // The item's stored value is handed over as a ServerEntry, and the controller writes it into
      // the focused field.
      controller.applyEntry(item.getValue());
   }

   //##################################################
   //# button press
   //##################################################
   @Override
   public void actionPerformed( String name ) {
      if( name.equals("Modify Entries") ) {
         if( controller == null ) return;
         controller.onEditRequested(name);
      }
   }

   //##################################################
   //# scroll event
   //##################################################
   @Override
   public void onScroll( String command ) {
      // "up" moves the list back one step and "down" moves it forward one step. Any other command
      // is ignored.
      if( command.equals("up") ) {
         list.scroll(-1);
      } else if( command.equals("down") ) {
         list.scroll(1);
      }
   }

   //##################################################
   //# font
   //##################################################
   public void applyFont( Font font ) {
      editButton.setFont(font);
      downButton.applyFont(font);
      upButton.applyFont(font);
      // The button height is the font's line height plus 5, but never below 20. A line height of
      // 12 gives max(20, 17) = 20, and a line height of 18 gives 23.
      int height = FallbackFont.getMetrics(font).getHeight();
      int defaultHeight = 20;
      int adjacent = 5;
         height = Math.max(defaultHeight, height + adjacent);
      list.applyFont(font);
      editButton.setHeight2(height);
   }
}
