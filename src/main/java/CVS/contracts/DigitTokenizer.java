/*
 * Splits text into runs of digits, each optionally led by one '-', and skips every other
 * character; callers loop on hasMore and nextToken.
 */
package CVS.contracts;

class DigitTokenizer {

  private String text;
  private int position;

  public DigitTokenizer(String text) {
    this.text = text;
    this.position = 0;
  }

  public boolean hasMore() {
    return position < text.length();
  }

  /**
   * Example: "ab-12x3" yields "-12" and then "3". Null comes back when only non-digits remain,
   * after they have been skipped.
   */
  public String nextToken() {
    int end = position;
    for (int index = position; index < text.length(); index++) {
      char symbol = text.charAt(index);
      if (Character.isDigit(symbol))
        end++;
      else if (end != position)
        break;
      else if (symbol == '-')
        end++;
      else {
        end++;
        position++;
      }
    }
    if (end > position) {
      String token = text.substring(position, end);
      position = end;
      return token;
    }
    return null;
  }
}
