package app.logging;

/**
 * Work that the installer checks run before they report. The app defines no such work, so
 * run() has nothing to do.
 */
public class StartupTasks {

    public void run() {
    }
}
