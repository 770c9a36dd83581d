/*
 * Runs the news view's print on a WorkerThread, disabling the pane's Print action first and
 * enabling it again afterwards, also when print throws an Exception that is caught.
 */
package CVS.news.ui;

import CVS.util.WorkerThread;

import java.util.Objects;

class PrintTask2 extends WorkerThread
{
    final NewsContentPane contentPane;

    PrintTask2(NewsContentPane contentPane, String title)
    {
        super(title);
        Objects.requireNonNull(contentPane);

        this.contentPane = contentPane;
    }


    public void doWork()
    {
        contentPane.getAction("Print").setEnabled(false);

        try
        {
            contentPane.view.print();
        }
        catch( Exception t )
        {
            contentPane.getAction("Print").setEnabled(true);
        }

        contentPane.getAction("Print").setEnabled(true);
    }   
}
