/*
 * Thread that writes recap debug text for one account to a log file in the log manager's current
 * directory, replacing any earlier file with the same name. Failures are reported against
 * TradesRecap and are not thrown out of the thread.
 */
package CVS.trades.recap2;

import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;

import java.io.File;
import java.io.FileWriter;
import java.util.Objects;

class DebugFileWriter extends Thread {

	final AccountDescription account;
	final String content;

	DebugFileWriter(TradesRecap owner, AccountDescription account, String content) {

		this.account = account;
		this.content = content;
		// owner is only checked for null; it is not kept.
		Objects.requireNonNull(owner);
	}

	public void run() {

		try {
			// The @ is replaced so the account name fits in a file name; for example a@b gives
			// TradesRecap_a_AT_b.log.
			String accountName = account.toString().replaceAll("@", "_AT_");

			String fileName = LogManager2.getInstance().getCurrentDirectory()+File.separator+"TradesRecap_"+accountName+".log";

			FileWriter fileWriter = null;
			try {
				fileWriter = new FileWriter(fileName);
				fileWriter.write(content);
				fileWriter.flush();
			} catch (Throwable t) {
				ErrorReporter.report(t, TradesRecap.class, "exception trying to write debug file to " + fileName);
			}finally {
				try {
					fileWriter.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, TradesRecap.class, "exception trying to write the debug file for " + account);
		}
	}
}
