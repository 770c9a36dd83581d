/*
 * Steps the user through duplicate translation keys one at a time and lets them pick a replacement
 * for each key's entries. The map's keys are copied into entries, and index selects which key's
 * entry list is loaded into the table. Previous and Next move index and reset the buttons.
 * showCurrentEntry then refills the table and rebuilds the suggestion combo that edits the fourth
 * column. Ok starts disabled unless the first key is also the last, and stays enabled once turned
 * on; pressing it records confirmation, which callers read through isConfirmed after the popup
 * closes.
 */
package CVS.translation.dialogs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.panes.TransparentOkCancelPane;
import CVS.IconLoader;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableColumn;

public class DuplicatesDialog extends PopupContent {
   private final IconButton previousButton;
   private final IconButton nextButton;
   private final DuplicatesTableModel tableModel;
   private final JTable table;
   private final TransparentOkCancelPane okButton;
   private final JLabel englishValueLabel;
   private final JTextArea messageArea;
   /**
    * Keys are TranslationKey and values are lists of TranslationEntry, as showCurrentEntry casts
    * them. This is the caller's own map, not a copy, so clearing it in destroy empties it for the
    * caller too.
    */
   private final Map duplicates;
   /**
    * Holds the map's keys in the map's iteration order. That order fixes which key shows as 1/N,
    * 2/N and so on.
    */
   private final List entries;
   private final JComboBox translationCombo;
   private final JLabel positionLabel;
   /**
    * Zero-based position in entries. onPrevious and onNext clamp it.
    */
   private int index;
   private boolean confirmed;

   public DuplicatesDialog(Map duplicates) {
      this.duplicates = duplicates;
      this.entries = new ArrayList(duplicates.keySet());
      this.setTitle("Duplicates Found");
      this.tableModel = new DuplicatesTableModel();
      this.table = new JTable(this.tableModel, new DuplicatesColumnModel());
      // Row height follows the font size through SwingUtils2.linearScale, with 20 and 45 given as
      // the ends of the scale.
      this.table.setRowHeight((int)SwingUtils2.linearScale(20.0, 45.0, (double)this.getFont().getSize()));
      this.previousButton = new IconButton("previous", IconLoader.loadIcon("Previous"));
      this.nextButton = new IconButton("next", IconLoader.loadIcon("Next"));
      this.okButton = new TransparentOkCancelPane();
      this.englishValueLabel = new JLabel();
      // index is still 0 here, so the label first reads "1/N", where N is the number of keys.
      this.positionLabel = new JLabel(this.index + 1 + "/" + this.entries.size());
      this.translationCombo = new JComboBox();
      // One shared combo becomes the editor for column 3, New Translation. Its model is replaced
      // for each key in showCurrentEntry, so every row of a key offers the same choices, and
      // ComboRenderer draws the cell when it is not being edited.
      DefaultCellEditor editor = new DefaultCellEditor(this.translationCombo);
      TableColumn column = this.table.getColumnModel().getColumn(3);
      column.setCellEditor(editor);
      column.setCellRenderer(new ComboRenderer());
      this.messageArea = new JTextArea("There were duplicates found for the following entries. Please review entries to replace before pressing OK.");
      this.messageArea.setEditable(false);
      this.messageArea.setLineWrap(true);
      this.messageArea.setWrapStyleWord(true);
      this.layoutComponents();
      this.setBackground(Color.WHITE);
      this.setBorder(BorderFactory.createEmptyBorder(12, 8, 12, 8));
      Font font = this.getFont();
      this.table.setFont(font);
      this.table.getTableHeader().setFont(font);
      this.previousButton.setFont(font);
      this.nextButton.setFont(font);
      this.okButton.setFont(font);
      this.messageArea.setFont(font);
      this.positionLabel.setFont(font);
      this.translationCombo.setFont(font);
      Font boldFont = FontFactory.deriveFontBySizeAndStyle(font, font.getSize() + 2, FontStyle.STYLE_BOLD);
      this.englishValueLabel.setFont(boldFont);
      // Button width and height are both derived from the same font size through linearScale, so
      // the Ok pane grows with the font.
      int buttonWidth = (int)SwingUtils2.linearScale(120.0, 300.0, (double)this.getFont().getSize());
      int buttonHeight = (int)SwingUtils2.linearScale(25.0, 55.0, (double)this.getFont().getSize());
      this.okButton.setButtonSize(new Dimension(buttonWidth, buttonHeight));
      this.previousButton.addFireListener(this::onPrevious);
      this.nextButton.addFireListener(this::onNext);
      this.okButton.setActionListener(this::onOk);
      // With one key, index 0 is already the last, so Ok starts enabled. With three keys it stays
      // disabled until Next reaches index 2.
      this.okButton.setButtonEnabled("Ok", this.index == this.entries.size() - 1);
      // Starts disabled because index starts at 0.
      this.previousButton.setEnabled(false);
      this.showCurrentEntry();
   }

