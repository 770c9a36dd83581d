/*
 * Builds two clipboard renderings of a spread-matrix quote grid, a tab-separated text and an HTML
 * table, once at construction, and serves them through the AWT Transferable interface under three
 * flavors. createHTML and createText each pick the cursor, main and option models from
 * SpreadMatrixData according to the alternate-layout setting. Each then writes either the whole
 * grid or only the selected rows and columns. On Windows, with a provisioning feature present,
 * HTML cells carry ExcelLinker cell formulas instead of displayed values. The object is its own
 * ClipboardOwner and drops both strings when it loses ownership of these same contents.
 */
package CVS.mimevo;

import CVS.Provisioning;
import CVS.OperatingSystem;
import CVS.contract.Contract;
import CVS.contract.ContractField;
import CVS.excel.ExcelLinker;
import CVS.util.ErrorReporter;
import mimevo.loader.SpreadMatrixData;
import app.quote.table.QuoteTableModel;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Objects;

/**
 * The constructor sets all state; after that only lostOwnership changes it, by nulling the two
 * content strings.
 */
class ClipboardTransferable implements ClipboardOwner, Transferable {
    /**
     * Tab-separated cells with '\n' between lines; returned as is for stringFlavor and encoded to
     * bytes for plainTextFlavor.
     */
    private String textContent;
    private String htmlContent;
    /**
     * Each instance keeps its own flavor references; the string and plain-text flavors come from
     * DataFlavor, and the HTML flavor is built in the constructor.
     */
    private DataFlavor stringFlavor;
    private DataFlavor plainTextFlavor;
    private DataFlavor htmlFlavor;

    /**
     * The whole-table builders read the leg field texts and the arithmetical and exchangeTraded
     * flags through this reference.
     */
    final MimeVoCopyAction source;


    /**
     * Both renderings are built eagerly, so the clipboard holds the model values as they were at
     * copy time. A null source throws NullPointerException through requireNonNull. A null or empty
     * rowsSelected means the whole grid; otherwise columnsSelected is used without a null check.
     */
    ClipboardTransferable(MimeVoCopyAction source, ContractField firstSource, ContractField secondSource, boolean marketPricing, boolean syntheticPricing, SpreadMatrixData dm, int rowsSelected[], int columnsSelected[]) {
        this.source = Objects.requireNonNull(source);

        this.stringFlavor = DataFlavor.stringFlavor;
        this.plainTextFlavor = DataFlavor.getTextPlainUnicodeFlavor();
        // The class parameter makes the representation class String, which matches the htmlContent
        // string that getTransferData returns for this flavor.
        this.htmlFlavor = new DataFlavor("text/html;class=java.lang.String", "RTD in HTML");

        // createHTML and createText each catch and report their own Throwable, so one failing
        // still leaves the other built; the failing one keeps whatever it appended before the
        // exception.
        this.htmlContent = createHTML(firstSource, secondSource, marketPricing, syntheticPricing, dm, rowsSelected, columnsSelected);
        this.textContent = createText(firstSource, secondSource, marketPricing, syntheticPricing, dm, rowsSelected, columnsSelected);
    }


