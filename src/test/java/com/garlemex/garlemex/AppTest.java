/*
 * Tests the method-channel side of MainActivity under Robolectric. Each test gets a fresh activity
 * from setUp, sends a named call with string arguments through invokeMethod, and reads what the
 * call handed to its ResultCallback. The calls cover loading and saving state, snippets and
 * backups, document pickers driven through the shadow activity's started-for-result intents, and
 * checks of whether the keyboard is enabled. Where a result alone cannot show it, the tests look
 * straight at the "garlemex_settings" preferences or the snippet file in the files directory.
 */
package com.garlemex.garlemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.japanese.MethodChannelHandler;
import app.japanese.SnippetStorage;

import calls.MethodCall;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import keyevents.KeyEventSink;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import results.ResultCallback;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    MainActivity app;

    // What the Dart side receives for one call.
    static class Answer implements ResultCallback {
        /**
         * The "no answer" default tells a call that never answered apart from one that answered
         * success(null), which is what assertNull on value checks. A value that stays "no answer"
         * means no answer was given, or only an error.
         */
        Object value = "no answer";
        /**
         * Only the error code is kept; message and details are dropped, so tests compare codes
         * such as "storage_error".
         */
        String error;

        public void success(Object result) {
            value = result;
        }

        public void error(String code, String message, Object details) {
            error = code;
        }

        public void notImplemented() {
            // Stored like an error code so that tests can compare it the same way.
            error = "not implemented";
        }
    }

    @Before
    public void setUp() {
        // setup() drives the activity to resumed, so it can start activities for results as the
        // picker tests need.
        app = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The varargs are read in pairs, key then value. For example, ("saveSettings", "languageCode",
     * "tr") gives {languageCode=tr}. An odd count fails on keysAndValues[i + 1], and every
     * argument value is a String.
     */
    Answer call(String method, String... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Answer answer = new Answer();
        // The answer is returned as soon as invokeMethod returns. For picker calls, its value is
        // filled in only later, when a result is delivered to the activity.
        app.invokeMethod("garlemex/native", new MethodCall(method, args), answer);
        return answer;
    }

    /**
     * This is the same preferences file the app writes, used to check what a call did or did not
     * commit.
     */
    SharedPreferences settings() {
        return app.getSharedPreferences("garlemex_settings", Context.MODE_PRIVATE);
    }

    @Test
    public void loadStateGivesDefaultsAndRuntimeInfo() {
        // With nothing saved, the defaults are an empty JSON array of snippets, the "system"
        // language, qwerty and customKeyboard.
        Map state = (Map) call("loadState").value;
        assertEquals("[]", state.get("snippetsJson"));
        assertEquals("system", state.get("languageCode"));
        assertEquals("qwerty", state.get("keyboardLayout"));
        assertEquals("customKeyboard", state.get("expansionMode"));
    }

    @Test
    public void savedSettingsReachTheKeyboard() {
        // A keyboard opened after this call reads the saved layout; layoutName proves the setting
        // crossed from the app to the keyboard service.
        assertNull(call("saveSettings", "languageCode", "tr", "keyboardLayout", "hiragana").value);
        Map state = (Map) call("loadState").value;
        assertEquals("tr", state.get("languageCode"));
        EditText editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        GarleMexKeyboardService keyboard = Start.openKeyboard(editor.onCreateInputConnection(info), info);
        assertEquals("hiragana", keyboard.layoutName);
    }

    @Test
    public void savedSnippetsAreKeptValidatedAndRecovered() {
        String snippets = "[{\"keyword\":\"hi\",\"text\":\"Hello\"}]";
        assertNull(call("saveSnippets", "snippetsJson", snippets).value);
        // A JSON object instead of an array is refused, and the next line shows that the earlier
        // array was kept.
        assertEquals("storage_error", call("saveSnippets", "snippetsJson", "{\"not\":\"an array\"}").error);
        assertEquals(snippets, ((Map) call("loadState").value).get("snippetsJson"));
        // The snippets file is deleted behind the app's back. loadState still returns the snippets
        // and the file exists again, so another copy is kept and written back.
        File main = new File(app.getFilesDir(), "garlemex_snippets.json");
        assertTrue(main.delete());
        assertEquals(snippets, ((Map) call("loadState").value).get("snippetsJson"));
        assertTrue(main.exists());
    }

    @Test
    public void restoreBackupStoresAllOrNothing() {
        // All three values are restored together, and each one is visible through loadState
        // afterwards.
        assertNull(call("restoreBackup", "snippetsJson", "[{\"keyword\":\"a\",\"text\":\"b\"}]", "languageCode", "ja", "keyboardLayout", "turkish").value);
        Map state = (Map) call("loadState").value;
        assertEquals("[{\"keyword\":\"a\",\"text\":\"b\"}]", state.get("snippetsJson"));
        assertEquals("ja", state.get("languageCode"));
        assertEquals("turkish", state.get("keyboardLayout"));

        // This backup has no snippetsJson and an azerty layout. It is refused before anything is
        // stored, so the layout stays turkish.
        assertEquals("invalid_backup", call("restoreBackup", "keyboardLayout", "azerty").error);
        assertEquals("turkish", settings().getString("keyboardLayout", null));

        // Clearing first lets the next asserts tell whether the failed restore wrote any setting
        // at all.
        settings().edit().clear().commit();
        // Snippets that are not JSON fail the whole restore. No language or layout is stored, and
        // the snippets from the earlier restore remain.
        assertEquals("backup_restore_error", call("restoreBackup", "snippetsJson", "not json", "languageCode", "en").error);
        assertFalse(settings().contains("languageCode"));
        assertFalse(settings().contains("keyboardLayout"));
        assertEquals("[{\"keyword\":\"a\",\"text\":\"b\"}]", SnippetStorage.load(app));
    }

    /**
     * Writes the text as UTF-8 into the cache directory and returns a file Uri, standing for the
     * document a picker hands back.
     */
    Uri file(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    @Test
    public void exportBackupWritesThePickedDocument() throws Exception {
        // A blank fileName falls back to the suggested title garlemex-backup.json.
        Answer answer = call("exportBackup", "contents", "{\"backup\":\"ü\"}", "fileName", " ");
        Intent picker = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("garlemex-backup.json", picker.getStringExtra(Intent.EXTRA_TITLE));
        // While the export picker is open, another picker call is refused rather than queued.
        assertEquals("backup_busy", call("selectBackupForImport").error);
        // The target starts with longer text than the export, so leftover bytes from the old
        // contents would show up in the comparison below.
        Uri target = file("backup.json", "an older and longer backup");
        shadowOf(app).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(target));
        assertEquals(Boolean.TRUE, answer.value);
        // The ü checks that the contents are written as UTF-8 bytes.
        assertEquals("{\"backup\":\"ü\"}", new String(Files.readAllBytes(new File(target.getPath()).toPath()), StandardCharsets.UTF_8));

        answer = call("exportBackup", "contents", "{}");
        picker = shadowOf(app).getNextStartedActivityForResult().intent;
        // Cancelling the picker answers false, not an error.
        shadowOf(app).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(Boolean.FALSE, answer.value);

        // 10485761 is one byte over 10 MiB (10 × 1048576 = 10485760), and contents of that size
        // are refused.
        assertEquals("backup_too_large", call("exportBackup", "contents", "x".repeat(10485761)).error);
    }

    @Test
    public void selectBackupForImportReadsThePickedFile() throws Exception {
        // The import picker answers with the picked file's text as a String.
        Answer answer = call("selectBackupForImport");
        Intent picker = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(app).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file("in.json", "{\"snippets\":[]}")));
        assertEquals("{\"snippets\":[]}", answer.value);

        answer = call("selectBackupForImport");
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Cancelling the import answers null.
        assertNull(answer.value);

        File large = new File(app.getCacheDir(), "large.json");
        // setLength gives the file a size one byte over 10 MiB without writing its bytes, and
        // reading it must fail.
        try (RandomAccessFile out = new RandomAccessFile(large, "rw")) {
            out.setLength(10485761);
        }
        answer = call("selectBackupForImport");
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(large)));
        assertEquals("backup_read_error", answer.error);
    }

    @Test
    public void keyboardIsEnabledByTheInputMethodListOrTheSetting() throws Exception {
        // Neither the secure setting nor the enabled-input-method list names the keyboard yet.
        assertEquals(Boolean.FALSE, call("isKeyboardEnabled").value);

        // Entries in this setting are separated by ':' and subtype ids follow ';'. This entry has
        // an empty entry before it and a class name starting with a dot, and it still matches.
        Settings.Secure.putString(app.getContentResolver(), "enabled_input_methods", "other.ime/.Keys::com.garlemex.garlemex/.GarleMexKeyboardService;1234");
        assertEquals(Boolean.TRUE, call("isKeyboardEnabled").value);
        // The keyboard's class name under another package does not match, so the package part must
        // be this app's own.
        Settings.Secure.putString(app.getContentResolver(), "enabled_input_methods", "other.ime/com.garlemex.garlemex.GarleMexKeyboardService");
        assertEquals(Boolean.FALSE, call("isKeyboardEnabled").value);

        // Builds an InputMethodInfo for each input-method service the package manager resolves and
        // marks them enabled. The check then passes through this list, even though the setting
        // still holds the non-matching entry.
        List<InputMethodInfo> enabled = new ArrayList<>();
        for (ResolveInfo service : app.getPackageManager().queryIntentServices(new Intent("android.view.InputMethod"), PackageManager.GET_META_DATA)) {
            enabled.add(new InputMethodInfo(app, service));
        }
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(enabled);
        assertEquals(Boolean.TRUE, call("isKeyboardEnabled").value);
        // getRuntimeInfo repeats the enabled state and adds version name, build number and
        // keyboardStatusAvailable.
        Map info = (Map) call("getRuntimeInfo").value;
        assertEquals(Boolean.TRUE, info.get("keyboardEnabled"));
        assertEquals("1.0.0", info.get("appVersion"));
        assertEquals("1", info.get("buildNumber"));
        assertEquals(Boolean.TRUE, info.get("keyboardStatusAvailable"));
    }

    @Test
    public void settingsAndPickerCallsAskTheSystemAndUnknownOnesAreNotImplemented() {
        // Both calls answer null. Only the settings call is checked for the activity it starts.
        assertNull(call("openKeyboardSettings").value);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(call("showKeyboardPicker").value);
        // A method the channel does not know answers notImplemented.
        assertEquals("not implemented", call("deleteEverything").error);
    }

    @Test
    public void keyEventRepliesReachTheSink() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        // A handler built on another handler that holds the sink. Each onReply adds exactly one
        // boolean: only a reply whose "handled" is the boolean true counts. A null reply and the
        // string "maybe" both give false.
        MethodChannelHandler reply = new MethodChannelHandler(new MethodChannelHandler((KeyEventSink) handled::add));
        reply.onReply(new JSONObject("{\"handled\":true}"));
        reply.onReply(null);
        reply.onReply(new JSONObject("{\"handled\":\"maybe\"}"));
        assertEquals(List.of(true, false, false), handled);
    }
}
