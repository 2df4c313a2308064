// Stand-in for the maker's com.ai.bss.archive.model.ArchiveLog, which is not served: the fields this project sets.
package com.ai.bss.archive.model;

public class ArchiveLog {

    //归档文件地址
    private String archiveFileUrl;
    //归档状态
    private String archiveStatus;
    //备注
    private String remarks;


    public void setArchiveFileUrl(String archiveFileUrl) {
        this.archiveFileUrl = archiveFileUrl;
    }

    public void setArchiveStatus(String archiveStatus) {
        this.archiveStatus = archiveStatus;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getArchiveFileUrl() {
        return archiveFileUrl;
    }

    public String getArchiveStatus() {
        return archiveStatus;
    }

    public String getRemarks() {
        return remarks;
    }
}
