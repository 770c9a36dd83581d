package CVS.connection.zlib;

import java.util.zip.Deflater;

/**
 * Deflating zlib stream with zlib's calling convention (next/avail buffers, flush codes
 * 0 none, 2 sync, 3 full, 4 finish; results 0 ok, 1 stream end, -5 no progress), handed on to
 * java.util.zip.Deflater.
 */
public class ZStream
{
  public byte[] nextIn;
  public int nextInIndex;
  public int availIn;

  public byte[] nextOut;
  public int nextOutIndex;
  public int availOut;

  public String msg;

  private Deflater deflater;

  /** Starts a zlib-wrapped deflate stream; level -1 is the default compression. */
  public int deflateInit(int level)
  {
    if (level < -1 || level > 9)
    {
      msg = "invalid compression level";
      return -2;
    }
    deflater = new Deflater(level);
    return 0;
  }

  public int deflate(int flush)
  {
    if (deflater == null || nextOut == null)
    {
      msg = "stream not initialised";
      return -2;
    }

    if (availIn > 0)
      deflater.setInput(nextIn, nextInIndex, availIn);
    else
      deflater.setInput(new byte[0]);

    int mode = Deflater.NO_FLUSH;
    if (flush == 2)
      mode = Deflater.SYNC_FLUSH;
    else if (flush == 3)
      mode = Deflater.FULL_FLUSH;
    else if (flush == 4)
      deflater.finish();

    long read = deflater.getBytesRead();
    int n = deflater.deflate(nextOut, nextOutIndex, availOut, mode);
    int used = (int) (deflater.getBytesRead() - read);
    nextInIndex += used;
    availIn -= used;
    nextOutIndex += n;
    availOut -= n;

    if (flush == 4 && deflater.finished())
      return 1;
    if (n == 0 && used == 0)
      return -5;
    return 0;
  }

  public int end()
  {
    if (deflater == null)
      return -2;
    deflater.end();
    deflater = null;
    return 0;
  }
}
