/*
 * Applies a chosen piece of text to the focused field as a deferred function object. Kind 0 takes
 * a conversion candidate string and commits it in place of the current composition. Any other kind
 * takes a SavedSnippet and, if the text just before the cursor ends with its keyword, swaps that
 * keyword for the snippet text. Both paths refresh the service's suggestion row afterwards.
 */
package app.japanese;

import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.garlemex.garlemex.GarleMexKeyboardService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class KeyboardTextAction implements Function0 {
    public final int kind;
    public final GarleMexKeyboardService service;
    public final Object data;

    public KeyboardTextAction(GarleMexKeyboardService service, Object data, int kind) {
        this.kind = kind;
        this.service = service;
        this.data = data;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object data = this.data;
        GarleMexKeyboardService service = this.service;
        switch (kind) {
            case 0: {
                String candidate = (String) data;
                // A candidate tap without an active composition does nothing at all, not even a
                // suggestion-row refresh.
                if (service.hasComposition()) {
                    service.composingCandidate = candidate;
                    // candidateIndex becomes -1 when the candidate is not in the service's
                    // candidate list.
                    service.candidateIndex = service.candidates.indexOf(candidate);
                    InputConnection connection = service.getCurrentInputConnection();
                    if (connection != null) {
                        // Shows the candidate as the composing text before commitComposition runs.
                        // A null connection skips only this step; the commit and refresh still
                        // happen.
                        connection.setComposingText(candidate, 1);
                    }

                    service.commitComposition();
                    service.refreshSuggestionRow();
                }

                return unit;
            }
            default: {
                SavedSnippet snippet = (SavedSnippet) data;
                InputConnection connection = service.getCurrentInputConnection();
                if (connection != null) {
                    String keyword = snippet.keyword;
                    // The look-behind is at least 64 characters and grows for long keywords. For
                    // example, a 70-character keyword requests 74, while a 10-character keyword
                    // requests 64.
                    int requested = keyword.length() + 4;
                    int lookBehind = 64;
                    if (requested >= 64) {
                        lookBehind = requested;
                    }

                    CharSequence textBeforeCursor = connection.getTextBeforeCursor(lookBehind, 0);
                    String before;
                    if (textBeforeCursor != null) {
                        before = textBeforeCursor.toString();
                    } else {
                        before = null;
                    }

                    // A null read is treated as empty, which cannot end with a non-empty keyword,
                    // so only the row is refreshed.
                    if (before == null) {
                        before = "";
                    }

                    // Matching ignores case, so with keyword "addr" the typed text "ADDR" is also
                    // replaced.
                    if (!StringsKt.endsWith(before, keyword, true)) {
                        service.refreshSuggestionRow();
                    } else {
                        LinearLayout root = service.root;
                        if (root == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("root");
                            throw null;
                        }

                        service.playKeyClick(root);
                        // Replace the typed keyword with the snippet text in one edit.
                        connection.beginBatchEdit();
                        // Finishing the composition first turns any composing span into plain
                        // text, so the delete that follows acts on ordinary characters.
                        connection.finishComposingText();
                        // The deletion counts code points rather than chars, so a keyword holding
                        // emoji removes the right amount of text. For example, one emoji is 2
                        // chars but 1 code point.
                        connection.deleteSurroundingTextInCodePoints(keyword.codePointCount(0, keyword.length()), 0);
                        connection.commitText(snippet.text, 1);
                        connection.endBatchEdit();
                        service.refreshSuggestionRow();
                    }
                }

                return unit;
            }
        }
    }
}
