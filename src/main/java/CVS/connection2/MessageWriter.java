package CVS.connection2;

import CVS.xml.XmlStreamWriter;

import java.io.IOException;
import java.io.OutputStream;

class MessageWriter extends XmlStreamWriter
{
  
  public MessageWriter(OutputStream output)
  {
    super(output, null);
  }

  /**
   * Writes the string as raw bytes to the stream.
   */
  public void writeString(String s)
  {
    try
    {
      OutputStream output = getStream();
      if (output != null)
      {
        // Uses the platform default charset, and write errors are passed to the caller as an
        // unchecked exception.
        output.write(s.getBytes());
      }
    }
    catch (IOException ioe)
    {
      throw new RuntimeException(ioe);
    }
  }
  
}
