package CVS.terminal;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.io.InputStream;

/**
 * One running process of the terminal: two readers pass its output and error streams to the
 * listener, writeLine feeds its input and exitCode waits for it to end.
 */
class ProcessSession extends LifecycleObject {

    private Process process;
    private ProcessListener listener;
    private OutputReader stdoutReader;
    private OutputReader stderrReader;

    public ProcessSession(Process process, ProcessListener listener){
        this.process=process;
        this.listener=listener;
        this.stdoutReader=new StdoutReader(this, process.getInputStream());
        this.stderrReader=new StderrReader(this, process.getErrorStream());
        // Read from the start, so a process filling its output is never blocked while input is
        // being written.
        this.stdoutReader.start();
        this.stderrReader.start();
    }

    @Override
    public void release() {
        if(isReleased2()){
            return;
        }
        this.stdoutReader.markFinished();
        this.stderrReader.markFinished();
        this.listener=null;
        this.process=null;

        super.release();
    }

    /**
     * The line is trimmed and sent with one trailing newline.
     */
    public void writeLine(String line){
        Process p=this.process;
        if(p==null || line==null){
            return;
        }
        try{
            String text=line.trim()+"\n";
            ProcessListener l=this.listener;
            if(l!=null){
                l.onStdin(text);
            }
            p.getOutputStream().write(text.getBytes());
            p.getOutputStream().flush();
        }catch (Throwable t){
            ErrorReporter.report(t,getClass(),"Terminal - write to process input");
        }
    }//writeLine

    /**
     * Waits for the process to end and for both streams to be read to their end. -1 when there is
     * no process or waiting fails.
     */
    public int exitCode(){
        Process p=this.process;
        if(p==null){
            return -1;
        }
        try{
            this.stdoutReader.awaitStart();
            this.stderrReader.awaitStart();
            int code=p.waitFor();
            this.stdoutReader.awaitFinish();
            this.stderrReader.awaitFinish();
            return code;
        }catch (Throwable t){
            ErrorReporter.report(t,getClass(),"Terminal - wait for the process");
            return -1;
        }
    }//exitCode

    void onOutput(String text, boolean error){
        ProcessListener l=this.listener;
        if(l==null){
            return;
        }
        if(error){
            l.onStderr(text);
        }else{
            l.onStdout(text);
        }
    }

    static class StdoutReader extends OutputReader {
        final ProcessSession owner;

        StdoutReader(ProcessSession owner, InputStream stream){
            super(owner, stream);
            this.owner=owner;
        }

        @Override
        protected void handleOutput(String text) {
            owner.onOutput(text, false);
        }
    }

    static class StderrReader extends OutputReader {
        final ProcessSession owner;

        StderrReader(ProcessSession owner, InputStream stream){
            super(owner, stream);
            this.owner=owner;
        }

        @Override
        protected void handleOutput(String text) {
            owner.onOutput(text, true);
        }
    }
}//ProcessSession
