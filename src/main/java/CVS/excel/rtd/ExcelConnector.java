/*
 * Mirrors live worksheet formulas into QuoteEvent values by driving a hidden Excel instance over
 * COM. Callers queue sources with scheduleRegister and scheduleUnregister, and the first register
 * starts run(). run() launches each Excel session on an ExcelRunner thread that calls runExcel.
 * Each pass of a session writes a formula for every pending source, clears cells queued for
 * removal, then reads every registered cell and pushes changed text to its source. A session that
 * returns -1 makes run() move the registrations back to pending and start a fresh Excel, while
 * release() suspends the loop and waits for the thread to end.
 */
package CVS.excel.rtd;

import CVS.platform.log.FileLogger;
import values.DoubleValue;
import values.LongValue;
import values.StringValue;
import CVS.util.StringBuilderPool;
import CVS.collections.ObjectList;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.JacobObject;
import com.jacob.com.ROT;
import com.jacob.com.Variant;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Vector;

class ExcelConnector extends Thread
{
   /**
    * Counts ExcelRunner instances; each runner puts the current value into its thread name and
    * then increments it.
    */
   static int runnerCount = 0;

   private boolean retryRequested;

   /**
    * Sources waiting for a cell. scheduleRegister fills it, and so does run() after a restart;
    * registerPending drains it as each formula write succeeds.
    */
   private Vector pending;

   /**
    * Sources whose cells must be cleared. unregisterPending drops every entry after one pass,
    * whether or not a registration was found for it.
    */
   private Vector unregistering;

   /**
    * Live cell registrations. This is the only list processRegistered reads, and the one whose
    * sources go back to pending on a restart.
    */
   private Vector registered;

   /**
    * Last row number used. nextKey pre-increments it, so the first key after a reset is K2.
    */
   private int keySeq = 1;

   /**
    * Counters updated under this object's lock by the session loop; what each field means is left
    * to QuoteAttributes.
    */
   private QuoteAttributes stats;

   /**
    * Time in ms of the last restart request, or 0 when none is open. It is kept across sessions,
    * so the next session's first good pass can record how long recovery took.
    */
   private long retryStart = 0;

   private QuoteStateFlags state = new QuoteStateFlags();

   public ExcelConnector()
   {
      super("XL Connector");
      this.retryRequested = false;
      this.pending = new Vector();
      this.unregistering = new Vector();
      this.registered = new Vector();
      this.stats = new QuoteAttributes();
      this.stats.setLastUpdate(System.currentTimeMillis());
   }

   /**
    * Stops the connector and blocks for up to 10 s, polling every 10 ms, until run() has
    * deactivated the state. A second call, or a call while dirty, does nothing.
    */
   public void release()
   {
      if (state.isSuspended() || state.isDirty())
      {
         return;
      }
      
      FileLogger.log("Releasing");
      
      // Suspending makes the session loop exit and clear every cell, then call resume; after that
      // run() sees status 1 and deactivates.
      state.suspend();

      long timeoutTime = System.currentTimeMillis() + 10000;

      for (; state.isActive() && System.currentTimeMillis() < timeoutTime;)
      {
         try
         {
            Thread.sleep(10);
         }
         catch (Throwable exc)
         {
            break;
         }
      }

      // If the thread did not finish in time, the flag is cleared here so that a later
      // scheduleRegister can start the connector again.
      if (state.isActive())
      {
         FileLogger.log("Stop Timeout");
         FileLogger.flush();
         state.deactivate();
      }
   }

