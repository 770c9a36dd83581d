/*
 * Builds the text of spreadsheet RTD formulas and writes grids of such formulas to CSV files that
 * are then opened in a spreadsheet program. Every formula builder produces the same
 * =RTD("QST.RTD"<sep>""<sep>"<topic>") shape, using separator() so the argument separator matches
 * the linking method or the default locale's decimal mark. The quote and formula builders swap a
 * region name for a contract's name when a contract is found, while the field-by-type builders
 * pack extra parameters into an '@'-joined topic. extractRequestName and logTopicServerSide go the
 * other way, taking a topic string apart for logging.
 */
package CVS.k.server;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.dde.DdePriceServer;
import CVS.excel.ExcelLinker;
import CVS.excel.OpenOfficePaths;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;

/** 
 * This class provides methods to generate
 * real-time links.
 */
public class RtdLinks 
{
	/**
	 * Returns ';' whenever the linking method is 2; otherwise formats 99.99 in the default locale
	 * and picks ';' when that text holds a comma (e.g. "99,99"), so the separator never clashes
	 * with a decimal comma, and ',' otherwise (e.g. "99.99").
	 */
	public static String separator() {
        if(ExcelLinker.getLinkingMethod() == 2) {
            return ";";
        }
		String numberTest = NumberFormat.getInstance().format(99.99);
		return (numberTest.indexOf(",") >= 0) ? ";" : ","; 
	}
	
    public static void exportCsv(int row, int col, int nrOfRows, int nrOfCols, 
        String[][] linkTexts) {
        try {
            // The name is RTDBook followed by the current time in milliseconds, so exports made at
            // different moments get different files.
            String fileName = 
                "RTDBook" + String.valueOf(System.currentTimeMillis());

            String fullFileName = 
                LogManager2.getInstance().getCurrentDirectory() +
                File.separatorChar + fileName + ".csv";

            File file = new File(fullFileName);
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            try {
				String sep = separator();
				
                // linkTexts is indexed [column][row]: the outer loop walks rows using the length
                // of the first column and the inner loop walks columns, so an empty array fails at
                // linkTexts[0] and is reported by the inner catch rather than thrown.
                for (int i = 0; i < linkTexts[0].length; i++) {
                    for (int j = 0; j < linkTexts.length; j++) {
                        String cell = linkTexts[j][i];
                        if (cell != null) {
                            // Each non-null cell is wrapped in double quotes with inner quotes
                            // doubled, so a formula such as =RTD("QST.RTD",...) stays one CSV
                            // field; a null cell writes only the separator, keeping columns
                            // aligned, and every row ends with a trailing separator.
                            cell = "\"" + cell.replaceAll("\"", "\"\"") + "\"";
                            writer.write(cell + sep);
                        } else {
                            writer.write(sep);
                        }
                    }
                    writer.write(
                        "\n");
                }
            } catch (Throwable e) {
                // A failure while writing is reported, and the file is still closed and opened
                // with whatever was written so far.
                ErrorReporter.report(e, RtdLinks.class);
            }
            // Closing flushes the buffered text before the file is handed to the opener.
            writer.close();
            
            CVS.util.FileUtils2.openFile(file);
            
			// The file is only removed when the JVM exits, so the opened spreadsheet can still
			// read it until then.
			file.deleteOnExit();
			
        } catch (IOException e) {
            ErrorReporter.report(e, RtdLinks.class, " Cannot create RTD link file");
        }               
    }
        
