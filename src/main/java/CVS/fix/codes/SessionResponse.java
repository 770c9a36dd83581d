/*
 * Maps session response outcomes to code strings, using a lazily filled cache of the constants for
 * lookups.
 */
package CVS.fix.codes;

public enum SessionResponse {
    LOGGED_IN("1"),
    NOT_LOGGED_IN("2"),
    USER_NOT_RECOGNISED("3"),
    PASSWORD_INCORRECT("4"),
    PASSWORD_CHANGED("5"),
    OTHER("6"),
    FORCED_USER_LOGOUT_BY_EXCHANGE("7"),
    SESSION_SHUTDONW_WARNING("8");

    private String code;

    SessionResponse(String code) {
        this.code = code;
    }

    public boolean matchesCode(String code){
        return (this.code != null && this.code.equals(code));
    }

    /**
     * The cache is filled on the first non-null call. Lookup then matches the code exactly, for
     * example "7" returns FORCED_USER_LOGOUT_BY_EXCHANGE. Null and unknown codes return null.
     */
    public static SessionResponse fromCode(String code){

        if (code!=null) {
            if(SessionResponse.cachedValues == null) {
                SessionResponse.cachedValues = SessionResponse.values();
            }

            for (SessionResponse sessionResponse : SessionResponse.cachedValues) {
                if(sessionResponse.matchesCode(code))
                    return sessionResponse;
            }
        }
        return null;
    }

    public String toString() {
        return code;
    }

    /**
     * Starts as null and is only assigned inside fromCode.
     */
    private static SessionResponse[] cachedValues = null;
}
