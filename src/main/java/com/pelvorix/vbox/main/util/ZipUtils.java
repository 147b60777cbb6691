/*
 * Writes the given files into a new zip archive at zipFile, one entry per file named by the file's
 * bare name, copying each through a 16 KB buffer. The archive stream is closed in a finally block
 * even when a read fails, and the IOException then reaches the caller.
 */
package com.pelvorix.vbox.main.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive, each stored under its own name.
 */
public class ZipUtils {

    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            byte[] buffer = new byte[16384];
            for (File file : files) {
                // Only the name is kept, not the directory, so two files with the same name in
                // different folders give a duplicate entry and ZipOutputStream throws a
                // ZipException.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // Each input is closed before the next is opened, so at most one source file
                    // is open at a time.
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }
}
