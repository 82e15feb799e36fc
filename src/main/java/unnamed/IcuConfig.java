/*
 * Loads a bundled properties resource once, when the class initializes, and answers each lookup
 * with the JVM system property if one is set, else the loaded file's value, else the caller's
 * default.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.MissingResourceException;
import java.util.Properties;

public class IcuConfig {
    public static final Properties properties = new Properties();

    static {
        // A missing stream, a missing resource or a read error leaves properties empty, so every
        // lookup falls back to system properties and then to the default.
        try (InputStream stream = IcuData.getStream("/com/ibm/icu/ICUConfig.properties")) {
            if (stream != null) {
                properties.load(stream);
            }
        } catch (MissingResourceException | IOException unused) {
        }
    }

    public static String getProperty(final String str, final String str2) {
        String str3 = null;
        if (System.getSecurityManager() != null) {
            try {
                // Under a security manager the read runs privileged; if access is still refused,
                // str3 stays null and the file value or default is used instead.
                str3 = (String) AccessController.doPrivileged(new PrivilegedAction<String>() {
                    @Override
                    public String run() {
                        return System.getProperty(str);
                    }
                });
            } catch (AccessControlException unused) {
            }
        } else {
            str3 = System.getProperty(str);
        }
        return str3 == null ? (String) properties.getProperty(str, str2) : str3;
    }
}