    /** Function export RTD links to calc*/
    public static void exportCsvToCalc(int row, int col, int nrOfRows, int nrOfCols, 
        String[][] linkTexts) {
        // Without a known Calc path nothing is written and the method returns quietly.
        String calc = OpenOfficePaths.getOpenOfficePath();
        if (calc == null) {
            return;
        }        
            
        try {
            String fileName = 
                "RTDBook" + String.valueOf(System.currentTimeMillis());

            String fullFileName = 
                LogManager2.getInstance().getCurrentDirectory() +
                File.separatorChar + fileName + ".csv";

            File file = new File(fullFileName);
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            try {
				// A comma is used here whatever the locale or linking method, unlike exportCsv.
				String sep = ",";
				
                for (int i = 0; i < linkTexts[0].length; i++) {
                    for (int j = 0; j < linkTexts.length; j++) {
                        String cell = linkTexts[j][i];
                        if (cell != null) {
                            cell = "\"" + cell.replaceAll("\"", "\"\"") + "\"";
                            writer.write(cell + sep);
                        } else {
                            writer.write(sep);
                        }
                    }
                    writer.write(
                        "\n");
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, RtdLinks.class);
            }
            writer.close();
            
            EventLog.logEvent("Calc link executed: [calc]: " + calc + 
                "; [file]: " + fullFileName);
                
            // Calc is started as a separate process with the CSV path as its argument; exec
            // returns without waiting for it to finish.
            Runtime.getRuntime().exec(new String[] {calc, 
                fullFileName});
            
			file.deleteOnExit();
			
        } catch (IOException e) {
            ErrorReporter.report(e, RtdLinks.class, " Cannot create link file");
        }               
    }    

	/**
	 * Chooses NUMERIC or TEXT from the field code, then builds a bt(...) topic.
	 */
	public static String rtdFormula(String regionName, String fieldName) {
		return rtdFormulaOfType(regionName, fieldName, valueTypeOf(fieldName));
	}

	/**
	 * Chooses the value type from the field code as given, then builds a quote(...) topic.
	 */
	public static String rtdQuote(String regionName, String fieldName) {
		return rtdQuoteOfType(regionName, fieldName, valueTypeOf(fieldName));
	}

	/**
	 * A region name containing '(' is taken as an expression: the topic becomes field!REGION in
	 * upper case, e.g. field ls and region f(x) give ls!F(X). Otherwise a contract found by the
	 * region name supplies its name, falling back to the raw region name; e.g. region abc with no
	 * contract and field ls give =RTD("QST.RTD","","bt(abc,ls)") with a comma separator.
	 */
	public static String rtdFormulaOfType(String regionName, String fieldNames, ValueType vt) {
		if (regionName.contains("(")) {
			return buildRtdFormula(fieldNames + "!" + regionName.toUpperCase(), vt);
		}
		Contract cmp = ContractFactory.getInstance().findContract(regionName);
		if (cmp == null) {
			return buildRtdFormula("bt(" + regionName + "," + fieldNames + ")", vt);
		}
		return buildRtdFormula("bt(" + cmp.getName() + "," + fieldNames + ")", vt);
	}

	public static String rtdQuoteOfType(String regionName, String fieldNames, ValueType vt) {
		// VO is rewritten to vl before the topic is built; the value type was already chosen by
		// the caller from the name as passed in.
		if (fieldNames.equals("VO")) {
			fieldNames = "vl";
		}

		if (regionName.contains("(")) {
			return buildRtdFormula(fieldNames + "!" + regionName.toUpperCase(), vt);
		}
		Contract cmp = ContractFactory.getInstance().findContract(regionName);
		if (cmp == null) {
			return buildRtdFormula("quote(" + regionName + "," + fieldNames + ")", vt);
		}
		return buildRtdFormula("quote(" + cmp.getName() + "," + fieldNames + ")", vt);
	}

	/**
	 * regionQuery is placed between double quotes without any escaping.
	 */
	public static String buildRtdFormula(String regionQuery, ValueType vt) {
		String sep = separator();

		StringBuffer formulaBuf = new StringBuffer();
		formulaBuf.append("=RTD(");
		formulaBuf.append("\"QST.RTD\"").append(sep).append("\"\"").append(sep).append('\"').append(regionQuery);
		formulaBuf.append("\")");

		return formulaBuf.toString();
	}

