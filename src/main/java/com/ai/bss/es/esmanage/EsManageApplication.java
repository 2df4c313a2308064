/*
 * Starts the Spring Boot application via the main method.
 */
package com.ai.bss.es.esmanage;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Scanning from com.ai rather than this class's own package also picks up components in sibling
 * packages.
 */
@SpringBootApplication(scanBasePackages = "com.ai")
public class EsManageApplication  {
    public static void main(String[] args) {
        SpringApplication.run(EsManageApplication.class, args);
    }
}
