// Stand-in for Facebook Login's LoginResult (a login never succeeds here).
package com.facebook.login;

public class LoginResult {
    private LoginResult() {
    }
}
