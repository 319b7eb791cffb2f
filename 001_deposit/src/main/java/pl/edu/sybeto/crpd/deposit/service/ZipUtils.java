package pl.edu.sybeto.crpd.deposit.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    /**
     * This throws so that even reflective instantiation fails.
     */
    private ZipUtils() {
        throw new IllegalStateException("not to instantiate");
    }
    
    /**
     * Unzips the content of the given stream into the given directory.
     */
    public static void unzipToDirectory(File destDirectory, InputStream inputStream) throws IOException {

        ZipEntry entry = null;
        byte[] buffer = new byte[4096];
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File entryDestination = new File(destDirectory,  entry.getName());
                // reject entries that would be written outside the destination directory
                String destPath = destDirectory.getCanonicalPath();
                String entryPath = entryDestination.getCanonicalPath();
                // Appending the separator stops a sibling such as /tmp/d2 from passing as inside
                // /tmp/d. The equality test allows an entry that names the directory itself.
                if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator)) {
                    throw new IOException("zip entry outside the destination directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    entryDestination.mkdirs();
                } else {
                    // Files may appear without a preceding directory entry, so parent directories
                    // are created on demand.
                    entryDestination.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(entryDestination)) {
                        int len;
                        // read returns -1 at the end of the current entry, which ends the copy.
                        // The buffer is reused for every entry.
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                }
            }
        }
    }

    /**
     * Compare the given bytes with the first 4 bytes of every zip file.
     */
    public static boolean isZipSignature(byte[] signature) {
        //1st four bytes signature of every zip file
        byte[] expected = new byte[]{80, 75, 03, 04};
        return Arrays.equals(signature, expected);
    }
    
    
}
