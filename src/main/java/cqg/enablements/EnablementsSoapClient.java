/*
 * Sends one SOAP call over a raw socket and returns the response text or a message starting with
 * "Error". sendRequest opens a plain or SSL socket from the settings and writes the HTTP headers
 * and the XML envelope built from a SoapRequest's name and parameters. It then reads lines until
 * the server closes the stream or three seconds pass. It logs the request and response through the
 * LogManager, and returns the full raw response, HTTP headers included, for callers to parse.
 */
package cqg.enablements;

import CVS.connection.SslSocketFactoryHolder;
import CVS.util.ErrorReporter;
import CVS.util.LogContext;
import CVS.util.LogManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.LinkedList;

import javax.net.ssl.SSLSocket;

/**
 * Implements SOAP transport for CQG user enablements webservice
 */
class EnablementsSoapClient
{
    /**
     * Sends SOAP request to user enablements web service
     *
     * @param   request     SOAP request to be sent
     *
     * @return  the received response text if the request has been sent successfully,
     *          otherwise a message starting with <code>Error</code> is returned
     */
    public String sendRequest(final SoapRequest request)
    {
        String returnCode = "";
        Socket sock = null;

        // create socket connection
        try
        {
            //Create a secured SSL socket
            if (settings.isSsl())
            {
                // The handshake is started explicitly so that SSL failures are raised here and
                // reported as connection errors.
                sock = (SSLSocket)SslSocketFactoryHolder.getInstance().getSocketFactory().createSocket(settings.getHost(), settings.getPort());
                ((SSLSocket)sock).startHandshake();
            }
            //Create a non-secured socket
            else
            {
                sock = new Socket(settings.getHost(), settings.getPort());
            }
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass(), "Exception while initiatinc connection to CQG user enablements service at: Host:" + settings.getHost() + "; Port:" + settings.getPort());
        }
        // A null socket means creation failed; that was already reported above, so the caller gets
        // a plain "Error".
        if (sock == null)
            return "Error";

        // send request and get response
        try
        {
            sock.getOutputStream();
            PrintWriter out = new PrintWriter(sock.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));

            // prepare SOAP request params
            LinkedList<String> soapAllLines = new LinkedList<>();
            soapAllLines.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            soapAllLines.add("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:aut=\"http://www.cqg.com/Authentication\">");
            soapAllLines.add("<soapenv:Header/>");
            soapAllLines.add("<soapenv:Body>");
            soapAllLines.add("<aut:" + request.getName() + '>');
            // When a token is required, all parameters are wrapped in a single aut:token element
            // inside the operation element.
            if (request.isTokenRequired())
            {
                soapAllLines.add("<aut:token>");
            }
            for (int i = 0; i < request.getParamNames().size(); i++)
            {
                // Names and values are paired by index, so both vectors must have been filled
                // together, as SoapRequest.addParameter does.
                String paramName = (String)request.getParamNames().elementAt(i);
                soapAllLines.add("<aut:" + paramName + '>' + (String) request.getParamValues().elementAt(i) + "</aut:" + paramName + '>');
            }
            if (request.isTokenRequired())
            {
                soapAllLines.add("</aut:token>");
            }
            soapAllLines.add("</aut:" + request.getName() + '>');
            soapAllLines.add("</soapenv:Body>");
            soapAllLines.add("</soapenv:Envelope>");

            // prepare HTTP request headers
            int contentLength = 0;
            // Each line counts its characters plus 2 for the CRLF written after it below.
            for (String soapLine : soapAllLines)
                contentLength += soapLine.length() + 2;
            String EOL = "\r\n";
            out.print("POST " + settings.getPath() + " HTTP/1.1" + EOL);
            out.print("Host: " + settings.getHost() + EOL);
            out.print("Content-Type: text/xml; charset=utf-8" + EOL);
            out.print("Content-Length: " + String.valueOf(contentLength) + EOL);
            out.print("SOAPAction: \"" + settings.getSoapActionBase() + request.getName() + "\"" + EOL);
            out.print("Expect: 100-continue" + EOL);
            // Asking the server to close the connection lets readLine return null at the end of
            // the response, which ends the read loop.
            out.print("Connection: close" + EOL);
            out.print(EOL);

