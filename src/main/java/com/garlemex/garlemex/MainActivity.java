/*
 * Reports whether this app's own keyboard service is enabled, reads and writes backup text through
 * content URIs chosen in other activities, and gathers version and keyboard status into a map. A
 * backup export or restore is parked in pendingBackup or pendingRestore until onActivityResult
 * arrives with request code 4101 or 4102. Each pending entry is cleared before its callback runs,
 * so a result is delivered once. isKeyboardEnabled relies on isOwnKeyboard and resolveClassName to
 * match component names that may be relative to the package. readBackup caps input at 10 MB and
 * uses the same charset that the export path writes with.
 */
package com.garlemex.garlemex;

import kotlin.ExceptionsKt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.japanese.MethodChannelHandler;
import app.japanese.PendingExport;

import f0.f_2;

import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import results.ResultCallback;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;

import kotlin.collections.MapsKt;
import kotlin.text.Charsets;

public final class MainActivity extends f_2 {
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    public final String nativeChannel = "garlemex/native";

    public final String settingsFileName = "garlemex_settings";

    /**
     * Set before an export result is expected; consumed and nulled only when request 4101 returns.
     */
    public PendingExport pendingBackup;

    /**
     * Set before a restore result is expected; consumed and nulled only when request 4102 returns.
     */
    public ResultCallback pendingRestore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls from the Dart UI on this channel are answered by MethodChannelHandler.
        setMethodCallHandler(nativeChannel, new MethodChannelHandler(this));
    }

    /**
     * Checks the enabled input method list first; if that finds nothing or throws, it parses the
     * secure enabled_input_methods setting instead, so either source can confirm the keyboard.
     */
    public final boolean isKeyboardEnabled() {
        Object systemService = getSystemService("input_method");
        systemService.getClass();
        InputMethodManager inputMethodManager = (InputMethodManager) systemService;
        // A failure while querying the input method manager counts as "not enabled".
        Object outcome;
        try {
            List<InputMethodInfo> enabledInputMethodList = inputMethodManager.getEnabledInputMethodList();
            boolean found = false;
            if (!enabledInputMethodList.isEmpty()) {
                Iterator<InputMethodInfo> it = enabledInputMethodList.iterator();
                while (it.hasNext()) {
                    InputMethodInfo next = it.next();
                    if (Intrinsics.areEqual(next.getPackageName(), getPackageName())) {
                        String serviceName = next.getServiceName();
                        // The service name may be relative, such as ".GarleMexKeyboardService", so
                        // it is resolved before comparing, and the id is also tried as a flattened
                        // component name.
                        if (resolveClassName(serviceName).equals(GarleMexKeyboardService.class.getName()) || isOwnKeyboard(ComponentName.unflattenFromString(next.getId()))) {
                            found = true;
                            break;
                        }
                    }
                }
            }
            outcome = found;
        }
        catch (Throwable th) {
            // Wrapping the failure in Result.Failure lets the check below treat any exception as false and
            // fall through to the settings path.
            outcome = new Result.Failure(th);
        }
        if (outcome instanceof Result.Failure ? false : (Boolean) outcome) {
            return true;
        }
        // Fall back to the secure setting, a ':'-separated list of component ids.
        String setting = Settings.Secure.getString(getContentResolver(), "enabled_input_methods");
        if (setting == null) {
            return false;
        }
        // The setting is split by hand on ':'; for example, "p/.K;7:q/.X" becomes "p/.K;7" and
        // "q/.X".
        char[] delimiters = {':'};
        String delimiter = String.valueOf(delimiters[0]);
        int start = 0;
        int index = setting.indexOf(delimiter, 0);
        List list;
        if (index != -1) {
            ArrayList parts = new ArrayList(10);
            list = parts;
            int length = delimiter.length();
            do {
                parts.add(setting.subSequence(start, index).toString());
                // Advancing past the delimiter keeps empty pieces between consecutive ':' as empty
                // strings; they are dropped later because they have no '/' and fail to unflatten.
                start = index + length;
                index = setting.indexOf(delimiter, start);
            } while (index != -1);
            // The piece after the last ':' is added separately because the loop only stores pieces
            // that end in a delimiter.
            parts.add(setting.subSequence(start, setting.length()).toString());
        } else {
            // A setting without any ':' is handed whole to listOf to form the list.
            list = CollectionsKt.listOf(setting.toString());
        }
        ArrayList componentIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator<String> entries = list.iterator();
        while (entries.hasNext()) {
            String entry = entries.next();
            // Drop any ';'-separated subtype suffix.
            int separatorIndex = entry.indexOf(';', 0);
            if (separatorIndex != -1) {
                // Strips the subtype suffix, so "p/.K;7" becomes "p/.K" before it is parsed.
                entry = entry.substring(0, separatorIndex);
            }
            componentIds.add(entry);
        }
        ArrayList componentNames = new ArrayList();
        Iterator idIterator = componentIds.iterator();
        while (idIterator.hasNext()) {
            ComponentName unflattenFromString = ComponentName.unflattenFromString((String) idIterator.next());
            // Entries that cannot be parsed as a component are skipped rather than failing the
            // check.
            if (unflattenFromString != null) {
                componentNames.add(unflattenFromString);
            }
        }
        if (!componentNames.isEmpty()) {
            boolean matched = false;
            Iterator nameIterator = componentNames.iterator();
            while (nameIterator.hasNext()) {
                if (isOwnKeyboard((ComponentName) nameIterator.next())) {
                    matched = true;
                    break;
                }
            }
            return matched;
        }
        return false;
    }

    public final boolean isOwnKeyboard(ComponentName componentName) {
        // A null component or one from another package never matches.
        if (componentName == null || !Intrinsics.areEqual(componentName.getPackageName(), getPackageName())) {
            return false;
        }
        String className = componentName.getClassName();
        return resolveClassName(className).equals(GarleMexKeyboardService.class.getName());
    }

    /**
     * Only a leading '.' triggers expansion: with package "p", ".K" becomes "p.K", while an empty
     * or fully qualified name is returned unchanged.
     */
    public final String resolveClassName(String name) {
        if (name.length() <= 0 || name.charAt(0) != '.') {
            return name;
        }
        return getPackageName() + name;
    }

    /**
     * Returns the file's text, or throws IllegalStateException when it is too large or cannot be
     * opened; read errors propagate to the caller.
     */
    public final String readBackup(Uri uri) throws IOException {
        AssetFileDescriptor descriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
        long length;
        if (descriptor != null) {
            try {
                length = descriptor.getLength();
            } catch (Throwable th) {
                try {
                    descriptor.close();
                } catch (Throwable closeError) {
                    // If closing also fails, that error is added to the original as suppressed,
                    // and the original is rethrown.
                    ExceptionsKt.addSuppressed(th, closeError);
                }
                throw th;
            }
            descriptor.close();
        } else {
            // An unknown length of -1 passes the size check, so the byte count in the read loop is
            // what enforces the cap.
            length = -1L;
        }
        // Backups larger than 10 MB are rejected.
        if (length > 10485760L) {
            throw new IllegalStateException("The selected backup exceeds 10 MB.");
        }
        InputStream stream = getContentResolver().openInputStream(uri);
        if (stream != null) {
            String contents;
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[16384];
                int total = 0;
                while (true) {
                    int read = stream.read(chunk);
                    if (read < 0) {
                        break;
                    }
                    total += read;
                    // The running total is checked before each write, so at most 10485760 bytes
                    // are kept; the exception reaches the caller's catch as a read error.
                    if (total > 10485760) {
                        throw new IllegalStateException("The selected backup exceeds 10 MB.");
                    }
                    buffer.write(chunk, 0, read);
                }
                // Decoded with the same charset that the export path uses for getBytes, so text
                // round-trips.
                contents = buffer.toString(Charsets.UTF_8.name());
            } catch (Throwable th) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    ExceptionsKt.addSuppressed(th, closeError);
                }
                throw th;
            }
            stream.close();
            if (contents != null) {
                return contents;
            }
        }
        // Reached when the content resolver returns no stream.
        throw new IllegalStateException("The selected backup file could not be opened.");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 4101) {
            if (requestCode == 4102) {
                ResultCallback callback = this.pendingRestore;
                if (callback != null) {
                    // Cleared before reading so that a repeated or re-entrant result cannot invoke
                    // the same callback twice.
                    this.pendingRestore = null;
                    Uri uri = intent != null ? intent.getData() : null;
                    // A cancelled pick or a missing URI passes null to callback.success, not an error.
                    if (resultCode == Activity.RESULT_OK && uri != null) {
                        try {
                            callback.success(readBackup(uri));
                            return;
                        } catch (Exception e) {
                            // Any exception, including the 10 MB overflow, goes to callback.error with
                            // the code "backup_read_error".
                            callback.error("backup_read_error", e.getMessage(), null);
                            return;
                        }
                    }
                    callback.success(null);
                }
            }
        } else {
            PendingExport pending = this.pendingBackup;
            if (pending != null) {
                ResultCallback callback = pending.result;
                this.pendingBackup = null;
                Uri uri = intent != null ? intent.getData() : null;
                // A cancelled export passes false to callback.success rather than an error.
                if (resultCode != Activity.RESULT_OK || uri == null) {
                    callback.success(Boolean.FALSE);
                    return;
                }
                try {
                    // Mode "wt" truncates an existing file, so a shorter backup leaves no trailing
                    // bytes from an older one.
                    OutputStream stream = getContentResolver().openOutputStream(uri, "wt");
                    if (stream == null) {
                        throw new IllegalStateException("The selected backup file could not be opened.");
                    }
                    try {
                        byte[] bytes = pending.contents.getBytes(Charsets.UTF_8);
                        stream.write(bytes);
                        stream.flush();
                    } catch (Throwable th) {
                        try {
                            stream.close();
                        } catch (Throwable closeError) {
                            ExceptionsKt.addSuppressed(th, closeError);
                        }
                        throw th;
                    }
                    stream.close();
                    // True is sent only after the write, flush and close have all succeeded.
                    callback.success(Boolean.TRUE);
                } catch (Exception e) {
                    // Open, write and close failures all go to callback.error with the code
                    // "backup_write_error".
                    callback.error("backup_write_error", e.getMessage(), null);
                }
            }
        }
    }

    public final Map collectAppInfo() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        long longVersionCode;
        // getLongVersionCode exists only from API 28, so older systems fall back to the int
        // versionCode field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            longVersionCode = packageInfo.getLongVersionCode();
        } else {
            longVersionCode = packageInfo.versionCode;
        }
        String versionName = packageInfo.versionName;
        if (versionName == null) {
            versionName = "";
        }
        // Keyboard status is queried afresh on every call, while keyboardStatusAvailable and
        // expansionMode are always the same constants.
        return MapsKt.mapOf(new Pair[]{new Pair("appVersion", versionName), new Pair("buildNumber", String.valueOf(longVersionCode)), new Pair("keyboardEnabled", Boolean.valueOf(isKeyboardEnabled())), new Pair("keyboardStatusAvailable", Boolean.TRUE), new Pair("expansionMode", "customKeyboard")});
    }

}
