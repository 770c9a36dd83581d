/*
 * Holds the settings for one Excel export: sheet name, currency, file path, format and
 * destination. One constructor targets a chosen file; the other targets email, writing an XLS file
 * into the temporary directory.
 */
package CVS.account.risk.monitor;

import CVS.quotes.TempDirManager;
import CVS.G.email.SmtpConfig;
import CVS.contract.CurrencyCode;

class ExportRequest {
	private String filePath;
	private String sheetName;
	/**
	 * Final, so clear leaves it set.
	 */
	private final CurrencyCode currency;
	private ExcelFormat format;
	private ExportDestination destination;
	private String address;
	private SmtpConfig recipients;

	public ExportRequest(String sheetName, CurrencyCode currency,
			String filePath, ExcelFormat format) {
		this.filePath = filePath;
		this.sheetName = sheetName;
		this.currency = currency;
		this.format = format;
		this.destination = ExportDestination.FILE;
	}

	public ExportRequest(String sheetName, CurrencyCode currency,
			String address, SmtpConfig recipients) {
		this.sheetName = sheetName;
		this.currency = currency;
		this.address = address;
		this.recipients = recipients;
		// The file name is the address appended to the temporary directory path.
		this.filePath = TempDirManager.ensureInstance().getTempDir() + address;
		this.destination = ExportDestination.EMAIL;
		this.format = ExcelFormat.XLS;
	}

	/**
	 * Nulls every field except currency; an exporter holding a cleared request refuses to export
	 * and shows no dialog, since destination is null too.
	 */
	public void clear() {
		this.filePath = null;
		this.sheetName = null;
		this.address = null;
		this.recipients = null;
		this.destination = null;
		this.format = null;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public String getSheetName() {
		return this.sheetName;
	}

	public CurrencyCode getCurrency() {
		return this.currency;
	}

	public String getAddress() {
		return this.address;
	}

	public SmtpConfig getRecipients() {
		return this.recipients;
	}

	public ExportDestination getDestination() {
		return this.destination;
	}

	public ExcelFormat getFormat() {
		return this.format;
	}
}
