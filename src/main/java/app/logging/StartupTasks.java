package app.logging;

/**
 * Work that the installer checks run before they report. The first commit holds no such work, so
 * run() has nothing to do yet.
 */
public class StartupTasks {

    public void run() {
    }
}