   /**
    * Runs sessions until one ends with a status other than -1. A -1 is retried once a second until
    * a session succeeds, the connector is suspended or the state turns dirty. JACOB's native
    * library is loaded and ThrottleOverride installed once, around all sessions.
    */
   @Override
   public void run()
   {
      FileLogger.log("Start");

      JacobLoader.getInstance().loadLibrary();

      ThrottleOverride.install();

      int status = startExcelRunner();

      for (; status == -1 && !state.isSuspended() && !state.isDirty(); status = startExcelRunner())
      {
         FileLogger.log("Retry");

         try
         {
            Thread.sleep(1000);
         }
         catch (Throwable exc)
         {
            break;
         }

         // Every live registration's source goes back into pending, so the next session writes
         // fresh formulas in its new workbook, and registered is emptied so no old cell is read.
         // Keys restart only when nothing else was waiting: three registrations and an empty queue
         // come back as K2, K3, K4.
         synchronized (pending)
         {
            if (pending.size() == 0)
            {
               keySeq = 1;
            }

            Iterator i = registered.iterator();

            for (; i.hasNext();)
            {
               ExcelRegistration reg = (ExcelRegistration) i.next();
               pending.addElement(reg.getSource());

               logEntry(reg.getSource(), "register at retry");
            }

            registered.removeAllElements();
         }

         // Restart bookkeeping. The index grows by quality, which processRegistered last set to
         // the number of registrations it read.
         synchronized (stats)
         {
            stats.setLastTrade(System.currentTimeMillis());
            int x = stats.getDecimals();
            stats.setDecimals(x + 1);
            stats.setIndex(stats.getIndex() + stats.getQuality());
         }
      }

      ThrottleOverride.uninstall();

      FileLogger.log("Stop");
      FileLogger.flush();

      // Clearing the active flag ends release()'s wait and lets a later scheduleRegister start the
      // connector again.
      state.deactivate();
   }

   /**
    * Runs one Excel session on a new ExcelRunner thread and polls every 10 ms until it ends. If
    * this wait is interrupted, the exit code is read early, and a runner still going holds its
    * initial 0, which run() treats as done.
    */
   private int startExcelRunner()
   {
      ExcelRunner runner = new ExcelRunner(this);
      runner.start();

      for (; runner.isRunning();)
      {
         try
         {
            Thread.sleep(10);
         }
         catch (Throwable exc)
         {
            break;
         }
      }

      return runner.getExitCode();
   }

