/*
 * Worker thread that calls BacktestEngine.step and then sleeps 10 ms, repeating until it is marked
 * finished or interrupted.
 */
package CVS.H.a.quote;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

class BacktestThread extends WorkerThread
   {
      final BacktestEngine engine;


      public BacktestThread(BacktestEngine engine)
         {
            super("TAG-Backtest");

            this.engine =  engine;
         }


      @Override
      public void markFinished()
         {
            if (isFinished())
               return;

            // Joins after flagging, so the caller returns only once doWork has left its loop and
            // no further step can start.
            super.markFinished();

            try
               {
                  join();
               }
            catch (Throwable t)
               {
                  ErrorReporter.report(t, getClass(), "TAG - join the processing thread");
               }
         }


      @Override
      public void doWork()
         {
            while (!isFinished())
               {
                  engine.step();

                  try
                     {
                        Thread.sleep(10);
                     }
                  catch (Throwable t)
                     {
                        // An interrupted sleep ends the loop even if the thread was not marked
                        // finished.
                        break;
                     }
               }
         }
   }
