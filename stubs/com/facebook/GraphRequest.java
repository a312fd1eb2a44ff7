// Stand-in for the Facebook SDK graph request (readable names): only the holder of its Callback type.
package com.facebook;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
