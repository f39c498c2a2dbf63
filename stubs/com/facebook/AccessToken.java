// Stand-in for Facebook Login's AccessToken: nobody is ever signed in, so there is no current token.
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public java.util.Set<String> getPermissions() {
        return java.util.Collections.emptySet();
    }
}
