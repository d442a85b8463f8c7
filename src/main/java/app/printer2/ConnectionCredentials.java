/*
 * Holds the host, port, user and password for one printer connection as a serializable value
 * object filled by the constructor.
 */
package app.printer2;

import java.io.Serializable;

public class ConnectionCredentials implements Serializable
{
    String user;
    String host;
    String password;
    String port;

    /**
     * The port can only be set here, since there is no setter for it.
     */
    public ConnectionCredentials(String host, String port, String user, String password)
    {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public String getPort()
    {
        return port;
    }

    /**
     * getKey, getValue and getType return port, host and user, so callers that use those names get
     * connection fields.
     */
    public String getKey() { return port; }

    public String getValue() { return host; }

    public String getType() { return user; }

    public String getUser() {
        return user;
    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
