// Stand-in for Facebook Audience Network's banner AdView under its obfuscated name `g`.
package com.facebook.ads;

public class g implements Ad {
    public void destroy() {
    }
}
