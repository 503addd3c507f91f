// Stand-in settings for the maker's libraries replaced under stubs/: where the course server is and who is
// signed in. Nothing here comes from the real product; the values live in stubs/settings.properties.
package stubsettings;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The System property, else stubs/settings.properties (UTF-8, read on every call), else def. */
public final class StubSettings {

    public static String get(String key, String def) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream("stubs/settings.properties"), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException | IllegalArgumentException e) {
            // A missing or unreadable file holds no values.
        }
        return properties.getProperty(key, def);
    }
}
