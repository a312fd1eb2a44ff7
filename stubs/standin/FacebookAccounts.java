// Control of the Facebook SDK stand-in (stubs/com/facebook): the account that login, graph requests and
// dialogs answer with, the deferred app link, and what App Events logged. Tests and examples drive it.
package standin;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.a_2;
import com.facebook.x;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class FacebookAccounts {
    /** User id set through AppEventsLogger.a(String); null when none. */
    public static String userId;
    /** User properties sent through AppEventsLogger.updateUserProperties, merged. */
    public static final Bundle userProperties = new Bundle();
    /** The link AppLinkData.fetchDeferredAppLinkData answers with; null means no deferred link. */
    public static Uri deferredAppLink;

    private static Map<String, String> account;
    private static List<Map<String, String>> friends;
    private static String token;
    private static final List<String> events = new ArrayList<>();

    /** Registers the account the next login signs in with; friends come as pairs: id, name, id, name... */
    public static void register(String id, String name, String... friendIdsAndNames) {
        account = Map.of("id", id, "name", name);
        friends = new ArrayList<>();
        for (int k = 0; k + 1 < friendIdsAndNames.length; k += 2) {
            friends.add(Map.of("id", friendIdsAndNames[k], "name", friendIdsAndNames[k + 1]));
        }
        token = null;
    }

    /** Forgets the account (and signs it out), the deferred link, the user data and the logged events. */
    public static synchronized void clear() {
        account = null;
        friends = null;
        token = null;
        a_2.a(null);
        x.a(null);
        userId = null;
        userProperties.clear();
        deferredAppLink = null;
        events.clear();
    }

    /** Events in the order logged: the name, then, when there is any, " {key=value, ...}" with the params
     *  sorted by key and the value to sum under "_valueToSum". */
    public static synchronized List<String> loggedEvents() {
        return new ArrayList<>(events);
    }

    // Used by the stand-in.

    /** Issues a new access token for the registered account; null when none is registered. */
    public static String login() {
        return token = account == null ? null : UUID.randomUUID().toString();
    }

    /** The account ("id", "name") that the token was issued for, or null when the token is not valid. */
    public static Map<String, String> me(String accessToken) {
        return accessToken != null && accessToken.equals(token) ? account : null;
    }

    /** The friends ("id", "name") of the token's account, or null when the token is not valid. */
    public static List<Map<String, String>> friends(String accessToken) {
        return me(accessToken) != null ? friends : null;
    }

    @SuppressWarnings("deprecation")
    public static synchronized void logEvent(String name, Double valueToSum, Bundle params) {
        Map<String, Object> shown = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                shown.put(key, params.get(key));
            }
        }
        if (valueToSum != null) {
            shown.put("_valueToSum", valueToSum);
        }
        events.add(shown.isEmpty() ? name : name + " " + shown);
    }
}
