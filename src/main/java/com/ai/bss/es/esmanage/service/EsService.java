/*
 * Declares the search-backend operations that callers hand a RequestEntity to: a method-string
 * dispatcher, saving, counting or grouping, paged listing, and an export that is tied to a log
 * object.
 */
package com.ai.bss.es.esmanage.service;

import com.ai.bss.es.esmanage.utils.RequestEntity;
import com.ai.bss.es.esmanage.utils.EsResponseResult;

import java.io.IOException;

public interface EsService {
    void saveEsEntity(RequestEntity requestEntity);
    EsResponseResult executeEsEntity(RequestEntity requestEntity) throws Exception;

    EsResponseResult countSearch(RequestEntity requestEntity, String group, String methods) throws Exception;
    EsResponseResult findEsEntityList(RequestEntity requestEntity) throws IOException;



    Object findEsEntityDataListUpladMino(RequestEntity requestEntity, String fileType, Object archiveOrExportLog);
}
