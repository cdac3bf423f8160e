/*
 * Keeps the snippets JSON array in two files: a main file in the app files directory and a
 * recovery copy in the no-backup directory. Loading prefers the main file and brings the copy up
 * to date, or rebuilds the main file from the copy. Saving writes both files. Both paths run under
 * one static lock, so load and save never interleave.
 */
package app.japanese;

import android.content.Context;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class SnippetStorage {
    public static final Object lock = new Object();

    public static String load(Context context) {
        String json;
        synchronized (lock) {
            File file = new File(context.getFilesDir(), "garlemex_snippets.json");
            File recoveryFile = new File(context.getNoBackupFilesDir(), "garlemex_snippets_recovery.json");
            // A valid main file wins. The copy is rewritten only when it differs, and a failure
            // there is ignored.
            json = readFile(file);
            if (json != null) {
                if (!kotlin.jvm.internal.Intrinsics.areEqual(readFile(recoveryFile), json)) {
                    try {
                        writeFile(recoveryFile, json);
                    } catch (Throwable unused) {
                    }
                }
            } else {
                // Main file missing or invalid: restore from the recovery copy.
                json = readFile(recoveryFile);
                if (json == null) {
                    // When neither file is valid the result is an empty array, which is not
                    // written back, so load never returns null.
                    json = "[]";
                }
                if (!json.equals("[]")) {
                    try {
                        writeFile(file, json);
                    } catch (Throwable unused2) {
                    }
                }
            }
        }
        return json;
    }

    // Returns the file content, or null if it is missing, unreadable or not a JSON array.
    public static String readFile(File file) {
        String text;
        if (!file.exists()) {
            return null;
        }
        try {
            AtomicFile atomicFile = new AtomicFile(file);
            byte[] readFully = atomicFile.readFully();
            text = new String(readFully, kotlin.text.Charsets.UTF_8);
            // The parse is only a check: text that is not a JSON array counts as missing.
            new JSONArray(text);
        } catch (Throwable th) {
            text = null;
        }
        return text;
    }

    public static void writeFile(File file, String json) throws IOException {
        AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = atomicFile.startWrite();
            byte[] bytes = json.getBytes(kotlin.text.Charsets.UTF_8);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            // On any exception, failWrite rolls the write back so the previous content stays
            // readable, and the exception is then rethrown.
            atomicFile.finishWrite(fileOutputStream);
        } catch (Exception e) {
            if (fileOutputStream != null) {
                atomicFile.failWrite(fileOutputStream);
            }
            throw e;
        }
    }

    public static void save(Context context, String json) throws IOException, JSONException {
        synchronized (lock) {
            // Validating first means a non-array string throws JSONException before either file is
            // touched; a failed main write propagates and skips the copy.
            new JSONArray(json);
            File file = new File(context.getFilesDir(), "garlemex_snippets.json");
            File recoveryFile = new File(context.getNoBackupFilesDir(), "garlemex_snippets_recovery.json");
            writeFile(file, json);
            try {
                writeFile(recoveryFile, json);
            } catch (Throwable th) {
                // The recovery copy is best effort.
            }
        }
    }
}
