package CVS.messages;

import CVS.Language;
import CVS.ProductConfig;

import java.io.File;
import java.util.Hashtable;

/**
 * Singleton that translates English adapter messages, caching one PatternFile per adapter type for
 * the language currently set in ProductConfig.
 */
public class MessageTranslator {

  private static MessageTranslator instance = null;
  private Hashtable fileNames = new Hashtable();
  /**
   * Keyed by AdapterType; only ever holds entries built for the language stored in the language
   * field.
   */
  private Hashtable patternCache; 
  private Language language;
  
  private MessageTranslator() {
    // An adapter type missing from this table has no settings file, so its messages are always
    // returned in English.
    fileNames.put(AdapterType.OE_ADAPTER, "OEAdapter.cfg");
    fileNames.put(AdapterType.OE_PAPER_TRADING_ADAPTER, "PaperTradingAdapter.cfg");
    fileNames.put(AdapterType.OE_RAN_ADAPTER, "RANAdapter.cfg");
    fileNames.put(AdapterType.OE_TT_ADAPTER, "TTAdapter.cfg");
    patternCache = new Hashtable();
    // Records the language the cache was built for; loadPatternFile compares it with ProductConfig
    // on every call.
    language = ProductConfig.getLanguage();
  }
  
  /**
   * Gets the Instance.
   * 
   * @return a reference to a singleton instance of this class
   */
  public static synchronized MessageTranslator getInstance() {
    if (instance == null) {
      instance = new MessageTranslator();
    }
    
    return instance;
    
  }
  
  
  /**
   * Translates a message.
   * 
   * @param message the English version of the message
   * @param adapterType the type of adapter 
   * 
   * @return the localized version of the message if language specific versions
   *         of the localization files exist; if no translation could be
   *         found or if the PatternFile for the translation could not be 
   *         loaded, returns the English version of message passed in.
   */
  public String translate(String message, AdapterType adapterType) {
    
    // English returns before any file is touched, so no settings or resource files need exist for
    // it.
    if (ProductConfig.getLanguage() == Language.LANGUAGE_EN) {
      return message;
    } 

    // Null when the adapter has no settings file name, the language has no resource suffix, or the
    // adapter has no resource prefix.
    PatternFile patternFile = loadPatternFile(adapterType);
    
    if (patternFile == null) {
      return message;
    }
    
    return patternFile.translate(message);
  }  
  

  /**
   * Gets the settings_messages_patterns file 
   * containing message patterns.
   * 
   * @param adapterType the type of adapter 
   * 
   * @return the file for this adapter, or null
   */
  private File getSettingsFile(AdapterType adapterType) {
    
    /* get the filename of the file that contains the patterns */
    String fileName = (String)fileNames.get(adapterType);
    
    if (fileName == null) {
      return null;
    }
    
    // On Unix this gives settings/messages_patterns/OEAdapter.cfg, relative to the working
    // directory. Existence is not checked here; a missing file is reported when PatternFile opens
    // it.
    StringBuffer path = new StringBuffer();
    path.append("settings");
    path.append(File.separator);
    path.append("messages_patterns");
    path.append(File.separator);
    path.append(fileName);
            
    File patternFile = new File(path.toString());
    
    return patternFile;
  }
  

