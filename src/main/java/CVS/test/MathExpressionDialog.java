/*
 * Popup for trying out an Expression2. The user types an expression into the Data area, and the
 * Validate command parses it and builds one labelled number field per variable name, in sorted
 * order. The Ok command parses those fields as doubles, assigns them to the parsed expression and
 * prints its value, or lists the bad inputs in red. Clear empties the fields and results, and
 * Cancel closes the popup. variableFields maps each name to its field and is replaced on every
 * Validate, so computeResult reads the fields of the latest parse.
 */
package CVS.test;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.G.expression.Expression2;
import CVS.util.Sorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MathExpressionDialog extends PopupContent {
   private JTextArea dataArea;
   private ControlPane buttonBar;
   private ComponentPanel variablesPanel;
   private Expression2 evaluator;
   private JTextArea resultArea;
   private OkCancelPane dialogButtons;
   /**
    * Maps each variable name to its input JTextField; it stays null until the first Validate,
    * which is why the Clear and Ok handlers check for null.
    */
   private Map variableFields;
   private final String validateCommand = "Validate";
   private final String clearCommand = "Clear";

   public MathExpressionDialog() {
      this.setTitle("Test Math Expression");
      this.dataArea = new JTextArea();
      this.buttonBar = new ControlPane(0);
      this.buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
      this.buttonBar.addTextButton("Validate", "Validate");
      this.buttonBar.setControlWidth("Validate", 130);
      this.buttonBar.setControlUI("Validate", StyledButtonUI.createConfirmation());
      this.buttonBar.addTextButton("Clear", "Clear");
      this.buttonBar.setControlWidth("Clear", 130);
      this.buttonBar.setControlUI("Clear", StyledButtonUI.createRegular());
      this.buttonBar.addListener(this.getActionListener());
      JScrollPane dataScroll = new JScrollPane(this.dataArea);
      ComponentPanel dataPanel = new ComponentPanel();
      dataPanel.setHeight2(180);
      dataPanel.setLayout(new BorderLayout());
      dataPanel.add(new AutoSizeLabel("Data"), "North");
      dataPanel.add(dataScroll, "Center");
      dataPanel.add(this.buttonBar, "South");
      ComponentPanel varsNorthPanel = new ComponentPanel();
      varsNorthPanel.setLayout(new GridLayout(1, 1));
      varsNorthPanel.add(new AutoSizeLabel("Variables:"));
      this.variablesPanel = new ComponentPanel();
      this.variablesPanel.setAlignmentX(1.0F);
      this.variablesPanel.setLayout(new BoxLayout(this.variablesPanel, BoxLayout.PAGE_AXIS));
      this.variablesPanel.setMinimumSize(new Dimension(200, 120));
      JScrollPane varsScroll = new JScrollPane(this.variablesPanel);
      ComponentPanel varsPanel = new ComponentPanel();
      varsPanel.setLayout(new BorderLayout());
      varsPanel.setHeight2(120);
      varsPanel.add(varsScroll);
      ComponentPanel varsMainPanel = new ComponentPanel();
      varsMainPanel.setLayout(new BorderLayout());
      varsMainPanel.setPreferredSize(new Dimension(150, 120));
      varsMainPanel.add(varsPanel, "Center");
      varsMainPanel.add(varsScroll, "Center");
      varsMainPanel.add(varsNorthPanel, "North");
      this.resultArea = new JTextArea();
      this.resultArea.setEditable(false);
      JScrollPane resultsScroll = new JScrollPane(this.resultArea);
      ComponentPanel resultsPanel = new ComponentPanel();
      resultsPanel.setHeight2(160);
      resultsPanel.setLayout(new BorderLayout());
      resultsPanel.add(resultsScroll, "Center");
      resultsPanel.add(new AutoSizeLabel("Results"), "North");
      this.dialogButtons = new OkCancelPane("Evaluate", "Close");
      this.dialogButtons.addListener(this.getActionListener());
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      this.add(dataPanel);
      this.add(varsMainPanel);
      this.add(Box.createVerticalStrut(8));
      this.add(resultsPanel);
      this.add(Box.createVerticalStrut(5));
      this.add(Box.createVerticalGlue());
      this.add(this.dialogButtons);
      this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      this.setWidth(400);
      this.setHeight(550);
   }

   private void evaluateVariables() {
      // A fresh map for each parse, so fields of variables missing from the new expression are no
      // longer read.
      this.variableFields = new LinkedHashMap();
      // The old evaluator is released only after the new one has been built from the current text.
      Expression2 previousEvaluator = this.evaluator;
      this.evaluator = new Expression2(this.dataArea.getText());
      if (previousEvaluator != null) {
         previousEvaluator.release();
      }
      Enumeration vars = this.evaluator.getNames();
      ObjectList keys = new ObjectList();
      // Old rows are removed before the sorted names are added back as new rows.
      this.variablesPanel.removeAll();
      this.variablesPanel.setLayout(new BoxLayout(this.variablesPanel, BoxLayout.Y_AXIS));

      while (vars.hasMoreElements()) {
         keys.add((String) vars.nextElement());
      }

      Sorter.sort(keys);
      // Each row is followed by a 5-pixel vertical gap; the 10-pixel horizontal strut added before
      // it adds no height in this vertical BoxLayout.
      keys.forEach((varName) -> {
         ComponentPanel varPanel = this.createVariableRow((String)varName, this.variableFields);
         this.variablesPanel.add(Box.createHorizontalStrut(10));
         this.variablesPanel.add(varPanel);
         this.variablesPanel.add(Box.createVerticalStrut(5));
      });
      this.variablesPanel.add(Box.createVerticalStrut(5));
      this.variablesPanel.add(Box.createVerticalGlue());
      this.variablesPanel.revalidate();
      this.variablesPanel.repaint();
      // keys is needed only to order the rows, so it is released once they exist; an expression
      // with no names leaves the panel holding just the trailing strut and glue.
      keys.release();
   }

   /**
    * Builds a name-and-field row and records the field in fieldsMap under the name, which is the
    * link computeResult uses to read values.
    */
   private ComponentPanel createVariableRow(String varName, Map fieldsMap) {
      AutoSizeLabel nameLabel = new AutoSizeLabel(varName);
      JTextField inputField = new JTextField();
      inputField.setHorizontalAlignment(SwingConstants.RIGHT);
      ComponentPanel rowPanel = new ComponentPanel();
      rowPanel.setAlignmentX(0.0F);
      rowPanel.moveBy(200, 25);
      rowPanel.setLayout(new GridLayout(1, 2, 5, 5));
      rowPanel.add(nameLabel);
      rowPanel.add(inputField);
      fieldsMap.put(varName, inputField);
      return rowPanel;
   }

   @Override
   public void dispose() {
      if (this.canClose()) {
         return;
      }

      this.dataArea.removeAll();
      // The dialog listener is detached from both button panes before each is disposed, and the
      // current evaluator is released.
      this.buttonBar.removeListener(this.getActionListener());
      this.buttonBar.dispose();
      this.variablesPanel.dispose();
      if (this.evaluator != null) {
         this.evaluator.release();
      }

      this.resultArea.removeAll();
      this.dialogButtons.removeListener(this.getActionListener());
      this.dialogButtons.dispose();
      if (this.variableFields != null) {
         this.variableFields.clear();
      }

      super.dispose();
   }

   @Override
   protected void onCommand(String cmd) {
      // The commands are checked one after another rather than with else-if, so each command
      // string triggers only its own branch.
      if (cmd.equals("Validate")) {
         this.evaluateVariables();
      }

      if (cmd.equals("Clear")) {
         // Clear keeps the parsed expression and its rows; it only blanks each input and the
         // results.
         if (this.variableFields != null) {
            for (Map.Entry entry : (Set<Map.Entry>)this.variableFields.entrySet()) {
               ((JTextField)(entry.getValue())).setText("");
            }
         }

         this.resultArea.setText("");
      }

      if (cmd.equals("Cancel")) {
         this.requestClose();
      }

      if (cmd.equals("Ok")) {
         this.computeResult();
      }

   }

   private void computeResult() {
      List errors = new ArrayList();
      int errorCount = 0;
      // Colour is reset to black first, so a number shown after an earlier red error list is not
      // drawn in red.
      this.resultArea.setForeground(Color.BLACK);
      this.resultArea.setText("");
      // Before any Validate there are no fields and no evaluator, so nothing is computed and the
      // result stays blank.
      if (this.variableFields == null) {
         return;
      }

      Set<Map.Entry> entrySet = this.variableFields.entrySet();

      for (Map.Entry entry : entrySet) {
         String inputText = ((JTextField)entry.getValue()).getText();

         try {
            // "2.5" parses to 2.5 and is set on the evaluator; empty or non-numeric text such as
            // "abc" throws NumberFormatException and is recorded as an error instead. Fields that
            // parse are still assigned even when others fail.
            double numValue = Double.parseDouble(inputText);
            this.evaluator.setVariableValue((String)entry.getKey(), numValue);
         } catch (NullPointerException | NumberFormatException ex) {
            // Inserted at index 0, so messages appear in reverse field order: with a and b both
            // invalid, the message for b is printed first.
            errors.add(0, "Invalid value for variable " + (String)entry.getKey() + ": '" + inputText + "'\n");
            // Works as a flag: any number of bad fields leaves it at 1.
            errorCount = 1;
         }
      }

      // The expression is evaluated only when every field parsed.
      if (errorCount == 0) {
         this.resultArea.setText("" + this.evaluator.evaluate());
      } else {
         this.resultArea.setForeground(Color.RED);

         errors.forEach((Consumer<String>) (errorText) -> this.resultArea.append(errorText));
      }

      errors.clear();
   }
}
