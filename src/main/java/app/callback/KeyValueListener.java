/*
 * Callback that receives a single key and value pair as two strings.
 */
package app.callback;

public interface KeyValueListener {
    void onKeyValue(String key, String value);
}
