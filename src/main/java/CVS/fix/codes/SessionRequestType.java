/*
 * Maps the kinds of user session request to code strings. toString gives the code.
 */
package CVS.fix.codes;

public enum SessionRequestType {
    LOG_ON_USER("1"),
    LOG_OFF_USER("2"),
    CHANGE_PASSWORD("3"),
    REQUEST_INDIVIDUAL_USER_STATUS("4");

    private String code;

    SessionRequestType(String code) {
        this.code = code;
    }

    public String toString() {
        return code;
    }
}
