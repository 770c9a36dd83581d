/*
 * Keeps a list of session event listeners and passes connection status, order entry and
 * communication events on to them. Each fire method copies the list under its lock. It then calls
 * each non-null listener in the copy outside the lock, timing each call. Any Throwable is
 * reported, so one failing listener does not stop the rest. Calls taking over 50 ms are reported
 * through logSlowListener, labelled with the owner name given at construction.
 */
package CVS.codec;

import CVS.r.api.SessionEventListener;
import CVS.order.text.OeLogger;
import CVS.order.event.OrderEvent;
import CVS.order.event.StatusHolder;
import CVS.r.order.AccountDescriptor;
import CVS.collections.ObjectList;
import CVS.util.DateFormatter;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.LogCategory;
import CVS.util.LogDestination;
import CVS.util.StringBuilderPool;

import java.text.SimpleDateFormat;

/**
 * Encapsulates the listener list dispatch used by OEAdapter
 */
public class EventDispatcher
{
    /**
     * Static, so one formatter is shared by every dispatcher; it only stamps slow-listener
     * reports.
     */
    private static DateFormatter timestampFormatter = new DateFormatter(new SimpleDateFormat("yy-MM-dd HH:mm:ss"));
    
    /**
     * OEAdapter listeners
     */
    private final ObjectList listeners;
    /**
     * Used only to label slow-listener reports, as in OEAdapterEventsDispatcher[name]->.
     */
    private String ownerName;


    /**
     * Constructor
     * @param ownerName name of the owner, used in the log output
     */
    public EventDispatcher(final String ownerName)
    {
        this.ownerName = ownerName;
        listeners = new ObjectList();
    }

    public void addListener(SessionEventListener l) { listeners.add(l); }

    public void removeListener(SessionEventListener l) { listeners.removeIdentity(l); }


    /*******************************************************************************
     *
     * Dispatches a connection status update to all of the listeners
     *         added to this dispatcher
     *
     * @param descriptor the new connection status, may be null
     *
     * @see #addListener
     * @see #removeListener
     */
    public void fireConnectionStatusUpdated(final AccountDescriptor descriptor)
    {
        int count = 0;
        ObjectList copy = null;

        // dispatch on a snapshot so listeners may change the list meanwhile
        synchronized (listeners)
        {
            // The snapshot means listeners added or removed during dispatch take effect on the
            // next fire call, not this one.
            copy = new ObjectList(listeners.size());
            copy.addAll(listeners.getView());
        }
        // The count logged below is the snapshot size, including any null entries that the loop
        // skips.
        count = copy.size();

        StringBuilder b;
        String descriptorString = "null status";

        if (descriptor != null)
        {
            b = StringBuilderPool.borrow();
            b.append(descriptor.getSettings()).append(" ");
            b.append(descriptor.getKind()).append(" ");
            // Settings, kind and category are joined by spaces; a null category adds nothing,
            // leaving the trailing space after the kind.
            b.append(descriptor.getCategory() != null ? descriptor.getCategory() : "");
            descriptorString = b.toString();
            // The string is taken before the builder goes back to the pool, and the builder is not
            // touched afterwards.
            StringBuilderPool.recycle(b);
        }

        // With three listeners and a null descriptor this logs OEAdapterEventsDispatcher(3) ->
        // ConnectionStatusUpdated -> null status.
        OeLogger.logger.logLine("OEAdapterEventsDispatcher(" + count + ") -> ConnectionStatusUpdated -> " + descriptorString, true);

        if (count > 0)
        {
            for (int i = 0; i < copy.size(); i++)
            {
                SessionEventListener listener = (SessionEventListener) copy.get(i);
                if (listener != null)
                {
                    try
                    {
                        long t = System.currentTimeMillis();
                        // Status updates are delivered through onError, and the descriptor passed
                        // on may be null.
                        listener.onError(descriptor);
                        long delay = System.currentTimeMillis() - t;
                        // The test is strictly greater than 50, so a 50 ms call is not reported
                        // and a 51 ms call is.
                        if (delay > 50)
                        {
                            logSlowListener("connectionStatusUpdated", delay, listener);
                        }
                    }
                    catch (Throwable e)
                    {
                        // Catching Throwable lets the loop go on to the remaining listeners; the
                        // report names this method.
                        ErrorReporter.report(e, getClass(), "OEAdapterEventsDispatcher.fireConnectionStatusUpdated()");
                    }
                }
            }
        }

        // The snapshot is released after every listener has run, and also when the count is zero.
        copy.release();
    }


