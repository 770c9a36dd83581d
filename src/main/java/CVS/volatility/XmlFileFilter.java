/*
 * File chooser filter that shows directories and files whose name ends in the lowercase extension
 * .xml.
 */
package CVS.volatility;

import java.io.File;
import java.util.Objects;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for xml files. 
 */
class XmlFileFilter extends FileFilter
{
	XmlFileFilter (VolatilityTester arg)
	{ 
		super();
		
		Objects.requireNonNull(arg);
	}
	
	
  @Override
  public boolean accept (File f) 
  {
    if (f.isDirectory())
      return true;
    
    String extension = "";
    String fileName = f.getName();
    int i = fileName.lastIndexOf('.');
    // The dot must be neither first nor last, so '.xml' alone and 'notes.' get no extension and
    // are rejected, while 'a.xml' yields '.xml'.
    if (i > 0 && i < (fileName.length() - 1))
      extension = fileName.substring(i);
    
    if ( (extension.equals(".xml")) ) 
      return true;
    else 
      return false;
    
  }  
  
  
  @Override
  public String getDescription () 
  { return "XML Files (*.xml)"; }

}
