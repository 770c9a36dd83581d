package app.connection;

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
     * Between 25000 and 34000 ms, in whole-second steps.
     */
    public int getRetryDelay() {
        return 25000 + (((int)(Math.random() * 10)) * 1000);
    }

    public abstract void halt();

    /**
     * Splits on ETX (char 3). Each piece is dispatched from its last SOH (char 1) through the ETX.
     * Text after the final ETX is discarded, not kept for the next call.
     */
    protected void splitMessages(String incoming) {
        if ((incoming==null) || (incoming.length()<1))
            return;
        StringBuffer        data    = new StringBuffer(incoming);
        int                 index   = 0;
        String              entry   = null;
        // The loop stops as soon as an ETX sits at position 0, and the rest of the buffer is
        // dropped.
        while ((index=data.indexOf("" + (char)3)) > 0) {
            entry = data.substring(0, index+1);
            data.delete(0, index+1);
            // Needs at least 3 characters from SOH, so an empty SOH ETX pair is not dispatched.
            if (((index=entry.lastIndexOf("" + (char)1)) > -1) && (entry.length()-index > 2))
                connection.dispatch(entry.substring(index));
        }
    }

    public void setData(String data) {
        this.pendingData = data;
    }
}
