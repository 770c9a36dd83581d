/*
 * Turns one request node into a response node on a worker thread. doWork reads the request id and
 * first child, registers a PendingRequest2 with the server handler through notifyRequest, and
 * polls every 10 ms until that context reports done. It then writes back a response carrying the
 * id, an ok or error status and each non-null result node.
 */
package CVS.connection;

import CVS.collections.ObjectListView;
import CVS.util.WorkerThread;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Worker that hands a request node to the server handler, waits until the
 * request has been processed and sends back a response node with the results.
 */
class ResponseBuilder extends WorkerThread
{
    private XmlNode request;
    final ServerRequestHandler server;

    public ResponseBuilder(ServerRequestHandler listener, XmlNode xml)
    {
        Objects.requireNonNull(listener);
        this.server = listener;
        request = xml;
    }

    @Override
    public void doWork()
    {
        String rqid = request.getAttribute("id");
        XmlNode req = (XmlNode) request.getChildren().firstElement();
        // Without an id or a first child, nothing is sent back at all.
        if (rqid == null || req == null)
        {
            return;
        }
        PendingRequest2 pr = new PendingRequest2(server, rqid);
        server.notifyRequest(req, pr);
        while (!pr.isDone())
        {
            try
            {
                // An interrupted sleep ends the wait, so the response is then built from whatever
                // state the context holds at that moment.
                Thread.sleep(10);
            }
            catch (Throwable e)
            {
                break;
            }
        }
        XmlNode rsp = new XmlNode("response");
        rsp.setAttribute("id", rqid);
        rsp.setAttribute("status", pr.isSuccess() ? "ok" : "error");
        ObjectListView res = pr.getResult();
        for (int i = 0; i < res.size(); i++)
        {
            XmlNode n = (XmlNode) res.get(i);
            if (n != null)
            {
                rsp.addChild(n);
            }
        }
        server.owner.writeNode(rsp);
    }
}
