package cqg.enablements;

/**
 * Response code to web service request
 */
public enum ResponseCode
{
    SUCCESS("Success"),
    INTERNAL_SYSTEM_ERROR("InternalSystemError"),
    AUTHORIZATION_FAILED("AuthorizationFailed"),
    NOT_AUTHENTICATED("NotAuthenticated"),
    ALREADY_LOGGED_IN("AlreadyLoggedIn"),
    NO_AVAILABLE_DATA_SERVERS("NoAvailableDataServers"),
    NO_AVAILABLE_METADATA_SERVERS("NoAvailableMetadataServers"),
    NO_AVAILABLE_ROM_NUMBERS("NoAvailableRomNumbers"),
    UNKNOWN("Unknown");

    private String value = "";

    ResponseCode(final String value) {
        this.value = value;
    }

    /**
     * Gets ResponseCode from specified string value
     *
     * @param value     String value representing response code
     *
     * @return ResponseCode which corresponds to passed string value
     */
    public static ResponseCode fromValue(final String value) {
        // Matching ignores case. A null or unmatched value yields UNKNOWN, because
        // equalsIgnoreCase(null) is false.
        for (ResponseCode code: ResponseCode.VALUES) {
            if (code.value.equalsIgnoreCase(value)) {
                return code;
            }
        }
        return UNKNOWN;
    }

    /**
     * Cached because values() returns a new array on each call.
     */
    private static ResponseCode[] VALUES = ResponseCode.values();
}
