/*
 * Holds an access and refresh token pair and reads a few claims from their payloads by plain
 * string search instead of a JSON parser. The access token yields the username, firm id and
 * enrollment. The refresh token yields its own expiry, while the caller passes in the access
 * expiry. Each decode or extract failure is printed to standard error and leaves its field null or
 * zero instead of throwing.
 */
package CVS.auth2;

import CVS.codec.Base64Codec;

public class JwtToken
{
  private String accessToken;
  private String refreshToken;
  private long accessExpiry;
  private long refreshExpiry;
  private String username;
  private String firmId;
  private String enrollment;

  public JwtToken(String accessToken, String refreshToken, long expiration) {
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    this.accessExpiry = expiration;

    // The claims are in the second dot-separated segment of the JWT.
    try {
      int pos = accessToken.indexOf('.');
      // For "aaa.bbb.ccc", pos is 3 and the next dot is at 7, so the segment is "bbb".
      String segment = accessToken.substring(pos + 1, accessToken.indexOf('.', pos + 1));
      String content = decodeSegment(segment);

      this.username = extractUsername(content);
      this.firmId = extractFirmId(content);
      this.enrollment = extractEnrollment(content);
    } catch (Throwable e) {
      System.err.println("KL token - decode access failed");
    }

    try {
      int pos = refreshToken.indexOf('.');
      String segment = refreshToken.substring(pos + 1, refreshToken.indexOf('.', pos + 1));
      String content = decodeSegment(segment);

      this.refreshExpiry = extractExpiry(content);
    } catch (Throwable e) {
      System.err.println("KL token - decode refresh failed");
    }
  }

  public String toString() {
    return this.accessToken;
  }

  public String getAccessToken() { return accessToken; }
  public String getRefreshToken() { return refreshToken; }

  private String decodeSegment(String segment) {
    // A null result makes each extract method throw inside its own try, so the claim ends up null,
    // or 0 for the expiry.
    String content = null;

    try {
      content = new String(Base64Codec.getInstance().decode(segment));
    } catch (Throwable e) {
      System.err.println("KL token - decode: " + segment);
    }

    return content;
  }

  private String extractUsername(String content) {
    String username = null;

    try {
      String marker = "preferred_username";
      // The value starts two characters past the colon, skipping the opening quote, and ends one
      // character before the next comma, dropping the closing quote. In
      // {"preferred_username":"user1","x":1} the colon is at 21 and the comma at 29, giving
      // substring(23, 28) = "user1". If the marker is absent, indexOf gives -1, the search starts
      // at 0, and the value after the payload's first colon is taken.
      int pos = content.indexOf(':', content.indexOf(marker) + 1);
      username = content.substring(pos + 2, content.indexOf(',', pos + 1) - 1);
    } catch (Throwable e) {
      System.err.println("KL token - extract username from: " + content);
    }

    return username;
  }

  private String extractFirmId(String content) {
    String firmId = null;

    try {
      String marker = "firmId";
      int pos = content.indexOf(':', content.indexOf(marker) + 1);
      firmId = content.substring(pos + 2, content.indexOf(',', pos + 1) - 1);
    } catch (Throwable e) {
      System.err.println("KL token - extract firm id from: " + content);
    }

    return firmId;
  }

  private String extractEnrollment(String content) {
    String enrollment = null;

    try {
      String marker = "\"amr\"";
      int pos = content.indexOf(marker);

      // Unlike the username and firm id, a missing "amr" claim yields null rather than a value
      // from elsewhere in the payload.
      if (pos >= 0) {
        int p0 = content.indexOf(':', pos + 1);
        int p1 = content.indexOf(',', p0 + 1);

        if (p0 >= 0 && p1 > p0) {
          enrollment = content.substring(p0 + 2, p1 - 1);
        }
      }
    } catch (Throwable e) {
      System.err.println("KL token - extract enrollment from: " + content);
    }

    return enrollment;
  }

  private long extractExpiry(String content) {
    String marker = "exp";
    long expiry = 0;

    try {
      int pos = content.indexOf(':', content.indexOf(marker) + 1);
      // "exp" is in seconds
      expiry = Long.parseLong(content.substring(pos + 1, content.indexOf(',', pos + 1))) * 1000;
    } catch (Throwable e) {
      System.err.println("KL token - extract expiration time from: " + content);
    }

    return expiry;
  }

  public String getUsername() { return username; }
  public String getFirmId()   { return firmId; }
  public String getEnrollment() { return enrollment; }
  public long getAccessExpiry() { return accessExpiry; }
  public long getRefreshExpiry() { return refreshExpiry; }
}