	/**
	 * Dispatches on the field code, ignoring case: Volatility goes to the volatility form, the
	 * codes DL, GM, RH, TH and VG to the bond form, FV and FVC to the FV form, and any other code
	 * yields an empty string.
	 */
	public static String rtdFieldByType(String regionName, String fieldName, String secType, String expiry, String style,
			String barrierType, String window, int updateKey, String topType) {
		if (fieldName.equalsIgnoreCase("Volatility")) {
			return rtdVolatilityField(regionName, fieldName, secType, expiry, style, window, updateKey);
		}

		if (!fieldName.equalsIgnoreCase("DL") && !fieldName.equalsIgnoreCase("GM") && !fieldName.equalsIgnoreCase("RH")
				&& !fieldName.equalsIgnoreCase("TH") && !fieldName.equalsIgnoreCase("VG")) {
			if (fieldName.equalsIgnoreCase("FV") || fieldName.equalsIgnoreCase("FVC")) {
				return rtdFvField(regionName, fieldName, secType, expiry, barrierType, window, topType);
			}

			return "";
		}

		// secType undST, in any case, is sent as undLS for the bond form.
		if (secType.equalsIgnoreCase("undST")) {
			secType = "undLS";
		}
		return rtdBondField(regionName, fieldName, secType, expiry, barrierType, window);
	}

	/**
	 * Topic shape is region!'<mapped field>#v2@secType@expiry@barrierType@window', always built as
	 * TEXT; e.g. region R, mapped field M, secType undLS, expiry E, barrier B and window W give
	 * R!'M#v2@undLS@E@B@W'.
	 */
	private static String rtdBondField(String regionName, String fieldName, String secType, String expiry,
			String barrierType, String window) {
		fieldName = DdePriceServer.mapSecType(fieldName);
		fieldName = "'" + fieldName + "#v2@" + secType + "@" + expiry + "@" + barrierType + "@" + window + "'";
		fieldName = buildRtdFormula(regionName + "!" + fieldName, ValueType.TEXT);
		return fieldName;
	}

	/**
	 * Same shape as the bond form, with updateKey appended as a sixth '@' part.
	 */
	private static String rtdVolatilityField(String regionName, String fieldName, String secType, String expiry,
			String barrierType, String window, int updateKey) {
		fieldName = DdePriceServer.mapSecType(fieldName);
		fieldName = "'" + fieldName + "#v2@" + secType + "@" + expiry + "@" + barrierType + "@" + window + "@"
				+ updateKey + "'";
		fieldName = buildRtdFormula(regionName + "!" + fieldName, ValueType.TEXT);
		return fieldName;
	}

	/**
	 * Same shape as the bond form, with topType appended as the last '@' part.
	 */
	private static String rtdFvField(String regionName, String fieldName, String secType, String expiry,
			String barrierType, String window, String topType) {
		fieldName = DdePriceServer.mapSecType(fieldName);
		fieldName = "'" + fieldName + "#v2@" + secType + "@" + expiry + "@" + barrierType + "@" + window + "@"
				+ topType + "'";
		fieldName = buildRtdFormula(regionName + "!" + fieldName, ValueType.TEXT);
		return fieldName;
	}

	/**
	 * Matching is exact and case-sensitive: only the listed codes give NUMERIC, so ls is NUMERIC
	 * while LS, VO and any unknown code are TEXT.
	 */
	public static ValueType valueTypeOf(String fieldName) {
		if ((fieldName.equals("SP")) || (fieldName.equals("ls")) || (fieldName.equals("ak")) || (fieldName.equals("bd"))
				|| (fieldName.equals("hg")) || (fieldName.equals("lw")) || (fieldName.equals("cl"))
				|| (fieldName.equals("cl1")) || (fieldName.equals("cl2")) || (fieldName.equals("nc"))
				|| (fieldName.equals("ps")) || (fieldName.equals("st")) || (fieldName.equals("op"))
				|| (fieldName.equals("op2")) || (fieldName.equals("op1")) || (fieldName.equals("aksz"))
				|| (fieldName.equals("bdsz")) || (fieldName.equals("imaksz")) || (fieldName.equals("imbdsz"))
				|| (fieldName.equals("pnc")) || (fieldName.equals("vl")) || (fieldName.equals("lssz"))) {
			return ValueType.NUMERIC;
		} else {
			return ValueType.TEXT;
		}
	}

