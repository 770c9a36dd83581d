/*
 * Exports a ChartTable to CSV, XLS or XLSX. exportTabularData asks for a target file in a save
 * dialog and hands the work to a TableExportThread; exportToFile picks the CSV or Excel writer by
 * format and then schedules the file to be opened. Both writers take the selected row range, or
 * every row when nothing is selected, run non-date cells through formatPrice with the chart's
 * restart() char, and log an export event first. Excel output splits rows over sheets of up to
 * 65000 and shares one number style per workbook through a static map.
 */
package CVS.chart.table;

import CVS.chart.AbstractChart;
import CVS.chart.export.ExportFormat;
import CVS.chart.export.ExportTask;
import CVS.chart.SeriesDescriptor;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.FileUtils2;
import CVS.util.Factory;
import CVS.util.LogDestination;
import CVS.util.PathEscaper;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

class ChartExporter {

	/**
	 * One number CellStyle per Workbook, keyed by the workbook instance; entries are removed in
	 * closeWorkbook or when building fails.
	 */
	private static final Map workbookStyles;
	static {
		workbookStyles = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * Returns silently for a null table; any exception, including from the dialog, is reported
	 * with the format in the message.
	 */
	static void exportTabularData(final Component parent, final ChartTable table, final ExportFormat exportType) {
		if(table == null) {
			return;
		}
		try {
			final AbstractChart container = table.getSource();
			// Default file name is the chart's display name, or the localized 'No Chart' text
			// without a source, escaped for use in a path.
			final String cgr = PathEscaper.escapeFileName(container == null ? Messages.getMessage("Charts", "No Chart") : container.getSymbolInfo().getDisplayName());
			final JFileChooser chooser = new JFileChooser();
			final String lastOpenedDirectory = FileUtils2.getLastFolderPath("TabelarDataDialog");
			String cgrDefault = withExtension(exportType, cgr);
			// The remembered folder is joined directly to the default name, so the chooser opens
			// there with the name prefilled.
			if(lastOpenedDirectory != null) {
				chooser.setSelectedFile(new File(lastOpenedDirectory + cgrDefault));
			} else {
				chooser.setSelectedFile(new File(cgrDefault));
			}

			if(exportType == ExportFormat.CSV) {
				chooser.setFileFilter(Factory.createCsvFilter());
			} else if(exportType == ExportFormat.XLS) {
				chooser.setFileFilter(Factory.createXlsFilter());
			} else if(exportType == ExportFormat.XLSX) {
				chooser.setFileFilter(Factory.createXlsxFilter());
			}

			final int returnCode = chooser.showSaveDialog(JOptionPane.getFrameForComponent(parent));
			// Cancelling the dialog ends here with nothing written.
			if(returnCode == JFileChooser.APPROVE_OPTION) {
				final String lop = chooser.getSelectedFile().getParent();
				FileUtils2.saveLastFolderPath(lop, "TabelarDataDialog");
				// The user may type a name without extension; withExtension appends it.
				final String cgr2 = withExtension(exportType, chooser.getSelectedFile().getAbsolutePath());
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("excel_type", exportType.toString());
				// Excel titles get the format name through the excel_type parameter; CSV uses its
				// own message.
				final String cgr3 = (exportType == ExportFormat.CSV) ? Messages.getMessage("Charts", "id_export_to_csv_action") : Messages.getMessage("Charts", "id_export_to_excel_action", params);
				// The title, table, final path and format go to TableExportThread, which is
				// started here.
				final TableExportThread exportThread = new TableExportThread(parent, cgr3, table, cgr2, exportType);
				exportThread.start();
			}
		} catch(Exception e) {
			ErrorReporter.report(e, ChartExporter.class, "Charts - Tabular Data - Export to " + exportType);
		}
	}

	/**
	 * Appends the format's extension when the path lacks it; other formats come back unchanged.
	 * For XLSX, 'ES' becomes 'ES.xlsx' and 'a.xls' becomes 'a.xls.xlsx', since only the exact
	 * suffix is checked.
	 */
	private static String withExtension(ExportFormat format, String filePath) {
		if(format == ExportFormat.CSV && !filePath.endsWith(".csv")) {
			filePath += ".csv";
		} else if(format == ExportFormat.XLS && !filePath.endsWith(".xls")) {
			filePath += ".xls";
		} else if(format == ExportFormat.XLSX && !filePath.endsWith(".xlsx")) {
			filePath += ".xlsx";
		}
		return filePath;
	}

	/**
	 * Null path or table does nothing. The file is opened after writing for every format, even one
	 * that writes nothing; exceptions from the writers are reported here.
	 */
	static void exportToFile(ChartTable table, String path, ExportFormat type) {
		if(path == null || table == null) {
			return;
		}
		try {
			if(type == ExportFormat.CSV) {
				exportCsv(path, table);
			} else if(type == ExportFormat.XLS || type == ExportFormat.XLSX) {
				exportExcel(path, table, type);
			}
			openFile(path);
		} catch(Exception e) {
			ErrorReporter.report(e, ChartExporter.class, "Export Tabular Data: " + path);
		}
	}

	/**
	 * XLS uses the binary HSSF workbook and any other format the XLSX one; sheet name and price
	 * char fall back to 'No Chart' and '4' without a source chart.
	 */
	private static void exportExcel(String path, ChartTable table, ExportFormat type) {
		if(table == null) {
			return;
		}
		final AbstractChart container = table.getSource();
		logExport(container, type);
		final Workbook book = type == ExportFormat.XLS ? new HSSFWorkbook() : new XSSFWorkbook();
		final String sheetName = container == null ? Messages.getMessage("Charts", "No Chart") : container.getSymbolInfo().getDisplayName();
		final char type2 = container == null ? '4' : container.restart();
		writeWorkbook(book, sanitizeSheetName(sheetName), table, type2, path);
	}

	/**
	 * Null or empty input yields an empty name; otherwise file-name escaping is applied and square
	 * brackets become underscores.
	 */
	private static String sanitizeSheetName(String code) {
		if(code == null || code.isEmpty()) {
			return "";
		}
		return PathEscaper.escapeFileName(code).replace('[', '_').replace(']', '_');
	}

	/**
	 * Writes the selected row range, or all rows when the selection is empty, then saves to path.
	 * Min and max selection indices bound the range, so a gapped selection exports everything
	 * between them.
	 */
	private static void writeWorkbook(final Workbook book, final String tempSheetName, final ChartTable table, final char cT, String path) {
		if(table == null) {
			return;
		}
		try {
			// Last row index; -1 for an empty table.
			final int rowCount = table.getRowCount() - 1;
			final int colCount = table.getColumnCount();
			final ListSelectionModel selModel = table.getSelectionModel();
			final TableColumnModel colModel = table.getTableHeader().getColumnModel();
			final TableModel model = table.getModel();

			int startRow = selModel.isSelectionEmpty() ? 0 : selModel.getMinSelectionIndex();
			int endRow = selModel.isSelectionEmpty() ? rowCount : selModel.getMaxSelectionIndex();

			// rowsInSheet counts rows written to the current sheet plus one; currentSheet is the
			// number the next sheet gets.
			int rowsInSheet = 1;
			int currentSheet = 1;
			int currentRow = startRow;
			boolean newSheet = true;
			Sheet sheet = null;

			// The body runs at least once, so an empty table (endRow -1 against startRow 0) still
			// produces a header-only sheet.
			while(true) {
				if(newSheet) {
					sheet = createSheet(book, tempSheetName, currentSheet);
					currentSheet++;
					newSheet = false;
					writeHeader(sheet, colModel);
				}

				if(currentRow <= endRow) {
					writeRow(sheet, table, model, currentRow, colCount, cT);
				}

				rowsInSheet++;
				// Over 65000 data rows the counter goes 2 to 65001, passes the limit, and the next
				// pass opens a new sheet with its own header.
				if(rowsInSheet > 65000) {
					rowsInSheet = 1;
					newSheet = true;
				}

				currentRow++;
				if(currentRow > endRow) {
					break;
				}
			}

			writeFile(book, path);
		} catch(Throwable error) {
			logError(error, "Building Workbook");
			workbookStyles.remove(book);
		}
	}

	/**
	 * The first sheet keeps the plain name; later ones get their number, e.g. 'ES', 'ES (2)', 'ES
	 * (3)'.
	 */
	private static Sheet createSheet(final Workbook book, final String tempSheetName, final int currentSheet) {
		String sheetName = tempSheetName;
		if(currentSheet > 1) {
			sheetName = sheetName + " (" + currentSheet + ")";
		}
		return book.createSheet(sheetName);
	}

	/**
	 * Header text comes from the column model, so it follows the table's current column order; a
	 * failing cell is logged and the rest are still written.
	 */
	private static void writeHeader(final Sheet sheet, final TableColumnModel colModel) {
		final Row headerRow = sheet.createRow(0);
		for(int co = 0; co < colModel.getColumnCount(); ++co) {
			final String title = colModel.getColumn(co).getHeaderValue().toString();
			try {
				headerRow.createCell(co).setCellValue(title);
			} catch(Throwable error) {
				logError(error, "Error creating Excel Sheet Header Cell");
			}
		}
	}

	private static void writeRow(final Sheet sheet, final ChartTable table, final TableModel model, final int currentRow, final int colCount, final char cT) {
		// Placed below the last written row; row 0 holds the header.
		final Row row = sheet.createRow(sheet.getLastRowNum() + 1);
		// One failing cell is logged and the row continues.
		for(int col = 0; col < colCount; ++col) {
			try {
				writeCell(sheet, table, model, currentRow, cT, col, row);
			} catch(Throwable error) {
				logError(error, "Error creating Excel Sheet Cell");
			}
		}
	}

	private static void writeCell(final Sheet sheet, final ChartTable table, final TableModel model, final int currentRow, final char cT, final int col, final Row row) {
		final CellValue cellValue = buildCellValue(table, model, currentRow, col, cT);
		final Cell cell = row.createCell(col);
		if(cellValue.numeric) {
			writeNumericCell(sheet, cellValue, cell);
		} else {
			cell.setCellValue(cellValue.text);
		}
	}

	/**
	 * Date, month, week and time columns, and columns with a null name, keep their text as is.
	 * Other non-empty values go through formatPrice and are marked numeric when the result is not
	 * empty; 'N/A' or a formatting failure gives an empty text cell.
	 */
	private static CellValue buildCellValue(final ChartTable table, final TableModel model, final int currentRow, final int col, final char cT) {
		final String cgr = table.getColumnName(col);
		final Object cgr3 = table.getValueAt(currentRow, col);

		if(isDateColumn(cgr)) {
			return new CellValue(cgr3 == null ? "" : cgr3.toString(), false);
		}
		if(cgr3 == null || cgr3.toString().isEmpty()) {
			return new CellValue("", false);
		}
		final String cgr2 = formatPrice(cgr3.toString(), cT);
		return new CellValue(cgr2, !cgr2.isEmpty());
	}

	/**
	 * Parses the text as a double under the shared '#,##0.00' style, so '1234.5' displays as
	 * 1,234.50; text that does not parse is logged and stored as a string instead.
	 */
	private static void writeNumericCell(Sheet sheet, final CellValue value, final Cell cell) {
		try {
			cell.setCellStyle(getNumberStyle(sheet.getWorkbook()));
			cell.setCellValue(Double.parseDouble(value.text));
		} catch(NumberFormatException pe) {
			logError(pe, "Exception parsing double value at excel data exports from Charts");
			cell.setCellValue(value.text);
		}
	}

	/**
	 * Creates the style on a workbook's first numeric cell and reuses it for every later numeric
	 * cell of that workbook instead of making one per cell.
	 */
	private static CellStyle getNumberStyle(final Workbook book) {
		if(!workbookStyles.containsKey(book)) {
			final DataFormat df = book.createDataFormat();
			final CellStyle cs = book.createCellStyle();
			cs.setDataFormat(df.getFormat("#,##0.00"));
			workbookStyles.put(book, cs);
		}
		return (CellStyle)workbookStyles.get(book);
	}

	/**
	 * The workbook is closed and its cached style removed whether or not writing succeeded. An
	 * IOException is logged, not thrown, so exportToFile still opens the path.
	 */
	private static void writeFile(final Workbook book, String path) {
		try {
			try(final FileOutputStream output = new FileOutputStream(path)) {
				book.write(output);
			}
		} catch(IOException ioe) {
			logError(ioe, "Exception at write");
		} finally {
			closeWorkbook(book);
		}
	}

	private static void closeWorkbook(final Workbook book) {
		workbookStyles.remove(book);
		try {
			book.close();
		} catch(IOException e1) {
			logError(e1, "Exception at closing the workbook");
		}
	}

	private static void logError(final Throwable error, final String errorMessage) {
		ErrorReporter.report(error, ChartExporter.class, "Export to Excel - " + errorMessage);
	}

	/**
	 * Writes a header line, then one comma-separated line per row in range, ending lines with
	 * '\n'. Header cells containing character 44 are wrapped in double quotes; data cells are
	 * written unquoted. Only IOException is caught here; other exceptions reach exportToFile.
	 */
	private static void exportCsv(String path, ChartTable table) {
		logExport(table.getSource(), ExportFormat.CSV);
		try {
			final char cT = table.getSource() == null ? '4' : table.getSource().restart();
			final int rowCount = table.getRowCount() - 1, colCount = table.getColumnCount();
			int startRow = 0, endRow = rowCount;
			final ListSelectionModel selModel = table.getSelectionModel();
			if(!selModel.isSelectionEmpty()) {
				startRow = selModel.getMinSelectionIndex();
				endRow = selModel.getMaxSelectionIndex();
			}
			int currentRow = startRow;
			final TableColumnModel colModel = table.getTableHeader().getColumnModel();
			final File file = new File(path);
			String cT2 = null;
			final FileWriter writer = new FileWriter(file);
			try {
			do {
				// The header is written on the first pass only; the do-while makes that pass
				// happen even for an empty table.
				if(currentRow == startRow) {
					for(int co = 0; co < colCount; ++co) {
						String value = colModel.getColumn(co).getHeaderValue().toString();
						if(value.indexOf(44) >= 0) {
							value = '\"' + value + '\"';
						}
						writer.append(value);
						if(co < colCount - 1) {
							writer.append(',');
						} else {
							writer.append("\n");
						}
					}
				}
				// The row guard keeps an empty table from writing a data line after the header.
				for(int c = 0; c < colCount && currentRow <= endRow; ++c) {
					cT2 = null;
					final String cgr5 = table.getColumnName(c);
					final String cgr6 = getCellText(table, currentRow, c);
					if(cgr6 != null) {
						// Same rule as the Excel path: date-like columns and empty text pass
						// through, everything else is price-formatted; a null value becomes an
						// empty field.
						if(!isDateColumn(cgr5) && !cgr6.isEmpty()) {
							cT2 = formatPrice(cgr6, cT);
						} else {
							cT2 = cgr6;
						}
					}
					if(cT2 == null) {
						cT2 = "";
					}
					writer.append(cT2);
					if(c < colCount - 1) {
						writer.append(',');
					} else {
						writer.append("\n");
					}
				}
			} while(++currentRow <= endRow);
			writer.flush();
			} finally {
				writer.close();
			}
		} catch(IOException e) {
			ErrorReporter.report(e, ChartExporter.class, "Export tabelar data to CSV");
		}
	}

	/**
	 * A null column name counts as a date column, so its values are exported unformatted.
	 */
	private static boolean isDateColumn(final String cgr5) {
		return cgr5 == null || (cgr5.equals(TableHeader.DATE.toString()) || cgr5.equals(TableHeader.YEAR_MONTH.toString()) || cgr5.equals(TableHeader.YEAR_WEEK.toString()) || cgr5.equals(TableHeader.TIME.toString()));
	}

	/**
	 * Null when there is no table, no model or no value; exportCsv writes null as an empty field.
	 */
	private static String getCellText(final ChartTable table, final int currentRow, final int col) {
		if(table == null) {
			return null;
		}
		final TableModel model = table.getModel();
		if(model == null) {
			return null;
		}
		final Object v = table.getValueAt(currentRow, col);
		return v == null ? null : v.toString();
	}

	/**
	 * 'N/A' becomes empty; in decimal mode the text passes through; otherwise parsePrice converts
	 * it with the given char. An exception is reported and yields an empty string, since the
	 * result is only assigned after conversion returns.
	 */
	private static String formatPrice(String value, char cT) {
		String cgr = "";
		try {
			if(value.equals("N/A")) {
				cgr = "";
			} else if(PriceConverter.isDecimal()) {
				cgr += value;
			} else {
				cgr += PriceConverter.parsePrice(value, cT);
			}
		} catch(Exception e) {
			ErrorReporter.report(e, ChartExporter.class, "Get price representation for export");
		}
		return cgr;
	}

	/**
	 * Reports an export event to the server log with contract name, exchange, chart kind and
	 * resolution. Regular and pf charts look up one contract by name; spreads collect one exchange
	 * per leg whose contract is found. Nothing is logged without a chart, and any failure is
	 * reported and swallowed so the export continues.
	 */
	private static void logExport(final AbstractChart container, final ExportFormat type) {
		try {
			if(container == null) {
				return;
			}

			final String symbol = container.getSymbolInfo().getDisplayName();
			StringBuilder exchange = new StringBuilder();
			String name = "";
			String ctype = "";
			String period = "";
			final SeriesDescriptor dse = container.getSymbolInfo();

			if(dse.getChartDescriptor() != null) {
				ctype = "regular";
				name = dse.getChartDescriptor().getName();
				final Contract c = ContractFactory.getInstance().findContract(name);
				if(c != null) {
					exchange = new StringBuilder(c.getInstrument().getExchangeCode());
				}
				period = dse.getChartDescriptor().getType() + "[" + dse.getChartDescriptor().getRange() + "]";
			} else if(dse.getSpreadDescriptor() != null) {
				ctype = "spread";
				name = dse.getSpreadDescriptor().getLabel();
				final ObjectList exchanges = new ObjectList(dse.getSpreadDescriptor().getLegCount());
				for(int i = 0; i < dse.getSpreadDescriptor().getLegCount(); ++i) {
					final String cgrid = dse.getSpreadDescriptor().getLeg(i).getSymbolName();
					final Contract c = ContractFactory.getInstance().findContract(cgrid);
					if(c != null) {
						exchanges.add(c.getInstrument().getExchangeCode());
					}
				}
				// Legs all on exchange A give 'A'; legs on A and B give 'A, B'; no contracts found
				// leaves the exchange empty.
				try {
					boolean same = true;
					if(exchanges.size() > 0) {
						exchange = new StringBuilder((String)exchanges.first());
						for(int i = 1; i < exchanges.size(); ++i) {
							if(!((String)exchanges.get(i)).contentEquals(exchange)) {
								same = false;
								break;
							}
						}
						if(!same) {
							exchange = new StringBuilder();
							for(int i = 0; i < exchanges.size(); ++i) {
								if(i > 0) {
									exchange.append(", ");
								}
								exchange.append((String)exchanges.get(i));
							}
						}
					}
				} catch(Throwable e) {
					ErrorReporter.report(e, ChartExporter.class, "export to excel logging - build exchanges for " + dse.getDisplayName());
				}
				period = dse.getSpreadDescriptor().getType() + "[" + dse.getSpreadDescriptor().getRange() + "]";
			} else if(dse.getPfDescriptor() != null) {
				ctype = "pf";
				name = dse.getPfDescriptor().getName();
				final Contract c = ContractFactory.getInstance().findContract(name);
				if(c != null) {
					exchange = new StringBuilder(c.getInstrument().getExchangeCode());
				}
				period = dse.getPfDescriptor().getBoxSize() + "[" + dse.getPfDescriptor().resolve() + "]";
			}

			final String sentence = (type == ExportFormat.CSV ? "Export to CSV " : "Export to Excel ") + symbol;
			// Fields are joined as key=value pairs each ending in a semicolon, e.g. 'contract=X;
			// exchange=A; type=regular; resolution=...;'.
			final String json = "contract=" + name + "; exchange=" + exchange + "; type=" + ctype + "; resolution=" + period + ";";
			EventReporter.report(sentence, ChartExporter.class, json, LogDestination.SERVER);
		} catch(Throwable e) {
			ErrorReporter.report(e, ChartExporter.class, "export to excel logging");
		}
	}

	private static void openFile(String path) {
		SwingUtils.invokeLater(new ExportTask(path));
	}
}