  /**
   * Gets the resource message files containing message translations.
   * 
   * @param adapterType the type of adapter 
   * 
   * @return the message translation file for this adapter in the current
   *         language, or null
   */
  private File getResourceFile(AdapterType adapterType) {
       
    // Read fresh from ProductConfig, not from the cached field, so the suffix matches the language
    // loadPatternFile just compared against.
    Language language = ProductConfig.getLanguage();
    String languageSpecific = null;
    
    switch (language) {
      case LANGUAGE_RO: {
	        languageSpecific = "_RO.res";  // romanian
	        break;
	      }
      
      case LANGUAGE_DE: {
        languageSpecific = "_DE.res";   // german 
        break;
      }
        
      case LANGUAGE_CH: {
        languageSpecific = "_CH.res";  // chinese
        break;
      }
        
      case LANGUAGE_JP: {
        languageSpecific = "_JP.res";  // japanese
        break;
      }
        
      case LANGUAGE_RU: {
        languageSpecific = "_RU.res";  // russian
        break;
      }
        
      case LANGUAGE_AR: {
        languageSpecific = "_AR.res";  // arabic
        break;
      }
        
      case LANGUAGE_ES: {
        languageSpecific = "_ES.res";  // spanish
        break;
      }
        
      case LANGUAGE_FR: {
        languageSpecific = "_FR.res";  // french
        break;
      }
        
      case LANGUAGE_HE: {
        languageSpecific = "_HE.res";  // hebrew
        break;
      }
        
      case LANGUAGE_IT: {
        languageSpecific = "_IT.res";  // italian
        break;
      }
        
      case LANGUAGE_PT: {
        languageSpecific = "_PT.res";  // portuguese
        break;
      }
        
      case LANGUAGE_HI: {
        languageSpecific = "_HI.res";  // hindi
        break;
      }
        
      case LANGUAGE_TR: {
        languageSpecific = "_TR.res";  // turkish
        break;
      }
        
      // Covers English and any language without a resource suffix; no resource file means no
      // translation.
      default: {
        languageSpecific = null;
        break;
      }          
    } 
    
    if (languageSpecific == null) {
      return null;
    }
    
    /* the locale is specified, so set the filePrefix to the
    appropriate file */
    String filePrefix = null;
    
    /* all order entry adapters share the same resource file prefix */
    switch (adapterType) {
      case OE_ADAPTER:
      case OE_PAPER_TRADING_ADAPTER:
      case OE_RAN_ADAPTER:
      case OE_TT_ADAPTER:
        filePrefix = "OrderEntryAdapter";
        break;
      
      /* this switch must be modified to deal with any new 
      AdapterTypes that are added, with the appropriate file
      prefixes */
      default:
        return null;
    }
    
    // All four order entry adapters share one resource file but keep separate settings files, e.g.
    // OE_RAN_ADAPTER in German gives settings/messages_patterns/RANAdapter.cfg and
    // resources/OrderEntryAdapter_DE.res.
    StringBuffer path = new StringBuffer();
    path.append("resources");
    path.append(File.separator);
    path.append(filePrefix);
    path.append(languageSpecific);
            
    // resources/OrderEntryAdapter_CH.res
    File messageFile = new File(path.toString());
    
    return messageFile;
  }
  

  /**
   * Gets a PatternFile object from cache, or creates a new one if not found.
   * 
   * @param adapterType the type of adapter 
   * 
   * @return the pattern file
   */
  private PatternFile loadPatternFile(AdapterType adapterType) {
   
    /* if the language has been changed, throw out oldPatternFile */
    if (language != ProductConfig.getLanguage()) {
      language = ProductConfig.getLanguage();
      // Every adapter's entry is dropped, not just the requested one, because each cached
      // PatternFile points at the previous language's resource file.
      patternCache.clear();
      
    } 
    
    /* try to get this pattern file from cache */
    PatternFile patternFile = (PatternFile)patternCache.get(adapterType);
    
    if (patternFile != null) {      
      return patternFile;
    }
      
    File settingsFile = getSettingsFile(adapterType);
    if (settingsFile == null) {
      return null;    
    }
    
    File resourceFile = getResourceFile(adapterType);
    
    if (resourceFile == null) {
      return null;
    }
    
    // Nothing is read here; PatternFile reopens both files on every translate call, so edits to
    // them take effect without clearing this cache.
    patternFile = new PatternFile(settingsFile, resourceFile);
    
    /* put this patternFile in cache */
    patternCache.put(adapterType, patternFile);
   
    return patternFile; 
  }
  
  
}
