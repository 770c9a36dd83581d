/*
 * A worker thread that, when run, sends the NewsPrintable to the default printer in portrait
 * orientation; NewsPrintable starts one from its constructor.
 */
package CVS.news.print;

import CVS.print.Printer;
import CVS.util.WorkerThread;

import java.util.Objects;

class PrintJob extends WorkerThread {

    final NewsPrintable printable;

    PrintJob(NewsPrintable printable, String name) {

        super(name);

        this.printable = Objects.requireNonNull(printable);
    }

    @Override
    protected void doWork() {

        Printer.getInstance().printDefault(printable, Printer.portrait);
    }
}
