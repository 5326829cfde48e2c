package com.sensetime.senseid.sdk.liveness.interactive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Part of the stand-in for the vendor's liveness SDK: file helpers.
 */
final class FileUtils {

    /** The file's UTF-8 text, or null when it can't be read. */
    static String getStringFromFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
