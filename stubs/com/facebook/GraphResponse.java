// Stand-in for the Facebook SDK graph response (readable names): what GraphRequest.Callback receives.
package com.facebook;

public class GraphResponse {
}
