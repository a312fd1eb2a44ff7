// Stand-in for the Facebook SDK login client (one-letter names): the login request code, the request and
// the result codes.
package com.facebook.login;

import java.util.Set;

public class j {
    public static int a() {
        return com.facebook.internal.e.b.Login.a();
    }

    public static class c {
        public final String a;
        public final Set<String> b_3;
        public final String c;
        public final String e;
        public boolean f;

        public c(String loginBehavior, Set<String> permissions, String defaultAudience, String authType,
                 String applicationId, String authId) {
            a = loginBehavior;
            b_3 = permissions;
            c = defaultAudience;
            e = authId;
        }
    }

    public static class d {
        public enum a_2 {
            ERROR
        }
    }
}