   /**
    * Runs one COM session on the calling runner thread, from InitMTA to Release. Registrations
    * made here hold Dispatch handles to cells of this session's workbook.
    */
   final int runExcel()
   {
      // 1 when finished, -1 when Excel has to be started again
      int status = 1;

      // These six counters restart at zero for every session; the others keep counting across
      // sessions.
      synchronized (stats)
      {
         stats.setMode(0);
         stats.setLevel(0);
         stats.setExpiry(0L);
         stats.setRetries(0);
         stats.setLimit(0);
         stats.setEndTime(0L);
      }

      FileLogger.log("Init COM");

      ComThread.InitMTA();
      
      try
      {
         FileLogger.log("Open Excel");

         ActiveXComponent excel = new ActiveXComponent("Excel.Application");

         try
         {
            // The workbook is never shown; each formula goes into the active sheet's cell named by
            // its key.
            Dispatch.put(excel, "Visible", new Variant(false));

            Dispatch workbooks = excel.getProperty("Workbooks").toDispatch();
            Dispatch workbook = Dispatch.get(workbooks, "Add").toDispatch();             
            Dispatch sheet = Dispatch.get(workbook, "ActiveSheet").toDispatch();

            // Each pass, about every 10 ms, writes new formulas, clears removed cells, then reads
            // all cells. Registering runs first, so a source queued for both in one interval is
            // written and then cleared in the same pass.
            while (!state.isSuspended() && !state.isDirty())
            {
               registerPending(sheet);
               unregisterPending();

               int result = processRegistered();

               // Any result other than 1 ends the session for a restart, including -2 for a symbol
               // limit, not only lost cells.
               if (result != 1 || retryRequested)
               {
                  FileLogger.log("Request to Retry");

                  retryRequested = false;
                  status = -1;
                  retryStart = System.currentTimeMillis();
                  break;
               }
               
               // This is the first good pass after a restart, so the elapsed ms is stored: a
               // request at 1000 and this pass at 4500 store 3500.
               if (retryStart > 0)
               {
                  stats.setLastBook(System.currentTimeMillis() - retryStart);
                  retryStart = 0;
               }

               try
               {
                  Thread.sleep(10);
               }
               catch (Throwable exc)
               {
                  break;
               }
            }

            // On suspension every queued registration is dropped and every live cell cleared.
            // status becomes 1 even if a restart was requested, so suspension wins and run()
            // stops.
            if (state.isSuspended())
            {
               synchronized (pending)
               {
                  pending.clear();
               }
               
               synchronized (unregistering)
               {
                  Iterator i = registered.iterator();

                  for (; i.hasNext();)
                  {
                     ExcelRegistration reg = (ExcelRegistration) i.next();
                     unregistering.add(reg.getSource());
                     logEntry(reg.getSource(), "unregister at stop");
                  }
               }
               
               unregisterPending();
               status = 1;
               state.resume();
               FileLogger.log("Released");
            }

            // Reached only for a restart with live cells; every one of them is queued for clearing
            // in this workbook.
            if (status == -1 && registered.size() > 0)
            {
               FileLogger.log("Cleanup Excel");

               // keep the registrations so they are registered again after the restart
               ObjectList clean = new ObjectList(registered.size());
               clean.addAll(registered.iterator());

               synchronized (unregistering)
               {
                  Iterator i = registered.iterator();

                  for (; i.hasNext();)
                  {
                     ExcelRegistration reg = (ExcelRegistration) i.next();
                     unregistering.add(reg.getSource());

                     logEntry(reg.getSource(), "unregister at retry");
                  }
               }
               
               unregisterPending();
               
               // unregisterPending removed each cleared entry from registered, so the entries are
               // restored from the copy for run() to move to pending.
               Iterator i = clean.iterator();

               for (; i.hasNext();)
               {
                  ExcelRegistration reg = (ExcelRegistration) i.next();
                  registered.add(reg);
               }

               clean.release();
            }

            // Half-second pause before closing. An interrupt is ignored, so closing always
            // follows.
            try
            {
               Thread.sleep(500);
            }
            catch (Throwable exc)
            {
            }

            FileLogger.log("Close Excel");

            // Closing without saving is tried up to 5 times and only the last failure is logged;
            // Quit runs in finally whether or not closing worked.
            int attempts = 5;

            for (; attempts > 0;)
            {
               attempts--;

               try
               {
                  Variant saveChanges = new Variant(false);
                  Dispatch.call(workbook, "Close", new Object[] { saveChanges });
                  break;
               }
               catch (Throwable exc)
               {
                  if (attempts == 0)
                  {
                     FileLogger.logExceptionInContext(exc, this.getClass(), "JACOB: close Excel exception");
                  }
               }
            }
         }
         catch (Throwable exc)
         {
            FileLogger.logExceptionInContext(exc, this.getClass(), "JACOB: launch Excel exception");
         }
         finally
         {
            excel.invoke("Quit", new Variant[0]);
         }
      }
      catch (Throwable exc)
      {
         // If Excel cannot be created at all, status stays 1, so run() does not retry and the
         // connector stops.
         FileLogger.logExceptionInContext(exc, this.getClass(), "JACOB: connect to Excel exception");
      }

      FileLogger.log("Release COM");
      
      // COM is released on every path, because every failure above is caught.
      ComThread.Release();
      
      return status;
   }

   /**
    * Keys double as cell addresses in column K, one row further down per call: keySeq 4 gives K5.
    */
   private String nextKey()
   {
      int n = ++keySeq;
      return "K" + n;
   }

   /**
    * Finds the registration whose source is this same object, compared by identity and not by
    * equals; returns null when there is none.
    */
   private ExcelRegistration findRegistration(QuoteEvent src)
   {
      ExcelRegistration result = null;

      synchronized (registered)
      {
         Iterator i = registered.iterator();

         for (; i.hasNext();)
         {
            ExcelRegistration reg = (ExcelRegistration) i.next();

            if (reg.getSource() == src)
            {
               result = reg;
               break;
            }
         }
      }

      return result;
   }