	/**
	 * Builds dom(name,symbol,clip) when lotSize is null and dom(name,symbol,lotSize,clip)
	 * otherwise, with name taken from a found contract or else the raw region name; e.g. region
	 * abc, symbol S, no lot size and clip 5 give dom(abc,S,5), wrapped in the same RTD shape as
	 * buildRtdFormula.
	 */
	public static String rtdDomain(String regionName, String symbol, String lotSize, int clip) {
		StringBuffer symbolBuf = new StringBuffer();
		symbolBuf.append("dom(");
		Contract cmp = ContractFactory.getInstance().findContract(regionName);
		if (cmp == null) {
			symbolBuf.append(regionName);
		} else {
			symbolBuf.append(cmp.getName());
		}
		if (lotSize == null) {
			symbolBuf.append(",").append(symbol).append(",").append(clip).append(")");
		} else {
			symbolBuf.append(",").append(symbol).append(",").append(lotSize).append(",").append(clip).append(")");
		}

		String sep = separator();

		StringBuffer formulaBuf = new StringBuffer();
		formulaBuf.append("=RTD(");
		formulaBuf.append("\"QST.RTD\"").append(sep).append("\"\"").append(sep).append('\"').append(symbolBuf);
		formulaBuf.append("\")");

		return formulaBuf.toString();
	}

	/**
	 * Topic is accountBalance!<account>@<field>. The builder comes from a pool, so the String is
	 * taken before the builder is recycled and the builder is not touched afterwards.
	 */
	public static String accountBalanceRtd(String account, String field) {
		StringBuilder formulaBuf = StringBuilderPool.borrow();

		formulaBuf.append("=RTD(");

		formulaBuf.append("\"QST.RTD\"");

		String sep = RtdLinks.separator();

		formulaBuf.append(sep);
		formulaBuf.append("\"\"");
		formulaBuf.append(sep);
		formulaBuf.append('\"');
		formulaBuf.append("accountBalance!");
		formulaBuf.append(account);
		formulaBuf.append('@');
		formulaBuf.append(field);

		formulaBuf.append("\")");

		String rtdTopic = formulaBuf.toString();

		StringBuilderPool.recycle(formulaBuf);

		return rtdTopic;
	}

	/**
	 * Returns the text before the first '(' or '!', whichever comes first, or "" when neither
	 * appears after position 0; e.g. bt(abc,ls) gives bt, ls!F(X) gives ls and (x) gives "". A
	 * null topic is reported and also yields "".
	 */
	public static String extractRequestName(String topic) {
		String reqName = "";
		try {
			int index = -1;
			int pos1 = topic.indexOf('(');
			int pos2 = topic.indexOf('!');
			if (pos1 > 0 && pos2 > 0) {
				index = Math.min(pos1, pos2);
			} else if (pos1 > 0) {
				index = pos1;
			} else if (pos2 > 0) {
				index = pos2;
			}

			if (index > 0) {
				reqName = topic.substring(0, index);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, RtdLinks.class, "Extract request name from topic: " + topic);
		}
		return reqName;
	}

	/**
	 * Sends the topic with the code RQT|RTD| plus its request name, e.g. RQT|RTD|bt; a failure is
	 * reported, not thrown.
	 */
	public static void logTopicServerSide(String topic) {
		try {
			ServiceLocator.getInstance().getAlertSender().logEventWithCode((byte) 1, (byte) 0, (byte) 0, "RQT|RTD|" + extractRequestName(topic), topic);
		} catch (Throwable e) {
			ErrorReporter.report(e, RtdLinks.class, "Log topic server side: " + topic);
		}
	}
}
