/*
 * First screen of the Excel import wizard: a block of instructions, a read-only file field with a
 * chooser button, and a preview area for the sheet's columns. Choosing a file remembers its
 * folder, opens the workbook with Apache POI and starts a ConnectionState with the file and
 * workbook. loadWorkbook reads only the first sheet, takes a contract name from the file name,
 * lets subclasses find and validate header and data rows, then builds a SheetHeaderMapper and has
 * the subclass lay out the preview.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.ComponentsV2.toolbar.ToolBarButton;
import CVS.IconLoader;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.PathEscaper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Abstract step of the import wizard screen 1.
 * 
 */
abstract class ExcelImportStep extends ImportWizard {

  /**
   * Kept so releaseResources can unregister it from the chooser button.
   */
  private EventBus3 chooserListener;

  /**
   * Row count limit, lowered to the row count of a loaded sheet
   */
  public static int maxRows = 20;

  /**
   * Captures the starting value of maxRows when the class loads, so each load can reset the limit
   * after an earlier sheet lowered it.
   */
  private static final int DEFAULT_MAX_ROWS = maxRows;

  final byte importMode;

  /**
   * Absolute path of the chosen file; null means no file has been chosen, which keeps canAdvance
   * false.
   */
  String filePath;

  private ComponentPanel previewPanel;

  private EditorField fileField;

  private ComponentButton chooserButton;

  /**
   * Reference to the selected contract
   */
  Contract contract;

  /**
   * Reader over the accepted sheet; it is released before being replaced and when the step is
   * released.
   */
  SheetHeaderMapper sheetReader;

  public ExcelImportStep(String id, byte importMode, String title) {
    super(id, title, Messages.getMessage("Charts", "Import"), (byte) 0);
    this.importMode = importMode;
  }

  @Override
  public void releaseResources() {
    // When canClose() reports true, nothing here is released.
    if (canClose()) return;

    if (chooserButton != null && chooserListener != null) chooserButton.removeFireListener(chooserListener);
    chooserButton = null;
    // previewPanel is assigned only in createSeparator, so this assumes the panel was built.
    previewPanel.removeAll();

    if (sheetReader != null) {
      sheetReader.release();
    }
    sheetReader = null;
    super.releaseResources();
  }


  /**
   * Implementations return -1 when no row is found; loadWorkbook gives up only when both this and
   * findDataRow return -1.
   */
  abstract int findHeaderRow(Sheet sheet);

  abstract int findDataRow(Sheet sheet);

  abstract void layoutColumns(ComponentPanel parent, int headerRow, int dataRow);

  abstract boolean isValidSheet(int header, int data, Sheet sheet);

  abstract void applySelection(OverlaySettings imported);

