// Stand-in for the DU Ad Platform's AdError: handed to listeners when no ad is loaded.
package com.duapps.ad;

public class AdError {
}
