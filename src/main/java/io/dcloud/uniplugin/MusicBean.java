package io.dcloud.uniplugin;

/** One entry of the script's download list: the file's address and the attr handed back while it plays. */
public class MusicBean {
    public String url;
    public String attr;
}
