// Stand-in for the maker's MinIO object storage service: MinIO can't be had here, so objects are
// stored as files under the folder set by minio.folder, at bucket/name.
package com.ai.bss.components.minio.service;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MinioService {

    @Value("${minio.folder}")
    private String folder;

    public void putObject(String bucketName, String objectName, InputStream stream, String contentType) {
        File target = new File(new File(folder, bucketName), objectName);
        try (InputStream in = stream) {
            target.getParentFile().mkdirs();
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getObjectUrl(String bucketName, String objectName) {
        return new File(new File(folder, bucketName), objectName).toURI().toString();
    }
}
