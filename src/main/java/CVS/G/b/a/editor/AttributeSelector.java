/*
 * Shows the fields of the editor's context as a selectable list with an include/exclude radio
 * pair, and keeps a ConditionPanelBase in step with both. The constructor fills a
 * ConditionListModel with one FilterField per field name the context reports. Clicking a radio
 * button or changing the list selection pushes the current sign and the selected field to the
 * editor and asks it to redraw. refresh goes the other way and copies the editor's sign into the
 * buttons. The editor is shared state that every public method reads or writes.
 */
package CVS.G.b.a.editor;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.listener.PropertyListener;
import CVS.i18n.Messages;
import CVS.filter.FilterField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

class AttributeSelector extends ComponentPanel implements PropertyListener, ActionListener {
   private ActionValueList attributeList;
   private RadioButton includeButton;
   private RadioButton excludeButton;
   private JLabel prompt;
   private ConditionPanelBase editor;
   private ConditionListModel model;

   /**
    * Returns null when nothing is selected, so callers such as attachPopup receive null rather
    * than an index error.
    */
   public FilterField getSelectedCondition() {
      int index = this.attributeList.getSelectedIndex();
      return index != -1 ? this.model.getCondition(index) : null;
   }

   /**
    * Matches by equals, and indexOf yields the first equal item, so with duplicates the earliest
    * one is selected. condition must not be null because equals is called on it. On a match the
    * method returns right after scrolling, and the editor is redrawn only when no item matched.
    */
   public void setSelectedCondition(FilterField condition) {
      for (FilterField item : (ArrayList<FilterField>) this.model.items) {
         if (condition.equals(item)) {
            this.attributeList.setSelectedIndex(this.model.items.indexOf(item));
            this.attributeList.scrollRectToVisible(this.attributeList.getCellBounds(this.attributeList.getSelectedIndex(), this.attributeList.getSelectedIndex()));
            return;
         }
      }

      this.editor.refreshDisplay();
   }

   /**
    * Clears the list selection and detaches the editor's popup before redrawing, so the editor no
    * longer refers to a field.
    */
   public void reset() {
      this.attributeList.clearSelection();
      this.editor.attachPopup((FilterField)null);
      this.editor.refreshDisplay();
   }

   /**
    * Any sign other than '+' selects the exclude button, so the buttons always show one of the two
    * choices.
    */
   public void refresh() {
      if (this.editor.getSign() == '+') {
         this.includeButton.setSelected(true);
         this.excludeButton.setSelected(false);
      } else {
         this.excludeButton.setSelected(true);
         this.includeButton.setSelected(false);
      }

      this.editor.refreshDisplay();
   }

   /**
    * 43 and 45 are the character codes of '+' and '-', the same signs that refresh compares
    * against.
    */
   public char getSelectedOperator() {
      return (char)(this.includeButton.isSelected() ? 43 : 45);
   }

   public void updateVisibility() {
      // When adding a further condition the sign is not offered, so both sign buttons are hidden.
      // Every other action shows them.
      if (this.editor.getAction() == WizardStep.ADD_ADDITIONAL_CONDITION) {
         this.includeButton.setVisible(false);
         this.excludeButton.setVisible(false);
      } else {
         this.includeButton.setVisible(true);
         this.excludeButton.setVisible(true);
      }

   }

   public AttributeSelector(ConditionPanelBase editor) {
      FontMetrics metrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.model = new ConditionListModel(this);
      this.editor = editor;
      this.prompt = new JLabel(Messages.getMessage("OrderEntry", "Select an attribute:"));
      this.prompt.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.includeButton = new RadioButton("+", Messages.getMessage("OrderEntry", "Include(+)"));
      this.includeButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.excludeButton = new RadioButton("-", Messages.getMessage("OrderEntry", "Exclude(-)"));
      this.excludeButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      ButtonGroup group = new ButtonGroup();
      group.add(this.includeButton);
      group.add(this.excludeButton);
      this.attributeList = new ActionValueList("Atributes list");
      this.attributeList.setModel(this.model);

      // The model is still empty here because fields are added further down. Any Throwable from
      // this call is swallowed so that construction continues.
      try {
         this.attributeList.setSelectedIndex(0);
      } catch (Throwable ignored) {
      }

      JScrollPane scrollPane = new JScrollPane(this.attributeList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      // The height fits about three lines of text plus 10 pixels. For example, a font height of 16
      // gives 58 pixels, while the width is fixed at 300.
      scrollPane.setPreferredSize(new Dimension(300, metrics.getHeight() * 3 + 10));
      ComponentPanel promptPanel = new ComponentPanel();
      promptPanel.setLayout(new BorderLayout(5, 5));
      promptPanel.add(this.prompt, "North");
      ComponentPanel buttonPanel = new ComponentPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(this.includeButton);
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(this.excludeButton);
      promptPanel.add(buttonPanel, "South");
      this.add(promptPanel);
      this.add(scrollPane);
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      // Each field name is resolved through findColumn, and the result is appended in the
      // context's order. Nothing is checked or de-duplicated.
      Iterator names = editor.getContext().getFieldNames().iterator();

      while(names.hasNext()) {
         String name = (String)names.next();
         FilterField field = editor.getContext().findColumn(name);
         this.model.items.add(field);
      }

      // Listeners are attached last, so the selection and filling steps above cannot reach
      // actionPerformed or onPropertyChanged.
      this.includeButton.addActionListener(this);
      this.excludeButton.addActionListener(this);
      this.attributeList.addValueListener(this);
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.editor.setSign(this.getSelectedOperator());
      this.editor.attachPopup(this.getSelectedCondition());
      this.editor.refreshDisplay();
   }

   @Override
   public void onPropertyChanged(String name, Object value) {
      this.editor.setSign(this.getSelectedOperator());
      this.editor.attachPopup(this.getSelectedCondition());
      this.editor.refreshDisplay();
   }
}
