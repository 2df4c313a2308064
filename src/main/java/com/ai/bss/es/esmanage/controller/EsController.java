/*
 * Exposes two POST endpoints under /es that each take a JSON request body, log it and pass it to
 * the injected service, returning the service's result unchanged.
 */
package com.ai.bss.es.esmanage.controller;

import com.ai.bss.es.esmanage.service.EsService;
import com.ai.bss.es.esmanage.utils.RequestEntity;
import com.ai.bss.es.esmanage.utils.EsResponseResult;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@RestController
@RequestMapping("/es")
public class EsController {
    private static final Logger log = LoggerFactory.getLogger(EsController.class);
    @Autowired
    private EsService esService;

    @PostMapping("/execute")
    EsResponseResult execute(@RequestBody RequestEntity requestEntity) throws Exception {
        // The body is logged before the service call, so it is still on record if that call
        // throws.
        log.info("requestEntity:\n"+ JSONObject.toJSONString(requestEntity));
        return esService.executeEsEntity(requestEntity);
    }

    @PostMapping("/countSearch")
    EsResponseResult countSearch(@RequestBody RequestEntity requestEntity) throws Exception {
        log.info("requestEntity:\n"+ JSONObject.toJSONString(requestEntity));
        // Unlike execute, this passes null as the second argument and fixes the mode to the string
        // COUNT.
        return esService.countSearch(requestEntity,null,"COUNT");
    }


}
