package net.zaltatro.app.crash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelper {

    /**
     * 删除目录及其中的全部文件
     */
    public static void deleteDir(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 把目录中的文件打包到该目录旁边的 zipName，包内放在 entryFolder 下
     */
    public static File createZip(String dir, String zipName, String entryFolder) throws IOException {
        File source = new File(dir);
        File zipFile = new File(source.getParentFile(), zipName);
        File[] files = source.listFiles();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (files != null) {
                byte[] buffer = new byte[4096];
                for (File file : files) {
                    if (!file.isFile()) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(entryFolder + "/" + file.getName()));
                    try (InputStream in = new FileInputStream(file)) {
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                    out.closeEntry();
                }
            }
        }
        return zipFile;
    }
}
