/*
 * Holds app-wide settings as a plain bean: integer switches, strings, a map of string parameters,
 * a list of named paths and per-category search source codes. Nested static classes model the
 * structured parts: ScanningPaths holds name and path pairs and SearchSourceInfo holds four search
 * codes, and both are reached through the outer getters. FlowIspInfo pairs an operator number with
 * a URL. The only logic is in canFreeDownload and canSongHound, which turn integer switches into
 * booleans. Every instance field starts as 0 or null, so a setting that was never set reads as 0
 * or absent.
 */
package com.meizu.media.music.data.bean;

import java.util.List;
import java.util.Map;

public class SystemConfigBean {
    public static String AD_SONGLIST_DETAIL_KEY = "SONGLIST-DETAIL";

    private int songListTagCount = 0;
    /**
     * Read through canFreeDownload rather than a getter. Only the value 1 counts as on, so 0, 2
     * and -1 all read as off.
     */
    private int openFreeDownload = 0;
    /**
     * Same rule as openFreeDownload: canSongHound is true only when the value is exactly 1.
     */
    private int openSongHound = 0;
    private int recomdDataSource = 0;
    private int defaultOpenCPMusicType = 0;
    private String freeflowParams = null;
    private String domainVersion;
    private String appsendTip = null;
    private List<ScanningPaths> scanningPaths = null;
    private SearchSourceInfo searchSourceInfo = null;
    /**
     * Has no initializer, so getAdParams returns null until setAdParams is called. The setter
     * keeps the caller's own map, so later changes the caller makes show through the getter.
     */
    private Map<String ,String > adParams;
    private String vipTOS;
    /**
     * Starts at 0 like the other int settings, so 0 cannot be told apart from a value that was
     * never set.
     */
    private int changbaVersionCode = 0;
    /**
     * A plain int with no boolean view, unlike the two switches above, so callers compare the
     * value themselves.
     */
    private int ringOn = 0;
    private String digitalAlbumUrl = null;

    public String getDigitalAlbumUrl() {
        return digitalAlbumUrl;
    }

    public void setDigitalAlbumUrl(String url) {
        this.digitalAlbumUrl = url;
    }
    public int getRingOn() {
        return ringOn;
    }

    public void setRingOn(int ringOnStatus) {
        this.ringOn = ringOnStatus;
    }

    public String getAppsendTip() {
        return appsendTip;
    }

    public void setAppsendTip(String appsendTip) {
        this.appsendTip = appsendTip;
    }

    public List<ScanningPaths> getScanningPaths() {
        return scanningPaths;
    }

    public void setScanningPaths(List<ScanningPaths> scanningPaths) {
        this.scanningPaths = scanningPaths;
    }

    public int getSongListTagCount() {
        return songListTagCount;
    }

    public void setSongListTagCount(int songListTagCount) {
        this.songListTagCount = songListTagCount;
    }

    public boolean canFreeDownload() {
        return openFreeDownload == 1;
    }

    public void setOpenFreeDownload(int openFreeDownload) {
        this.openFreeDownload = openFreeDownload;
    }

    public boolean canSongHound() {
        return openSongHound == 1;
    }

    public void setOpenSongHound(int songHound) {
        this.openSongHound = songHound;
    }

    public void setRecomdDataSource(int source) {
        recomdDataSource = source;
    }

    public int getRecomdDataSource() {
        return recomdDataSource;
    }

    public String getDomainVersion() {
        return domainVersion;
    }

    public void setDomainVersion(String domainVersion) {
        this.domainVersion = domainVersion;
    }

    public String getFreeflowParams() {
        return freeflowParams;
    }

    public void setFreeflowParams(String freeflowParams) {
        this.freeflowParams = freeflowParams;
    }

    public void setSearchSourceInfo(SearchSourceInfo searchInfo) {
        this.searchSourceInfo = searchInfo;
    }

    public SearchSourceInfo getSearchSourceInfo() {
        return searchSourceInfo;
    }

    public void setDefaultOpenCPMusicType(int defaultOpenCPMusicType) {
        this.defaultOpenCPMusicType = defaultOpenCPMusicType;
    }

    public int getDefaultOpenCPMusicType() {
        return this.defaultOpenCPMusicType;
    }

    public void setAdParams(Map<String, String> mapParams) {
        this.adParams = mapParams;
    }

    public Map<String, String> getAdParams() {
        return this.adParams;
    }

    public void setVipTOS(String url) {
        this.vipTOS = url;
    }

    public String getVipTOS() {
        return this.vipTOS;
    }

    /**
     * A plain pair of an operator number (a long, 0 by default) and a support URL (null by
     * default); no field of the outer class holds one.
     */
    public static class FlowIspInfo {
        private long operatorNum = 0;
        private String supportUrl = null;

        public long getOperatorNum() {
            return operatorNum;
        }

        public void setOperatorNum(long operatorNum) {
            this.operatorNum = operatorNum;
        }

        public String getSupportUrl() {
            return supportUrl;
        }

        public void setSupportUrl(String supportUrl) {
            this.supportUrl = supportUrl;
        }
    }

    /**
     * One entry of scanningPaths: a name and a path string, both null until set.
     */
    public static class ScanningPaths {
        private String name = null;
        private String path = null;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
    
    /**
     * Four independent integer codes, one each for album, song list, singer and song search, each
     * 0 until set. getSearchSourceInfo returns null until a whole instance is attached with
     * setSearchSourceInfo.
     */
    public static class SearchSourceInfo {
        private int albumSearchSource = 0;
        private int songListSearchSource = 0;
        private int singerSearchSource = 0;
        private int songSearchSource = 0;
        
        public void setAlbumSearchSource(int source) {
            albumSearchSource = source;
        }
        
        public int getAlbumSearchSource() {
            return albumSearchSource;
        }
        
        public void setSongListSearchSource(int source) {
            songListSearchSource = source;
        }
        
        public int getSongListSearchSource() {
            return songListSearchSource;
        }
        
        public void setSingerSearchSource(int source) {
            singerSearchSource = source;
        }
        
        public int getSingerSearchSource() {
            return singerSearchSource;
        }
        
        public void setSongSearchSource(int source) {
            songSearchSource = source;
        }
        
        public int getSongSearchSource() {
            return songSearchSource;
        }
    }

    public int getChangbaVersionCode() {
        return changbaVersionCode;
    }

    public void setChangbaVersionCode(int changbaVersionCode) {
        this.changbaVersionCode = changbaVersionCode;
    }
}
