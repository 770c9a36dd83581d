/*
 * Small tool that looks up a contract by the text typed in its field and prints what was found.
 * Submit reaches performSubmit through SubmitListener. The GUI or SRV radio choice picks which
 * ContractFactory lookup is used. The output area is then rewritten with the matched contract's
 * class, name and display name, followed by the same three values for the result of
 * resolveWithDefaults. A task queued from the constructor puts keyboard focus in the input field.
 */
package CVS.test;

import CVS.ComponentsV2.PopupContent;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ContractTestDialog extends PopupContent {
   /**
    * Package-private so FocusInputTask can request focus on it.
    */
   JTextField inputField;
   private JButton submitButton;
   private JRadioButton guiRadio;
   private JRadioButton srvRadio;
   private JTextArea outputArea;

   public ContractTestDialog() {
      setTitle("Test Contracts");
      setPopupSize(500, 300);

      JLabel inputLabel = this.createContractLabel();
      this.inputField = this.createInputField();
      this.submitButton = this.createSubmitButton();
      this.outputArea = this.createOutputArea();
      this.guiRadio = new JRadioButton("GUI");
      this.srvRadio = new JRadioButton("SRV");
      ButtonGroup radioGroup = new ButtonGroup();
      radioGroup.add(this.guiRadio);
      radioGroup.add(this.srvRadio);
      // GUI is preselected, so a submit made without touching the radios uses findContract.
      this.guiRadio.setSelected(true);
      JPanel topPanel = new JPanel();
      topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
      topPanel.add(inputLabel);
      topPanel.add(Box.createHorizontalGlue());
      topPanel.add(this.guiRadio);
      topPanel.add(this.srvRadio);
      JPanel inputPanel = new JPanel();
      inputPanel.setLayout(new GridLayout(2, 1));
      inputPanel.add(topPanel);
      inputPanel.add(this.inputField);
      JPanel submitPanel = new JPanel();
      submitPanel.setLayout(new BorderLayout(10, 10));
      // The button sits to the right of the label-and-field grid, and the grid takes the remaining
      // width.
      submitPanel.add(this.submitButton, "East");
      submitPanel.add(inputPanel, "Center");
      JScrollPane outputScroll = new JScrollPane(this.outputArea);
      this.setLayout(new BorderLayout(10, 10));
      this.add(submitPanel, "North");
      this.add(outputScroll, "Center");
      this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      // Queued rather than called directly, so the focus request runs after the constructor has
      // finished building the panel.
      SwingUtils.invokeLater(new FocusInputTask(this));
   }

   private JLabel createContractLabel() {
      JLabel scnlabel = new JLabel("Contract:");
      // Minimum, maximum and preferred sizes are all set to 200 by 20, so BoxLayout neither
      // stretches nor shrinks the label.
      Dimension idim = new Dimension(200, 20);
      scnlabel.setMinimumSize(idim);
      scnlabel.setMaximumSize(idim);
      scnlabel.setPreferredSize(idim);
      return scnlabel;
   }

   private JTextField createInputField() {
      JTextField scnfield = new JTextField();
      Dimension idim = new Dimension(200, 20);
      scnfield.setMinimumSize(idim);
      scnfield.setMaximumSize(idim);
      scnfield.setPreferredSize(idim);
      return scnfield;
   }

   private JButton createSubmitButton() {
      JButton button = new JButton("Submit");
      Dimension idim = new Dimension(80, 20);
      button.setMinimumSize(idim);
      button.setMaximumSize(idim);
      button.setPreferredSize(idim);
      button.addActionListener(new SubmitListener(this));
      return button;
   }

   private JTextArea createOutputArea() {
      JTextArea outArea = new JTextArea();
      outArea.setEditable(false);
      return outArea;
   }

   final void performSubmit() {
      try {
         // Output is cleared first, so each submit shows only its own lookup.
         this.clearOutput();
         String scn = this.inputField.getText();
         if (this.guiRadio.isSelected()) {
            this.appendOutput("Text GUI: \"" + scn + "\"");
         } else {
            this.appendOutput("Text SRV: \"" + scn + "\"");
         }

         Object selected = null;
         ContractFactory resv = ContractFactory.getInstance();
         Contract csel;
         // GUI mode matches with findContract and SRV mode with findContractByName; either may
         // return null, which is printed as the text null instead of throwing.
         if (this.guiRadio.isSelected()) {
            csel = resv.findContract(scn);
         } else {
            csel = resv.findContractByName(scn);
         }

         this.appendOutput("");
         this.appendOutput("Contract CLS: " + (csel == null ? null : csel.getClass()));
         this.appendOutput("Contract GUI: " + (csel == null ? null : csel.getName()));
         this.appendOutput("Contract SRV: " + (csel == null ? null : csel.getDisplayName()));

         // Nested try, so a failure in resolveWithDefaults is reported while the lookup lines
         // already written stay visible; the outer catch takes any other Throwable.
         try {
            Contract c0 = resv.resolveWithDefaults(csel);
            this.appendOutput("");
            this.appendOutput("Resolved CLS: " + (c0 == null ? null : c0.getClass()));
            this.appendOutput("Resolved GUI: " + (c0 == null ? null : c0.getName()));
            this.appendOutput("Resolved SRV: " + (c0 == null ? null : c0.getDisplayName()));
         } catch (Exception ex) {
            Object cleared = null;
            ErrorReporter.report(ex, this.getClass());
         }
      } catch (Throwable ex) {
         ErrorReporter.report(ex, this.getClass(), "Test - perform submit");
      }

   }

   private void clearOutput() {
      this.outputArea.setText("");
   }

   /**
    * Rebuilds the whole text on each call and adds a newline only when text already exists: on an
    * empty area "A" becomes "A", and appending "" then "B" gives "A\n\nB", which is how the blank
    * separator lines appear.
    */
   private void appendOutput(String line) {
      String content = this.outputArea.getText();
      if (content.isEmpty()) {
         this.outputArea.setText(line);
      } else {
         String newContent = content + "\n" + line;
         this.outputArea.setText(newContent);
      }

   }
}
