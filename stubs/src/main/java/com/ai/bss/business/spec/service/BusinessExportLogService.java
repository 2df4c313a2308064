// Stand-in for the maker's export log service, which is not served: keeps the logs it is given in memory.
package com.ai.bss.business.spec.service;

import com.ai.bss.business.spec.model.ExportLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Service;

@Service
public class BusinessExportLogService {

    private final List<ExportLog> exportLogs = new CopyOnWriteArrayList<>();

    public ExportLog saveExportLog(ExportLog exportLog) {
        exportLogs.add(exportLog);
        return exportLog;
    }

    public void updateExportLog(ExportLog exportLog) {
        exportLogs.remove(exportLog);
        exportLogs.add(exportLog);
    }
}