    /**
     * With a selection, the text has three header lines and then one line per selected row. Line
     * one holds main row 0 and line two holds main row 1, after the two field texts. Line three
     * holds the pricing label and the feature headers. Each data line holds the option cells, the
     * formula cell and the cursor cells. Example: with columnsSelected {2,3}, line one reads
     * main(0,2) and main(0,3) after the three leading cells.
     */
    private String createText(ContractField firstSource, ContractField secondSource, boolean marketPricing, boolean syntheticPricing, SpreadMatrixData dm, int rowsSelected[], int columnsSelected[]) {
        StringBuffer bufferText = new StringBuffer();
        try {
            QuoteTableModel optionModel;
            QuoteTableModel cursorModel;
            QuoteTableModel mainModel;

            // Two labels and an empty cell open the text, so the matrix values that follow line up
            // after the three leading columns used by every data line.
            bufferText.append("Vertical"); //Col and Row
            bufferText.append('\t');
            bufferText.append("Horizontal"); //Col and Row
            bufferText.append('\t');
            bufferText.append("");
            QuoteTableModel featureModel = dm.getFeatureModel();
            QuoteTableModel formulaModel = dm.getFormulaModel();
            // The alternate layout swaps the contract, table and summary models in for the cursor,
            // main and option models. The feature and formula models are the same in both layouts.
            if (dm.getDataSource().getSettings().isAlternateLayout()) {
                cursorModel = dm.getContractModel();
                mainModel = dm.getTableModel();
                optionModel = dm.getSummaryModel();
            } else {
                cursorModel = dm.getCursorModel();
                mainModel = dm.getMainModel();
                optionModel = dm.getOptionModel();
            }

            //No selection
            if ((rowsSelected == null) || (rowsSelected.length == 0)) {
                // The first line's three leading cells are already written, so appendTextTable
                // continues on that same line instead of starting a new one.
                appendTextTable(mainModel, featureModel, optionModel, formulaModel, cursorModel, marketPricing, bufferText);

            } else {
                // Each selected column adds a tab and then its value, and a null adds an empty
                // cell, so the cell count always equals the selection length.
                for (int i = 0; i < columnsSelected.length; i++) {
                    Object columnValue = mainModel.getValueAt(0, columnsSelected[i]);
                    if (columnValue == null) {
                        bufferText.append('\t');
                        bufferText.append("");
                    } else {
                        bufferText.append('\t');
                        bufferText.append(columnValue.toString());
                    }
                }
                bufferText.append('\n');
                // The two field texts fill the first two cells and an empty string fills the
                // third, which matches the three leading cells of the first line.
                bufferText.append(firstSource.getText());
                bufferText.append('\t');
                bufferText.append(secondSource.getText());
                bufferText.append('\t');
                bufferText.append("");
                for (int i = 0; i < columnsSelected.length; i++) {
                    Object columnValue = mainModel.getValueAt(1, columnsSelected[i]);
                    if (columnValue == null) {
                        bufferText.append('\t');
                        bufferText.append("");
                    } else {
                        bufferText.append('\t');
                        bufferText.append(columnValue.toString());
                    }
                }
                bufferText.append('\n');
                //Line Header Creation
                if (marketPricing) {
                    bufferText.append("Arithmetic (Legs)");
                } else if (syntheticPricing) {
                    bufferText.append("Exchange Traded");
                }
                bufferText.append('\t');
                bufferText.append("");
                bufferText.append('\t');
                bufferText.append("");

                //Line Header Creation
                int columnCount = columnsSelected.length;
                // featureModel has one column per pair of matrix columns, so selected column c
                // reads feature column c/2. Example: with {2,3,5}, positions 0 and 1 both read
                // feature column 1. At position 2, column 5 equals the last selected value and is
                // odd, so feature column 2 is appended and the loop ends.
                for (int i = 0; i <= columnCount - 1; i++) {
                    Object columnValue = featureModel.getValueAt(0, columnsSelected[i] / 2);
                    // an odd last selected column ends the header row
                    if (columnsSelected[i] == columnsSelected[columnCount - 1] && columnsSelected[columnCount - 1] % 2 != 0) {
                        bufferText.append('\t');
                        bufferText.append(columnValue == null ? "" : columnValue.toString());
                        break;
                    }
                    if (columnValue == null) {
                        bufferText.append('\t');
                        bufferText.append("");
                    } else {
                        bufferText.append('\t');
                        bufferText.append(columnValue.toString());
                    }
                }

                //contract numbers, legs numbers and quantity and price printing
                if (columnsSelected.length <= 1) {
                    for (int i = 0; i < rowsSelected.length; i++) {
                        bufferText.append('\n');
                        if (columnsSelected[(columnsSelected.length - 1)] % 2 == 0) {
                            Object rowValue0 = optionModel.getValueAt(rowsSelected[i], 0);
                            if (rowValue0 == null) {
                                bufferText.append("");
                                bufferText.append('\t');
                            } else {
                                bufferText.append(rowValue0.toString());
                                bufferText.append('\t');
                            }
                            bufferText.append("");
                            bufferText.append('\t');
                        } else {
                            bufferText.append("");
                            bufferText.append('\t');
                            Object rowValue2 = optionModel.getValueAt(rowsSelected[i], 1);
                            if (rowValue2 == null) {
                                bufferText.append("");
                                bufferText.append('\t');
                            } else {
                                bufferText.append(rowValue2.toString());
                                bufferText.append('\t');
                            }
                        }
                        // formulaModel has one row per pair of lines: matrix rows 0 and 1 read
                        // row 0, and rows 2 and 3 read row 1.
                        Object rowValue3 = formulaModel.getValueAt((rowsSelected[i] / 2), 0);
                        if (rowValue3 == null) {
                            bufferText.append("");
                            bufferText.append('\t');
                        } else {
                            bufferText.append(rowValue3.toString());
                            bufferText.append('\t');
                        }
                        //Data Table creation
                        for (int j = 0; j < columnsSelected.length; j++) {
                            Object dataValue = cursorModel.getValueAt(rowsSelected[i], columnsSelected[j]);
                            if (dataValue == null) {
                                bufferText.append("");
                                bufferText.append('\t');
                            } else {
                                bufferText.append(dataValue.toString());
                                bufferText.append('\t');
                            }
                        }
                    }
                } else {
                    // With several columns, each data line writes option columns 0 and 1, then the
                    // formula cell for rowsSelected[i]/2, then the cursor cells at the selected
                    // matrix indexes. Example: selected row 5 reads formula row 2.
                    int j;
                    for (int i = 0; i < rowsSelected.length; i++) {
                        bufferText.append('\n');
                        Object rowValue0 = optionModel.getValueAt(rowsSelected[i], 0);
                        if (rowValue0 == null) {
                            bufferText.append("");
                        } else {
                            bufferText.append(rowValue0.toString());
                        }

                        Object rowValue1 = optionModel.getValueAt(rowsSelected[i], 1);
                        if (rowValue1 == null) {
                            bufferText.append('\t');
                            bufferText.append("");
                        } else {
                            bufferText.append('\t');
                            bufferText.append(rowValue1.toString());
                        }
                        Object rowValue2 = formulaModel.getValueAt((rowsSelected[i] / 2), 0);
                        if (rowValue2 == null) {
                            bufferText.append('\t');
                            bufferText.append("");
                        } else {
                            bufferText.append('\t');
                            bufferText.append(rowValue2.toString());
                        }
                        for (j = 0; j < columnsSelected.length; j++) {
                            Object dataValue = cursorModel.getValueAt(rowsSelected[i], columnsSelected[j]);
                            if (dataValue == null) {
                                bufferText.append('\t');
                                bufferText.append("");
                            } else {
                                bufferText.append('\t');
                                bufferText.append(dataValue.toString());
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable is reported and swallowed, and the partial buffer is returned, so the
            // clipboard still gets whatever text was built.
            ErrorReporter.report(e, getClass(), "create text clipboard content");
        }
        return bufferText.toString();
    }

    /**
     * Wraps the table in html, page, table and TBODY tags and opens the first header row with a
     * Vertical cell and a two-column Horizontal cell. One of two helpers then writes the rest, and
     * that helper must close this first row with its own "</tr>".
     */
    private String createHTML(ContractField firstSource, ContractField secondSource, boolean marketPricing, boolean syntheticPricing, SpreadMatrixData dm, int rowsSelected[], int columnsSelected[]) {
        QuoteTableModel optionModel;
        QuoteTableModel cursorModel;
        QuoteTableModel mainModel;
        QuoteTableModel formulaModel;
        QuoteTableModel featureModel;

        // The model lookups run before the try block, so an exception thrown here is not reported
        // by this method and leaves the constructor instead.
        formulaModel = dm.getFormulaModel();
        featureModel = dm.getFeatureModel();

        if (dm.getDataSource().getSettings().isAlternateLayout()) {
            cursorModel = dm.getContractModel();
            mainModel = dm.getTableModel();
            optionModel = dm.getSummaryModel();
        } else {
            cursorModel = dm.getCursorModel();
            mainModel = dm.getMainModel();
            optionModel = dm.getOptionModel();
        }


        StringBuffer bufferHTML = new StringBuffer();

        try {
            bufferHTML.append("<html><page><table>");
            bufferHTML.append("<TBODY>");
            bufferHTML.append("<tr>");
            bufferHTML.append("<th bgcolor=\"#C0C0C0\">Vertical</th>");  //cell row-column
            bufferHTML.append("<th colspan= 2 bgcolor=\"#C0C0C0\">Horizontal</th>");  //cell row-column
            // Formulas are used only when the detected system equals WINDOWS and provisioning
            // reports the given feature; the && means provisioning is queried only on Windows.
            boolean isExcelAddedin = OperatingSystem.detect().equals(OperatingSystem.WINDOWS) && Provisioning.getInstance().hasFeature(4611686018427387906L);

            if ((rowsSelected == null) || (rowsSelected.length == 0)) {
                // Both contracts come from the fields' getContract; the helpers read the first
                // contract's instrument code without a null check, while a null second contract is
                // allowed.
                appendHtmlTable(optionModel, formulaModel, mainModel, featureModel, cursorModel, dm, isExcelAddedin, firstSource.getContract(), secondSource.getContract(), bufferHTML);
            } else {
                appendHtmlSelectedTable(optionModel, formulaModel, mainModel, featureModel, cursorModel, dm, isExcelAddedin, firstSource.getContract(), secondSource.getContract(), columnsSelected, rowsSelected, bufferHTML);
            }

            bufferHTML.append("</TBODY>");
            bufferHTML.append("</table></page></html>");
        } catch (Throwable e) {
            // As with the text, the error is reported and the partial HTML, possibly without
            // closing tags, is returned.
            ErrorReporter.report(e, getClass(), "create html clipboard content");
        }

        return bufferHTML.toString();
    }

    /**
     * Writes the whole grid as HTML rows. It uses the source action's leg texts and its
     * arithmetical and exchangeTraded flags rather than the pricing booleans given to the
     * constructor. In Excel mode, each cell formula is keyed by an instrument code joined to a
     * feature or formula value.
     */
    private void appendHtmlTable(QuoteTableModel optionModel, QuoteTableModel formulaModel, QuoteTableModel mainModel, QuoteTableModel featureModel, QuoteTableModel cursorModel, SpreadMatrixData quoteTableModel, boolean isExcelAddIn, Contract contract, Contract secondcontract, StringBuffer bufferTable) {
        String rowValue = "";
        Contract contractnumber = contract;
        Contract secondContract = secondcontract;
        String Value = "";
        // matrixValue1 keys the row and data formulas; when a second contract exists, its code
        // (matrixValue3) replaces matrixValue1 in the header formulas.
        String matrixValue1 = contractnumber.getInstrument().getCode();
        String matrixValue3 = null;
        if (secondContract != null) {
            matrixValue3 = secondContract.getInstrument().getCode();
        }
        // The bound getColumnCount() - 1 leaves out the last main column. Example: with 9 columns,
        // h runs 0 to 7.
        for (int h = 0; h < mainModel.getColumnCount() - 1; h++) {
            Object columnValue = mainModel.getValueAt(0, h);
            if (matrixValue3 == null) {
                // String concatenation always gives a non-null Value, with a null feature turned
                // into the text "null", so only a null columnValue leaves the cell empty.
                Value = matrixValue1 + featureModel.getValueAt(0, h / 2);
            } else {
                Value = matrixValue3 + featureModel.getValueAt(0, h / 2);
            }
            bufferTable.append("<td>");

            if (columnValue == null || Value == null) {
                bufferTable.append("");
            } else {
                if (!isExcelAddIn) {
                    bufferTable.append(columnValue.toString());
                } else {
                    // Even matrix columns get field code "bd" and odd ones "ak". Example: h = 3
                    // keys feature column 1 with "ak".
                    if (h % 2 == 0) {
                        bufferTable.append(ExcelLinker.buildCellFormula(Value, "bd"));
                    } else {
                        bufferTable.append(ExcelLinker.buildCellFormula(Value, "ak"));
                    }
                }
            }
        }

        // Closes the header row that createHTML opened before calling this method.
        bufferTable.append("</tr>");

        bufferTable.append("<tr>");

        bufferTable.append("<td>");
        // The second row starts with the source action's two leg field texts; the second text
        // spans two columns to sit under the Horizontal header.
        bufferTable.append(source.leg1.getText());
        bufferTable.append("</td>");

        bufferTable.append("<td colspan= 2>");
        bufferTable.append(source.leg2.getText());
        bufferTable.append("</td>");

        // The second header row uses the same keys as the first, but with field codes "ls" for
        // even columns and "vl" for odd ones.
        for (int h = 0; h < mainModel.getColumnCount() - 1; h++) {
            Object columnValue = mainModel.getValueAt(1, h);
            if (matrixValue3 == null) {
                Value = matrixValue1 + featureModel.getValueAt(0, h / 2);
            } else {
                Value = matrixValue3 + featureModel.getValueAt(0, h / 2);
            }
            if (columnValue != null && Value != null) {
                bufferTable.append("<td>");
                if (!isExcelAddIn) {
                    bufferTable.append(columnValue.toString());
                } else {
                    if (h % 2 == 0) {
                        bufferTable.append(ExcelLinker.buildCellFormula(Value, "ls"));
                    } else {
                        bufferTable.append(ExcelLinker.buildCellFormula(Value, "vl"));
                    }
                }
                bufferTable.append("</td>");
            } else {
                bufferTable.append("<td>");
                bufferTable.append("");
                bufferTable.append("</td>");
            }
        }
        bufferTable.append("</tr>");

        //Line header
        bufferTable.append("<tr>");
        // The label cell spans 2 rows and 3 columns, covering the three leading columns of the
        // data rows; arithmetical is checked before exchangeTraded.
        bufferTable.append("<td rowspan= 2 colspan= 3>");
        if (source.arithmetical) {
            bufferTable.append("Arithmetic (Legs)");
        } else if (source.exchangeTraded) {
            bufferTable.append("Exchange Traded");
        }
        bufferTable.append("</td>");
        //Column heading creation
        int horizontalHeaderCount = featureModel.getColumnCount();
        // Each feature header spans two matrix columns and two rows; as with the main model, the
        // last feature column is left out.
        for (int i = 0; i < horizontalHeaderCount - 1; i++) {
            Object columnValue2 = featureModel.getValueAt(0, i);
            if (columnValue2 == null) {
                bufferTable.append("<th rowspan= 2 colspan= 2>");
                bufferTable.append("");
                bufferTable.append("</th>");
            } else {
                bufferTable.append("<th rowspan= 2 colspan= 2>");
                bufferTable.append(columnValue2.toString());
                bufferTable.append("</th>");
            }
        }
        bufferTable.append("</tr>");
        // This empty row takes up the second line covered by the rowspan 2 cells above it, so the
        // data rows start below the headers.
        bufferTable.append("<tr>");
        bufferTable.append("</tr>");

        int columnCount = cursorModel.getColumnCount();

        int rowCount = optionModel.getRowCount();

        // One HTML row per option-model row; unlike the header loops, every cursor column is
        // included here.
        for (int row = 0; row < rowCount; row++) {
            bufferTable.append("<tr>");
            Object rowValue0 = optionModel.getValueAt(row, 0);

            // Two matrix rows share one formula row, so rows 4 and 5 are both keyed by formula row
            // 2.
            rowValue = matrixValue1 + formulaModel.getValueAt((row / 2), 0);

            if (rowValue0 == null || rowValue == null) {
                bufferTable.append("<td>");
                bufferTable.append("");
                bufferTable.append("</td>");
            } else {
                bufferTable.append("<td>");
                if (!isExcelAddIn) {
                    bufferTable.append(rowValue0.toString());
                } else {
                    // On even rows the first cell uses "bd" and the second "ak"; on odd rows they
                    // use "ls" and "vl". Both cells use the same rowValue key.
                    if (row % 2 == 0) {
                        bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "bd"));
                    } else {
                        bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "ls"));
                    }
                }
                bufferTable.append("</td>");
            }

            Object rowValue1 = optionModel.getValueAt(row, 1);
            bufferTable.append("<td>");
            if (rowValue1 == null) {
                bufferTable.append("");
            } else {
                if (!isExcelAddIn) {
                    bufferTable.append(rowValue1.toString());
                } else {
                    if (row % 2 == 0) {
                        bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "ak"));
                    } else {
                        bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "vl"));
                    }
                }
            }
            bufferTable.append("</td>");
            // The formula header is written only on even rows, with rowspan 2 covering the odd row
            // that follows, so odd rows carry one cell fewer in the markup.
            if (row % 2 == 0) {
                Object rowValue2 = formulaModel.getValueAt((row / 2), 0);
                if (rowValue2 == null) {
                    bufferTable.append("<th rowspan= 2>");
                    bufferTable.append("");
                    bufferTable.append("</th>");
                } else {
                    bufferTable.append("<th rowspan= 2>");
                    bufferTable.append(rowValue2.toString());
                    bufferTable.append("</th>");
                }
            }
            //Data Table creation
            for (int col = 0; col < columnCount; col++) {
                Object rowData = cursorModel.getValueAt(row, col);

                String OriginationValue;
                String secondInstrumentValue = null;
                String thirdInstrumentValue = null;
                // A data key pairs the formula value at (row/2, col/2) under the first code with
                // the feature value at the same index under the second code, or under the first
                // code when there is no second contract.
                OriginationValue = matrixValue1 + formulaModel.getValueAt((row / 2), (col / 2));

                if (matrixValue3 != null) {
                    secondInstrumentValue = matrixValue3 + featureModel.getValueAt((row / 2), (col / 2));
                } else {
                    secondInstrumentValue = matrixValue1 + featureModel.getValueAt((row / 2), (col / 2));
                }

                if (rowData == null || secondInstrumentValue == null) {
                    bufferTable.append("<td>");
                    bufferTable.append("");
                    bufferTable.append("</td>");
                } else {
                    bufferTable.append("<td>");
                    if (!isExcelAddIn) {
                        bufferTable.append(rowData.toString());
                    } else {
                        // Arithmetic keys join the two parts with "-" and exchange-traded keys
                        // join them with ":". The parity of col and row then picks the code:
                        // even/even "bd", even col with odd row "ls", odd col with even row "ak",
                        // odd/odd "vl". Example: row 3, col 2 gives "ls". With neither flag set,
                        // the cell is left empty.
                        if (source.arithmetical) {
                            if (col % 2 == 0 && row % 2 == 0) {
                                bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + "-" + secondInstrumentValue, "bd"));
                            } else if (col % 2 == 0 && row % 2 != 0) {
                                bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + "-" + secondInstrumentValue, "ls"));
                            } else if (col % 2 != 0 && row % 2 == 0) {
                                bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + "-" + secondInstrumentValue, "ak"));
                            } else {
                                bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + "-" + secondInstrumentValue, "vl"));
                            }
                        } else if (source.exchangeTraded) {
                            if (col % 2 == 0 && row % 2 == 0) {
                                bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + ":" + secondInstrumentValue, "bd"));
                            } else if (col % 2 == 0 && row % 2 != 0) {
                                bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + ":" + secondInstrumentValue, "ls"));
                            } else if (col % 2 != 0 && row % 2 == 0) {
                                bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + ":" + secondInstrumentValue, "ak"));
                            } else {
                                bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + ":" + secondInstrumentValue, "vl"));
                            }
                        }
                    }
                    bufferTable.append("</td>");
                }
            }
            bufferTable.append("</tr>");
        }
    }

    /**
     * Writes the same layout as appendHtmlTable, but only for the selected matrix indexes. Models
     * are read at the selected indexes, halved for the formula and feature models. The field
     * codes, though, follow the parity of the position within the selection. Example: with {3,4},
     * position 0 (matrix column 3) gets "bd".
     */
    private void appendHtmlSelectedTable(QuoteTableModel optionModel, QuoteTableModel formulaModel, QuoteTableModel mainModel, QuoteTableModel featureModel, QuoteTableModel cursorModel, SpreadMatrixData quoteTableModel, boolean isExcelAddIn, Contract contract, Contract secondcontract, int[] columnsSelected, int[] rowsSelected, StringBuffer bufferTable) {
        String rowValue = "";
        Contract firstcontract = contract;
        Contract secondContract = secondcontract;
        String Value = "";
        String matrixValue1 = firstcontract.getInstrument().getCode();
        String matrixValue3 = null;

        if (secondContract != null) {
            matrixValue3 = secondContract.getInstrument().getCode();
        }
        //Column heading
        for (int h = 0; h < columnsSelected.length; h++) {
            Object columnValue = mainModel.getValueAt(0, columnsSelected[h]);
            String thirdInstrumentValue = null;
            if (matrixValue3 == null) {
                Value = matrixValue1 + featureModel.getValueAt(0, columnsSelected[h] / 2);
            } else {
                Value = matrixValue3 + featureModel.getValueAt(0, columnsSelected[h] / 2);
            }

            if (columnValue == null) {
                bufferTable.append("<td>");
                bufferTable.append("");
                bufferTable.append("</td>");
            } else {
                bufferTable.append("<td>");
                if (!isExcelAddIn) {
                    bufferTable.append(columnValue.toString());
                } else {
                    if (h % 2 == 0) {
                        bufferTable.append(ExcelLinker.buildCellFormula(Value, "bd"));
                    } else {
                        bufferTable.append(ExcelLinker.buildCellFormula(Value, "ak"));
                    }
                }
                bufferTable.append("</td>");
            }
        }
        // Closes the first header row opened by createHTML.
        bufferTable.append("</tr>");

        bufferTable.append("<tr>");
        bufferTable.append("<td>");
        bufferTable.append(source.leg1.getText());
        bufferTable.append("</td>");

        bufferTable.append("<td colspan= 2>");
        bufferTable.append(source.leg2.getText());
        bufferTable.append("</td>");

        // The second header row reads main row 1 at the selected columns, using "ls" for even
        // positions and "vl" for odd ones.
        for (int h = 0; h < columnsSelected.length; h++) {
            Object columnValue = mainModel.getValueAt(1, columnsSelected[h]);
            String thirdInstrumentValue = null;
            if (matrixValue3 == null) {
                Value = matrixValue1 + featureModel.getValueAt(0, columnsSelected[h] / 2);
            } else {
                Value = matrixValue3 + featureModel.getValueAt(0, columnsSelected[h] / 2);
            }

            if (columnValue == null) {
                bufferTable.append("<td>");
                bufferTable.append("");
                bufferTable.append("</td>");
            } else {
                bufferTable.append("<td>");
                if (!isExcelAddIn) {
                    bufferTable.append(columnValue.toString());
                } else {
                    if (h % 2 == 0) {
                        bufferTable.append(ExcelLinker.buildCellFormula(Value, "ls"));
                    } else {
                        bufferTable.append(ExcelLinker.buildCellFormula(Value, "vl"));
                    }
                }
                bufferTable.append("</td>");

            }
        }
        bufferTable.append("</tr>");
        //Line length creation
        bufferTable.append("<tr>");
        // The label cell spans the three leading columns and both header lines, as in the
        // whole-table layout.
        bufferTable.append("<td rowspan= 2 colspan= 3>");
        if (source.arithmetical) {
            bufferTable.append("Arithmetic (Legs)");
        } else if (source.exchangeTraded) {
            bufferTable.append("Exchange Traded");
        }
        bufferTable.append("</td>");

        //Column heading creation
        int length = columnsSelected.length;
        // Only even positions write a two-column feature header, and odd positions add nothing. If
        // the last selected column is even, its header spans one column and the loop stops.
        // Example: with {2,3,4}, position 0 writes feature 1 across two columns, position 1 is
        // skipped, and column 4 is last and even, so feature 2 gets a single-column header.
        for (int i = 0; i <= length - 1; i++) {
            Object columnValue = featureModel.getValueAt(0, columnsSelected[i] / 2);
            // an even last selected column gets a header without column span
            if (columnsSelected[i] == columnsSelected[length - 1] && columnsSelected[length - 1] % 2 == 0) {
                bufferTable.append("<th rowspan= 2>");
                bufferTable.append(columnValue == null ? "" : columnValue.toString());
                bufferTable.append("</th>");
                break;
            }

            if (i % 2 == 0) {
                if (columnValue == null) {
                    bufferTable.append("<th rowspan= 2 colspan= 2>");
                    bufferTable.append("");
                    bufferTable.append("</th>");
                } else {
                    bufferTable.append("<th rowspan= 2 colspan= 2>");
                    bufferTable.append(columnValue.toString());
                    bufferTable.append("</th>");
                }
            }
        }
        bufferTable.append("</tr>");

        // The empty row takes up the second line of the rowspan 2 headers.
        bufferTable.append("<tr>");
        bufferTable.append("</tr>");

        // A single selected column gets the text branch's layout: its parity decides whether
        // option column 0 or option column 1 fills a leading cell, and the other cell is left
        // blank.
        if (columnsSelected.length <= 1) {
            for (int row = 0; row < rowsSelected.length; row++) {

                // The row key reads the formula model at half the selected matrix row, e.g.
                // selected row 7 reads formula row 3.
                rowValue = matrixValue1 + formulaModel.getValueAt((rowsSelected[row] / 2), 0);

                if (columnsSelected[(columnsSelected.length - 1)] % 2 == 0) {
                    bufferTable.append("<tr>");
                    Object rowValue0 = optionModel.getValueAt(rowsSelected[row], 0);
                    if (rowValue0 == null) {
                        bufferTable.append("<td>");
                        bufferTable.append("");
                        bufferTable.append("</td>");
                    } else {
                        bufferTable.append("<td>");
                        if (!isExcelAddIn) {
                            bufferTable.append(rowValue0.toString());
                        } else {
                            // Here the code parity follows the row's position in the selection,
                            // not its matrix row number.
                            if (row % 2 == 0) {
                                bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "bd"));
                            } else {
                                bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "ls"));
                            }
                        }
                        bufferTable.append("</td>");
                    }

                    bufferTable.append("<td>");
                    bufferTable.append("");
                    bufferTable.append("</td>");

                } else {
                    bufferTable.append("<tr>");
                    bufferTable.append("<td>");
                    bufferTable.append("");
                    bufferTable.append("</td>");
                    Object rowValue1 = optionModel.getValueAt(rowsSelected[row], 1);
                    if (rowValue1 == null) {
                        bufferTable.append("<td>");
                        bufferTable.append("");
                        bufferTable.append("</td>");
                    } else {
                        bufferTable.append("<td>");
                        if (!isExcelAddIn) {
                            bufferTable.append(rowValue1.toString());
                        } else {
                            if (row % 2 == 0) {
                                bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "ak"));
                            } else {
                                bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "vl"));
                            }
                        }
                        bufferTable.append("</td>");
                    }

                }
                // The formula header is written at even selection positions only, with rowspan 2
                // covering the next selected line.
                if (row % 2 == 0) {
                    Object rowValue2 = formulaModel.getValueAt((rowsSelected[row] / 2), 0);
                    if (rowValue2 == null) {
                        bufferTable.append("<th rowspan= 2>");
                        bufferTable.append("");
                        bufferTable.append("</th>");
                    } else {
                        bufferTable.append("<th rowspan= 2>");
                        bufferTable.append(rowValue2.toString());
                        bufferTable.append("</th>");
                    }
                }

                //Data Table creation
                for (int col = 0; col < columnsSelected.length; col++) {

                    Object rowData = cursorModel.getValueAt(rowsSelected[row], columnsSelected[col]);

                    if (rowData == null) {
                        bufferTable.append("<td>");
                        bufferTable.append("");
                        bufferTable.append("</td>");
                    } else {
                        bufferTable.append("<td>");
                        if (!isExcelAddIn) {
                            bufferTable.append(rowData.toString());
                        }
                        bufferTable.append("</td>");
                    }
                }
                bufferTable.append("</tr>");
            }
        } else {

            // With several columns, each selected row gets both option cells, a formula header at
            // even positions, and one data cell per selected column.
            for (int row = 0; row < rowsSelected.length; row++) {
                bufferTable.append("<tr>");
                //For first two column data
                Object rowValue0 = optionModel.getValueAt(rowsSelected[row], 0);
                rowValue = matrixValue1 + formulaModel.getValueAt((rowsSelected[row] / 2), 0);
                if (rowValue0 == null) {
                    bufferTable.append("<td>");
                    bufferTable.append("");
                    bufferTable.append("</td>");
                } else {
                    bufferTable.append("<td>");
                    if (!isExcelAddIn) {
                        bufferTable.append(rowValue0.toString());
                    } else {
                        if (row % 2 == 0) {
                            bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "bd"));
                        } else {
                            bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "ls"));
                        }
                    }
                    bufferTable.append("</td>");
                }

                Object rowValue1 = optionModel.getValueAt(rowsSelected[row], 1);
                if (rowValue1 == null) {
                    bufferTable.append("<td>");
                    bufferTable.append("");
                    bufferTable.append("</td>");
                } else {
                    bufferTable.append("<td>");
                    if (!isExcelAddIn) {
                        bufferTable.append(rowValue1.toString());
                    } else {
                        if (row % 2 == 0) {
                            bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "ak"));
                        } else {
                            bufferTable.append(ExcelLinker.buildCellFormula(rowValue, "vl"));
                        }
                    }
                    bufferTable.append("</td>");
                }

                if (row % 2 == 0) {
                    Object rowValue2 = formulaModel.getValueAt((rowsSelected[row] / 2), 0);
                    if (rowValue2 == null) {
                        bufferTable.append("<th rowspan= 2>");
                        bufferTable.append("");
                        bufferTable.append("</th>");
                    } else {
                        bufferTable.append("<th rowspan= 2>");
                        bufferTable.append(rowValue2.toString());
                        bufferTable.append("</th>");
                    }
                }
                //Data Part
                for (int col = 0; col < columnsSelected.length; col++) {
                    Object rowData = cursorModel.getValueAt(rowsSelected[row], columnsSelected[col]);
                    String OriginationValue;
                    String secondInstrumentValue = null;
                    String thirdInstrumentValue = null;
                    // Keys are built from the selected matrix row and column halved, while the
                    // field code below follows the parity of the positions col and row in the
                    // selection.
                    OriginationValue = matrixValue1 + formulaModel.getValueAt((rowsSelected[row] / 2), (columnsSelected[col] / 2));

                    if (matrixValue3 != null) {
                        secondInstrumentValue = matrixValue3 + featureModel.getValueAt((rowsSelected[row] / 2), (columnsSelected[col] / 2));
                    } else {
                        secondInstrumentValue = matrixValue1 + featureModel.getValueAt((rowsSelected[row] / 2), (columnsSelected[col] / 2));
                    }

                    if (rowData == null) {
                        bufferTable.append("<td>");
                        bufferTable.append("");
                        bufferTable.append("</td>");
                    } else {
                        bufferTable.append("<td>");
                        if (!isExcelAddIn) {
                            bufferTable.append(rowData.toString());
                        } else {
                            // Same join and code choice as the whole-table data cells: "-" for
                            // arithmetic, ":" for exchange-traded, and "bd", "ls", "ak" or "vl" by
                            // the two parities.
                            if (source.arithmetical) {
                                if (col % 2 == 0 && row % 2 == 0) {
                                    bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + "-" + secondInstrumentValue, "bd"));
                                } else if (col % 2 == 0 && row % 2 != 0) {
                                    bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + "-" + secondInstrumentValue, "ls"));
                                } else if (col % 2 != 0 && row % 2 == 0) {
                                    bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + "-" + secondInstrumentValue, "ak"));
                                } else {
                                    bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + "-" + secondInstrumentValue, "vl"));
                                }
                            } else if (source.exchangeTraded) {
                                if (col % 2 == 0 && row % 2 == 0) {
                                    bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + ":" + secondInstrumentValue, "bd"));
                                } else if (col % 2 == 0 && row % 2 != 0) {
                                    bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + ":" + secondInstrumentValue, "ls"));
                                } else if (col % 2 != 0 && row % 2 == 0) {
                                    bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + ":" + secondInstrumentValue, "ak"));
                                } else {
                                    bufferTable.append(ExcelLinker.buildCellFormula(OriginationValue + ":" + secondInstrumentValue, "vl"));
                                }
                            }
                        }
                        bufferTable.append("</td>");
                    }
                }
            }
            bufferTable.append("</tr>");
        }
    }

    /**
     * Continues the first text line that createText started and writes the whole grid. createText
     * passes its marketPricing flag as isSyntheticPrice, which chooses the "Arithmetic (Legs)"
     * label; otherwise the source's exchangeTraded flag chooses "Exchange Traded".
     */
    private void appendTextTable(QuoteTableModel mainModel, QuoteTableModel featureModel, QuoteTableModel optionModel,
                                 QuoteTableModel formulaModel, QuoteTableModel cursorModel, boolean isSyntheticPrice, StringBuffer bufferText) {
        //Column count creation
        for (int h = 0; h < mainModel.getColumnCount() - 1; h++) {
            Object columnValue0 = mainModel.getValueAt(0, h);
            if (columnValue0 == null) {
                bufferText.append('\t');
                bufferText.append("");
            } else {
                bufferText.append('\t');
                bufferText.append(columnValue0.toString());
            }
        }
        bufferText.append('\n');
        // The second line uses the source action's leg texts, not the text of the ContractField
        // arguments.
        bufferText.append(source.leg1.getText());
        bufferText.append('\t');
        bufferText.append(source.leg2.getText());
        bufferText.append('\t');
        bufferText.append("");
        // For second row data - row count
        for (int h = 0; h < mainModel.getColumnCount() - 1; h++) {
            Object columnValue1 = mainModel.getValueAt(1, h);
            if (columnValue1 == null) {
                bufferText.append('\t');
                bufferText.append("");
            } else {
                bufferText.append('\t');
                bufferText.append(columnValue1.toString());
            }
        }
        bufferText.append('\n');
        //For third row data - line count
        if (isSyntheticPrice) {
            bufferText.append("Arithmetic (Legs)");
        } else if (source.exchangeTraded) {
            bufferText.append("Exchange Traded");
        }
        bufferText.append('\t');
        //Line header count
        bufferText.append("");
        bufferText.append('\t');
        bufferText.append("");

        int n = featureModel.getColumnCount();

        // Each feature value is written twice because one feature covers two matrix columns.
        // Example: with n = 4 and features A, B, C, the line reads A A B B C C, leaving out the
        // last feature column.
        for (int i = 0; i < n - 1; i++) {
            Object featureValue = featureModel.getValueAt(0, i);
            if (featureValue == null) {
                bufferText.append('\t');
                bufferText.append("");
                bufferText.append('\t');
                bufferText.append("");
            } else {
                bufferText.append('\t');
                bufferText.append(featureValue.toString());
                bufferText.append('\t');
                bufferText.append(featureValue.toString());
            }
        }

        // One line per option-model row; row i reads formula row i/2, so rows 0 and 1 share
        // formula row 0.
        int o = optionModel.getRowCount();
        for (int i = 0; i < o; i++) {
            bufferText.append('\n');
            Object rowValue0 = optionModel.getValueAt(i, 0);
            if (rowValue0 == null) {
                bufferText.append("");
            } else {
                bufferText.append(rowValue0.toString());
            }

            Object rowValue1 = optionModel.getValueAt(i, 1);
            if (rowValue1 == null) {
                bufferText.append('\t');
                bufferText.append("");
            } else {
                bufferText.append('\t');
                bufferText.append(rowValue1.toString());
            }
            Object featureValue = formulaModel.getValueAt((i / 2), 0);
            if (featureValue == null) {
                bufferText.append('\t');
                bufferText.append("");
            } else {
                bufferText.append('\t');
                bufferText.append(featureValue.toString());
            }
            // For Quantityvalue
            for (int j = 0; j < cursorModel.getColumnCount(); j++) {
                Object quantityValue = cursorModel.getValueAt(i, j);

                if (quantityValue == null) {
                    bufferText.append('\t');
                    bufferText.append("");
                } else {
                    bufferText.append('\t');
                    bufferText.append(quantityValue.toString());
                }
            }

        }

    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // A new array on each call, listing the plain Java string first, then the plain-text
        // stream, then HTML.
        return new DataFlavor[]{stringFlavor, plainTextFlavor, htmlFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // DataFlavor.equals compares the MIME type and the representation class, so a text/html
        // flavor with another class is rejected.
        return (flavor.equals(stringFlavor) || flavor.equals(plainTextFlavor) || flavor.equals(htmlFlavor));
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Each plain-text request gets a new stream, so every stream starts at the beginning
        // of the text. After ownership is lost, the string and HTML flavors return null.
        if (flavor.equals(stringFlavor))
            return textContent;
        // The text is encoded in the charset named by the flavor's own "charset" parameter.
        if (flavor.equals(plainTextFlavor))
            return new ByteArrayInputStream(textContent.getBytes(Charset.forName(plainTextFlavor.getParameter("charset"))));
        if (flavor.equals(htmlFlavor))
            return htmlContent;

        // Any flavor not listed in getTransferDataFlavors ends here.
        throw new UnsupportedFlavorException(flavor);
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        // Contents are cleared only when the lost contents are this object; a call about any other
        // Transferable leaves both strings in place.
        if (contents == this) {
            textContent = null;
            htmlContent = null;
        }
    }
}
