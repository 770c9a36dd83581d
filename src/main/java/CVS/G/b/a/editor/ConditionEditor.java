/*
 * Edits the operator and the value of one condition for the attribute that the ConditionPanelBase
 * currently holds. refresh rebuilds the operator combo from the attribute's column type and
 * reloads the value text. It then reselects pendingCondition, so setPendingCondition must come
 * before refresh if an operator is to be restored. Every edit of the value field writes the text
 * back through setValueTo, and an operator choice goes back through ConditionComboListener. Both
 * paths then ask the panel to redraw.
 */
package CVS.G.b.a.editor;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.filter.ColumnType;
import CVS.G.f.c.expression.Operator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ConditionEditor extends ComponentPanel implements DocumentListener {
   private JLabel titleLabel;
   private JLabel conditionLabel;
   private JLabel valueLabel;
   private BevelButton possibleValues;
   /**
    * The operator label to reselect on the next refresh. While it is null, refresh leaves the
    * combo's own selection alone.
    */
   private String pendingCondition = null;
   private ConditionPanelBase editor;
   private TextComboBox conditionCombo;
   private JTextField valueField;

   public void setPendingCondition(String condition) {
      this.pendingCondition = condition;
   }

   /**
    * Scans the combo's labels in order and compares them with equals. If no label matches, the
    * selection is left as it is. The editor item is set as well, so the text the combo shows
    * matches the chosen label.
    */
   private void selectCondition(String condition) {
      if (condition == null) {
         return;
      }

      for(int i = 0; i < this.conditionCombo.getModel().getSize(); ++i) {
         String item = (String)this.conditionCombo.getModel().getElementAt(i);
         if (item.equals(condition)) {
            this.conditionCombo.setSelectedItem(item);
            this.conditionCombo.getEditor().setItem(item);
            return;
         }
      }
   }

   public String getCondition() {
      // Falls back to "=" when the combo does not exist yet or has no selection, for example just
      // after refresh has emptied it.
      return this.conditionCombo != null && this.conditionCombo.getSelectedIndex() != -1 ? (String)this.conditionCombo.getSelectedItem() : "=";
   }

   public void setValue(String value) {
      this.valueField.setText(value);
   }

   public String getValue() {
      return this.valueField.getText();
   }

   public ConditionEditor(ConditionPanelBase editor) {
      this.editor = editor;
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      FontMetrics metrics = FallbackFont.getMetrics(font);
      // The width is fourteen "W" widths with a floor of 160, and the height is the font height
      // plus 6 with a floor of 20. For example, an 11-pixel "W" gives 154, which becomes 160, and
      // a height of 16 gives 22. The combo, the value field and the button share this size so that
      // the rows line up.
      int width = Math.max(metrics.stringWidth("W") * 14, 160);
      int height = Math.max(metrics.getHeight() + 6, 20);
      Dimension fieldSize = new Dimension(width, height);
      this.titleLabel = new AutoSizeLabel("");
      this.titleLabel.setFont(font);
      this.conditionLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Condition:") + " ");
      this.conditionLabel.setFont(font);
      this.valueLabel = new AutoSizeLabel(Messages.getMessage("OrderEntry", "Value:"));
      this.valueLabel.setFont(font);
      this.valueField = new JTextField("");
      this.valueField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      this.valueField.setPreferredSize(fieldSize);
      this.valueField.setMaximumSize(fieldSize);
      this.valueField.getDocument().addDocumentListener(this);
      this.conditionCombo = new TextComboBox("Conditions combo box");
      this.conditionCombo.setPreferredSize(fieldSize);
      this.conditionCombo.setMaximumSize(fieldSize);
      this.conditionCombo.addActionListener(new ConditionComboListener(this));
      this.possibleValues = new BevelButton("posVal");
      this.possibleValues.setText(Messages.getMessage("OrderEntry", "Possible Values"));
      this.possibleValues.setFixedSize(fieldSize);
      this.possibleValues.setFont(font);
      this.setLayout(new BorderLayout(5, 5));
      this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      ComponentPanel rows = new ComponentPanel();
      rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));
      this.add(this.titleLabel, "North");
      rows.add(createRow(this.conditionLabel, this.conditionCombo));
      rows.add(Box.createVerticalStrut(5));
      rows.add(createRow(this.valueLabel, this.valueField));
      rows.add(Box.createVerticalStrut(5));
      rows.add(createRow(new AutoSizeLabel(""), this.possibleValues));
      this.add(rows, "Center");
   }

   public void refresh() {
      this.conditionCombo.removeAllItems();
      // setText fires this class's document listener, so loading the value also writes it straight
      // back to the panel and triggers a redraw.
      if (this.editor.getValue() != null) {
         this.valueField.setText(this.editor.getValue());
      } else {
         this.valueField.setText("");
      }

      ColumnType type = this.editor.getAttribute().getType();
      Collection operators;
      // String columns show the full operator set from ColumnType.allValues when the context
      // allows extended values. Every other case uses the operators of the attribute's own type.
      // getAttribute must not be null here.
      if (type == ColumnType.STRING && this.editor.getContext().isExtendedValues()) {
         operators = ColumnType.allValues();
      } else {
         operators = type.getOperators();
      }

      Iterator iterator = operators.iterator();

      while(iterator.hasNext()) {
         Operator operator = (Operator)iterator.next();
         this.conditionCombo.addItem(operator.getLabel());
      }

      this.titleLabel.setText(Messages.getMessage("OrderEntry", "Current attribute:") + " " + this.editor.getAttribute().toString());
      // The previous operator is restored only after the new labels are in place. A label that the
      // new type lacks is silently skipped.
      this.selectCondition(this.pendingCondition);
   }

   // Lays out a label and its component in one horizontal row.
   private ComponentPanel createRow(JComponent label, JComponent component) {
      ComponentPanel row = new ComponentPanel();
      row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
      row.setAlignmentX(Component.LEFT_ALIGNMENT);
      row.add(label);
      row.add(Box.createHorizontalStrut(5));
      // The glue pushes the component to the right edge, so labels of different widths still leave
      // the fixed-size fields aligned.
      row.add(Box.createHorizontalGlue());
      row.add(component);
      return row;
   }

   /**
    * Despite the name, this only registers the listener on the Possible Values button. No other
    * code in this class handles clicks on that button.
    */
   public void setStyle(StringActionListener listener) {
      this.possibleValues.addListener(listener);
   }

   public ConditionPanelBase getEditor() {
      return this.editor;
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.getEditor().setValueTo(this.getValue());
      this.getEditor().refreshDisplay();
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.getEditor().setValueTo(this.getValue());
      this.getEditor().refreshDisplay();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.getEditor().setValueTo(this.getValue());
      this.getEditor().refreshDisplay();
   }
}
