package CVS.quotes;

import java.util.Objects;

/**
 * The country and state of the logged in user, as ids from the server's login response.
 */
public class UserLocation {
    private final String countryId;
    private final String stateId;

    UserLocation(ServerConfig owner, String countryId, String stateId) {
        Objects.requireNonNull(owner);
        this.countryId = countryId;
        this.stateId = stateId;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getStateId() {
        return stateId;
    }
}
