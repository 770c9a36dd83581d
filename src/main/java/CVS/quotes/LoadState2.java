package CVS.quotes;

/**
 * Result of loading a server file.
 */
public enum LoadState2 {
  /** loading has not been attempted */
  NOT_LOADED,

  /** file loaded successfully */
  LOAD_SUCCEDED,
  
  /** failed to load the file */
  LOAD_FAILED
}
