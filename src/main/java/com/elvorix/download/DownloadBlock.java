package com.elvorix.download;

import java.io.File;

/**
 * One byte range of url, start and end both inclusive, written into targetPath, with blockPath as
 * its per-block side file.
 */
public final class DownloadBlock {

    public String url;
    public File targetPath;
    public Long start;
    public File blockPath;
    public Long end;

    public DownloadBlock() {
    }
}
