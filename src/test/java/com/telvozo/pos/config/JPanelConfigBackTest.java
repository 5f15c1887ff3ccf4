/*
 * Builds a small folder tree under the test's temporary folder, zips it with
 * JPanelConfigBack.zipFolder, then reads every entry back with ZipInputStream into a map of name
 * to text. Comparing that map with the expected one checks names, contents and that there are no
 * other entries.
 */
package com.telvozo.pos.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * zipFolder writes every file of a folder, subfolders included, into a zip that reads back.
 */
public class JPanelConfigBackTest {

    @TempDir
    Path tmp;

    @Test
    public void zipsEveryFileOfTheFolder() throws IOException {
        Path folder = Files.createDirectories(tmp.resolve("archive").resolve("sub"));
        Files.writeString(tmp.resolve("archive").resolve("tickets.csv"), "id,total\n1,12.50\n");
        Files.writeString(folder.resolve("signature.txt"), "abc");
        Path zip = tmp.resolve("20240315.zip");

        JPanelConfigBack.zipFolder(tmp.resolve("archive").toString(), zip.toString());

        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            // readAllBytes reads only the current entry, up to its end.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Entry names are relative to the zipped folder and use "/"; a directory entry such as
        // "sub/" would add a key and fail this equality.
        assertEquals(Map.of("tickets.csv", "id,total\n1,12.50\n", "sub/signature.txt", "abc"), entries);
    }
}
