package mensagens.amor.carinho;

/**
 * An app the share chooser offers: its package (null for the system chooser), the intent action,
 * the title and icon shown in the list, and the key that names it in the share stats.
 */
public class AppShare {
    private final String packageName;
    private final String action;
    private final String title;
    private final int icon;
    private final String key;

    public AppShare(String packageName, String action, String title, int icon, String key) {
        this.packageName = packageName;
        this.action = action;
        this.title = title;
        this.icon = icon;
        this.key = key;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }
}
