/*
 * A single shared instance reports client activity to the enablements web service and tracks
 * whether that succeeded. sendHeartbeat builds a ReportClientActivity request from the session
 * info and ROM number and sends it through the SOAP client. It then pulls the result element out
 * of the raw reply and maps it to a ResponseCode. Success sets connected; any other outcome clears
 * it and tells every registered listener that the CQG feed disconnected. HeartbeatTask runs
 * sendHeartbeat only while connected is set, so one failure stops later task runs from sending.
 */
package cqg.enablements;

import CVS.collections.ObjectList;
import CVS.r.api.SessionEventListener;
import CVS.r.order.AccountDescriptor;
import CVS.order.ConnectionState;
import CVS.order.DisconnectReason;
import CVS.order.FeedSource;
import CVS.util.ErrorReporter;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

/**
 * Manages heartbeat between the client and CQG User Enablement web service
 */
public class HeartbeatService
{
    final ResponseCode sendHeartbeat()
    {
        ResponseCode responseCode = ResponseCode.UNKNOWN;

        SoapRequest request = new SoapRequest("ReportClientActivity", true);
        request.addParameter("SessionInfo", sessionInfo);
        request.addParameter("ClientRomNumber", clientRomNumber);

        try
        {
            String rawResponse = soapClient.sendRequest(request);
            // Error strings from sendRequest contain no result element, so they stay UNKNOWN and
            // take the failure path.
            if (rawResponse != null && !rawResponse.equals(""))
            {
                if (rawResponse.contains("<ReportClientActivityResult>"))
                {
                    int resultStartIdx = rawResponse.indexOf("<ReportClientActivityResult>");
                    int resultEndIdx = rawResponse.indexOf("</ReportClientActivityResult>");
                    // The text between the tags is the code. For example,
                    // "<ReportClientActivityResult>Success</ReportClientActivityResult>" yields
                    // "Success", which maps to SUCCESS regardless of case. If the closing tag is
                    // missing, indexOf gives -1, substring throws, and the exception below leads
                    // to the UNKNOWN failure path.
                    String result = rawResponse.substring(resultStartIdx + "<ReportClientActivityResult>".length(), resultEndIdx);

                    responseCode = ResponseCode.fromValue(result);
                }

                if (responseCode == ResponseCode.SUCCESS)
                {
                    connected = true;
                    return responseCode;
                }
            }
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(), "Exception while sending heartbeat to CQG User Enablements Service");
        }

        // This point is reached on every non-success outcome, including exceptions.
        connected = false;

        // Only ALREADY_LOGGED_IN gets a specific disconnect reason; every other code is reported
        // as an unknown server action.
        if (responseCode == ResponseCode.ALREADY_LOGGED_IN)
        {
            notifyListeners(new AccountDescriptor(ConnectionState.DISCONNECTED, DisconnectReason.SERVER_ACTION_CONNECTED_FROM_SOMEWHERE_ELSE, FeedSource.CQG, null));
        }
        else
        {
            notifyListeners(new AccountDescriptor(ConnectionState.DISCONNECTED, DisconnectReason.SERVER_ACTION_UNKNOWN_REASON, FeedSource.CQG, null));
        }

        return responseCode;
    }

    /** Registers a listener to be notified of connection state changes. */
    public void addListener(final SessionEventListener listener) {
        eventListeners.add(listener);
    }

    /** Notifies listeners of connection state change */
    private void notifyListeners(final AccountDescriptor accountDescriptor) {
        for (SessionEventListener eventListener : (Iterable<SessionEventListener>) this.eventListeners) {
            if (eventListener == null)
                continue;
            // Every listener receives the same descriptor object.
            eventListener.onError(accountDescriptor);
        }
    }

//region -----------Fields--------------

    private static volatile HeartbeatService instance = null;

    /**
     * It is used inside sendHeartbeat's try block, so a missing client fails like any other
     * exception.
     */
    private EnablementsSoapClient soapClient = null;

    private ObjectList eventListeners = new ObjectList();

    /**
     * Package-visible so that HeartbeatTask can check it before each send.
     */
    boolean connected = false;
    private String sessionId = "";
    private String clientName = "";
    private String sessionInfo = "";
    private String clientRomNumber = "";
    private boolean started = false;

    /** List of listeners. */
    private ObjectList listeners = new ObjectList();
    /** List of pending listeners. */
    private ObjectList pendingListeners = new ObjectList();

    private static long timeoutMillis = 50000;

    /**
     * The task keeps a reference back to this service so it can read connected and call
     * sendHeartbeat.
     */
    private HeartbeatTask heartbeatTask = new HeartbeatTask(this);

    private TimerGroup taskGroup = TimerRegistry.getInstance().getGroup("CQG User Enablement Service - Report user activity task");

    private ObjectList pendingSnapshot = null;
    private int attempts = 1;

//endregion

//region Singleton access

    private HeartbeatService()
    {
    }

    /**
     * Double-checked locking on the volatile field creates only one instance, even when first
     * called from several threads at once.
     */
    public static HeartbeatService getInstance()
    {
        if (instance == null)
        {
            synchronized (HeartbeatService.class)
            {
                if (instance == null)
                {
                    instance = new HeartbeatService();
                }
            }
        }
        return instance;
    }

//endregion
}
