package CVS.chart.ui;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.scenario.test.Scenario;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;

/**
 * <p>Title: ScenarioManager</p>
 * <p>Description: This class stores the scenarios in memory and provides access to them.</p>
 */
public class ScenarioManager
{
	/**
	 * Created lazily by getInstance and then kept for the life of the process.
	 */
	private static ScenarioManager instance = null;        
    
	/**
	 * scenarios and scenarioIds are parallel lists: the same index is the same scenario. Any
	 * removal must hit both at one index.
	 */
	private ObjectList scenarios;
    
	private ObjectList scenarioIds;
    
	private String fileExtension = ".xml";
    
	private ObjectList settingsFiles;
          
    /**
     * Creates the lists and loads the stored scenarios.
     */
    private ScenarioManager()
    { 
    	scenarios = new ObjectList();        
    	settingsFiles = new ObjectList();              
    	scenarioIds = new ObjectList();           
        // Loading happens in the constructor, so the first getInstance call reads the folder.
        loadScenarios();        
    }
              
    /**
     * Returns the instance of this class.
     */
    public static synchronized ScenarioManager getInstance()
    {
    	if(instance == null)
    	{    		
    		instance = new ScenarioManager();    		
    	}    	
    	return instance;    	
    }
    
    private void loadScenarios()
    {
    	scenarios.clear();        
    	scenarioIds.clear();        
    	File scenariosFolder = new File(CVSApplication.getWorkingFolder()+"settings"+File.separator+"scenarios");
    	// Creates the folder on first use so listFiles has a folder to read.
    	if(scenariosFolder.exists() == false){ scenariosFolder.mkdirs(); }
    	File[] files = scenariosFolder.listFiles();
    	for(File file:files)
    	{
    		Scenario scenario = loadScenario(file.getAbsolutePath());        	
    		// Ids come from nextScenarioId in file listing order after both lists are cleared, so
    		// they run 1, 2, 3 here.
    		int id = nextScenarioId();
    		scenarioIds.add(id);        	
    		scenarios.add(scenario);        	
    	}        
    }
    
    private Scenario loadScenario(String path)
    {
    	XmlFile settingsFile = new XmlFile(path);        
    	// settingsFiles is kept in load order, matching the scenario index.
    	settingsFiles.add(settingsFile);        
    	XmlNode node = settingsFile.load();        
    	Scenario scenario = new Scenario();        
    	scenario.loadFromXml(node);                
    	return scenario;
    }
    
    /**
     * Saves this scenario to the file system.
     */
    public void saveScenario(Scenario scenario)
    {
    	if(scenarios.indexOfEqual(scenario) < 0)
    	{
    		int id = nextScenarioId();            
    		scenarioIds.add(id);            
    		scenarios.add(scenario);            
    	}        
    	// The old file is deleted before writing, since the name, and so the path, may have
    	// changed.
    	int index = scenarios.indexOf(scenario);
    	XmlFile oldFile = (XmlFile)settingsFiles.get(index);        
    	if(oldFile != null)
    	{    	    		
    		settingsFiles.removeIdentity(oldFile);
    		if(oldFile.exists() == true)
    		{				
    			oldFile.delete();    			
    		}    		
    	}        
    	XmlFile settingsFile = new XmlFile(getFilePath(scenario));    	    	
    	settingsFile.saveWithRetry(scenario.toXml(),true);    	
    	// The new file goes back in at the scenario's index to keep the lists aligned.
    	settingsFiles.insert(settingsFile,index);        
    }
    
    /**
     * Deletes this scenario from the file system.
     */
    public void deleteScenario(Scenario scenario)
    {
    	File file = new File(getFilePath(scenario));        
    	file.delete();        
    	int index = scenarios.indexOf(scenario);        
    	// Removes the same index from all parallel lists.
    	scenarios.removeRange(index,1);        
    	scenarioIds.removeRange(index,1);
    	settingsFiles.removeRange(index,1);
    }
        
    /**
     * Returns a view of all scenarios.
     */  
    
    public ObjectListView getScenarios()
    {    
    	return scenarios.getView();
    }
        
    /**
     * Returns the path of the file for the given scenario.
     */
    private String getFilePath(Scenario scenario)
    {
    	String path = CVSApplication.getWorkingFolder()+
    					  "settings"+File.separator+
    					  "scenarios"+File.separator;        
    	
    	String name = scenario.getName();
    	
    	// Each character in IllegalFileChar becomes '_'. Example: "A/B.1" gives "A_B_1.xml".
    	for(IllegalFileChar ifc:IllegalFileChar.values()){ name = name.replace(ifc.getSymbol(),'_'); }
        
    	return path+name+fileExtension;
    }
        
    /**
     * Returns the next available name for a new scenario 
     * that has not already been used.
     */
    public String newScenarioName()
    {
    	// The id is not reserved; two calls before a save return the same name.
    	return "Scenario "+nextScenarioId();
    }
    
    private int nextScenarioId()
    {
    	// Returns the lowest positive id not in use. Ids 1, 2, 4 give 3.
    	for(int i = 1; i < Integer.MAX_VALUE; i++)
    	{
    		int index = scenarioIds.indexOf(i);            
    		if(index < 0){ return i; }         
    	}        	
    	// Reached only when every positive int below MAX_VALUE is taken.
    	return -1;
    }
}
