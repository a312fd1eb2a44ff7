// Stand-in for the Facebook SDK exception (one-letter names).
package com.facebook;

public class i extends RuntimeException {
    public i(String message) {
        super(message);
    }
}
