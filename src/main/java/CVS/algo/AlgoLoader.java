/*
 * Loads trading algos from jar files through one shared instance. Construction deletes the jar
 * copies listed in a tracking XML file by an earlier run. Loading a jar copies it to a timestamped
 * .tmp file and records that copy for later deletion. It then builds a class loader over the copy,
 * caches it per path and modification time, and creates the fixed algo class with the logger.
 * Finally it reads metadata.xml from the jar through a temporary file and returns an
 * AlgoLoadResult.
 */
package CVS.algo;

import CVS.xml.XmlFile;
import CVS.xml.XmlNode;
import CVS.util.ErrorReporter;
import CVS.util.FileUtils2;
import CVS.util.Timestamps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;

import qst.trading.bridge.ITradingAlgo;
import qst.trading.bridge.ITradingLogger;

/**
	Loads trading algos from jar files.
*/
class AlgoLoader {
// static members {

	private static volatile AlgoLoader instance = null;
	
	public static AlgoLoader getInstance() {
		// Double-checked locking: the volatile field makes a fully built instance visible to other
		// threads, and the inner check stops two threads both constructing one.
		if(instance == null) {
			synchronized(AlgoLoader.class) {
				if(instance == null)
					instance = new AlgoLoader();
			}
		}
		return instance;
	}

// }

// cache
	private Hashtable loaderCache;

// creation

	private AlgoLoader() {
		// Cleanup runs before any jar is cloned, so only copies recorded by earlier runs are
		// deleted, never ones this instance creates.
		cleanTrackedFiles();
	
		this.loaderCache = new Hashtable();
	}

// jars

