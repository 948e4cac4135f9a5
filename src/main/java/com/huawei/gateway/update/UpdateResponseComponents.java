package com.huawei.gateway.update;

/**
 * One component of the check answer: where its files (full/filelist.xml, full/changelog.xml and
 * the package) are found.
 */
public class UpdateResponseComponents {
    private String url;

    private String version;

    public UpdateResponseComponents(String url, String version) {
        this.url = url;
        this.version = version;
    }

    /**
     * @return the base url, ending with "/"
     */
    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }
}
