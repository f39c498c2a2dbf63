// Stand-in for Facebook Audience Network's AdError: handed to listeners when no ad is loaded.
package com.facebook.ads;

public class AdError {
}