    /****************************************************************************
     *
     * Dispatches an order entry event to all of the listeners
     *         added to this dispatcher
     *
     * @param message the order entry event
     *
     * @see #addListener
     * @see #removeListener
     */
    public void fireOrderEntryEventOccurred(final OrderEvent message)
    {
        ObjectList copy;
        synchronized (listeners)
        {
            copy = new ObjectList(listeners.size());
            copy.addAll(listeners.getView());
        }
        for (int i = 0; i < copy.size(); i++)
        {
            SessionEventListener listener = (SessionEventListener) copy.get(i);
            if (listener != null)
            {
                try
                {
                    long t = System.currentTimeMillis();
                    // Every listener receives the same message object.
                    listener.onEvent(message);
                    long delay = System.currentTimeMillis() - t;
                    if (delay > 50)
                    {
                        logSlowListener("orderEntryEventOccurred", delay, listener);
                    }
                }
                catch (Throwable e)
                {
                	// The report text includes the event and the listener, joined through their
                	// toString forms.
                	ErrorReporter.report(e, getClass(), "OEAdapterEventsDispatcher.fireOrderEntryEventOccurred for event: " + message + " on listener: " + listener);
                }
            }
        }
        copy.release();
    }



    /**************************************************************************
     *
     * Dispatches a communication event to all of the listeners
     *         added to this dispatcher
     *
     * @param message the communication event
     *
     * @see #addListener
     * @see #removeListener
     */
    public void fireCommunicationEventOccurred(final StatusHolder message)
    {
        ObjectList copy;
        synchronized (listeners)
        {
            copy = new ObjectList(listeners.size());
            copy.addAll(listeners.getView());
        }
        for (int i = 0; i < copy.size(); i++)
        {
            SessionEventListener listener = (SessionEventListener) copy.get(i);
            if (listener != null)
            {
                try
                {
                    long t = System.currentTimeMillis();
                    listener.onStatus(message);
                    long delay = System.currentTimeMillis() - t;
                    if (delay > 50)
                    {
                        logSlowListener("communicationEventOccurred", delay, listener);
                    }
                }
                catch (Throwable e)
                {
                    // Unlike the other two fire methods, this report carries no method name or
                    // event text.
                    ErrorReporter.report(e, getClass());
                }
            }
        }
        copy.release();
    }


    private void logSlowListener(final String methodName, final long delay, final Object listener)
    {
        final StringBuilder b = StringBuilderPool.borrow();
        b.append("[");
        // The time is read again here, so the stamp marks when the report is written, just after
        // the slow call returned.
        b.append(timestampFormatter.formatMillis(System.currentTimeMillis()));
        b.append("] ");
        b.append("OEAdapterEventsDispatcher[").append(ownerName).append("]->");
        b.append(methodName).append("->");
        b.append("delay = ").append(delay);
        b.append(", listener = ").append(listener.getClass().getName());
        // The same text is reported twice, once to the local destination and once to the server,
        // both under the OE category.
        EventReporter.report(methodName, getClass(), b.toString(), LogDestination.LOCAL, (byte) 3, (byte) 1, (byte) 0, LogCategory.OE);
        EventReporter.report(methodName, getClass(), b.toString(), LogDestination.SERVER, (byte) 3, (byte) 1, (byte) 0, LogCategory.OE);
        StringBuilderPool.recycle(b);
    }
}
