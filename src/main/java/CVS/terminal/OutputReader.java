package CVS.terminal;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

/**
 * Reads a process output stream on this worker thread and passes each chunk to handleOutput. Other
 * threads can poll awaitStart and awaitFinish.
 */
abstract class OutputReader extends WorkerThread {
    private volatile boolean readStarted;
    private volatile boolean readFinished;
    private InputStream inputStream;

    public OutputReader(ProcessSession session,InputStream stream){
        super();

        Objects.requireNonNull(session);

        this.inputStream = stream;
        this.readStarted = false;
        this.readFinished = false;
    }

    @Override
    public void markFinished() {
        if(isFinished()){
            return;
        }
        this.inputStream = null;

        super.markFinished();
    }

    @Override
    public void doWork() {
        try{
            // Works on a local copy, so markFinished clearing the field does not affect a read
            // already running.
            InputStream stream=inputStream;

            if(stream==null){
                return;
            }
            this.readStarted =true;

            InputStreamReader reader=new InputStreamReader(stream);
            char[] buffer=new char[256];
            int count;
            // Loops until read returns -1 at end of stream. Each chunk is at most 256 chars and is
            // decoded with the platform default charset.
            while( (count=reader.read(buffer))>=0 ){
                String raw=new String(buffer,0,count);
                handleOutput(raw);
            }

            // Set after a normal end of stream, and also after an exception ends the read.
            readFinished =true;
        }catch (Throwable t){
            readFinished =true;
            ErrorReporter.report(t,getClass(),"Terminal: read thread - execute");
        }
    }//doWork

    protected abstract void handleOutput(String text);

    /**
     * Polls every millisecond until doWork has taken a non-null stream.
     */
    public void awaitStart(){
        while(!readStarted){
            try{
                Thread.sleep(1);
            }catch (Throwable t){
                ErrorReporter.report(t,getClass(),"Terminal: read thread - wait to start");
            }
        }
    }//awaitStart

    /**
     * Returns only once doWork has read the stream to its end or the read has failed.
     */
    public void awaitFinish(){
        while(!this.readFinished){
            try{
                Thread.sleep(1);
            }catch (Throwable t){
                ErrorReporter.report(t,getClass(),"Terminal: read thread - wait to stop");
            }
        }
    }//awaitFinish
}//OutputReader
