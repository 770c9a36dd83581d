package CVS.util;

import CVS.codec.Base64Codec;
import CVS.collections.IntList;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Utility class for string crypting / decrypting.
 * The Crypt object can optionally be given a list of
 * keywords which, if enciphered, are replaced in the
 * ciphered body by random characters; their index in
 * the keyword list and their locations are stored in a
 * header of the enciphered string. These keywords are
 * put back at decryption.
 */
public class Crypt {

  private String[] keywords;

  public Crypt() {
    keywords  = new String[] {};
  }

  public Crypt(String[] keywords) {
    this.keywords  = keywords;
  }


  /**
   * Encrypts the input string toWrap. The key
   * is used to affect the entire enciphering.
   *
   * @param key the shared encryption key
   * @param toWrap the plain text to encrypt
   * @return encrypted text
   */
  public String encrypt(String key, String toWrap){
    String scrambled = toWrap;
    scrambled = rotate( scrambled,  2);
    scrambled = rotate( scrambled,  3);
    scrambled = rotate( scrambled,  5);
    scrambled = rotate( scrambled,  7);
    scrambled = substitute(scrambled, key, true);
    scrambled = wrapWithTags(scrambled);
    return scrambled;
  }


  /**
   * Decrypts the input string toUnwrap. The key
   * must be the same proposed when encrypting
   * the input toUnwrap.
   *
   * @param key the shared encryption key
   * @param toUnwrap the encrypted string to decrypt
   * @return plain text result
   */
  public String decrypt(String key, String toUnwrap){
    String scrambled = toUnwrap;
    scrambled = decryptPayload(scrambled);
    scrambled = substitute(scrambled, key, false);
    scrambled = rotate( scrambled,  -7);
    scrambled = rotate( scrambled,  -5);
    scrambled = rotate( scrambled,  -3);
    scrambled = rotate( scrambled,  -2);
    return scrambled;
  }


  /**
   * Swaps each character of toScramble with the one
   * shift positions away.
   *
   * @param toScramble the string to scramble
   * @param shift number of positions to swap
   * @return rotated string
   */
  private String rotate(String toScramble, int shift) {
    int index, index2, dir, stop;
    char[] target = toScramble.toCharArray();
    char temp;
    index = (shift > 0) ? 0 : target.length - 1;
    stop = -1;
    dir  = (shift > 0) ? 1 : -1;
    while(index != stop) {
      if (index < 0 || index >= target.length) {
        break;
      }
      index2 = index + shift;
      if (index2 < 0 || index2 >= target.length) {
        index += dir;
        continue;
      }
      temp = target[index];
      target[index] = target[index2];
      target[index2] = temp;
      index += dir;
    }
    return new String(target);
  }


  /**
   * Substitutes all the characters by shifting them in
   * the alphabet by an amount computed from the average
   * alphabet index of the key and the character position.
   *
   * @param toScramble input string
   * @param key encryption key
   * @param enciphering true if encrypting
   * @return scrambled or unscrambled string
   */
  private String substitute(
      String toScramble, String key, boolean enciphering) {
    char[] input = toScramble.toCharArray();
    int sigma = keyWeight(key);
    for (int i = 0; i < input.length; i++) {
      int modul = scramble(sigma, i);
      input[i] = shiftChar(
          input[i], enciphering ?  modul : -modul);
    }
    return new String(input);
  }


  /**
   * Computes the shift for the character at the given
   * position from the key weight.
   *
   * @param keywordIdx weight used for scrambling (key weight)
   * @param modulIdx index of the character to scramble
   * @return new computed index
   */
  private int scramble(int keywordIdx, int modulIdx) {
    return (int)(keywordIdx + (keywordIdx
               * Math.sin((2 * Math.PI / 360)
               * ((keywordIdx / 360.0) * (modulIdx % keywordIdx)))));
  }


  /**
   * Returns the average alphabet index of the characters
   * of the given key.
   *
   * @param chars key string
   * @return average alphabet index
   */
  private int keyWeight(String chars) {
    int sigma = 0;
    for (int i = 0; i < chars.length(); i++) {
      sigma += indexOfChar(chars.charAt(i));
    }
    return chars.length() == 0 ? 0 : sigma / chars.length();
  }


  /**
   * Returns the index of the given character within
   * the alphabet.
   *
   * @param c character to lookup
   * @return index in ALPHABET or -1 if absent
   */
  private int indexOfChar(char c) {
    for (int i = 0; i < ALPHABET.length; i++) {
      if (ALPHABET[i] == c) {
        return i;
      }
    }
    return -1;
  }