	public AlgoLoadResult loadJar(ITradingLogger logger, String jaFileName) {
		AlgoLoadResult result = null;
		try {
			logger.log("JAR: \""+jaFileName+"\"");
			File fJa = new File(FilenameUtils.normalize(jaFileName));
			if(!fJa.exists()) {
				String error = "file \""+jaFileName+"\" not found!";
				logger.log("Error: "+error);
				// A missing jar yields an error result rather than null. Null is returned only
				// when a Throwable escapes, as reported below.
				result = new AlgoLoadResult(this, error);					
			}
			else {
				URLClassLoader classLoader = null;
				// Locking on the loader makes the cache lookup and insert atomic, so two threads
				// loading the same jar share one class loader.
				synchronized(this) {
					// The key pairs the name with the file's modification time, so rewriting the
					// jar produces a new key and a fresh loader, while an unchanged jar reuses the
					// cached one.
					String key = jaFileName+"_"+ Timestamps.timestampFor(fJa.lastModified());
					classLoader = (URLClassLoader)loaderCache.get(key);
					if(classLoader == null) {
						File cloned = cloneFile(fJa);
						// The class loader reads the copy, not the given file. Its parent is this
						// class's loader, so ITradingAlgo resolves to the same type and the
						// instanceof check in loadAlgo can succeed.
						classLoader = URLClassLoader.newInstance(new URL[] {cloned.toURI().toURL()}, getClass().getClassLoader());
						loaderCache.put(key, classLoader);
					}
				}
				result = loadAlgo(logger, classLoader);
			}
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "Test - load the algo from: "+jaFileName);
		}
		return result;
	}
	
	private File cloneFile(File fOriginal) {
		File fCloned = null;
		try {
			String name = fOriginal.getName();
			// Only an extension after the first character is dropped, so "algo.jar" becomes
			// "algo_" plus a timestamp plus ".tmp", while ".algo" keeps its whole name.
			int index = name.lastIndexOf('.');
			if(index > 0)
				name = name.substring(0, index);
			String suffix = "_"+ Timestamps.currentTimestamp() +".tmp";
			name += suffix;			
			fCloned = new File(fOriginal.getParent(), name);
			FileUtils2.copyFile(fOriginal, fCloned);
			trackFile(fCloned); // track the clone so it gets deleted later
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "TAG - clone file: "+fOriginal);
		}
		// If copying fails, the caller gets the original file back and loads from it directly.
		if(fCloned == null)
			fCloned = fOriginal;
		return fCloned;
	}
	
	private void trackFile(File fClone) {
		try {
			// Each clone is appended as a "file" child to the existing list, or to a new "tracked"
			// root when none exists yet, and the list is saved straight away.
			XmlFile xmlFile = new XmlFile("settings"+XmlFile.SEPARATOR+"track_trading_algos.xml");
			XmlNode root = xmlFile.load();
			if(root == null)
				root = new XmlNode("tracked");
			XmlNode fileNode = new XmlNode("file");
			fileNode.setCdata(fClone.getPath());
			root.addChild(fileNode);
			xmlFile.save(root);
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "TAG - track the file: "+fClone);
		}
	}
	
	private void cleanTrackedFiles() {
		try {
			XmlFile xmlFile = new XmlFile("settings"+XmlFile.SEPARATOR+"track_trading_algos.xml");
			XmlNode root = xmlFile.load();
			if(root == null)
				return;
			Vector<XmlNode> children = root.getChildren();
			// Entries with no path or an already missing file are skipped. The tracking file
			// itself is deleted afterwards, so each list is acted on only once.
			for(XmlNode fileNode : children) {
				String filename = fileNode.getValue();
				if(filename == null)
					continue;
				File file = new File(filename);
				if(!file.exists())
					continue;
				file.delete();
			}
			xmlFile.delete();
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "TAG - clean the tracked files");
		}
	}
	
	private AlgoLoadResult loadAlgo(ITradingLogger logger, URLClassLoader classLoader) {
		ITradingAlgo algo = null;
		String error = null;
		try {
			String className = "qst.trading.algo.TradingAlgo";
			logger.log("LOAD: "+className);
			// Passing true runs the class's static initialisers; the class must have a public
			// constructor that takes a single ITradingLogger.
			Class c = Class.forName(className, true, classLoader);
			if(c == null) {
				error = "class \""+className+"\" not found!";
			}
			else {
				Class[] paramTypes = new Class[1];
				paramTypes[0] = ITradingLogger.class;
				Object[] params = new Object[1];
				params[0] = logger;
				Constructor constructor = c.getConstructor(paramTypes);
				if(constructor == null)
					error = "constructor not found!";
				else {
					Object o = constructor.newInstance(params);
					if(o == null)
						error = "instance not created!";
					else if(o instanceof ITradingAlgo)
						algo= (ITradingAlgo)o;
					else
						error = "not an instanceof ITradingAlgo!";
				}
			}			
		}
		catch(Throwable t) {
			ErrorReporter.report(t, getClass(), "TAG - load the algo");
			// A Throwable's message may be null, in which case the error becomes "unknown error!"
			// below.
			error = t.getMessage();
		}

	// return the result
		AlgoLoadResult result;
		if(algo != null)  {
		// load the metadata from xml file
			XmlNode metadata = null;
			try {
				// The metadata is copied line by line into temp.xml in the working directory,
				// parsed and then deleted. If reading fails, for example when the jar has no
				// metadata.xml, the algo still loads, with null metadata.
				String LOCAL_XML = "temp.xml";
				String name = "metadata.xml";				
				InputStream is = classLoader.getResourceAsStream(name);
				BufferedReader buff = new BufferedReader(new InputStreamReader(is));
				File f = new File(LOCAL_XML);  
				FileWriter writer = new FileWriter(f);
				String line = null;
				while ((line = buff.readLine()) != null) {
					writer.write(line);
					writer.write('\n');
				}						
				writer.close();
				buff.close();
				is.close();
				XmlFile xml = new XmlFile(LOCAL_XML);
				metadata = xml.load();
				xml.delete(); // there should be no file left behind					
			}
			catch(Throwable t) {
				ErrorReporter.report(t, getClass(), "TAG - load the metadata");
			}
			result = new AlgoLoadResult(this, algo, metadata);
		}
		else { 			
		// error!
			if(error == null)
				error = "unknown error!";
			result = new AlgoLoadResult(this, error);
			logger.log("Error: "+error);
		}
		return result;
	}
}
