package gr.lanlaza.offline.atticabarcodehandler;

/**
 * The app's version name, as shown on the settings and mode screens.
 */
public class AppVersion {
    public String getVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