  /**
   * Adds a shift offset to the input index. If the
   * resulted index if out of the alphabet range,
   * then it is wrapped accordingly on the opposite
   * direction of the range (i.e. top -> bottom).
   *
   * @param index input index
   * @param shift number of positions to rotate
   * @return wrapped index within alphabet
   */
  private int wrapIndex(int index, int shift) {
    int myIndex = (index + shift) % ALPHABET.length;
    if (myIndex < 0) {
      myIndex += ALPHABET.length;
    }
    return myIndex;
  }


  /**
   * Returns the character of the alphabet found shift
   * positions after the input char x.
   * Returns the original character if it is not
   * inside the alphabet.
   *
   * @param x input character
   * @param shift number of positions to shift
   * @return the shifted character or original if absent
   */
  private char shiftChar(char x, int shift) {
    int oldIndex = indexOfChar(x), myIndex = -1;
    if (oldIndex < 0) {
      return x;
    }
    myIndex = wrapIndex(oldIndex, shift);
    return ALPHABET[myIndex];
  }


  /**
   * Returns the index in input[] of the first
   * occurrence of sub[] or -1 if none found.
   *
   * @param input target array
   * @param sub pattern to find
   * @return starting index or -1
   */
  private int indexOfSub(char[] input, char[] sub) {
    if (sub.length <= 0) {
      return -1;
    }
    boolean subFound = false;
    for (int i = 0; i < input.length; i++) {
      subFound  = true;
      for (int j = 0; j < sub.length; j++) {
        if (i + j >= input.length || input[i + j] != sub[j]) {
          subFound = false;
          break;
        }
      }
      if (subFound) {
        return i;
      }
    }
    return -1;
  }


  /**
   * Hides the keywords in the ciphered input and wraps it
   * with a header holding their locations.
   *
   * @param input ciphered text
   * @return wrapped text with header and body
   */
  private String wrapWithTags(String input) {
    char[] fullChar = input.toCharArray();
    ValueTable values = new ValueTable();
    for (int i = 0; i < keywords.length; i++) {
      char[] temp = keywords[i].toCharArray();
      int start;
      while ((start = indexOfSub(fullChar, temp)) >= 0) {
        for (int j = 0; j < temp.length; j++) {
          fullChar[start+j] = randomChar();
        }
        values.add(keywords[i], start);
      }
    }
    String tags = serialize(values, keywords);
    StringBuffer result = new StringBuffer();
    result.append("HB");
    result.append(tags);
    result.append("HE");
    result.append("BB");
    result.append(fullChar);
    result.append("BE");
    return result.toString();
  }


  /**
   * Returns a random alphabet character that occurs
   * in none of the keywords.
   *
   * @return random char
   */
  private char randomChar(){
    char out;
    int max   = ALPHABET.length - 1;
    boolean found = true;
    do {
      int randInt  = (int) Math.round(Math.random() * max);
      out      = ALPHABET[randInt];
      found    = false;
      for (int i = 0; i < keywords.length; i++) {
        found = keywords[i].indexOf(out) >= 0;
        if (found) {
          break;
        }
      }
    } while (found);
    return out;
  }


  /**
   * Strips the header from the input cyphered string and
   * puts the keywords back into its body.
   *
   * @param src encrypted string with header and body
   * @return body with keywords restored, or the input if not wrapped
   */
  private String decryptPayload(String src){
    try{
      int txtcStartIdx  = src.indexOf("HB");
      int txtcEndIdx    = src.indexOf("HE");
      int txtStartIdx   = src.indexOf("BB");
      int txtEndIdx     = src.lastIndexOf("BE");
      if (txtcStartIdx != 0 || txtcEndIdx < 0 ||
          txtStartIdx != txtcEndIdx + "HE"
          .length() || txtEndIdx != src.length() - "BE".length()) {
            return src;
          }
      ValueTable values = deserialize(src.substring(txtcStartIdx +
          "HB".length(), txtcEndIdx), keywords);
            char[] fullChar   = src.substring(txtStartIdx +
          "BB".length(), txtEndIdx).toCharArray();
            StringList allKeys  =    values.getKeys();
            for (int i = 0; i < allKeys.size(); i++) {
              String key    = allKeys.get(i);
          IntList starts  = values.getEntry(key);
          for (int j = 0; j < starts.size(); j++) {
            int index = starts.get(j);
            for (int k = 0; k < key.length(); k++) {
              fullChar[index+k] = key.charAt(k);
            }
          }
        }
      return new String(fullChar);
    } catch(Throwable t){
      return src;
    }
  }


