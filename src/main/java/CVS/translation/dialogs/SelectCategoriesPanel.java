/*
 * Two-list picker that moves category names between an Available list and a To Export list using
 * four icon buttons. Every key from Messages.getAllKeys() starts, sorted, in To Export, while
 * Available starts empty. Each button callback passes a command string to handleButtonAction,
 * which runs moveCategories and reports any Throwable. Both lists use single selection and one
 * shared cell width, and getCommand copies the current To Export entries for LanguageSelectDialog.
 */
package CVS.translation.dialogs;

import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.util.ThreadSupport;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class SelectCategoriesPanel extends TransparentPanel {

   private final IconButton addButton, removeButton, addAllButton, removeAllButton;
   private final DefaultListModel availableModel;
   private final DefaultListModel exportModel;
   private final JList availableList = new JList();
   private final JList exportList;

   public SelectCategoriesPanel() {

      availableModel = new DefaultListModel<>();
      availableList.setModel(availableModel);
      availableList.setVisibleRowCount(10);
      availableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      exportList = new JList();
      exportList.setVisibleRowCount(10);
      exportList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      exportModel = new DefaultListModel<>();
      // Keys are gathered into a list and sorted in natural String order, where uppercase sorts
      // before lowercase, so General comes before buttons.
      Enumeration iter = Messages.getAllKeys();
      List temp = new ArrayList<>();
      while (iter.hasMoreElements()) {
         String item = (String) iter.nextElement();
         temp.add(item);
      }
      temp.sort(Comparator.naturalOrder());
      temp.forEach(i -> exportModel.addElement(i));
      exportList.setModel(exportModel);

      // The first argument of each button is the same string that one case in moveCategories
      // matches.
      addButton = new IconButton("ADD CATEGORY", IconLoader.loadIcon(">"));
      removeButton = new IconButton("REMOVE CATEGORY", IconLoader.loadIcon("<"));
      addAllButton = new IconButton("ADD ALL CATEGORIES", IconLoader.loadIcon(">>"));
      removeAllButton = new IconButton("REMOVE ALL CATEGORIES", IconLoader.loadIcon("<<"));

      layoutComponents();
      addButton.setActionCallback(this::handleButtonAction);
      removeButton.setActionCallback(this::handleButtonAction);
      addAllButton.setActionCallback(this::handleButtonAction);
      removeAllButton.setActionCallback(this::handleButtonAction);

      // Initial selections are queued through ThreadSupport.invokeLater; Available is still empty
      // here, so only the To Export selection takes effect.
      ThreadSupport.invokeLater(() -> {
                                   exportList.setSelectedIndex(0);
                                   // show the first value
                                   availableList.setSelectedIndex(0);
                                }
                               );
      Font f = getFont();

      // Both lists get the same cell width, computed from the font size by
      // SwingUtils2.linearScale.
      int fixWidth = (int) SwingUtils2.linearScale(150, 300, getFont().getSize());
      exportList.setFixedCellWidth(fixWidth);
      availableList.setFixedCellWidth(fixWidth);

      availableList.setFont(f);
      exportList.setFont(f);
   }

   @Override
   public void release() {
      if (canClose()) {
         return;
      }
      // Disposes the four buttons whose callbacks point back at this panel, then lets the
      // superclass finish.
      addButton.dispose();
      removeButton.dispose();
      addAllButton.dispose();
      removeAllButton.dispose();
      super.release();
   }

   private void layoutComponents() {

      final JScrollPane exportScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      exportScroller.setViewportView(exportList);
      final JScrollPane availableScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      availableScroller.setViewportView(availableList);

      Font f = getFont();

      final JLabel availableLabel = new JLabel("Available");
      final JLabel exportLabel = new JLabel("To Export");
      availableLabel.setFont(f);
      exportLabel.setFont(f);

      setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();

      c.anchor = GridBagConstraints.CENTER;
      // Row 1 holds the two labels. Rows 2 and 3 hold Available in column 0 and To Export in
      // column 3, each spanning both rows, with the add buttons in column 1 and the remove buttons
      // in column 2.
      c.gridy = 1;
      c.insets = new Insets(10, 0, 3, 0);
      add(availableLabel, c);
      c.gridx = 3;
      add(exportLabel, c);

      c.gridy = 2;
      c.weighty = 1;
      c.weightx = 1;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(0, 0, 20, 5);
      c.gridx = 0;
      c.gridheight = 2;
      add(availableScroller, c);

      // Buttons take no extra width and keep their natural size, so the two list columns share the
      // spare horizontal space.
      c.weightx = 0;
      c.gridheight = 1;
      c.fill = GridBagConstraints.NONE;
      c.gridx = 1;
      c.insets = new Insets(0, 0, 15, 30);
      c.gridwidth = 1;
      add(addButton, c);

      c.gridy = 3;
      add(addAllButton, c);

      c.gridy = 2;
      c.insets = new Insets(0, 0, 15, 5);
      c.gridx = 2;
      add(removeButton, c);

      c.gridy = 3;
      add(removeAllButton, c);

      c.gridy = 2;
      c.weighty = 1;
      c.gridheight = 2;
      c.weightx = 1;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(0, 0, 20, 0);
      c.gridx = 3;
      add(exportScroller, c);
   }

   private void handleButtonAction(String command) {
      try {
         moveCategories(command);
      } catch (Throwable e) {
         // A failure during a move is reported instead of escaping the button callback, so the
         // lists can be left partly moved.
         ErrorReporter.report(e, getClass(), "SelectCategoriesListsPanel - buttonActionPerformed() - ");
      }
   }

   private void moveCategories(String command) {
      switch (command) {
         case "ADD CATEGORY": {
                 // An empty selection makes this a no-op; with single selection the array holds
                 // one index, whose entry is appended to exportModel and then removed from
                 // availableModel.
                 int[] iArray = availableList.getSelectedIndices();
                 if (iArray == null || iArray.length == 0) {
                    break;
                 }

                 for (int index : iArray) {
                    String cat = (String)availableModel.getElementAt(index);
                    exportModel.addElement(cat);
                 }

                 // remove elements
                 Arrays.stream(iArray).forEach(availableModel::removeElementAt);

                 // calculate the index to be selected
                 int lastIndex = iArray[iArray.length - 1];
                 // Keeps the same row position selected unless it was row 0 or the last row:
                 // removing index 3 from 4 rows leaves 3 rows, and 3 < 3 fails, so the selection
                 // jumps to row 0.
                 int idx = ((lastIndex < availableModel.getSize()) && (lastIndex > 0)) ? lastIndex : 0;

                 // The selection is queued only when rows remain, so an emptied list is left with
                 // no selection.
                 if (availableModel.getSize() > 0) {
                    ThreadSupport.invokeLater(() -> {
                       availableList.setSelectedIndex(idx);
                       availableList.ensureIndexIsVisible(idx);
                    });
                 }
                 break;
              }
         case "REMOVE CATEGORY": {
                 // Mirror of ADD CATEGORY, moving the selected entry from To Export back to the
                 // end of Available.
                 int[] iArray = exportList.getSelectedIndices();
                 if (iArray == null || iArray.length == 0) {
                    break;
                 }

                 for (int index : iArray) {
                    String cat = (String) exportModel.getElementAt(index);
                    availableModel.addElement(cat);
                 }

                 // remove elements
                 Arrays.stream(iArray).forEach(exportModel::removeElementAt);

                 // calculate the index to be selected
                 int lastIndex = iArray[iArray.length - 1];
                 // This bound matches ADD CATEGORY. Removing index 3 of 6 leaves 5 rows and
                 // 3 < 5, so row 3 is selected. Removing index 4 of 6 gives 4 < 5, so row 4 is
                 // selected.
                 int idx = ((lastIndex < exportModel.getSize()) && (lastIndex > 0)) ? lastIndex : 0;

                 if (exportModel.getSize() > 0) {
                    ThreadSupport.invokeLater(() -> {
                       exportList.setSelectedIndex(idx);
                       exportList.ensureIndexIsVisible(idx);
                    });
                 }
                 break;
              }
         case "REMOVE ALL CATEGORIES": {
                 // Entries are appended to Available in export order, so Available is not
                 // re-sorted; the export model is cleared only after the copy loop, because
                 // clearing first would leave nothing to copy.
                 int listSize = exportModel.getSize();
                 for (int i = 0; i < listSize; i++) {
                    String cat = (String) exportModel.getElementAt(i);
                    availableModel.addElement(cat);
                 }
                 exportModel.removeAllElements();
                 break;
              }
         case "ADD ALL CATEGORIES": {
                 // Same as REMOVE ALL CATEGORIES in the other direction; neither bulk case sets a
                 // selection afterwards.
                 int listSize = availableModel.getSize();
                 for (int i = 0; i < listSize; i++) {
                    String cat = (String) availableModel.getElementAt(i);
                    exportModel.addElement(cat);
                 }
                 availableModel.removeAllElements();
                 break;
              }
      }
   }

   @Override
   public Font getFont() {

      // FontFactory's plain default font, or the inherited font when it returns null; the
      // constructor and the layout both read this.
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      if (f == null) {
         return super.getFont();
      }
      return f;
   }

   public List getCommand() {
      // Collections.list copies the elements into a new ArrayList, so later moves in the panel do
      // not change the returned list.
      return Collections.list(exportModel.elements());
   }
}