   /**
    * Writes a formula for each pending source into its own cell and records the registration. A
    * source stays in pending until a write succeeds, so a failed one is tried again on the next
    * pass with a new key.
    */
   private void registerPending(Dispatch sheet)
   {
      // The size check without the lock lets idle passes skip locking.
      if (pending.size() == 0 || state.isSuspended() || state.isDirty())
      {
         return;
      }

      synchronized (pending)
      {
         Vector processed = new Vector(pending.size());

         Iterator i = pending.iterator();

         for (; i.hasNext();)
         {
            QuoteEvent src = (QuoteEvent) i.next();

            // One key is used up per source per pass, even if every attempt then fails.
            String key = nextKey();
            String formula = FormulaBuilder.buildFormula(src, key);
            logEntry(src, "register[" + key + "]: " + formula);

            // Up to 5 attempts, 10 ms apart. Successes, retries and final failures each bump their
            // own pair of stats counters.
            int attempts = 5;

            for (; attempts > 0;)
            {
               attempts--;

               try
               {
                  Dispatch cell = Dispatch.invoke(sheet, "Range", Dispatch.Get, new Object[] { key }, new int[1])
                        .toDispatch();
                  Dispatch.put(cell, "Formula", formula);

                  ExcelRegistration reg = new ExcelRegistration(this, src, key, formula, cell);

                  registered.add(reg);
                  processed.addElement(src);

                  synchronized (stats)
                  {
                     int x = stats.getRetries();
                     stats.setRetries(x + 1);
                     int y = stats.getPhase();
                     stats.setPhase(y + 1);
                  }

                  break;
               }
               catch (Throwable exc)
               {
                  if (attempts == 0)
                  {
                     FileLogger.logExceptionInContext(exc, this.getClass(), "fail to register[" + key + "]: " + formula);

                     synchronized (stats)
                     {
                        int x = stats.getLevel();
                        stats.setLevel(x + 1);
                        int y = stats.getCount();
                        stats.setCount(y + 1);
                     }
                     break;
                  }
                  try
                  {
                     Thread.sleep(10);
                  }
                  catch (Throwable exc1)
                  {
                     break;
                  }
                  synchronized(stats)
                  {
                     int x = stats.getMode();
                     stats.setMode(x + 1);
                     int y = stats.getStatus();
                     stats.setStatus(y + 1);
                  }
               }
            }
         }

         // Written sources are removed only after the loop, because removing from pending while
         // its iterator runs would throw ConcurrentModificationException on the next step.
         Iterator reg = processed.iterator();

         for (; reg.hasNext();)
         {
            QuoteEvent src = (QuoteEvent) reg.next();
            pending.removeElement(src);
         }

         processed.clear();
      }
   }

   /**
    * Clears the cell of each queued source and drops its registration. The whole queue is emptied
    * afterwards, so a source with no registration, or one skipped while dirty, is discarded and
    * not kept.
    */
   private void unregisterPending()
   {
      synchronized (unregistering)
      {
         Iterator i = unregistering.iterator();

         for (; i.hasNext();)
         {
            QuoteEvent src = (QuoteEvent) i.next();

            if (state.isDirty())
            {
               continue;
            }

            ExcelRegistration reg = findRegistration(src);

            if (reg == null)
            {
               continue;
            }

            logEntry(src, "unregister[" + reg.getKey() + "]: " + reg.getFormula());

            // The registration leaves registered before its cell is cleared, so it is gone even
            // when all 5 attempts fail.
            registered.remove(reg);

            int attempts = 5;

            for (; attempts > 0;)
            {
               attempts--;

               try
               {
                  // Writing an empty value replaces the formula, which ends the cell's updates.
                  Dispatch.put(reg.getCell(), "Value", "");

                  synchronized (stats)
                  {
                     int x = stats.getLimit();
                     stats.setLimit(x + 1);
                     int y = stats.getIndex();
                     stats.setIndex(y + 1);
                  }
                  break;
               }
               catch (Throwable exc)
               {
                  if (attempts == 0)
                  {
                     FileLogger.logExceptionInContext(exc, this.getClass(), "fail to unregister[" + reg.getKey() + "]: " + reg.getFormula());

                     synchronized (stats)
                     {
                        int x = stats.getLevel();
                        stats.setLevel(x + 1);
                        int y = stats.getCount();
                        stats.setCount(y + 1);
                     }
                     break;
                  }
                  try
                  {
                     Thread.sleep(10);
                  }
                  catch (Throwable exc1)
                  {
                     break;
                  }
                  synchronized(stats)
                  {
                     int x = stats.getMode();
                     stats.setMode(x + 1);
                     int y = stats.getStatus();
                     stats.setStatus(y + 1);
                  }
               }
            }
         }

         unregistering.removeAllElements();
      }
   }

