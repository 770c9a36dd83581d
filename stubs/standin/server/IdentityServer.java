// Stand-in for the sign-in (identity) service, which can't be had here: the browser login's authorization, token and logout endpoints (OpenID Connect, authorization code with PKCE), over HTTPS on this machine.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

/**
 * The terminal's sign-in service (CVS/auth2/KeycloakConfig builds its addresses from
 * settings/config_prod.xml): HTTPS with the stand-in's certificate (the logs server's key store,
 * which the client trusts), for any realm:
 * <ul>
 * <li>GET /realms/REALM/protocol/openid-connect/auth: draws no form; signs in the user that the
 * system property standin.signin names (the data file's first user unless set) and sends the browser
 * back to redirect_uri with a code. An unknown client is sent back with error=unauthorized_client, a
 * name that is no user of the data file with error=access_denied.</li>
 * <li>POST .../token: for the known client (id and secret), a code with its redirect_uri and PKCE
 * verifier, or a refresh token, gives access and refresh tokens (JWTs signed by this process:
 * preferred_username, firmId, amr, exp); else invalid_client or invalid_grant.</li>
 * <li>POST .../logout: ends the refresh token's session.</li>
 * </ul>
 * The trading server and the logs server accept an access token of a session still signed in
 * (userOf), and no other.
 */
final class IdentityServer {
    /** The one client this stand-in knows, which settings/config_prod.xml names. */
    static final String CLIENT_ID = "cvs-terminal";
    static final String CLIENT_SECRET = "standin-secret";
    /** The tokens' lifetimes in seconds. */
    private static final int ACCESS_SECONDS = 300;
    private static final int REFRESH_SECONDS = 1800;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The key that signs the tokens, made when the class loads: a token of another process does not check. */
    private static final byte[] KEY = new byte[32];
    /** The sessions signed in and not logged out, by id. */
    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    static {
        RANDOM.nextBytes(KEY);
    }

    private final StandInData data;
    private final Path keyStore;
    /** The codes not yet exchanged: user, PKCE challenge, redirect_uri. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private HttpsServer server;

    IdentityServer(StandInData data, Path dataFile) {
        this.data = data;
        keyStore = dataFile.toAbsolutePath().getParent().resolve(data.logsServer.get("keyStore"));
    }

    /** Starts listening on this machine; port 0 takes a free port. Returns the port. */
    int start(int port) throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(LogsServer.keyManagers(keyStore).getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/realms/", this::answer);
        server.start();
        return server.getAddress().getPort();
    }

    void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The user of an access token that this process issued, unexpired, whose session is signed in; else null. */
    static String userOf(String accessToken) {
        String[] claims = check(accessToken, "Bearer");
        return claims == null ? null : claims[0];
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = params(exchange.getRequestMethod().equals("POST")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery());
        if (!path.matches("/realms/[^/]+/protocol/openid-connect/(auth|token|logout)")) {
            send(exchange, 404, "");
        } else if (path.endsWith("/auth")) {
            authorize(exchange, p);
        } else if (!CLIENT_ID.equals(p.get("client_id")) || !CLIENT_SECRET.equals(p.get("client_secret"))) {
            send(exchange, 401, "{\"error\":\"invalid_client\"}");
        } else if (path.endsWith("/token")) {
            token(exchange, p);
        } else {
            String[] claims = check(p.get("refresh_token"), "Refresh");
            if (claims != null) {
                SESSIONS.remove(claims[1]);
                System.out.println("identity server: logged out " + claims[0]);
            }
            send(exchange, claims == null ? 400 : 204, claims == null ? "{\"error\":\"invalid_grant\"}" : "");
        }
    }

    private void authorize(HttpExchange exchange, Map<String, String> p) throws IOException {
        String redirect = p.get("redirect_uri");
        if (redirect == null) {
            send(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        String user = System.getProperty("standin.signin", data.users.keySet().iterator().next());
        String answer;
        if (!CLIENT_ID.equals(p.get("client_id"))) {
            answer = "error=unauthorized_client";
        } else if (!data.users.containsKey(user)) {
            answer = "error=access_denied";
        } else {
            String code = random();
            codes.put(code, new String[] {user, p.get("code_challenge"), redirect});
            answer = "code=" + code;
        }
        if (p.get("state") != null) {
            answer += "&state=" + URLEncoder.encode(p.get("state"), StandardCharsets.UTF_8);
        }
        System.out.println("identity server: authorization " + answer.split("&")[0] + (answer.startsWith("code") ? " for " + user : ""));
        exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + answer);
        send(exchange, 302, "");
    }

    /** The authorization code grant (the code's redirect_uri and PKCE verifier) and the refresh grant. */
    private void token(HttpExchange exchange, Map<String, String> p) throws IOException {
        String[] grant = null;
        if ("authorization_code".equals(p.get("grant_type"))) {
            String[] code = codes.remove(p.getOrDefault("code", ""));
            if (code != null && code[2].equals(p.get("redirect_uri"))
                    && (code[1] == null || code[1].equals(hash(p.getOrDefault("code_verifier", ""))))) {
                grant = new String[] {code[0], random()};
                SESSIONS.add(grant[1]);
            }
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            grant = check(p.get("refresh_token"), "Refresh");
        }
        if (grant == null) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String claims = ",\"iat\":" + now + ",\"sid\":\"" + grant[1] + "\",\"azp\":\"" + CLIENT_ID
                + "\",\"preferred_username\":\"" + grant[0] + "\",\"firmId\":\"" + data.users.get(grant[0]).get("firm", "")
                + "\",\"amr\":\"pwd\",\"scope\":\"openid\"}";
        System.out.println("identity server: tokens for " + grant[0] + " (" + p.get("grant_type") + ")");
        send(exchange, 200, "{\"access_token\":\"" + sign("{\"exp\":" + (now + ACCESS_SECONDS) + ",\"typ\":\"Bearer\"" + claims)
                + "\",\"expires_in\":" + ACCESS_SECONDS
                + ",\"refresh_token\":\"" + sign("{\"exp\":" + (now + REFRESH_SECONDS) + ",\"typ\":\"Refresh\"" + claims)
                + "\",\"refresh_expires_in\":" + REFRESH_SECONDS + ",\"token_type\":\"Bearer\",\"session_state\":\"" + grant[1]
                + "\",\"scope\":\"openid\"}");
    }

    /** User and session of a token of this type that this process signed, unexpired, whose session is signed in; else null. */
    private static String[] check(String token, String type) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(parts[2].getBytes(StandardCharsets.US_ASCII), mac(parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII))) {
            return null;
        }
        String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        boolean ok = type.equals(claim(payload, "typ")) && Long.parseLong(claim(payload, "exp")) > System.currentTimeMillis() / 1000
                && SESSIONS.contains(claim(payload, "sid"));
        return ok ? new String[] {claim(payload, "preferred_username"), claim(payload, "sid")} : null;
    }

    private static String claim(String payload, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(payload);
        return m.find() ? m.group(1) : "";
    }

    private static String sign(String payload) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        return body + "." + mac(body);
    }

    private static String mac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The PKCE S256 challenge of a verifier. */
    private static String hash(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random() {
        byte[] b = new byte[18];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static Map<String, String> params(String text) {
        Map<String, String> p = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        if (body.length > 0) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
