/*
 * Lets a caller block until a given stop file appears or changes. The constructor makes the path
 * absolute and registers the file's parent directory with a new watch service for create and
 * modify events. waitForUpdate then takes batches of events and returns on the first one that
 * names the file. Leaving waitForUpdate closes the service, so each instance serves a single wait.
 */
package com.ixbenex.biblio.utils;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

public class WatchFile {

    private final Path stopFile;
    private final WatchService watchService;

    public WatchFile(String path) throws IOException {
        stopFile = Paths.get(path).toAbsolutePath();
        watchService = FileSystems.getDefault().newWatchService();
        // Only the directory has to exist; the file itself may be created later, and a missing
        // directory makes register throw. Because the whole directory is watched, events for other
        // files arrive too and are filtered in waitForUpdate.
        stopFile.getParent().register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
    }

    public String getStopFilePathAbsolute() {
        return stopFile.toString();
    }

    /**
     * Blocks until the stop file is created or modified.
     */
    public void waitForUpdate() throws IOException, InterruptedException {
        try (watchService) {
            while (true) {
                WatchKey key = watchService.take();
                for (WatchEvent<?> event : key.pollEvents()) {
                    // An event's context is the file name relative to the watched directory, so it
                    // is compared with the file name alone, not with the absolute path.
                    if (stopFile.getFileName().equals(event.context())) {
                        return;
                    }
                }
                // Without reset the key is never signalled again, and take would block forever on
                // later changes.
                key.reset();
            }
        }
    }
}
