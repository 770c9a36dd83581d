/*
 * Wizard page that asks for a new function's display name and identifier and turns them into an
 * IndicatorFormula. createFormPanel builds the two fields from an IdentifierPanel in function
 * mode. onNext rejects blank values and any identifier already known to IndicatorBuilderManager or
 * IndicatorFactory, then creates a fresh formula only when the pair differs from the last accepted
 * one. getFunction and isIdChanged expose the result and whether the last successful Next replaced
 * it.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.util.SwingUtils2;
import CVS.i18n.Messages;
import CVS.chart.IndicatorFactory;
import CVS.indicator.builder.IdentifierPanel;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorBuilderManager;
import CVS.indicator.builder.IndicatorFormula;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class FunctionNamePage extends WizardScreen {
   private EditorField idField;
   private EditorField nameField;
   private IndicatorFormula function;
   private IdentifierPanel idFieldHelper;
   /**
    * Values accepted by the last successful onNext. They start empty, and since blank input is
    * rejected earlier, the first successful pass always creates a formula.
    */
   private String lastId = "";
   private String lastName = "";
   /**
    * True when the last successful onNext created a new formula, false when it kept the previous
    * one.
    */
   private boolean idChanged;
   
   public FunctionNamePage(String name, String title, String header, 
         IndicatorFormula manager) {
      super(name, title, header, manager);
   }
  
   @Override
   public ComponentPanel createFormPanel(IndicatorFormula function) {
       // Returned by getFunction until onNext builds a replacement.
       this.function = function;
       ComponentPanel pagePanel = new ComponentPanel();
       pagePanel.setLayout(new BoxLayout(pagePanel, BoxLayout.Y_AXIS));
       idFieldHelper = new IdentifierPanel(false);
       idFieldHelper.setFunctionMode(true);
       nameField = idFieldHelper.getNameField();
       idField = idFieldHelper.getIdField();
       pagePanel.add(createLabeledRow(Messages.getMessage("IndicatorBuilder", "id_name"), nameField));
       pagePanel.add(createLabeledRow(Messages.getMessage("IndicatorBuilder", "id"), idField));

       pagePanel.setBorder((EmptyBorder) BorderFactory.createEmptyBorder(10, 10, 10, 10));
       return pagePanel;
   }      

  
  @Override
  public ComponentPanel createConfigPanel(Indicator function) {
     return null;
  }
  
  @Override
  public void destroy() {
     // As on the other pages, the fields are disposed only when canClose() reports false.
     if (canClose()) {
        return;
     }
     idFieldHelper = null;
     idField.dispose();
     nameField.dispose();

    super.destroy();
  }

     /**
      * Unlike the sizing in ChartComponentPage, the field keeps its own size here; only the fonts
      * and the row height (font height plus 10, at least 20) are set.
      */
     private ComponentPanel createLabeledRow(String labelText, JComponent component) {
         Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
         FontMetrics fm = FallbackFont.getMetrics(font);
         int rowHeight = Math.max(fm.getHeight() + 10, 20);
         component.setFont(font);

         JLabel label = new JLabel(labelText);
         label.setFont(font);

         ComponentPanel row = new ComponentPanel();
         row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

         row.add(label); // occupa zona fissa (dimensione del testo)
         row.add(Box.createHorizontalStrut(20)); // spazio
         row.add(Box.createHorizontalGlue()); // separa le due parti
         row.add(component); // occupa il resto

         row.setHeight2(rowHeight);

         return row;
     }

  @Override
  protected void onNext() {
     // The name is checked first. Whitespace-only text counts as empty, focus is sent back to the
     // offending field and the page does not advance.
     if (nameField.getText().trim().length() == 0) {
         MessageWindow infoWindow = new MessageWindow("Name field is empty", true, MessageWindow.errorLevel);
         infoWindow.show(this, "Error", true);

         SwingUtils2.scheduleFocus(nameField);

         return;
     }
     
     if (idField.getText().trim().length() == 0) {
         MessageWindow infoWindow = new MessageWindow("ID field is empty", true, MessageWindow.errorLevel);
         infoWindow.show(this, "Error", true);

         SwingUtils2.scheduleFocus(idField);

         return;
     }
     
     // Both the builder's stored functions and the indicator factory are searched, so an id that
     // clashes with either is refused; this warning does not move focus.
     if (IndicatorBuilderManager.getInstance().getFunction(idField.getText()) != null || IndicatorFactory.findIndicator(idField.getText()) != null) {
        MessageWindow infoWindow = new MessageWindow("This ID is used by another function.\nPlease choose another one.", true);
        infoWindow.show(this, Messages.getMessage("General", "Warning"), true);
        return;
     }
     
     // Repeating Next with unchanged text keeps the existing formula object, together with any
     // changes made to it since.
     if (idField.getText().equals(lastId) &&
         nameField.getText().equals(lastName)) {
        idChanged = false;
     }
     else {
        function = new IndicatorFormula(idField.getText());
        function.setLabel(nameField.getText());
        // A new formula starts with a placeholder body that assigns 0 to its own id; for example,
        // id abc gives the text \[abc = 0\].
        function.setFormulaText("\\[" + idField.getText() + " = 0\\]");
        idChanged = true;
     }
     lastId = idField.getText();
     lastName = nameField.getText();
     
     super.onNext();
  }
  
  public IndicatorFormula getFunction() {
     if (function != null) {
        return function;
     }
     else {
        return null;
     }
  }
  
  public boolean isIdChanged() {
     return idChanged;
  }  
}
