import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Key mapping of the AWT editions, from a properties file of lines pressed=meant in AWT 1.0 key
 * values: 122=121 makes z act as y, for keyboards where the two swap places.
 */
class KeyMap {

    // True when the file was read
    boolean applyb;
    HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

    public KeyMap(String name) {
        try (FileInputStream in = new FileInputStream(name)) {
            Properties p = new Properties();
            p.load(in);
            for (String key : p.stringPropertyNames()) {
                map.put(Integer.valueOf(key.trim()), Integer.valueOf(p.getProperty(key).trim()));
            }
            applyb = true;
        } catch (Exception e) {
        }
    }

    /**
     * The key that key stands for: its mapped value, or the key itself.
     */
    public int getKeyCode(int key) {
        return map.getOrDefault(key, key);
    }
}
