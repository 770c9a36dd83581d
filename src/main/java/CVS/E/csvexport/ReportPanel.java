/*
 * Window for the mass price export: a read-only, word-wrapping text area in a scroll pane above a
 * ControlPanel whose Start and Stop commands arrive through onCommand. Start clears the output,
 * swaps the enabled button, asks for a directory and hands it with the shared running flag to
 * PriceReportLauncher. Stop only clears that flag; the export polls it, and finishExport reads it
 * to decide whether to show the done window. Text from the export reaches the text area through
 * appendOutput.
 */
package CVS.E.csvexport;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class ReportPanel
      extends PopupContent {

   private JTextArea outputArea;

   private ControlPanel controlPanel;

   private JScrollPane scrollPane;

   /**
    * Set true by start and false by stop; passed to each ReportWriter, which polls it.
    */
   final AtomicBoolean running = new AtomicBoolean(false);

   /**
    * Holds the directory chosen in the save dialog, not a single file.
    */
   File outputFile;

   public ReportPanel() {
      initComponents();
      layoutComponents();
   }

   @Override
   public void cleanUp() {
      if (canClose()) {
         return;
      }
      super.cleanUp();
      outputArea = null;
      scrollPane = null;
      outputFile = null;
      // The listener is detached before the control panel cleans up, so its buttons and key
      // bindings no longer send commands here.
      controlPanel.removeListener(getActionListener());
      controlPanel.cleanUp();
   }

   private void initComponents() {
      configureFrame();
      createOutputArea();
      createScrollPane();
      createControlPanel();
   }

   private void configureFrame() {
      setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Generate Mass Price Report"); //$NON-NLS-1$
      setResizable(true);
      setFont(getFont());
      setBackground(Color.WHITE);
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
   }

   private void createOutputArea() {
      outputArea = new JTextArea();
      outputArea.setEditable(false);
      outputArea.setLineWrap(true);
      outputArea.setWrapStyleWord(true);
      outputArea.setFont(getFont());
   }

   private void createControlPanel() {
      controlPanel = new ControlPanel();
      controlPanel.addListener(getActionListener());
   }

   private void layoutComponents() {
      setLayout(new BorderLayout());
      add(scrollPane, BorderLayout.CENTER);
      add(controlPanel, BorderLayout.SOUTH);
   }

   private void createScrollPane() {
      scrollPane = new JScrollPane(outputArea,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setPreferredSize(new Dimension(800, 500));
      scrollPane.getVerticalScrollBar().setUnitIncrement(20);
   }

   @Override
   public Font getFont() {
      // Prefers the factory's plain default font and falls back to the component's own font only
      // when the factory returns null.
      Font s = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      if (s == null) {
         return super.getFont();
      }
      return s;
   }

   @Override
   protected void onCommand(String e) {
      switch (e) {
         case "Start": //$NON-NLS-1$
            start();
            break;
         case "Stop": //$NON-NLS-1$
            stop();
            break;
         default:
            super.onCommand(e);
            break;
      }
   }

   private void start() {
      // A disabled Start is ignored, which also blocks a Start sent through the key binding while
      // a run is active.
      if (!controlPanel.isControlEnabled("Start")) { //$NON-NLS-1$
         return;
      }
      running.set(true);
      outputArea.setText(""); //$NON-NLS-1$
      // Buttons switch before the dialog opens; if the dialog is not approved, chooseOutputFile
      // switches them back.
      setButtonState("Start", "Stop"); //$NON-NLS-1$ //$NON-NLS-2$
      chooseOutputFile();
   }

   private void chooseOutputFile() {
      JFileChooser fileChooser = createFileChooser();
      int result = fileChooser.showSaveDialog(this);
      // Any result other than approval, such as cancel or an error, restores the buttons and
      // launches nothing.
      if (result != JFileChooser.APPROVE_OPTION) {
         setButtonState("Stop", "Start"); //$NON-NLS-1$ //$NON-NLS-2$
         return;
      }
      outputFile = fileChooser.getSelectedFile();
      outputArea.append("Start Creating the Report.\n"); //$NON-NLS-1$
      // The shared flag is passed along so that a later Stop can end the run started here.
      PriceReportLauncher.launch(this, outputFile, running);
   }

   private JFileChooser createFileChooser() {
      JFileChooser fileChooser = new JFileChooser();
      fileChooser.setDialogTitle("Select Directory to Save the CVS Files"); //$NON-NLS-1$
      fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      return fileChooser;
   }

   private void stop() {
      if (!controlPanel.isControlEnabled("Stop")) { //$NON-NLS-1$
         return;
      }
      outputArea.append("The Report creation was stopped.\n"); //$NON-NLS-1$
      setButtonState("Stop", "Start"); //$NON-NLS-1$ //$NON-NLS-2$
      // Clearing the flag is what ends the export: ReportWriter checks it between exchanges and
      // deletes its files when it is false at the end.
      running.set(false);
   }

   private void setButtonState(String disableButton, String enableButton) {
      controlPanel.disableControl(disableButton);
      controlPanel.enableControl(enableButton);
   }

   public void appendOutput(String text) {
      outputArea.append(text);
   }

   public void finishExport() {
      // After Stop the done window is not shown; otherwise its task is scheduled with invokeLater.
      if (!running.get()) {
         return;
      }

      SwingUtils.invokeLater(new ShowExportDoneTask(this));
   }
}