   /**
    * Reads each registered cell with up to 5 attempts and hands text that differs from the last
    * reading to the source. Every Variant read is released and, after the loop, removed from
    * JACOB's ROT table.
    */
   private int processRegistered()
   {
      Vector waste = new Vector();
      // 1 when fine, -1 when the cells can no longer be read, -2 when the symbol limit is reached
      int result = 1;

      synchronized (registered)
      {
         // Quality holds the count of registrations in this pass; run() adds it to the index on a
         // restart.
         stats.setQuality(registered.size());
         
         Iterator i = registered.iterator();

         for (; i.hasNext();)
         {
            ExcelRegistration reg = (ExcelRegistration) i.next();

            if (state.isDirty())
            {
               continue;
            }

            Variant val = null;

            int attempts = 5;

            for (; attempts > 0;)
            {
               attempts--;

               try
               {
                  val = Dispatch.get(reg.getCell(), "Value");

                  // A symbol-limit reading marks -2 but the pass goes on, so the cell's text is
                  // still delivered before the session restarts.
                  if (isSymbolLimit(reg.getSource(), val))
                  {
                     result = -2;
                     
                     synchronized (stats)
                     {
                        int x = stats.getLevel();
                        stats.setLevel(x + 1);
                        int y = stats.getCount();
                        stats.setCount(y + 1);
                     }
                  }
                  else
                  {
                     synchronized (stats)
                     {
                        long x = stats.getExpiry();
                        stats.setExpiry(x + 1);
                        long y = stats.getDeadline();
                        stats.setDeadline(y + 1);
                     }
                  }

                  break;
               }
               catch (Throwable exc)
               {
                  if (attempts == 0)
                  {
                     FileLogger.logExceptionInContext(exc, this.getClass(), "fail to process[" + reg.getKey() + "]: " + reg.getFormula());

                     if (exc instanceof ComFailException)
                     {
                        ComFailException comExc = (ComFailException) exc;

                        // Only this exact COM message maps to -1. Other final read failures just
                        // skip the cell and leave result at 1.
                        if (comExc.getMessage().equals("Can't map name to dispid: Value"))
                        {
                           result = -1;
                        }
                     }

                     synchronized (stats)
                     {
                        int x = stats.getLevel();
                        stats.setLevel(x + 1);
                        int y = stats.getCount();
                        stats.setCount(y + 1);
                     }
                     break;
                  }
                  try
                  {
                     Thread.sleep(10);
                  }
                  catch (Throwable exc1)
                  {
                     break;
                  }
                  synchronized(stats)
                  {
                     int x = stats.getMode();
                     stats.setMode(x + 1);
                     int y = stats.getStatus();
                     stats.setStatus(y + 1);
                  }
               }
            }

            // Once a problem is recorded, the first cell that could not be read ends the pass;
            // with no problem recorded, an unreadable cell is skipped.
            if (val == null && result != 1)
            {
               break;
            }

            if (val == null)
            {
               continue;
            }

            String text = val.toString();

            // lastValue starts as "", so the first non-empty reading is delivered and repeats of
            // the same text are not.
            if (!text.equals(reg.getLastValue()))
            {
               logEntry(reg.getSource(), "update with: " + text);
               reg.setLastValue(text);

               // For a kind other than the three handled here, quoteVal stays null and null goes
               // to setValue.
               QuoteValue quoteVal = null;
               ValueKind type = reg.getSource().getType();

               if (type == ValueKind.DOUBLE)
               {
                  double numerical = asDouble(val);
                  quoteVal = new DoubleValue(numerical);
               }
               else if (type == ValueKind.LONG)
               {
                  long numerical = asLong(val);
                  quoteVal = new LongValue(numerical);
               }
               else if (type == ValueKind.TEXT)
               {
                  String textual = asText(val);
                  quoteVal = new StringValue(textual);
               }

               reg.getSource().setValue(quoteVal);
               
               synchronized(stats)
               {
                  long x = stats.getEndTime();
                  stats.setEndTime(x + 1);
                  long y = stats.getStartTime();
                  stats.setStartTime(y + 1);
               }
            }

            // The Variant is released now but kept in waste, so it can be removed from the ROT
            // table after the lock is left.
            val.safeRelease();

            waste.addElement(val);
         }
      }

      // released variants stay in JACOB's ROT table unless removed explicitly
      try
      {
         // getDeclaredMethod with setAccessible allows the call whatever the method's access
         // level. Any failure stops removal for the rest of the batch and is only logged.
         Method removeObject = ROT.class.getDeclaredMethod("removeObject", new Class[]
         {
            JacobObject.class
         });
         removeObject.setAccessible(true);

         Iterator i = waste.iterator();

         for (; i.hasNext();)
         {
            Variant val = (Variant) i.next();
            removeObject.invoke(null, new Object[]
            {
               val
            });
         }
      }
      catch (Throwable exc)
      {
         FileLogger.logExceptionInContext(exc, this.getClass(), "JACOB: remove variants from the ROT table");
      }

      waste.clear();

      return result;
   }

