// Stand-in settings for the maker's libraries replaced under stubs/: where the course server is and who is
// signed in. Nothing here comes from the real product; the values live in stubs/settings.properties.
package stubsettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A setting is looked up, on every call, in this order: the System property of that name, then the
 * file stubs/settings.properties (relative to the working directory, read as UTF-8; a missing or
 * unreadable file holds no values), then the given default. Nothing is cached, so a test may change
 * System properties between calls.
 */
public final class StubSettings {

    /** The settings file, relative to the working directory. */
    public static final String FILE = "stubs" + File.separator + "settings.properties";

    private StubSettings() {
    }

    public static String get(String key, String def) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        value = readFile().getProperty(key);
        return value != null ? value : def;
    }

    private static Properties readFile() {
        Properties properties = new Properties();
        File file = new File(FILE);
        if (!file.isFile()) {
            return properties;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException | IllegalArgumentException e) {
            // An unreadable or malformed file counts as holding no values.
            return new Properties();
        }
        return properties;
    }
}
