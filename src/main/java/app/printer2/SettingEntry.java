/*
 * Serializable key, value and type triple for one setting; the value can only be set through the
 * constructor, since there is no setter for it.
 */
package app.printer2;

import java.io.Serializable;

public class SettingEntry implements Serializable
{
    String key;
    String value;
    String type;

    public SettingEntry(String k, String v, String t)
    {
        key=k;
        value=v;
        type = t;
    }

    public String getValue() { return value; }

    public String getType() {
        return type;
    }

    public String getKey()
    {
        return key;
    }

    public void setType(String type) {
        this.type = type;
    }


    public void setKey(String key) {
        this.key = key;
    }
}