   /**
    * Returns NaN when the Variant cannot be read as a double.
    */
   private double asDouble(Variant val)
   {
      double d = Double.NaN;

      try
      {
         d = val.getDouble();
      }
      catch (Throwable exc)
      {
      }

      return d;
   }

   /**
    * Reads a double and rounds half up: 101.6 gives 102 and 2.5 gives 3. Returns 0 when the read
    * fails.
    */
   private long asLong(Variant val)
   {
      long n = 0L;

      try
      {
         double d = val.getDouble();
         n = Math.round(d);
      }
      catch (Throwable exc)
      {
      }

      return n;
   }

   /**
    * The Variant's string form, or "" if toString throws.
    */
   private String asText(Variant val)
   {
      String s = "";

      try
      {
         s = val.toString();
      }
      catch (Throwable exc)
      {
      }

      return s;
   }

   /**
    * Queues a source for registration and starts the connector thread if it is inactive; ignored
    * while suspended or dirty.
    */
   public void scheduleRegister(QuoteEvent src)
   {
      if (state.isSuspended() || state.isDirty())
      {
         return;
      }
      
      if (state.isInactive())
      {
         state.activate();

         // A finished connector cannot be started again, so its run goes on a new thread.
         if (getState() == Thread.State.NEW)
         {
            start();
         }
         else
         {
            new Thread(this, getName()).start();
         }
      }

      logEntry(src, "schedule to register");
      pending.add(src);
   }

   /**
    * Does not start the connector, so the source stays queued until a session runs.
    */
   public void scheduleUnregister(QuoteEvent src)
   {
      if (state.isSuspended() || state.isDirty())
      {
         return;
      }
      
      logEntry(src, "schedule to unregister");
      unregistering.add(src);
   }

   /**
    * Only ICE sources are checked; the same text from any other source counts as an ordinary
    * value.
    */
   private boolean isSymbolLimit(QuoteEvent src, Variant val)
   {
      boolean flag = false;

      if (src.getSource() == FeedSource.ICE && val.toString().equals("symbol limit reached"))
      {
         flag = true;
      }

      return flag;
   }

   /**
    * Logs one line as symbol.field - text, using a pooled builder that goes back to the pool after
    * the line is written.
    */
   private void logEntry(QuoteEvent src, String text)
   {
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append(src.getSymbol());
      sb.append(".");
      sb.append(src.getField());
      sb.append(" - ");
      sb.append(text);
      FileLogger.log(sb.toString());
      StringBuilderPool.recycle(sb);
   }
}
