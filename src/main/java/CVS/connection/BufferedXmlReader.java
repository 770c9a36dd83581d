/*
 * Decouples XML parsing from node handling: an XmlReaderThread hands each parsed node to consume,
 * which pushes it onto nodeQueue, and this worker thread pops the queue and passes each node to
 * the listener. When the queue is empty and the reader is no longer running, the listener gets one
 * null node and the loop ends. markFinished tears down the reader, the queue and the listener
 * reference, and has no effect after its first call.
 */
package CVS.connection;

import CVS.test.InstanceMonitor;
import CVS.util.EventReporter;
import CVS.util.ErrorReporter;
import CVS.util.LogDestination;
import CVS.util.WorkerThread;
import CVS.collections.Queue2;
import CVS.xml.XmlNode;
import CVS.xml.XmlStreamReader;

/**
 * Buffers the xml nodes produced by a reader thread and delivers them to
 * the listener on its own thread. A null node tells the listener that the
 * reader is not running anymore.
 */
class BufferedXmlReader extends WorkerThread implements ResultSink
{
  private XmlReaderThread reader;
  private ResultSink listener;

  private Queue2 nodeQueue;

  /**
   * Set only by markFinished; isFinished reports it and doWork's loop stops on it.
   */
  private boolean stopped;

  public BufferedXmlReader(String name, XmlStreamReader xmlReader, ResultSink listener)
  {
    super("XML-Buffered-Reader: " + name);

    InstanceMonitor.getInstance().onInstanceCreated(getClass());

    stopped = false;
    this.listener = listener;
    nodeQueue = new Queue2();
    // The reader gets this object as its sink, so its nodes arrive through consume onto nodeQueue;
    // the queue and listener must already exist here.
    reader = new XmlReaderThread(name, xmlReader, this);
    // The worker starts only after every field is set, so doWork never sees a null queue or
    // reader.
    start();
  }

  @Override
  public void markFinished()
  {
    if(stopped)
      return;
    
    reader.markFinished();
    nodeQueue.destroy();
    // With the listener cleared, doWork skips delivery of any node it pops afterwards.
    listener = null;
    stopped = true;
  }
  
  @Override
  public boolean isFinished()
  {
    return stopped;
  }
  
  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() throws Throwable 
  {
    InstanceMonitor.getInstance().onInstanceReleased(getClass());
    super.finalize();
  }

  @Override
  public void doWork()
  {
    int priority = this.getPriority();
    
    long utcLastSet = System.currentTimeMillis();

    while(!isFinished())
    {
      int newPriority = priority;
      
      // raise the priority while the queue is long, restore it once it is short again
      if(nodeQueue.size() > 1000)
        newPriority = Thread.NORM_PRIORITY+2;
      else
      if(nodeQueue.size() < 100)
        newPriority = Thread.NORM_PRIORITY;
        
      // Between 100 and 1000 queued nodes the requested priority stays as it was, and a change is
      // applied at most once per second. Example: 1500 queued nodes ask for NORM_PRIORITY+2 (7);
      // if the last change was 400 ms ago, the request is retried on later passes.
      if(newPriority != priority)
      {
        long utcNow = System.currentTimeMillis();
        if(utcNow - utcLastSet > 1000)
        {
          utcLastSet = utcNow;
          priority = newPriority;
          try
          {
            EventReporter.report(getName() + " set priority to -> " + priority, getClass(),  LogDestination.LOCAL);
            this.setPriority(priority);
          }
          catch(Throwable any)
          {
            ErrorReporter.report(any, getClass(), getName() + " set priority to -> " + priority);
          }
        }
      }
      
      // A null from pop is treated as an empty queue.
      XmlNode node = (XmlNode)nodeQueue.pop();
      if(node != null)
      {
        try
        {
          if(listener != null)
            listener.consume(node);
        }
        catch(Throwable any)
        {
          ErrorReporter.report(any, getClass(), getName() + " - handle the xml node: " + node);
        }
      }
      else
      if(reader.isRunning())
      {
        try
        {
          // The reader may still produce nodes, so wait 10 ms and poll again.
          Thread.sleep(10);
        }
        catch(Throwable any)
        {
          
        }
      }
      else
      {
        try
        {
          // The null end signal is sent only after the queue is drained and the reader has
          // stopped.
          if(listener != null)
            listener.consume(null);
        }
        catch(Throwable any)
        {
          ErrorReporter.report(any, getClass(), getName() + " - the reading thread is not running anymore notify the listeners by sending a null node");
        }

        break;
      }
    }
  }
  
  public boolean isReaderFinished()
  {
    return reader.hasStarted();
  }

  @Override
  public void consume(XmlNode node)
  {
    // Runs on the reader's thread; the node is handled later by doWork on this thread.
    nodeQueue.push(node);
  }
}