            // send SOAP request as string
            StringBuilder requestForLog = new StringBuilder();
            requestForLog.append("CQG User Enablements - REQUEST:\n");
            int size = soapAllLines.size();
            for (int i = 0; i < size; i++)
            {
                out.print(soapAllLines.get(i) + EOL);
                if (i > 3 && i < size - 2) {
                    requestForLog.append(soapAllLines.get(i) + '\n');
                }
            }
            out.print(EOL);
            // Flushing before reading puts the whole request on the wire before waiting for the
            // reply.
            out.flush();

            // log request
            logger.logWithLevel("CQG_enablements_service", requestForLog.toString(), LogContext.ON);

            // get response
            StringBuffer sb = new StringBuffer(1000);
            String line;
            boolean timedout = false;
            int timeout =  3;
            // timeout is in seconds, so this sets 3000 ms per blocking read.
            sock.setSoTimeout(timeout * 1000);
            long startTime = System.currentTimeMillis();
            // A read that waits 3 seconds throws; the 3-second limit on the whole response is
            // checked after each line. Once it is exceeded, the loop stops.
            while ((line = in.readLine()) != null && !timedout)
            {
                sb.append(line + '\n');
                if (System.currentTimeMillis() - startTime > timeout * 1000)
                {
                    timedout = true;
                }
            }
            in.close();

            // return response body in string format
            String responseReceived = sb.toString();

            // log response
            try
            {
                // Text without an XML declaration, such as a bare HTTP error page, is logged
                // whole.
                if (responseReceived == null || !responseReceived.contains("<?xml"))
                {
                    logger.logWithLevel("CQG_enablements_service", "CQG User Enablements - RESPONSE:\n" + responseReceived, LogContext.ON);
                }
                else
                {
                    // The +6 skips the ":Body>" text itself. For example,
                    // "<soap:Body><R/></soap:Body>" logs just "<R/>".
                    if (responseReceived.contains(":Body>") && responseReceived.contains("</soap:Body>"))
                    {
                        logger.logWithLevel(
                                "CQG_enablements_service", "CQG User Enablements - RESPONSE:\n" +
                                responseReceived.substring(
                                        responseReceived.indexOf(":Body>") + 6,
                                        responseReceived.indexOf("</soap:Body>")) + '\n',
                                LogContext.ON);
                    }
                    else
                    {
                        // Without the expected Body tags, logging starts at the XML declaration so
                        // that the HTTP headers are left out.
                        logger.logWithLevel(
                                "CQG_enablements_service",
                                "CQG User Enablements - RESPONSE:\n" +
                                        responseReceived.substring(
                                                responseReceived.indexOf("<?xml")) + '\n',
                                LogContext.ON);
                    }
                }
            }
            catch (Exception ex)
            {
                // A failure while building the log text is only reported and does not change what
                // the method returns.
                ErrorReporter.report(ex, getClass());
            }

            // On timeout the partial text has already been logged, but the caller gets only the
            // error message.
            returnCode = !timedout ? sb.toString() : "Error: response timed out.";
            if (timedout)
            {
                // log timeout
                logger.logWithLevel("CQG_enablements_service", "CQG User Enablements - TIMEOUT", LogContext.ON);
            }

            // close connection
            out.close();
            sock.close();

        } catch (Exception e)
        {
            // Any failure while sending or receiving, including a single read blocking past the
            // socket timeout, ends here. Closing is best effort and its own failure is ignored.
            returnCode = "Error: CQG cannot communicate.";
            try
            {
                sock.close();
            }
            catch (Exception closeEx)
            {
            }
        }

        return returnCode;
    }
    
    /**
     * Supplies the host, port, SSL flag, HTTP path and SOAPAction prefix, read fresh on each
     * request.
     */
    private EnablementsSettings settings;

    /** The <code>LogManager</code> instance. */
    LogManager logger;
}
