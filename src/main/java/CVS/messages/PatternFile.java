package CVS.messages;

import CVS.util.ErrorReporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/** 
 * Describes a file containing patterns of messages, plus a 
 * translation file which using a predetermined symbol (translation
 * token) maps the messages to their translated strings.
 *
 */
class PatternFile {

  /** the file containing the message patterns */ 
  private File patternFile;
  
  /** the file containing both message patterns and translations */
  private File translationFile;
  
  /** tokens that will be returned by the StringTokenizer, 
      interpreted as STRINGS */
  private boolean returnDelims = true;
  
  /** length of the token separating the pattern from the translation 
      in the translation file */
  private static int SEPARATOR_LENGTH = new String("[<->]").length();
  
  /** the replacement key that has been selected and returned */
  private String currentKey;
  
  /** For a given pattern, set of key->value pairs for which substitutions
      must be made for the string to be translated.  These strings need 
      to be reset every time a pattern is selected.  */
  private Hashtable replacements = new Hashtable();
  
  /**
   * Constructor that takes the configuration file containing translation
   * patterns and the resource file containing translation strings.
   * 
   * @param patternFile
   * @param translationFile
   */
  PatternFile(File patternFile, File translationFile) {
    // Only stores the files; findPattern and translate reopen and reread them on each call.
    this.patternFile = patternFile;
    this.translationFile = translationFile;
  }
  
  
  /**
   * Checks whether a message matches a given pattern, and if
   * it does sets the replacement table for future lookup (for detection
   * of the message translation).
   * 
   * @param message the message to the compared
   * @param pattern the pattern that the message should match
   * 
   * @return true if the messages matches the patterm, else false
   */
  private boolean matchesPattern(String message, String pattern) {
    
    // Cleared per pattern tried, so after a successful match it holds only that pattern's values;
    // findPattern hands it to PatternSet, which copies it.
    replacements.clear();
    
    /* delimeters for the pattern are left and right curly brackets */
    StringTokenizer tokens = 
      new StringTokenizer(pattern, "{}", returnDelims);
    
    /* tokenize the pattern */  
    LinkedList tokenList = new LinkedList();
    
    while (tokens.hasMoreTokens()) {
      // Trimmed and lowercased, so literals match regardless of case and surrounding spaces.
      // "Order {0} filled" yields "order", "{", "0", "}", "filled", and keys are stored
      // lowercased.
      tokenList.addLast(tokens.nextToken().trim().toLowerCase());
    }
    
    Iterator iter = tokenList.iterator();
    
    /* get rid of whitespace on both ends; case is ignored when matching */
    String messageRemainder = message.trim();
    
    /* for each token in the pattern */
    while (iter.hasNext() && messageRemainder.length() != 0) {
      
      String token = (String)iter.next();
      
      /* if this token is not a curly bracket, and the message begins with
         this token then get rid of the token, get rid of whitespace on left
         and right to clean up */
      if (messageRemainder.regionMatches(true, 0, token, 0, token.length())) {
        int length = token.length();
        messageRemainder = messageRemainder.substring(length).trim();

      } else {
       
        // A literal that does not match rejects the whole pattern; there is no backtracking.
        if (!token.equals("{")) {
          return false;
        }
        
        /* there is no replacement, but the pattern wants one */
        if (!iter.hasNext()) {
          return false;
        }
        
        String replacementKey = (String)iter.next();
        
        /* Exit this pattern now if there is no replacement key.
           This pattern could have been coded without a {}. */
        if (replacementKey.equals("{") || replacementKey.equals("}")) {
          return false;
        } 
          
        if (iter.hasNext()) {

          token = (String)iter.next();
          
          /* if this token is a right curly bracket */
          if(token.equals("}")) {
           
            /* if the replacement is the end of the string or
               the last item in the pattern */
            if (!iter.hasNext()) {            
              // The last placeholder takes the whole remaining message, already trimmed, in its
              // original case.
              replacements.put(replacementKey, messageRemainder);
             
              return true;
              /* if the next token is a delimiter */
            } else {
               
              String delimeter = (String)iter.next();
              // The next literal is found as a plain substring, preferring an occurrence that
              // starts a word. With pattern "{0} at {1}", "buy at 5" gives {0}="buy " with its
              // trailing space kept.
              String lowerRemainder = messageRemainder.toLowerCase();
              int index = lowerRemainder.indexOf(delimeter);
              int wordIndex = index;
              while (wordIndex > 0 && delimeter.length() > 0
                  && Character.isLetterOrDigit(delimeter.charAt(0))
                  && Character.isLetterOrDigit(lowerRemainder.charAt(wordIndex - 1))) {
                wordIndex = lowerRemainder.indexOf(delimeter, wordIndex + 1);
              }
              if (wordIndex != -1) {
                index = wordIndex;
              }
                
              /* if the delimeter could be found in the remainder of */ 
              /* the message */
              if (index != -1) {
                String subString = messageRemainder.substring(0, index);
                int length = subString.length();
                int delimeterLength = delimeter.length();
                messageRemainder = messageRemainder.substring(length + delimeterLength).trim();
                replacements.put(replacementKey, subString);               
              } else {
                return false;
              }

            }
            
            } else {
              return false;
          }
         
        } else {
          
          /* the pattern ends with the replacement key without a closing
             bracket, so there is nothing left to match */
          break;
        }

      }

    }
    
    // Message text left over after the last pattern token is a mismatch.
    if (messageRemainder.length() != 0 && !iter.hasNext()) {
      return false;
    }
        
    // Pattern tokens left after the message is used up are a mismatch, so "done {0}" does not
    // match "done".
    if (messageRemainder.length() == 0 && iter.hasNext()) {
      return false;
    }
    
    return true;
    
  }


/**
 * Finds the first matching pattern for the given message (this
 * version of the message is passed in as in English).  If there is
 * no match found in the configuration file null is returned.
 * 
 * @param message the message to match from the pattern file
 * 
 * @return a PatternSet, or null if the pattern file cannot be read from
 * or a match cannot be found
 */
public PatternSet findPattern(String message) {
  
    BufferedReader reader = null;
    try {
      reader = 
        new BufferedReader(new InputStreamReader(new FileInputStream(patternFile)));
    } catch (FileNotFoundException fnf) {
      ErrorReporter.report(fnf, getClass(), "Could not open file: " + patternFile);
      return null;
    }
    
    // The whole pattern file is read into memory before matching.
    LinkedList lines = new LinkedList();
    String line;
    
    boolean foundPattern = false;  
    
    try {
      while((line=reader.readLine()) != null) {
        lines.add(line);
      }
      
      /* for each line in the messages_patterns file */
      Iterator iter = lines.iterator();  
      while (iter.hasNext()) {
          
        line = (String)iter.next();
        // Each line must read key[<->]pattern[<->]. "K1[<->]Order {0} filled[<->]" gives key "K1"
        // and pattern "Order {0} filled". A line without the separator, blank ones included, is
        // skipped.
        int index = line.indexOf("[<->]");
        if (index < 0) {
          continue;
        }
        String pattern = 
          line.substring(index + SEPARATOR_LENGTH, line.length() - SEPARATOR_LENGTH);
      
        /* get the key information */
        currentKey = line.substring(0, index);
        
        // The first matching line in file order wins, so specific patterns must precede more
        // general ones.
        if (matchesPattern(message, pattern)) {
          foundPattern = true;
          break;
        }
          
      }        
      
    } catch (IOException ioe) {
      ErrorReporter.report(ioe, getClass(), "looking for message patterns inside: " + patternFile);
      return null;
    } finally {      
      try {
        // reader is non-null here because a failed open already returned.
        reader.close();        
      } catch (IOException ioex) {
        ErrorReporter.report(ioex, getClass(), "while closing file: " + patternFile);
      }
    }  
    
    /* if no pattern was found the parameter message does not contain a
    	matching string for one of the fixed patterns */
     
    if (foundPattern) {
     // PatternSet copies the table, so later calls that clear replacements do not alter the
     // returned set.
     return new PatternSet(currentKey, replacements);
    } else {
     return null;
    }
  }

 
  /**
   * Obtains translation for specified English message.
   * 
   * @param message the English version of a message
   * 
   * @return the locale specific translation, or the message itself if
   *         no translation is found
   */
  public String translate(String message) {
    
    String translatedMessage = null;

    String separator = "[<->]";
    
    PatternSet ps = findPattern(message);
    
    if (ps == null) {
      return message;
    }
    
    String key = ps.getKey();
    
    // The separator is part of the prefix so key "K1" does not match a line starting "K10[<->]".
    String keyToken = key + separator;
    
    /* get the message translation file corresponding to the current
    locale */
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(
        new InputStreamReader(new FileInputStream(translationFile), "unicode")); //$NON-NLS-1$
      String line;
      try {
        /* for each line in the resource bundle */
        while ((line=reader.readLine()) != null) {
         
          if (line.startsWith(keyToken)) {           
            translatedMessage = line;
            
            /* find out if there is a trailing <T>, which means the translation is one or
               more additional lines away */ 
            int index = line.indexOf("[<T>]");
            
            // Text before each marker is kept and the next line is appended, until a line has none.
            if (index > 0) {
              translatedMessage = line.substring(0, index);
            }
            while (index >= 0 && (line = reader.readLine()) != null) {
              index = line.indexOf("[<T>]");
              translatedMessage += "\n" + (index >= 0 ? line.substring(0, index) : line);
            }
           
            break;
          } 
        }            
      } catch (IOException ioe) {
          // A read failure leaves translatedMessage null when no line matched yet, so the English
          // message is returned.
          ErrorReporter.report(ioe, getClass(), "Encountered while reading: " + translationFile);
      } finally {
      try {
        reader.close();
      } catch (IOException ioex) {
        ErrorReporter.report(ioex, getClass(), "closing file: " + translationFile);
      }
      }

    } catch (FileNotFoundException fnf) {
      /* this file may not exist if translations for this language
      are not yet available */
      return message;
    } catch (UnsupportedEncodingException uee) {
      // Falls through with translatedMessage null, so the English message is returned.
      ErrorReporter.report(uee, getClass());
    }
    
