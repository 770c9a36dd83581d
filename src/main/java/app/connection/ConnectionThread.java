/*
 * Base for the feed threads a Connection starts: each thread is named with a running counter and
 * carries the connection, a running flag and the pending data. Messages are framed by SOH (char 1)
 * and ETX (char 3), and the shared helpers here cut and forward them.
 */
package app.connection;

import java.io.IOException;
import java.io.Reader;

abstract class ConnectionThread extends Thread {

    Connection                  connection              = null;
    boolean                     running                 = false;
    String                      pendingData             = "";
    private static int          threadCount             = 0;

    public ConnectionThread(Connection connection) {
        super("ISRC_ConnectionListenerThread#" + (++threadCount));
        this.connection = connection;
    }

    /**
     * Random delay between 25 and 34 seconds in whole seconds: 25000 plus 0 to 9 times 1000.
     */
    public int getRetryDelay() {
        return 25000 + (((int)(Math.random() * 10)) * 1000);
    }

    public abstract void halt();

    /**
     * Cuts the text at each ETX, keeps only the part from the last SOH of each piece, and
     * dispatches it straight to the connection, bypassing the message pump, when it has at least
     * one character between the markers. The loop stops when no ETX remains or the remaining text
     * begins with one, and text after the final ETX is dropped. Example: SOH A B ETX SOH ETX
     * yields one message, since the second piece is only two characters long.
     */
    protected void splitMessages(String incoming) {
        if ((incoming==null) || (incoming.length()<1))
            return;
        StringBuffer        data    = new StringBuffer(incoming);
        int                 index   = 0;
        String              entry   = null;
        while ((index=data.indexOf("" + (char)3)) > 0) {
            entry = data.substring(0, index+1);
            data.delete(0, index+1);
            if (((index=entry.lastIndexOf("" + (char)1)) > -1) && (entry.length()-index > 2))
                connection.dispatch(entry.substring(index));
        }
    }

    /**
     * Reads SOH..ETX framed messages until the stream ends or the thread is halted. Each message,
     * both markers included, goes to the connection; an SOH drops any partial message.
     */
    protected void readMessages(Reader in) throws IOException {
        StringBuffer        sb              = new StringBuffer();
        int                 ch;
        while (running && (ch=in.read()) > -1) {
            if (ch==(char)1)
                sb = new StringBuffer();
            sb.append((char)ch);
            if (ch==(char)3) {
                connection.handleMessage(sb.toString());
                sb = new StringBuffer();
            }
        }
    }

    /**
     * Sleeps for the retry delay; returns false when the thread was halted meanwhile.
     */
    protected boolean waitRetry() {
        try {
            Thread.sleep(getRetryDelay());
        } catch (InterruptedException x) {
            return false;
        }
        return running;
    }

    public void setData(String data) {
        this.pendingData = data;
    }
}
