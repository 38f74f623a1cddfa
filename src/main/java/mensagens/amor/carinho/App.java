/*
 * Holds one entry of an app list: title, caption, subtitle, timestamp and a relative image path,
 * each filled in through setters.
 */
package mensagens.amor.carinho;

public class App {
    private String imagePath;
    private String title;
    private String caption;
    private String subtitle;
    private long timestamp;

    /**
     * Appends the stored relative path to Confs.getAppsImagesUrl() on each call. If imagePath was
     * never set, Java string concatenation gives the base URL followed by "null".
     */
    public String getImageUrl() {
        return Confs.getAppsImagesUrl() + this.imagePath;
    }

    public String getTitle() {
        return this.title;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String itemcaption) {
        this.caption = itemcaption;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String itemsubtitle) {
        this.subtitle = itemsubtitle;
    }

    public void setTimestamp(long itemtimestamp) {
        this.timestamp = itemtimestamp;
    }

    public void setImagePath(String itemimagepath) {
        this.imagePath = itemimagepath;
    }

    public void setTitle(String itemtitle) {
        this.title = itemtitle;
    }
}
