package com.dorrivia.netter2015.appauth;

import android.net.Uri;

import com.dorrivia.netter2015.BuildConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AppAuthConfiguration;

/**
 * The app's client settings at the identity provider. The issuer is BuildConfig.ENDPOINT_USER_INFO
 * unless the "netter.idp" setting names another; its discovery document gives the endpoints.
 */
public class Configuration {

    private static final String CLIENT_ID = "netter2015-android";
    private static final String SCOPE = "openid email profile";
    private static final Uri REDIRECT_URI = Uri.parse("com.dorrivia.netter2015:/oauth2redirect");

    private final Uri issuer = Uri.parse(System.getProperty("netter.idp", BuildConfig.ENDPOINT_USER_INFO));

    public Uri getIssuer() {
        return issuer;
    }

    public String getClientId() {
        return CLIENT_ID;
    }

    public String getScope() {
        return SCOPE;
    }

    public Uri getRedirectUri() {
        return REDIRECT_URI;
    }

    /** No user info endpoint of its own: the discovery document's is used. */
    public Uri getUserInfoEndpointUri() {
        return null;
    }

    /**
     * AppAuth talks https only; an http issuer (a provider on this machine) gets a connection
     * builder that allows it and skips the https check of the ID token's issuer.
     */
    public AppAuthConfiguration getAppAuthConfiguration() {
        if (!"http".equals(issuer.getScheme())) {
            return AppAuthConfiguration.DEFAULT;
        }
        return new AppAuthConfiguration.Builder()
                .setConnectionBuilder(uri -> {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    connection.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(15));
                    connection.setReadTimeout((int) TimeUnit.SECONDS.toMillis(10));
                    connection.setInstanceFollowRedirects(false);
                    return connection;
                })
                .setSkipIssuerHttpsCheck(true)
                .build();
    }
}
