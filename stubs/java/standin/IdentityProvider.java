/*
 * Requests are routed by path suffix. An authorization request stores a Grant under a one-use
 * code. The token endpoint trades that code, or a refresh token, for a new access token bound to
 * the same Grant. Userinfo finds grants by access token, and end of session finds them by subject.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the OpenID identity provider (not served here), under /idp/: discovery, the
 * authorization page (it approves its test account, or the account the browser names with
 * login_hint, and redirects back with a code), the token endpoint (authorization_code with PKCE
 * and refresh_token grants; an unsigned ID token), userinfo (email and name) and end of session.
 */
public final class IdentityProvider extends StandInServer.Part {

    private static final String TEST_EMAIL = "test.user@example.org";
    private static final String TEST_NAME = "Test User";
    private static final long EXPIRES_IN = 3600;

    /** What a code or token was granted for. */
    private static final class Grant {
        String clientId, redirectUri, nonce, challenge, challengeMethod, email, name;
    }

    private final String issuer;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();

    public IdentityProvider(String issuer) {
        this.issuer = issuer;
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInServer.form(exchange.getRequestURI().getRawQuery());
        if (path.endsWith("/.well-known/openid-configuration")) {
            json(exchange, 200, "{" + field("issuer", issuer)
                    + "," + field("authorization_endpoint", issuer + "authorize")
                    + "," + field("token_endpoint", issuer + "token")
                    + "," + field("userinfo_endpoint", issuer + "userinfo")
                    + "," + field("end_session_endpoint", issuer + "end_session")
                    + "," + field("jwks_uri", issuer + "jwks")
                    + ",\"response_types_supported\":[\"code\"],\"subject_types_supported\":[\"public\"]"
                    + ",\"id_token_signing_alg_values_supported\":[\"none\"]"
                    + ",\"code_challenge_methods_supported\":[\"S256\",\"plain\"]}");
        } else if (path.endsWith("/jwks")) {
            // The key set is empty because no token is signed, whereas a real provider publishes
            // the keys that verify its ID tokens.
            json(exchange, 200, "{\"keys\":[]}");
        } else if (path.endsWith("/authorize")) {
            authorize(exchange, query);
        } else if (path.endsWith("/token")) {
            token(exchange, StandInServer.form(StandInServer.body(exchange)));
        } else if (path.endsWith("/userinfo")) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            Grant grant = authorization.startsWith("Bearer ") ? accessTokens.get(authorization.substring(7)) : null;
            if (grant == null) {
                json(exchange, 401, "{\"error\":\"invalid_token\"}");
            } else {
                json(exchange, 200, "{" + field("sub", grant.email) + "," + field("email", grant.email)
                        + "," + field("name", grant.name) + "}");
            }
        } else if (path.endsWith("/end_session")) {
            // The hint's claims are read without any signature check, unlike a real provider,
            // which verifies the ID token it is given.
            String subject = claim(query.getOrDefault("id_token_hint", ""), "sub");
            accessTokens.values().removeIf(grant -> grant.email.equals(subject));
            refreshTokens.values().removeIf(grant -> grant.email.equals(subject));
            String back = query.get("post_logout_redirect_uri");
            if (back == null) {
                StandInServer.reply(exchange, 200, "text/plain", "Signed out");
            } else {
                redirect(exchange, back, query.containsKey("state") ? "state=" + encode(query.get("state")) : "");
            }
        } else {
            StandInServer.reply(exchange, 404, "text/plain", "unknown page " + path);
        }
    }

    /**
     * No sign-in or consent page is shown, and the request is approved at once; unlike a real
     * provider, this one does not check redirect_uri against a registered list.
     */
    private void authorize(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!"code".equals(query.get("response_type")) || query.get("client_id") == null || query.get("redirect_uri") == null) {
            StandInServer.reply(exchange, 400, "text/plain", "invalid authorization request");
            return;
        }
        Grant grant = new Grant();
        grant.clientId = query.get("client_id");
        grant.redirectUri = query.get("redirect_uri");
        grant.nonce = query.get("nonce");
        grant.challenge = query.get("code_challenge");
        grant.challengeMethod = query.getOrDefault("code_challenge_method", "plain");
        grant.email = query.getOrDefault("login_hint", TEST_EMAIL);
        int at = grant.email.indexOf('@');
        grant.name = grant.email.equals(TEST_EMAIL) ? TEST_NAME : grant.email.substring(0, at > 0 ? at : grant.email.length());
        String code = UUID.randomUUID().toString();
        codes.put(code, grant);
        String state = query.containsKey("state") ? "&state=" + encode(query.get("state")) : "";
        redirect(exchange, grant.redirectUri, "code=" + code + state);
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String type = form.getOrDefault("grant_type", "");
        Grant grant;
        if (type.equals("authorization_code")) {
            grant = codes.remove(form.getOrDefault("code", ""));
            if (grant != null && (!grant.redirectUri.equals(form.get("redirect_uri"))
                    || (grant.challenge != null && !grant.challenge.equals(challenge(form.getOrDefault("code_verifier", ""), grant.challengeMethod))))) {
                grant = null;
            }
        } else if (type.equals("refresh_token")) {
            grant = refreshTokens.get(form.getOrDefault("refresh_token", ""));
        } else {
            json(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        if (grant == null || !grant.clientId.equals(form.get("client_id"))) {
            json(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        // Access tokens never expire here: userinfo accepts one until end of session or a newer
        // token for the same grant removes it, although expires_in says 3600 seconds.
        String accessToken = UUID.randomUUID().toString();
        accessTokens.values().remove(grant);
        accessTokens.put(accessToken, grant);
        StringBuilder reply = new StringBuilder("{").append(field("access_token", accessToken))
                .append(",\"token_type\":\"Bearer\",\"expires_in\":").append(EXPIRES_IN);
        if (type.equals("authorization_code")) {
            String refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, grant);
            reply.append(",").append(field("refresh_token", refreshToken))
                    .append(",").append(field("id_token", idToken(grant)));
        }
        json(exchange, 200, reply.append("}").toString());
    }

    /** An unsigned JWT (alg "none"): AppAuth reads and checks its claims, not a signature. */
    private String idToken(Grant grant) {
        long now = System.currentTimeMillis() / 1000;
        String claims = "{" + field("iss", issuer) + "," + field("sub", grant.email) + "," + field("aud", grant.clientId)
                + ",\"exp\":" + (now + EXPIRES_IN) + ",\"iat\":" + now
                + (grant.nonce != null ? "," + field("nonce", grant.nonce) : "")
                + "," + field("email", grant.email) + "," + field("name", grant.name) + "}";
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        return base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** A string claim of a JWT, or "" when absent or unreadable. */
    private static String claim(String jwt, String name) {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            return "";
        }
        String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        String key = "\"" + name + "\":\"";
        int start = claims.indexOf(key);
        return start < 0 ? "" : claims.substring(start + key.length(), claims.indexOf('"', start + key.length()));
    }

    private static String challenge(String verifier, String method) {
        if (!method.equals("S256")) {
            return verifier;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void redirect(HttpExchange exchange, String target, String parameters) throws IOException {
        String location = parameters.isEmpty() ? target : target + (target.contains("?") ? "&" : "?") + parameters;
        exchange.getResponseHeaders().set("Location", location);
        StandInServer.reply(exchange, 302, "text/plain", "");
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        StandInServer.reply(exchange, status, "application/json", body);
    }

    private static String field(String name, String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