   @Override
   public void destroy() {
      // Teardown runs only when canClose() returns false. Otherwise the method returns without
      // disposing anything or calling super.destroy.
      if (this.canClose()) {
         return;
      }
      this.nextButton.dispose();
      this.previousButton.dispose();
      this.okButton.destroy();
      this.duplicates.clear();
      this.entries.clear();
      super.destroy();
   }

   private void layoutComponents() {
      // The table header is placed north of the scroll pane in a wrapper panel, rather than taken
      // from the scroll pane's column header.
      JScrollPane pane = new JScrollPane(this.table);
      pane.setPreferredSize(new Dimension(800, 600));
      JPanel panel = new JPanel(new BorderLayout());
      panel.add(this.table.getTableHeader(), "North");
      panel.add(pane, "Center");
      // Grid rows: 0 message, 1 English value, 2 table (the only row with vertical weight, so it
      // takes extra height), 3 position, 4 Previous and Next, 5 Ok.
      this.setLayout(new GridBagLayout());
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weightx = 1.0;
      constraints.anchor = GridBagConstraints.WEST;
      constraints.gridwidth = 2;
      constraints.insets = new Insets(0, 0, 5, 0);
      this.add(this.messageArea, constraints);
      constraints.gridy = 1;
      constraints.fill = GridBagConstraints.NONE;
      this.add(this.englishValueLabel, constraints);
      constraints.fill = GridBagConstraints.BOTH;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.gridy = 2;
      this.add(panel, constraints);
      constraints.gridy = 3;
      constraints.weighty = 0.0;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.CENTER;
      this.add(this.positionLabel, constraints);
      constraints.gridy = 4;
      constraints.gridwidth = 1;
      constraints.anchor = GridBagConstraints.EAST;
      // Previous anchors east and Next anchors west in the two one-wide cells of row 4, so the
      // pair meet in the middle.
      this.add(this.previousButton, constraints);
      constraints.anchor = GridBagConstraints.WEST;
      this.add(this.nextButton, constraints);
      constraints.gridwidth = 2;
      constraints.gridy = 5;
      // add copies the constraints, including insets, so raising the bottom inset here affects
      // only the Ok row.
      constraints.insets.bottom = 15;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      this.add(this.okButton, constraints);
   }

   private void showCurrentEntry() {
      // A null key, or a key with no list in the map, leaves the previous key's rows and labels on
      // screen.
      TranslationKey key = (TranslationKey)this.entries.get(this.index);
      if (key != null) {
         List entryList = (List)this.duplicates.get(key);
         if (entryList != null) {
            this.tableModel.setEntries(entryList);
            this.englishValueLabel.setText("English Value: " + key.getId());
            this.positionLabel.setText(this.index + 1 + "/" + this.entries.size());
            // The placeholder comes first, matching the text the table model shows when no new
            // translation is set. The suggestions that follow are taken from the first entry of
            // the key's list only.
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            model.addElement("<retain old translation>");
            ((TranslationEntry)entryList.get(0)).getSuggestions().forEach(model::addElement);
            this.translationCombo.setModel(model);
         }
      }
   }

   private void onPrevious(String command) {
      int previousIndex = this.index;
      // Decrement, then clamp at 0. At index 0 it stays 0, no change is seen, and nothing
      // refreshes.
      this.index = Math.max(--this.index, 0);
      if (previousIndex != this.index) {
         this.previousButton.setEnabled(this.index > 0);
         this.nextButton.setEnabled(this.index < this.entries.size() - 1);
         this.showCurrentEntry();
      }
   }

   private void onNext(String command) {
      int previousIndex = this.index;
      // With 3 keys at index 2, ++ gives 3, which the clamp brings back to 2, so nothing
      // refreshes; the Ok check below still runs.
      this.index = Math.min(++this.index, this.entries.size() - 1);
      if (previousIndex != this.index) {
         this.previousButton.setEnabled(this.index >= 0);
         this.nextButton.setEnabled(this.index < this.entries.size() - 1);
         this.showCurrentEntry();
      }

      // Once enabled, Ok stays enabled, and it turns on when the last key is reached, so each key
      // has been shown before Ok can be pressed.
      boolean okEnabled = this.okButton.isButtonEnabled("Ok") || this.index == this.entries.size() - 1;
      this.okButton.setButtonEnabled("Ok", okEnabled);
   }

   private void onOk(String command) {
      // Only the "Ok" command confirms. Any other command from the pane closes the popup with
      // confirmed left false.
      if (command.equals("Ok")) {
         this.confirmed = true;
      }

      this.requestClose();
   }

   public boolean isConfirmed() {
      return this.confirmed;
   }

   @Override
   public Font getFont() {
      // Prefers the application's plain default font and falls back to the component's own font
      // when FontFactory returns null. All fonts and size-based measurements set in the
      // constructor come from here.
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      return font == null ? super.getFont() : font;
   }

}