  /**
   * Transforms the payload to string.
   *
   * @param payload key-value table of payload
   * @param keywords list of keywords
   * @return serialized string
   */
  private static String serialize(
      ValueTable payload, String[] keywords){
    StringBuffer serialized = new StringBuffer();
    StringList allKeys = payload.getKeys();
    for (int i = 0; i < allKeys.size(); i++) {
      String     key = allKeys.get(i);
      if (key == null) {
        continue;
      }
      IntList  vals = payload.getEntry(key);
      if (vals == null) {
        continue;
      }
      int keywordIdx = -1;
      for (int j = 0; j < keywords.length; j++) {
        if (keywords[j].equals(key)) {
          keywordIdx = j;
          break;
        }
      }
      if (keywordIdx < 0) {
        continue;
      }
      if (i > 0) {
        serialized.append(";");
      }
      serialized.append(keywordIdx);
      serialized.append(":");
      for (int j = 0; j < vals.size(); j++) {
        if (j > 0) {
          serialized.append(",");
        }
        serialized.append(vals.get(j));
      }
    }
    return serialized.toString();
  }


  /**
   * Recovers the key-value table information from
   * the serialized cryption payload info.
   * 
   * @param serialized serialized payload
   * @param keywords list of keywords
   * @return key-value table from payload
   */
  private static ValueTable deserialize(
      String serialized, String[] keywords){
    ValueTable payload = new ValueTable();
    if (serialized.length() > 0) {
      StringList allAttrs = split(serialized, ';');
      for (int i = 0; i < allAttrs.size(); i++) {
        String      attr = allAttrs.get(i);
        int  separator = attr.indexOf(':');
        if (separator < 0) {
          continue;
        }
        int keywordIdx = Integer.parseInt(attr.substring(0, separator));
        if (keywordIdx < 0 || keywordIdx >= keywords.length) {
          continue;
        }
        String key  = keywords[keywordIdx];
        StringList  vals = split(attr.substring(
            separator + 1),  ',');
        for (int j  =  0; j < vals.size(); j++) {
          payload.add(key, Integer.parseInt(vals.get(j)));
        }
      }
    }
    return payload;
  }


  /**
   * Recovers as a StringList a list of separated info elements.
   * 
   * @param s to split into elements
   * @param separator list separator
   * @return list of values
   */
  private static StringList split(String s, char separator) {
    StringList all = new StringList();
    int index = -1;
    while ((index = s.indexOf(separator)) >= 0) {
      all.add(s.substring(0, index));
      s = s.substring(index + 1);
    }
    all.add(s);
    return all;
  }


