/*
 * Parses a version '3' subtype 'B' record into an upper and a lower table, each with up to ten
 * scaled values and integer codes. Characters after the first comma give the qualifier, the kind
 * and both table counts. Each remaining token names its table slot with a letter.
 */
package CVS.A.p.report;

import java.util.StringTokenizer;

public class LayerTableRecord extends Observation {

  public int getLowerCount() {
    return lowerCount;
  }

  public int getUpperCount() {
    return upperCount;
  }

  public float[] getUpperValues() {
    return upperValues;
  }

  public int[] getUpperCodes() {
    return upperCodes;
  }

  public float[] getLowerValues() {
    return lowerValues;
  }

  public int[] getLowerCodes() {
    return lowerCodes;
  }

  protected static LayerTableRecord parse(String record) {
    LayerTableRecord layer = new LayerTableRecord();

    int spos = record.indexOf(',');
    layer.identifier = record.substring(2, spos);
    layer.setQualifier(record.charAt(spos + 3));
    layer.kind = record.charAt(spos + 4);

    layer.version = '3';
    layer.subtype = 'B';

    // A count character 'A' stands for 10, and any other is read as a single digit, so '7' gives
    // 7.
    if (record.charAt(spos + 5) == 'A') {
      layer.upperCount = 10;
    } else {
      layer.upperCount = record.charAt(spos + 5) - '0';
    }

    if (record.charAt(spos + 6) == 'A') {
      layer.lowerCount = 10;
    } else {
      layer.lowerCount = record.charAt(spos + 6) - '0';
    }

    // A record too short to hold any entry returns with only its header filled.
    if (record.length() < spos + 9) {
      return layer;
    }

    // The tokens run from comma+8 and leave out the record's last character.
    StringTokenizer tok = new StringTokenizer(record.substring(spos + 8,
        record.length() - 1), ",");
    while (tok.hasMoreTokens()) {
      String next = tok.nextToken();
      for (int i = 0; i < next.length(); i++) {
        char c = next.charAt(i);
        if (!Character.isLetter(c)) {
          continue;
        }
        // The first letter in a token splits it into the value before it and the code after it.
        // Letters above 'J' select lower slot c-'K', and 'A' to 'J' select upper slot 9-(c-'A').
        // So "150C3" puts 150, scaled, into upper slot 7 with code 3, and tokens with no letter
        // are ignored.
        if (c > 'J') {
          int idx = c - 'K';
          layer.lowerValues[idx] = MessageParser.parseScaled(next.substring(0, i),
              layer.qualifier);
          layer.lowerCodes[idx] = MessageParser.parseIntOrZero(next.substring(i + 1));
        } else {
          int idx = 9 - (c - 'A');
          layer.upperValues[idx] = MessageParser.parseScaled(next.substring(0, i),
              layer.qualifier);
          layer.upperCodes[idx] = MessageParser.parseIntOrZero(next.substring(i + 1));
        }
        break;
      }
    }

    return layer;
  }

  private int lowerCount = 0;
  private float[] upperValues = new float[10];
  private int[] upperCodes = new int[10];
  private int upperCount = 0;
  private float[] lowerValues = new float[10];
  private int[] lowerCodes = new int[10];
}
