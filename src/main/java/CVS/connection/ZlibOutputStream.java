/*
 * Compresses everything written to it with a ZStream deflater and forwards the compressed bytes to
 * the wrapped stream through a 1024-byte buffer. init prepares the deflater once; write and flush
 * run the deflater until it leaves room in the buffer, and close finishes the compressed stream
 * through end before closing the wrapped stream. After end has run, or if init failed, the
 * deflater is null and writes and flushes do nothing.
 */
package CVS.connection;

import CVS.connection.zlib.ZStream;
import CVS.util.ErrorReporter;

import java.io.IOException;
import java.io.OutputStream;

public class ZlibOutputStream extends OutputStream 
{
  private ZStream deflater;
  private byte[] buf;
  private OutputStream out;

  public ZlibOutputStream(OutputStream out)
  {
    this.out=out;

    init();
  }

  @Override
  protected void finalize()
  {
    try
    {
      // Closes only while the deflater still exists, so an already closed stream is not closed
      // again.
      if (deflater != null)
        close();
    }
    catch (IOException ignored)
    {
    }
  }

  @Override
  public void write(int b) throws IOException 
  {
    byte b0[]=new byte[1]; 
    b0[0]=(byte)b; 
    write(b0, 0, 1);
  }

  @Override
  public void write(byte[] b1) throws IOException 
  {
    write(b1, 0, b1.length); 
  }

  @Override
  public void write(byte[] b1, int off, int len) throws IOException
  {
    if(len==0) 
      return; 
    // With no deflater, after close or a failed init, the bytes are not written.
    if(deflater==null) 
      return; 

    ZStream dfl=deflater;
    dfl.nextInIndex=off;
    dfl.nextIn=b1; 
    dfl.availIn=len; 
    int err;
    // Output is drained in 1024-byte chunks; a full buffer means more may be pending. Example:
    // 2500 bytes of output are written as 1024, 1024 and 452, and the loop stops once availOut is
    // 572.
    do{
      dfl.nextOutIndex=0; 
      dfl.nextOut=buf; 
      dfl.availOut=1024; 
      err=dfl.deflate(2);
      // A nonzero result ends the call without writing this chunk.
      if(err!=0){ 
        return; 
      }
      out.write(buf, 0 , 1024-dfl.availOut);
    }
    while(dfl.availOut==0);
  }

  @Override
  public void close() throws IOException
  {
    end();
    out.close();
  }
  
  @Override
  public void flush() throws IOException
  {
    ZStream dfl=deflater;
    if(dfl==null) 
      return; 

    // No new input is given; only output still held by the deflater is pushed out, in a different
    // deflate mode.
    dfl.nextInIndex=0;
    dfl.nextIn=null; 
    dfl.availIn=0; 
    int err;

    do{
      dfl.nextOutIndex=0; 
      dfl.nextOut=buf; 
      dfl.availOut=1024; 
      err=dfl.deflate(3);
      if(err!=0){
        return; 
      }
      out.write(buf, 0 , 1024-dfl.availOut);
    }while(dfl.availOut==0);
  } 

  private int init()
  {
    // A second call keeps the existing deflater.
    if (deflater!=null) 
      return 0;

    buf=new byte[1024];

    deflater=new ZStream();    
    deflater.nextOut=buf; 
    deflater.availOut=1024;
    deflater.nextOutIndex=0; 

    deflater.msg = null;
    deflater.availIn = 0;

    int ret = deflater.deflateInit(-1);
    // On failure the deflater stays null, so later writes do nothing.
    if (ret != 0)
    {
      deflater = null;
      return -1;      
    }

    return 0;
  }

  /** Finishes the compressed stream, writes the remaining output and releases the deflater */
  private int end()
  {    
    if (deflater == null)
      return 0;
    
    try 
    {
      deflater.availIn=0;
      // Repeats while the buffer fills; a result of 1 with room left ends the loop, 0 with room
      // left loops again, and any other result returns -1 with the deflater kept.
      while(true){
        deflater.nextOut=buf; 
        deflater.availOut=1024;
        deflater.nextOutIndex=0; 
        int err=deflater.deflate(4);
        if(err==1 || err==0){
          out.write(buf, 0 , 1024-deflater.availOut);

          if(deflater.availOut==0)
            continue;

          if(err==1){
            break;
          }
        }
        else
          return -1;
      }
      
      int ret = deflater.end();
      
      // With these cleared, later end, write and flush calls, including one from finalize, do
      // nothing.
      deflater = null;
      buf = null;
      
      return (ret==0) ? 0 : -1;
    }
    catch(Throwable any)
    {
      ErrorReporter.report(any, getClass(), "ZOutputStream -> cleanup");
      return -1;
    }
  }
}
