package CVS.auth3;

/** Version of the login flow: V1 and V2 log in the legacy way, V3 to V5 through Keycloak. */
public enum LoginVersion {
   V1,
   V2,
   V3,
   V4,
   V5;
}
