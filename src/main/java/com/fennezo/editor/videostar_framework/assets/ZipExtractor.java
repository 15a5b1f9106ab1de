/*
 * Unpacks a zip archive into one flat folder and then deletes the archive. unzip walks the entries
 * in order, skips directory entries, maps each file entry to a name in the destination folder and
 * passes the open stream to writeEntry, which copies only that entry's bytes.
 */
package com.fennezo.editor.videostar_framework.assets;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipExtractor {
    private static final String TAG = ZipExtractor.class.getSimpleName();

    private void writeEntry(ZipInputStream zipInputStream, String unzipFilePath) throws IOException {
        final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(unzipFilePath));
        try {

        int readByte;
        final byte[] bytes = new byte[4096];

        // read returns -1 at the end of the current entry, not of the archive.
        while ((readByte = zipInputStream.read(bytes)) != -1) {
            bufferedOutputStream.write(bytes, 0, readByte);
        }
        } finally {
            bufferedOutputStream.close();
        }
    }

    void unzip(String zipFilePath, String destinationFolderPath) throws IOException {
        final File destinationFolder = new File(destinationFolderPath);
        if (!destinationFolder.exists()) {
            // mkdir creates only the last folder level, so its parent must already exist.
            destinationFolder.mkdir();
        }

        final File sourceFile = new File(zipFilePath);

        final ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(sourceFile));
        try {
        ZipEntry entry = zipInputStream.getNextEntry();

        while (entry != null) {
            if (!entry.isDirectory()) {
                String fileName = entry.getName();
                String filePathName;
                // Folders in the entry name are dropped: "a/b/c.png" with destination "/x" becomes
                // "/x/c.png", and entries that share a file name overwrite each other.
                if (fileName.lastIndexOf(File.separator) > -1) {
                    filePathName = destinationFolderPath + fileName.substring(fileName.lastIndexOf(File.separator));
                } else {
                    filePathName = destinationFolderPath + File.separator + fileName;
                }

                File file = new File(filePathName);
                file.createNewFile();
                writeEntry(zipInputStream, filePathName);

            }
            zipInputStream.closeEntry();
            entry = zipInputStream.getNextEntry();
        }

        } finally {
            zipInputStream.close();
        }

        // Reached only when extraction finished without an exception, so a failed archive stays on
        // disk.
        final File deleteMe = new File(zipFilePath);
        deleteMe.delete();
    }
}
