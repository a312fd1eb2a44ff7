// Control of the Google Sign-In and Play Games stand-ins (com.google.android.gms): the one account on the device,
// whether it is signed in, whether Play services is available, the actions of the screens they start, and what
// the games clients recorded per account id. Tests call register/clear/setSignedIn/setAvailable and read the maps.
package standin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GoogleAccounts {
    public static final String SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    /** Carries the leaderboard id in the extra "leaderboardId". */
    public static final String SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";

    private static GoogleSignInAccount account;
    private static boolean signedIn, available = true;
    private static final Map<String, Map<String, Integer>> steps = new HashMap<>();
    private static final Map<String, Set<String>> unlocked = new HashMap<>();
    private static final Map<String, Map<String, Long>> scores = new HashMap<>();

    private GoogleAccounts() {
    }

    /** Puts an account on the device (replacing any other); sign-in flows complete with it. */
    public static void register(String id, String name) {
        account = new GoogleSignInAccount(id, name);
    }

    /** No account, not signed in, Play services available, nothing recorded. */
    public static void clear() {
        account = null;
        signedIn = false;
        available = true;
        steps.clear();
        unlocked.clear();
        scores.clear();
    }

    public static GoogleSignInAccount registered() {
        return account;
    }

    /** Signs the registered account in or out; there is nothing to sign in without one. */
    public static void setSignedIn(boolean in) {
        signedIn = in && account != null;
    }

    /** The signed-in account, or null. */
    public static GoogleSignInAccount signedIn() {
        return signedIn ? account : null;
    }

    public static void setAvailable(boolean playServices) {
        available = playServices;
    }

    public static boolean isAvailable() {
        return available;
    }

    /** Achievement id to the steps added by incrementImmediate. */
    public static Map<String, Integer> achievements(String accountId) {
        return steps.computeIfAbsent(accountId, k -> new HashMap<>());
    }

    /** Ids unlocked by unlockImmediate. */
    public static Set<String> unlocked(String accountId) {
        return unlocked.computeIfAbsent(accountId, k -> new HashSet<>());
    }

    /** Leaderboard id to the last score submitted. */
    public static Map<String, Long> scores(String accountId) {
        return scores.computeIfAbsent(accountId, k -> new HashMap<>());
    }
}
