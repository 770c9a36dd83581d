/*
 * Drives the printing of symbol lists. Each print method opens a PrintPanel, hands its settings to
 * the shared PageBuilder and fills the builder with groups. It then shows the dialog and, if the
 * dialog reports ready, passes itself to the printer in portrait. As the PageRenderer, countPages
 * builds the whole PrintPage and reports one page per column, and paintPage draws the requested
 * column. The printing flag is raised in countPages, lowered after the last column is painted, and
 * polled by awaitCompletion.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.print.PageRenderer;
import CVS.print.Printer;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.awt.Component;
import java.awt.Graphics;

import javax.print.attribute.standard.OrientationRequested;

/**
 * When a user chooses to print contract symbols, this class handles actual
 * rendering of the print document.
 */
public class SymbolPrintable extends LifecycleObject implements PageRenderer {
	static int defaultColumns = 3;
	static int defaultRows = 2;
	private static int timeoutSeconds = 10;

	private Printer printerSettings;
	PrintPage currentPage;
	PageBuilder pageBuilder;
	private boolean printing;

	FontSizes fonts;

	public SymbolPrintable(String[] exchangeCategories) {
		printerSettings = Printer.getInstance();
		fonts = new FontSizes(this);
		printing = false;
		pageBuilder = new PageBuilder(this, exchangeCategories);
	}

	@Override
	public void release() {
		// Release is handed to a one-shot ReleaseHandler on the default timer group with zero
		// delay.
		TimerRegistry.getInstance().getDefaultGroup().attachOnce(new ReleaseHandler(this), 0L);
	}

	@Override
	public int countPages(Graphics g, int pageWidth, int pageHeight) {
		printing = true;

		layoutPage(g, pageWidth, pageHeight);

		return currentPage.getColumnCount();
	}

	@Override
	public void paintPage(Graphics g, int x, int y, int column) {
		PrintColumn p = currentPage.getColumn(column);
		p.draw(g, x, y);

		// Lowers the printing flag only when the last column, index count minus one, is painted;
		// for example, with 3 columns, painting column 2 ends printing.
		if (column == currentPage.getColumnCount() - 1)
			printing = false;
	}

	public void printAllSymbols(Component parent) {
		PrintPanel dialog = new PrintPanel(this);
		pageBuilder.setLayout(dialog.getSettings());
		pageBuilder.addAllExchanges();
		dialog.showPopupOnTop(parent, true);

		if (dialog.isReady()) {
			printerSettings.printWithOptions(this, OrientationRequested.PORTRAIT, true);
		}

		dialog.dispose();
	}

	public void printSymbolsInList(Component parent) {
		PrintPanel dialog = new PrintPanel(this);
		pageBuilder.setLayout(dialog.getSettings());
		pageBuilder.addAllCategories();
		dialog.showPopupOnTop(parent, true);

		if (dialog.isReady()) {
			printerSettings.printWithOptions(this, OrientationRequested.PORTRAIT, true);
		}

		dialog.dispose();
	}

	public void printExchange(Component parent, String exchange) {
		PrintPanel dialog = new PrintPanel(this);
		pageBuilder.setLayout(dialog.getSettings());
		pageBuilder.addExchange(exchange);
		dialog.showPopupOnTop(parent, true);

		if (dialog.isReady()) {
			printerSettings.printWithOptions(this, OrientationRequested.PORTRAIT, true);
		}

		dialog.dispose();
	}

	public void printCategory(Component parent, String category) {
		PrintPanel dialog = new PrintPanel(this);
		pageBuilder.setLayout(dialog.getSettings());
		pageBuilder.addCategory(category);
		dialog.showPopupOnTop(parent, true);

		if (dialog.isReady()) {
			printerSettings.printWithOptions(this, OrientationRequested.PORTRAIT, true);
		}

		dialog.dispose();
	}

	final void awaitCompletion() {
		int delay = 0;

		// Polls once a second. After timeoutSeconds polls, 10 here, the flag is cleared and a
		// timeout exception is reported through ErrorReporter, which ends the loop. An interrupted
		// sleep is reported the same way without counting a second, and polling goes on.
		while (printing) {
			try {
				if (delay == timeoutSeconds) {
					printing = false;
					throw new Exception("Printing timed out (" + timeoutSeconds + ") secconds");
				}
				Thread.sleep(1000);
				delay++;
			} catch (Throwable ouch) {
				ErrorReporter.report(ouch, getClass());
			}
		}
	}

	final void layoutPage(Graphics graphics, int pageWidth, int pageHeight) {
		currentPage = pageBuilder.buildPage(pageHeight, pageWidth, graphics);
	}

}
