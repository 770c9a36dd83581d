package CVS.fix.codes;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.io.IOException;
import java.util.Objects;

/**
    Utility class, that provides support for reading a FIX response in a separate thread...
    The FIX responses are placed in a queue, to directly implement the "Synchronizer" behavior!
*/
class FixReaderThread extends WorkerThread{
    /**
        Temporary message buffer (received chars) - to parse fix message
     */
    private StringBuilder messageBuffer = new StringBuilder();

    /**
        Temporary all characters buffer - more precisely all chars (and separators) received from FIX till the checksum - mainly for logging...
     */
    private StringBuilder rawBuffer = new StringBuilder();

    /**
        Message currently read !
     */
    private FixResponse response = new FixResponse();

    /**
        true if the checksum was seen already (message built)
     */
    private boolean checksumSeen = false;

    /**
        The FIX reader (connection) !
     */
    final FixReader connection;

    /**
        Simple constructor - some info is passed to build the thread name
     */
    public FixReaderThread(FixReader connection){
        super((connection.sessionLog == null) ? "FIXReaderThread" : (connection.sessionLog.getSessionId() + "-FIXReaderThread"));
        this.connection = Objects.requireNonNull(connection);
    }

    @Override
    protected void doWork(){
        byte buffer [] = new byte[2048];

        while(connection.running) {
            int iNumRead = 0;
            try{
                iNumRead = connection.input.read(buffer);
            } catch(IOException e){
                if (connection.running){
                    ErrorReporter.report(e, getClass(), "IOException when reading FIX message from the socket input stream");
                    if (connection.sessionLog != null){
                        connection.sessionLog.logException(0, connection.sessionLog.getSessionId() + "Receptionist - IOException", e);
                    }

                    connection.pendingError = e;
                    connection.running = false;
                }
                //this just to stop the processing - throw a new response
                connection.messageQueue.offer(new FixResponse());
                continue;
            }

            try{
                //if no more data is available, just stop
                if (iNumRead == -1){
                    if (connection.sessionLog != null){
                        connection.sessionLog.logEntry(0, "End of stream reached!!!!", "Number of bytes read was -1; FIX reading thread was stopped..");
                    }
                    connection.pendingError = new IOException("Connection lost");
                    connection.running = false;
                    connection.messageQueue.offer(new FixResponse()); //this just to stop the processing - throw a new response
                }

                //process the message
                for (int iIter = 0; iIter < iNumRead; iIter++){
                    char nextChar = (char)buffer[iIter];
                    processChar(nextChar);
                }

            } catch(Exception e){
                ErrorReporter.report(e, getClass(), "Exception when parsing FIX message in FIXReader; Possible incorrect FIX message comming; current values in the input buffer:" + new String(buffer));
            }
        }
    }

    /**
        A new character processed
     */
    private void processChar(char nextChar){

        //check if this is the new separator character...
        if (nextChar != (char)(1)){
            messageBuffer.append(nextChar);
            rawBuffer.append(nextChar);
        } else { //separator reached - the tag=value pair is complete
            String strTag = messageBuffer.substring(0, messageBuffer.indexOf("="));
            if (strTag != null && strTag.startsWith("\n") && strTag.length() > 1){
                strTag = strTag.substring(1);
            }
            String strValue = messageBuffer.substring(messageBuffer.indexOf("=")+1);
            try{
                response.addField(strTag, strValue);
            }catch(Throwable t){
                ErrorReporter.report(t, getClass(), "FIX reader - add to response the tag: " + strTag);
            }
            messageBuffer.delete(0, messageBuffer.length()); //recycle
            rawBuffer.append("|");
            checksumSeen = strTag.equals(FixTag.TAG_CHECKSUM.toString());
        }

        //check if the checksum was seen (handle the complete message at this point...)
        if (checksumSeen){
            checksumSeen = false;
            //if the message is a compressed batch, decompress it and process its content instead
            try{
                if (response.getMsgType() == MsgType.UD_CVSFIX_COMPRESSED_MSG_BATCH){ //decompress here
                    String compressedData = response.getString(FixTag.TAG_RAW_DATA);
                    if (compressedData != null){
                        Decompressor decompressor = new Decompressor(compressedData);
                        String decompressed = decompressor.decompress();
                        decompressor.release();
                        if (decompressed != null){
                            String rawHeader = connection.extractHeader(rawBuffer.toString());
                            connection.logEvent("->Compressed Response Start: " + rawHeader);
                            response = new FixResponse(); //reset the response; new raw buffer, new entry buffer
                            rawBuffer = new StringBuilder();
                            messageBuffer = new StringBuilder();
                            for (int iIter = 0; iIter < decompressed.length(); iIter++){
                                processChar(decompressed.charAt(iIter));
                            }
                            connection.logEvent("->Compressed Response Stop");

                            return; //don't process the response itself anymore
                        }
                    }
                }
            } catch(Throwable t){
                ErrorReporter.report(t, getClass(), "FIX reader - decompress response");
            }

            //now, process the response here
            if (!connection.messageQueue.offer(response)){
                if (connection.sessionLog != null){
                    connection.sessionLog.logEntry(0, connection.sessionLog.getSessionId() + "Response Lost/Disposed (no room in the queue)!!!: ", rawBuffer.toString());
                }
            }
            connection.logResponse(response, rawBuffer.toString());
            response = new FixResponse();
            rawBuffer.delete(0, rawBuffer.length());
        }
    }

}
