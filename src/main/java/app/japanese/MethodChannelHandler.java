/*
 * Dispatches named method calls from a message channel to the host MainActivity, and separately
 * unpacks key-event replies. onMethodCall switches on the method name's hash and then confirms
 * with equals. Each case either answers result with success or error and returns, or breaks to the
 * shared notImplemented call at the end. Backup export and import start a document picker and park
 * the result callback in the activity's pendingBackup or pendingRestore field, so the answer comes
 * later and only one picker may be open at once. Settings and snippets are read from and written
 * to the activity's SharedPreferences file and SnippetStorage, and onReply passes a handled flag
 * on to a KeyEventSink reached through two owner links.
 */
package app.japanese;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import calls.MethodCall;
import channels.MethodCallHandler;
import channels.ReplyHandler;

import com.garlemex.garlemex.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import keyevents.KeyEventSink;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

import results.ResultCallback;

public final class MethodChannelHandler implements MethodCallHandler, ReplyHandler {
    /**
     * Held as Object because the two roles need different owners. onMethodCall casts it to
     * MainActivity, while onReply casts it to another MethodChannelHandler whose own owner is a
     * KeyEventSink.
     */
    public final Object owner;

    public MethodChannelHandler(Object owner) {
        this.owner = owner;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, ResultCallback result) throws PackageManager.NameNotFoundException {
        MainActivity activity = (MainActivity) owner;
        String method = methodCall.method;
        Intent intent;
        SharedPreferences settings;
        Map extra;
        // Switching on the hash first and then checking equals inside each case means an unknown
        // name whose hash collides breaks out of the switch and reaches notImplemented instead of
        // running that branch.
        switch (method.hashCode()) {
            case -1952718448:
                if (method.equals("selectBackupForImport")) {
                    // Either pending field being set counts as busy, so export and import share
                    // one slot. For example, calling selectBackupForImport while an export picker
                    // is open answers backup_busy without touching pendingRestore.
                    if (activity.pendingBackup != null || activity.pendingRestore != null) {
                        result.error("backup_busy", "A backup picker is already open.", null);
                        return;
                    }

                    // The callback is stored before the picker starts so the picker's outcome can
                    // be answered later. When the launch succeeds this branch returns without
                    // calling result at all.
                    activity.pendingRestore = result;

                    try {
                        intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("application/json");
                        // The MIME_TYPES extra widens the accepted types beyond the single setType
                        // value, so JSON saved under a text type can still be picked.
                        intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/json", "text/json", "text/plain"});
                        activity.startActivityForResult(intent, 4102);
                    } catch (Exception error) {
                        // Clearing the slot when the launch fails keeps later backup calls from
                        // being rejected as busy.
                        activity.pendingRestore = null;
                        result.error("backup_picker_error", error.getMessage(), null);
                    }
                    return;
                }
                break;
            case -1361715562:
                if (method.equals("exportBackup")) {
                    if (activity.pendingBackup != null || activity.pendingRestore != null) {
                        result.error("backup_busy", "A backup picker is already open.", null);
                        return;
                    }

                    String contents = (String) methodCall.argument("contents");
                    if (contents == null) {
                        // A missing contents argument exports an empty file rather than failing.
                        contents = "";
                    }
                    String fileName = (String) methodCall.argument("fileName");
                    if (fileName != null) {
                        // A blank file name falls back to the default name.
                        if (StringsKt.isBlank(fileName)) {
                            fileName = null;
                        }
                        // This check only finds null when the blank check has just cleared the
                        // name, since the outer branch already excluded a missing argument. For
                        // example, "  " is blank, is cleared, and then takes garlemex-backup.json.
                        if (fileName == null) {
                            fileName = "garlemex-backup.json";
                        }
                    } else {
                        fileName = "garlemex-backup.json";
                    }

                    // The limit applies to the UTF-8 byte count rather than the character count,
                    // so multi-byte text reaches it sooner. 10485760 is 10 × 1024 × 1024, and only
                    // lengths strictly above it are rejected.
                    byte[] bytes = contents.getBytes(Charsets.UTF_8);
                    if (bytes.length > 10485760) {
                        result.error("backup_too_large", "The backup exceeds 10 MB.", null);
                        return;
                    }

                    // PendingExport keeps both the text to write and the callback, because the
                    // target document is only known once the picker returns.
                    activity.pendingBackup = new PendingExport(contents, result);

                    try {
                        intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("application/json");
                        intent.putExtra("android.intent.extra.TITLE", fileName);
                        activity.startActivityForResult(intent, 4101);
                    } catch (Exception error) {
                        activity.pendingBackup = null;
                        result.error("backup_picker_error", error.getMessage(), null);
                    }
                    return;
                }
                break;
            case -1268805136:
                if (method.equals("restoreBackup")) {
                    // Missing arguments fall back to an empty snippet list, the system language
                    // and qwerty, the same defaults loadState reads when nothing is stored.
                    String snippetsJson = (String) methodCall.argument("snippetsJson");
                    if (snippetsJson == null) {
                        snippetsJson = "[]";
                    }
                    String languageCode = (String) methodCall.argument("languageCode");
                    if (languageCode == null) {
                        languageCode = "system";
                    }
                    String keyboardLayout = (String) methodCall.argument("keyboardLayout");
                    if (keyboardLayout == null) {
                        keyboardLayout = "qwerty";
                    }
                    // Only the layout is validated, and only against these three ids; languageCode
                    // and snippetsJson are stored as given. For example, a backup with layout
                    // "azerty" is rejected before anything is written.
                    if (!CollectionsKt.listOf(new String[]{"qwerty", "turkish", "hiragana"}).contains(keyboardLayout)) {
                        result.error("invalid_backup", "Unsupported keyboard layout.", null);
                        return;
                    }

                    // The current snippets and settings, and whether each settings key existed at
                    // all, are captured before writing. A failure can then put back the exact
                    // prior state, including removing keys that were absent.
                    settings = activity.getSharedPreferences(activity.settingsFileName, Context.MODE_PRIVATE);
                    String previousSnippetsJson = SnippetStorage.load(activity);
                    boolean hadLanguage = settings.contains("languageCode");
                    boolean hadLayout = settings.contains("keyboardLayout");
                    String previousLanguageCode = settings.getString("languageCode", "system");
                    String previousKeyboardLayout = settings.getString("keyboardLayout", "qwerty");

                    try {
                        SnippetStorage.save(activity, snippetsJson);
                        // commit writes synchronously and reports whether the write succeeded. A
                        // false result is turned into an exception so it takes the same rollback
                        // path as a thrown error.
                        boolean settingsSaved = settings.edit().putString("languageCode", languageCode).putString("keyboardLayout", keyboardLayout).commit();
                        if (!settingsSaved) {
                            throw new IllegalStateException("Could not persist imported settings.");
                        }
                        result.success(null);
                    } catch (Exception error) {
                        // Snippets are rolled back first and then settings, each in its own try,
                        // so a failing snippet rollback still lets the settings rollback run.
                        try {
                            SnippetStorage.save(activity, previousSnippetsJson);
                        } catch (Throwable rollbackError) {
                            // Preserve the original failure; rollback is best-effort only.
                        }
                        try {
                            SharedPreferences.Editor rollback = settings.edit();
                            if (hadLanguage) {
                                rollback.putString("languageCode", previousLanguageCode);
                            } else {
                                rollback.remove("languageCode");
                            }
                            if (hadLayout) {
                                rollback.putString("keyboardLayout", previousKeyboardLayout);
                            } else {
                                rollback.remove("keyboardLayout");
                            }
                            rollback.commit();
                        } catch (Throwable rollbackError) {
                            // Preserve the original failure; rollback is best-effort only.
                        }
                        // The reported message is that of the first failure, never that of a
                        // rollback failure.
                        result.error("backup_restore_error", error.getMessage(), null);
                    }
                    return;
                }
                break;
            case 114246512:
                if (method.equals("getRuntimeInfo")) {
                    result.success(activity.collectAppInfo());
                    return;
                }
                break;
            case 117920660:
                if (method.equals("openKeyboardSettings")) {
                    intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Success is answered as soon as the settings screen is launched, not when the
                    // user returns from it.
                    activity.startActivity(intent);
                    result.success(null);
                    return;
                }
                break;
            case 449416083:
                if (method.equals("saveSnippets")) {
                    String argument = (String) methodCall.argument("snippetsJson");
                    // A missing argument saves an empty list, which replaces any stored snippets.
                    String snippetsJson = argument == null ? "[]" : argument;

                    try {
                        SnippetStorage.save(activity, snippetsJson);
                        result.success(null);
                    } catch (Exception error) {
                        result.error("storage_error", error.getMessage(), null);
                    }
                    return;
                }
                break;
            case 577554354:
                if (method.equals("showKeyboardPicker")) {
                    // The system picker is only requested to show, and success is answered at once
                    // without waiting for the user's choice.
                    Object inputMethodService = activity.getSystemService("input_method");
                    ((InputMethodManager) inputMethodService).showInputMethodPicker();
                    result.success(null);
                    return;
                }
                break;
            case 1151286992:
                if (method.equals("isKeyboardEnabled")) {
                    result.success(activity.isKeyboardEnabled());
                    return;
                }
                break;
            case 1370232000:
                if (method.equals("saveSettings")) {
                    String languageArgument = (String) methodCall.argument("languageCode");
                    // Unlike restoreBackup, this branch does not check the layout against a known
                    // list, so any string given is stored.
                    String languageCode = languageArgument != null ? languageArgument : "system";
                    String layoutArgument = (String) methodCall.argument("keyboardLayout");
                    String keyboardLayout = layoutArgument != null ? layoutArgument : "qwerty";
                    settings = activity.getSharedPreferences(activity.settingsFileName, Context.MODE_PRIVATE);
                    boolean settingsSaved = settings.edit().putString("languageCode", languageCode).putString("keyboardLayout", keyboardLayout).commit();
                    if (settingsSaved) {
                        result.success(null);
                    } else {
                        result.error("storage_error", "Could not persist GarleMex settings.", null);
                    }
                    return;
                }
                break;
            case 1378496331:
                if (method.equals("loadState")) {
                    settings = activity.getSharedPreferences(activity.settingsFileName, Context.MODE_PRIVATE);
                    String snippetsJson = SnippetStorage.load(activity);
                    String languageCode = settings.getString("languageCode", "system");
                    String keyboardLayout = settings.getString("keyboardLayout", "qwerty");
                    // Stored state is put into the map first and the app info is added with putAll
                    // afterwards, so a key present in both takes the app-info value. LinkedHashMap
                    // keeps the stored-state keys first in iteration order.
                    extra = MapsKt.mapOf(new Pair[]{new Pair("snippetsJson", snippetsJson), new Pair("languageCode", languageCode), new Pair("keyboardLayout", keyboardLayout)});
                    Map version = activity.collectAppInfo();
                    Map response = new LinkedHashMap(extra);
                    response.putAll(version);
                    result.success(response);
                    return;
                }
        }

        // Reached by any unmatched name, and by a matched hash whose equals check failed.
        result.notImplemented();
    }

    @Override
    public void onReply(Object message) {
        // In this role the owner is another MethodChannelHandler, and its own owner is the
        // KeyEventSink that receives the flag.
        MethodChannelHandler inner = (MethodChannelHandler) this.owner;
        boolean handled;
        // A null message, or one whose handled field is missing or unreadable as a boolean, counts
        // as not handled. Either way the sink receives exactly one answer per reply.
        if (message != null) {
            JSONObject messageJSON = (JSONObject) message;

            try {
                handled = messageJSON.getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
                handled = false;
            }
        } else {
            handled = false;
        }

        ((KeyEventSink) inner.owner).handled(handled);
    }

}
