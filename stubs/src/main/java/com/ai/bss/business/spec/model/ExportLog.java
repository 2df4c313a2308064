// Stand-in for the maker's com.ai.bss.business.spec.model.ExportLog, which is not served: the fields this project sets.
package com.ai.bss.business.spec.model;

public class ExportLog {

    //导出文件地址
    private String exportFileUrl;
    //导出状态
    private String exportStatus;
    //备注
    private String remarks;


    public void setExportFileUrl(String exportFileUrl) {
        this.exportFileUrl = exportFileUrl;
    }

    public void setExportStatus(String exportStatus) {
        this.exportStatus = exportStatus;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getExportFileUrl() {
        return exportFileUrl;
    }

    public String getExportStatus() {
        return exportStatus;
    }

    public String getRemarks() {
        return remarks;
    }
}