  @Override
  protected ComponentPanel createSeparator() {

    Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics metrics = FallbackFont.getMetrics(f);

    ComponentPanel ell = new ComponentPanel();
    ell.setLayout(new BoxLayout(ell, BoxLayout.Y_AXIS));
    int lines = 1;
    ell.add(Box.createVerticalStrut(20));
    HashMap<String, String> params = new HashMap<String, String>(1);
    params.put("separator", "\n");
    // The appended newline ends the final message line too, so the loop below also picks it up.
    String msg = Messages.getMessage("Charts", "id_import_graphic_wizard", params) + "\n";
    String current;
    int maxString = 0;
    int pos;
    // Each pass cuts off one line together with its newline; for "A\nB\n" the loop yields "A\n",
    // then "B\n", and stops once no newline remains.
    while ((pos = msg.indexOf("\n")) >= 0) {
      current = msg.substring(0, pos + 1);
      // The fourth line gets the More details link, and a 10 pixel gap follows the second line.
      if (lines == 4) {
        ell.add(createLine(current, true));
      } else {
        ell.add(createLine(current, false));
      }
      if (lines == 2) ell.add(Box.createVerticalStrut(10));

      lines++;
      msg = msg.substring(pos + 1); // remove current line from msg
      // Update width
      maxString = Math.max(maxString, metrics.stringWidth(current));
    }
    // Add the chooser button
    fileField = new EditorField("File field");
    fileField.setFont(f);
    fileField.setEditable(false);
    // The field is 150 pixels wide or fifteen W widths, whichever is larger: a 12 pixel W gives
    // 180.
    int fieldWidth = Math.max(150, metrics.stringWidth("W") * 15);
    // Height is the font height plus two, but never below 20; the button reuses it so it stays
    // square.
    int fieldHeight = Math.max(metrics.getHeight() + 2, 20);
    fileField.setFixedSize(fieldWidth, fieldHeight);
    chooserButton = new ComponentButton("Button file chooser");
    chooserButton.setIcon(IconLoader.loadIcon("Contract Lookup"));
    chooserButton.setFixedSize(fieldHeight, fieldHeight); // Square button
    chooserListener = new EventBus3(this);
    chooserButton.addFireListener(chooserListener);
    // File chooser panel
    ComponentPanel fileChooserPanel = new ComponentPanel();
    fileChooserPanel.setLayout(new BoxLayout(fileChooserPanel, BoxLayout.X_AXIS));
    JLabel fileLabel = new JLabel(Messages.getMessage("Properties", "File"));
    fileLabel.setFont(f);
    // Add stuff to the chooser panel
    fileChooserPanel.add(Box.createHorizontalGlue());
    ComponentPanel chooserPanel = new ComponentPanel();
    chooserPanel.setLayout(new BoxLayout(chooserPanel, BoxLayout.X_AXIS));
    chooserPanel.setBackground(Color.white);
    chooserPanel.add(fileLabel);
    chooserPanel.add(Box.createHorizontalStrut(25));
    chooserPanel.add(fileField);
    chooserPanel.add(chooserButton);
    fileChooserPanel.add(chooserPanel);

    fileChooserPanel.add(Box.createHorizontalGlue());
    fileChooserPanel.setHeight2(fieldHeight);
    fileChooserPanel.setBackground(Color.WHITE);
    // Update width
    maxString = Math.max(maxString, chooserPanel.getPreferredSize().width);
    previewPanel = new ComponentPanel();
    previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.Y_AXIS));
    previewPanel.setBackground(Color.WHITE);
    ComponentPanel vcp = new ComponentPanel();
    vcp.setLayout(new BorderLayout());
    vcp.add(previewPanel);
    vcp.setWidth2(maxString);
    ell.add(Box.createVerticalStrut(10));
    ell.add(fileChooserPanel);
    ell.add(Box.createVerticalStrut(5));
    ell.add(vcp);
    ell.add(Box.createVerticalStrut(5));
    HashMap<String, String> stringFmts = new HashMap<String, String>(2);
    // Fills the commas placeholder with a double quote and button_identifier with the localized
    // Next label.
    stringFmts.put("commas", "\"");
    stringFmts.put("button_identifier", Messages.getMessage("Charts", "Next"));
    ell.add(createLine(Messages.getMessage("Charts", "id_press_next", stringFmts), false));
    ell.add(Box.createVerticalGlue());
    ell.setBackground(Color.WHITE);
    return ell;
  }

  /**
   * Builds one centered text row with 75 pixel margins; when custom is true, a borderless blue
   * link button is added, sized to the text width plus 20 by the font height plus 2, which opens
   * the column help.
   */
  private ComponentPanel createLine(String text, boolean custom) {
    ComponentPanel l = new ComponentPanel();
    Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    FontMetrics metrics = FallbackFont.getMetrics(f);
    JLabel lab = new JLabel(text);
    lab.setHorizontalAlignment(SwingConstants.CENTER);
    lab.setFont(f);
    l.setLayout(new BoxLayout(l, BoxLayout.X_AXIS));
    l.add(Box.createHorizontalStrut(75));
    l.add(lab);
    if (custom) {
      String link = Messages.getMessage("Charts", "More details...");
      int linkWidth = metrics.stringWidth(link) + 20;
      int linkHeight = metrics.getHeight() + 2;
      ToolBarButton b = new ToolBarButton("", null, link);
      b.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      b.setBordered(false);
      b.setForeground(Color.blue);
      b.setBackground(Color.white);
      b.setButtonSize(linkWidth, linkHeight);
      StringActionListener handler = new ColumnHelpListener(this);
      b.addActionListener(handler);
      l.add(b);
    }
    l.add(Box.createHorizontalStrut(75));

    l.setBackground(Color.WHITE);
    return l;
  }

  /**
   * The chooser button's name is the command that opens the dialog; any other command clears the
   * selection and fires Next on the button panel.
   */
  void onButtonAction(String aCommand) {
    if (aCommand.equals("Button file chooser")) {
      JFileChooser chooser = createFileChooser();

      if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;

      File selectedFile = chooser.getSelectedFile();
      // Stored under the same key that createFileChooser reads, so the next dialog opens in this
      // folder.
      FileUtils2.saveLastFolderPath(selectedFile.getParent(), "AImportStep1Screen");

      filePath = selectedFile.getAbsolutePath();
      fileField.setText(selectedFile.getName());
      // This may be null when opening failed; it is still passed on to ConnectionState.
      Workbook workbook = openWorkbook(filePath);

      ConnectionState ll = new ConnectionState(this, selectedFile, workbook);
      ll.start();
    } else {
      filePath = null;
      fileField.setText(null);
      getButtonPanel().fireAction("Next");
    }
  }

  /**
   * Creates a file chooser, initializes the chooser, adds filters and sets the current folder to the last visitted path.
   * 
   * @return Return the created JFileChooser
   */
  private JFileChooser createFileChooser() {
    // Create the file chooser
    JFileChooser chooser = new JFileChooser();
    // Set previous folder
    String lastFolderPath = FileUtils2.getLastFolderPath("AImportStep1Screen");
    if (lastFolderPath != null) chooser.setCurrentDirectory(new File(lastFolderPath));

    addFileFilters(chooser);

    return chooser;

  }

  /**
   * Adds the filters, Xlsx primary and Xls secondary
   * 
   * @param chooser
   *          the chooser to receive the filters
   */
  private void addFileFilters(JFileChooser chooser) {
    FileNameExtensionFilter xlsFileFilter = new FileNameExtensionFilter("Excel 97-2003 Workbook (*.xls)", "xls");
    FileNameExtensionFilter xlsxFileFilter = new FileNameExtensionFilter("Excel Workbook (*.xlsx)", "xlsx");
    chooser.addChoosableFileFilter(xlsxFileFilter);
    chooser.addChoosableFileFilter(xlsFileFilter);
    chooser.setFileFilter(xlsxFileFilter);
  }


  /**
   * Opens the workbook
   * 
   * @param filePath
   *          the path of the file to open
   * @return the workbook, or null if it could not be opened
   */
  private Workbook openWorkbook(String filePath) {
    Workbook workbook = null;
    try {
      // Open document
      workbook = WorkbookFactory.create(new File(filePath));
    } catch (EncryptedDocumentException e) {
      ErrorReporter.report(e, getClass(), "Import Chart data from Excel - The document is encrypted");
    } catch (IOException e) {
      ErrorReporter.report(e, getClass(), "Import Chart data from Excel - Exception reading the document");
    }

    return workbook;
  }

  /** Loads the workbook data
   * 
   * @param file the demanded file
   * @param workbook the opened workbook
   * @return true if the first sheet was accepted
   */
  boolean loadWorkbook(File file, Workbook workbook) {

    if (file == null)
      return false;

    String filename = file.getName().trim();
    String name = extractChartName(filename);

    // Without a name in front of a tilde, any contract set earlier is cleared.
    if (name != null) {
      contract = ContractFactory.getInstance().findContract(name);
    } else
      contract = null;

    try {

      // A null workbook makes this call throw; the catch below reports it and false is returned.
      Sheet sheet = workbook.getSheetAt(0); // only import first sheet

      if (sheet.getPhysicalNumberOfRows() <= 2)
        return false;

      // Reset first so a small earlier sheet does not cap this one: 8 rows give maxRows 8, and 50
      // rows give 20.
      maxRows = DEFAULT_MAX_ROWS;
      if (sheet.getPhysicalNumberOfRows() < maxRows)
        maxRows = sheet.getPhysicalNumberOfRows();

      int headerRow = findHeaderRow(sheet);
      int dataRow = findDataRow(sheet);

      // Only a missing header row and a missing data row together reject the sheet here; a single
      // -1 is left to isValidSheet.
      if (headerRow == -1 && dataRow == -1)
        return false;

      if (isValidSheet(headerRow, dataRow, sheet)) {
        // The old mapper is released before a new one is built on this sheet, then the subclass
        // fills the emptied preview.
        previewPanel.removeAll();
        if (sheetReader != null) {
          sheetReader.release();
        }
        sheetReader = new SheetHeaderMapper(sheet);
        layoutColumns(previewPanel, headerRow, dataRow);
        return true;
      } else {
        previewPanel.removeAll();
        if (sheetReader != null) {
          sheetReader.release();
        }
        return false;
      }

    } catch (Exception e) {
      // Any failure while reading the sheet is reported and ends in false.
      ErrorReporter.report(e, getClass(), " Import Chart data from Excel - Couldn't process file information");
    }

    return false;

  }

  /**
   * Extracts the contract name from the Excel file name
   * 
   * @param filename the filename
   * @return the contract name, if any
   */
  private String extractChartName(String filename) {

    // Takes the unescaped name up to one character before the first tilde: in "ABC_~data.xlsx" the
    // tilde is at 4, giving "ABC". At least two characters must come before the tilde, otherwise
    // null is returned.
    String name = PathEscaper.unescapeFileName(filename);

    // Find the first ~ char; the name ends one character before it
    int tilPos = name.indexOf('~');
    if (tilPos > 1) {
      name = name.substring(0, --tilPos);
      return name;
    }

    return null;

  }


  @Override
  protected boolean canAdvance() {
    return filePath != null;
  }

  /**
   * True once any column field holds text.
   */
  abstract boolean hasColumnText();

  /**
   * "Next" stays disabled until a column is mapped.
   */
  void onColumnsChanged() {
    // Checked on every change, so Next is disabled again once no column field holds text.
    if (hasColumnText()) getButtonPanel().enableControl("Next");
    else getButtonPanel().disableControl("Next");
  }


}
