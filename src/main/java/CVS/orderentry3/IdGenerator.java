/*
 * Hands out string ids made of a fixed prefix and a zero-padded counter; updateFrom lets existing
 * ids push the counter forward.
 */
package CVS.orderentry3;

public class IdGenerator {

  private String prefix;
  private int digits;
  private int counter;

  /**
   * digits denotes the number of digits of the zero-padded serial, i.e. 5 => 00001, 00002, ...
   */
  public IdGenerator(String prefix, int digits) {
    this.prefix = prefix;
    this.digits = digits;
    this.counter = 0;
  }

  public void reset() {
    counter = 0;
  }
  
  public void updateFrom(String id) {
    int c;
    try {
      // A malformed id yields 0, which changes nothing because only a larger value moves the
      // counter; with prefix OE, the id OE00042 makes next return OE00043.
      c = Integer.parseInt(id.substring(prefix.length()));
    } catch (Throwable error) {
      c = 0;
    }
    counter = Math.max(counter, c);
  }
  
  public synchronized String next() {
    return format(++counter);
  }
  
  private String format(int c) {
    String id = String.valueOf(c);
    // Pads but never truncates: 123456 with 5 digits stays six characters long.
    while (id.length() < digits) { 
      id = "0" + id;
    }
    return prefix + id;
  }
}