  /**
   * Returns true if the input string is
   * a valid MD5 string encoding.
   *
   * @param raw to check for MD5 format
   * @return true if valid, false otherwise
   */
  public static boolean isMd5(String raw){
    try {
      char c;
      if (raw.length() != 32) {
        return false;
      }
      for (int i = 0; i < raw.length(); i++) {
        c = raw.charAt(i);
        if ((c < '0' || c > '9') && (c < 'A' || c > 'F')
              && (c < 'a' || c > 'f')) {
          return false;
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report( t, Crypt.class,
          "Crypt - determine if this is a MD5 string:" + raw);
      return false;
    }
    return true;
  }


  /**
   * Returns the MD5 encoded string in hexadecimal format for the given raw input.
   *
   * @param raw original string to hash
   * @return MD5 hex string or original on error
   */
  public static String md5Hex(String raw) {
    if(raw == null) {
      return null;
    }
    try {
      MessageDigest senderKey   = MessageDigest.getInstance("MD5");
      byte[] messageDigest      = senderKey.digest(raw.getBytes(
        Encoding.CP1252.toString()));
      return toHex(messageDigest);
    }catch(Throwable t) {
      String msg = "[CRYPING]: MDP5[Cp1252] for {***}";
      DebugLogger.archiveLog(msg);
      ErrorReporter.report(t, Crypt.class, msg);
      String enc = System.getProperty("file.encoding");
      try{
        MessageDigest senderKey   = MessageDigest.getInstance("MD5");
        byte[] messageDigest      = senderKey.digest(raw.getBytes(enc));
        return toHex(messageDigest);
      }catch(Throwable t2) {
        msg = "[CRYPING]: MDP5[" + enc + "] for {***}";
        DebugLogger.archiveLog(msg);
        ErrorReporter.report(t2, Crypt.class, msg);
        return raw;
      }
    }
  }


  /**
   * Returns the MD5 encoded byte[] for the given raw input.
   *
   * @param raw original string to hash
   * @return MD5 byte[] or null on error
   */
  public static byte[] md5Bytes(String raw) {
    if(raw == null) {
      return null;
    }
    try {
      MessageDigest senderKey   = MessageDigest.getInstance("MD5");
      byte[] messageDigest      = senderKey.digest(raw.getBytes(
        Encoding.CP1252.toString()));
      return messageDigest;
    }catch(Throwable t) {
      String msg = "[CRYPING]: MDP5[Cp1252] for {***}";
      DebugLogger.archiveLog(msg);
      ErrorReporter.report(t, Crypt.class, msg);
      String enc = System.getProperty("file.encoding");
      try{
        MessageDigest senderKey   = MessageDigest.getInstance("MD5");
        byte[] messageDigest      = senderKey.digest(raw.getBytes(enc));
        return messageDigest;
      }catch(Throwable t2) {
        msg = "[CRYPING]: MDP5[" + enc + "] for {***}";
        DebugLogger.archiveLog(msg);
        ErrorReporter.report(t2, Crypt.class, msg);
        return null;
      }
    }
  }


  private static String toHex(byte[] input) {
       StringBuffer hex      = new StringBuffer();
       for (int j = 0; j < input.length; j++) {
           hex.append(Integer.toHexString(input[j]
               & 0XFF | 0X100).toUpperCase().substring(1, 3));
       }
       return hex.toString();
   }


  /**
   * Returns the BCrypt hash of the payload using the given salt.
   *
   * @param prefix salt for hashing
   * @param payload string to hash
   * @return hashed string or null on error
   */
  public static String bcrypt(String prefix, String payload) {
    try {
      return org.mindrot.jbcrypt.BCrypt.hashpw(payload, prefix);
    } catch(Exception e) {
      ErrorReporter.report( e,
            Crypt.class, "Password to BCrypt");
      return null;
    }
  }

  /**
   * Returns the SHA-512 encoded string in hexadecimal format for the given raw input.
   *
   * @param raw original string to hash
   * @return SHA-512 hex string or original on error
   */
  public static String sha512Hex(String raw){
    if(raw == null) {
      return null;
    }
    try {
      MessageDigest senderKey = MessageDigest.getInstance("SHA-512");
      byte[] messageDigest = senderKey.digest(raw.getBytes(Encoding.CP1252.toString()));
      return toHex(messageDigest);
    }catch(Throwable t) {
      String msg = "[CRYPING]: SHA512[Cp1252] for {***}";
      DebugLogger.archiveLog(msg);
      ErrorReporter.report( t, Crypt.class, msg);
      String enc = System.getProperty("file.encoding");
      try{
        MessageDigest senderKey   = MessageDigest.getInstance("SHA-512");
        byte[] messageDigest      = senderKey.digest(raw.getBytes(enc));
        return toHex(messageDigest);
      }catch(Throwable t2) {
        msg = "[CRYPING]: SHA512[" + enc + "] for {***}";
        DebugLogger.archiveLog(msg);
        ErrorReporter.report( t2, Crypt.class, msg);
        return raw;
      }
    }
  }

  /**
   * Hashes a string with PBKDF2 to 27500 iterations.
   *
   * @param salt salt bytes for hashing
   * @param payload string to hash
   * @return the pbkdf2 string or null on error
   */
  public static String pbkdf2(byte[] salt, String payload) {
    if(payload == null || salt == null) {
      return null;
    }
    try{
      return pbkdf2Key(sha512Hex(payload).toLowerCase(), 27500, salt, 64 * 8);
    }catch(Exception e) {
      ErrorReporter.report( e,
          Crypt.class, "[CRYPING]: to PBKDF2 {***} with salt {" + salt + "}");
    }
    return null;
  }

  /**
   * Generates a PBKDF2 secret key.
   *
   * @param password password text for key
   * @param iterations number of PBKDF2 iterations
   * @param salt salt bytes for hashing
   * @param keyLength length of generated key
   * @return base64-encoded PBKDF2 key
   * @throws RuntimeException if the key cannot be generated
   */
  private static String pbkdf2Key(String password,
      int iterations, byte[] salt, int keyLength) {
    PBEKeySpec keySpec = new PBEKeySpec(
        password.toCharArray(), salt, iterations, keyLength);
    SecretKeyFactory keyFactory;
    try {
      keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
      return Base64Codec.getInstance().encodeToString(
          keyFactory.generateSecret(keySpec).getEncoded());
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException("[CRYPING]: PBKDF2 algorithm not found!", e);
    } catch (InvalidKeySpecException e) {
      throw new RuntimeException("[CRYPING]: to PBKDF2 {***} with salt {" + salt + "} - invalid key", e);
    } catch (Exception e) {
      throw new RuntimeException("[CRYPING]: to PBKDF2 {***} with salt {" + salt + "}", e);
    }
  }

  /**
   * Alphabet on which the substitution cipher works.
   */
  public static final char ALPHABET[] =
     {'`', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '-', '=', '\\', 'q', 'w', 'e',
    'r', 't', 'y', 'u', 'i', 'o', 'p', '[', ']', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l',
    ';', '\'', 'z', 'x', 'c', 'v', 'b', 'n', 'm', ',', '.', '/', ' ', '\t', '\n', '~', '!',
    '@', '#', '$', '%', '^', '&', '*', '(', ')', '_', '+', '|', 'Q', 'W', 'E', 'R', 'T',
    'Y', 'U', 'I', 'O', 'P', '{', '}', 'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L', ':',
    '\"', 'Z', 'X', 'C', 'V', 'B', 'N', 'M', '<', '>', '?'};

}
