// Stand-in for the maker's archive log service, which is not served: keeps the logs it is given in memory.
package com.ai.bss.archive.service;

import com.ai.bss.archive.model.ArchiveLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Service;

@Service
public class ArchiveLogService {

    private final List<ArchiveLog> archiveLogs = new CopyOnWriteArrayList<>();

    public ArchiveLog saveArchiveLog(ArchiveLog archiveLog) {
        archiveLogs.add(archiveLog);
        return archiveLog;
    }

    public void updateArchiveLog(ArchiveLog archiveLog) {
        archiveLogs.remove(archiveLog);
        archiveLogs.add(archiveLog);
    }
}
