package com.elvorix.download;

import java.io.File;

/**
 * One byte range of url, start and end both inclusive, written into targetFile, with partFile as
 * its per-block side file.
 */
public final class DownloadBlock {

    public String url;
    public File targetFile;
    public Long start;
    public File partFile;
    public Long end;

    public DownloadBlock() {
    }
}
