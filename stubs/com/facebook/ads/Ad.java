// Stand-in for the Facebook Audience Network SDK: an ad, as passed to its listener.
package com.facebook.ads;

public interface Ad {
}
