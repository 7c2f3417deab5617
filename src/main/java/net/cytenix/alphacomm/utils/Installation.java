package net.cytenix.alphacomm.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * An id for this installation of the app: made once, kept in a file in the app's files directory,
 * so it changes only when the app's data is cleared or the app is reinstalled.
 */
public class Installation {

    private static final String TAG = Installation.class.getSimpleName();

    private static final String INSTALLATION = "INSTALLATION";

    private static String sId;

    private Installation() {
        // no instantiation
    }

    /**
     * Returns null when the file can be neither read nor written.
     */
    public static synchronized String id(Context context) {
        if (sId == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sId = readInstallationFile(installation);
            } catch (IOException e) {
                CLogger.e(TAG, "Installation id unavailable: " + e.getMessage());
            }
        }
        return sId;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile file = new RandomAccessFile(installation, "r");
        try {
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } finally {
            file.close();
        }
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
