/*
 * Plain holder of one update answer: every field is private, with one getter and one setter each,
 * and nothing here checks or derives a value.
 */
package unnamed;

/**
 * The update server's answer to check_update; fields it leaves out keep these defaults.
 */
public final class UpdateInfo {
    /**
     * The text fields start as empty strings, so a getter returns null only after its setter was
     * given null.
     */
    private String url = "";
    private String title = "";
    private String description = "";
    /**
     * Until set, newestVersion stays 0 and every flag stays false, so a reader cannot tell an
     * absent value from an explicit 0 or false.
     */
    private int newestVersion;
    private boolean forceUpdate;
    private boolean isGooglePlay;
    private boolean updatable;
    private boolean isShowUpdateInfo;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getNewestVersion() {
        return newestVersion;
    }

    public void setNewestVersion(int newestVersion) {
        this.newestVersion = newestVersion;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isGooglePlay() {
        return isGooglePlay;
    }

    public void setIsGooglePlay(boolean isGooglePlay) {
        this.isGooglePlay = isGooglePlay;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public boolean isShowUpdateInfo() {
        return isShowUpdateInfo;
    }

    public void setIsShowUpdateInfo(boolean isShowUpdateInfo) {
        this.isShowUpdateInfo = isShowUpdateInfo;
    }
}