    if (translatedMessage == null) {
     return message;       
    }
    
    // "K1[<->]Ordre {0} rempli" becomes "Ordre {0} rempli".
    int index = translatedMessage.indexOf("[<->]");

    if (index >= 0) {
      /* get everything after the separator pattern */
      translatedMessage = 
        translatedMessage.substring(index + separator.length());
    }
    
    return applyReplacements(translatedMessage, ps.getReplacements());

  }
  
  
  
  /**
   * For each line in the resource file corresponding 
   * to the passed in key, search for replacement keys
   * of the form {i} (where i is a number) and substitute the 
   * values that found in the English version of the string
   * as stored in the replacements Hashtable.
   * 
   * @param translatedMessage the translated message containing replacement keys
   * @param replacements the replacement key-value pairs
   * 
   * @return the translated message with the replacements applied
   */
  private String applyReplacements(String translatedMessage, Hashtable replacements) {
    
    /* simple check before messaging through the code */
    if (replacements == null) {
      return translatedMessage;
    }
   
    /* now, inside this message, need to find the replacement keys, which will
    all be of the form {i} */
    StringTokenizer tokens = 
      new StringTokenizer(translatedMessage, "{}", returnDelims);
 
    String newString = "";
    boolean isLeftCurly = false;
    String token;
    
    // Each {i} is replaced by its value from the English message in a single pass, so other text
    // and substituted values are left alone; an unknown key loses its braces and is lowercased.
    while (tokens.hasMoreTokens()) {        
        token = tokens.nextToken();
        
        if (token.equals("{")) {
          isLeftCurly = true;
          
        } else if (token.equals("}")) {
          isLeftCurly = false;
          
        } else {
        
          /* since we have lowercased the pattern we must 
          lowercase token to work */
          if (isLeftCurly) {
            String value = (String)replacements.get(token.trim().toLowerCase());
            newString += (value != null) ? value : token.toLowerCase();
            isLeftCurly = false;
          } else {
            newString += token;
            isLeftCurly = false;
          }
             
        } 
        
      }
    
    /* the replacements were made while tokenizing */
    translatedMessage = newString;
    
    return translatedMessage;
    
  }
  
  
  
}
