package CVS.volatility;

import CVS.util.WorkerThread;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Reads volatility test data saved by SaveVolatilityTask and hands it to the tester.
 */
class LoadVolatilityTask extends WorkerThread
{

	private String filePath;
	
	final VolatilityTester frame;

	
	public LoadVolatilityTask (VolatilityTester arg, String filePath)
	{
		super("Load volatilities data from xml");
		Objects.requireNonNull(arg);
		this.frame = arg;
		this.filePath = filePath;
	}
	
	
  @Override
  protected void doWork () 
  {
    // Nothing is loaded when the file cannot be read.
    XmlFile file = new XmlFile(filePath);
    
    XmlNode node = file.load();
    if (node != null)
      this.frame.loadFromXml(node);
  }

}
