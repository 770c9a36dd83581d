/*
 * Saves the tester's XML form to a file on a worker thread: doWork builds the element from the
 * frame, then writes it to the given path.
 */
package CVS.volatility;

import CVS.util.WorkerThread;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Performs the actual saving of volatility data to xml format. 
 */
class SaveVolatilityTask extends WorkerThread
{

	private String filePath;
	
	final VolatilityTester frame;

	
	public SaveVolatilityTask (VolatilityTester arg, String filePath)
	{
		super("Save volatilities data to xml");
		Objects.requireNonNull(arg);
		this.frame = arg;
		this.filePath = filePath;
	}
	
	
  @Override
  protected void doWork () 
  {
    XmlFile file = new XmlFile(filePath);
    
    XmlNode node = this.frame.toXmlElement();
    // Nothing is written when the frame yields no element.
    if (node != null)
      file.save(node);
  }

}
