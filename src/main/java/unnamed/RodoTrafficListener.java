/*
 * The two callbacks differ only in the list of key-value pairs that the first one adds to the
 * three strings.
 */
package unnamed;

import android.util.Pair;

import java.util.List;

/** Told of the consent screen's traffic events (channel, action, label and optional data). */
public interface RodoTrafficListener {
    void onTrafficActionWithData(String ec1, String ec2, String ec3, List<Pair<String, String>> eventData);

    void onTrafficAction(String ec1, String ec2, String ec3);
}
