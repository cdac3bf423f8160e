/*
 * Converts typed Latin letters into hiragana by greedy longest-match lookup in a fixed syllable
 * table, with special handling for the letter n and for doubled consonants. The table and its
 * longest key length are built once, when the class loads. toKana then scans the lowercased input
 * from left to right and appends kana to a builder. When the conversion is not final, a trailing
 * fragment that could still grow into a syllable is returned as pending, so the caller can keep
 * composing.
 */
package app.japanese;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class RomajiConverter {
    /**
     * Bare vowels, used to decide whether an n or an nn belongs to the next syllable.
     */
    public static final Set VOWELS;
    /**
     * Held as Object and cast to Map at each use. Keys are lowercase romaji spellings, several
     * spellings can map to the same kana, and a value may be one or two characters.
     */
    public static final Object ROMAJI_MAP;
    /**
     * Length of the longest key, which bounds the lookup window in toKana. Keys such as xtsu and
     * ltsu make it 4.
     */
    public static final int MAX_KEY_LENGTH;

    static {
        Set vowelSet = SetsKt.setOf(new Character[]{'a', 'i', 'u', 'e', 'o'});
        VOWELS = vowelSet;
        Object romajiMap = MapsKt.mapOf(new Pair("a", "\u3042"), new Pair("i", "\u3044"), new Pair("u", "\u3046"), new Pair("e", "\u3048"), new Pair("o", "\u304a"), new Pair("ka", "\u304b"), new Pair("ki", "\u304d"), new Pair("ku", "\u304f"), new Pair("ke", "\u3051"), new Pair("ko", "\u3053"), new Pair("ga", "\u304c"), new Pair("gi", "\u304e"), new Pair("gu", "\u3050"), new Pair("ge", "\u3052"), new Pair("go", "\u3054"), new Pair("sa", "\u3055"), new Pair("shi", "\u3057"), new Pair("si", "\u3057"), new Pair("su", "\u3059"), new Pair("se", "\u305b"), new Pair("so", "\u305d"), new Pair("za", "\u3056"), new Pair("ji", "\u3058"), new Pair("zi", "\u3058"), new Pair("zu", "\u305a"), new Pair("ze", "\u305c"), new Pair("zo", "\u305e"), new Pair("ta", "\u305f"), new Pair("chi", "\u3061"), new Pair("ti", "\u3061"), new Pair("tsu", "\u3064"), new Pair("tu", "\u3064"), new Pair("te", "\u3066"), new Pair("to", "\u3068"), new Pair("da", "\u3060"), new Pair("di", "\u3062"), new Pair("du", "\u3065"), new Pair("de", "\u3067"), new Pair("do", "\u3069"), new Pair("na", "\u306a"), new Pair("ni", "\u306b"), new Pair("nu", "\u306c"), new Pair("ne", "\u306d"), new Pair("no", "\u306e"), new Pair("ha", "\u306f"), new Pair("hi", "\u3072"), new Pair("fu", "\u3075"), new Pair("hu", "\u3075"), new Pair("he", "\u3078"), new Pair("ho", "\u307b"), new Pair("ba", "\u3070"), new Pair("bi", "\u3073"), new Pair("bu", "\u3076"), new Pair("be", "\u3079"), new Pair("bo", "\u307c"), new Pair("pa", "\u3071"), new Pair("pi", "\u3074"), new Pair("pu", "\u3077"), new Pair("pe", "\u307a"), new Pair("po", "\u307d"), new Pair("ma", "\u307e"), new Pair("mi", "\u307f"), new Pair("mu", "\u3080"), new Pair("me", "\u3081"), new Pair("mo", "\u3082"), new Pair("ya", "\u3084"), new Pair("yu", "\u3086"), new Pair("yo", "\u3088"), new Pair("ra", "\u3089"), new Pair("ri", "\u308a"), new Pair("ru", "\u308b"), new Pair("re", "\u308c"), new Pair("ro", "\u308d"), new Pair("wa", "\u308f"), new Pair("wi", "\u3046\u3043"), new Pair("we", "\u3046\u3047"), new Pair("wo", "\u3092"), new Pair("kya", "\u304d\u3083"), new Pair("kyi", "\u304d\u3043"), new Pair("kyu", "\u304d\u3085"), new Pair("kye", "\u304d\u3047"), new Pair("kyo", "\u304d\u3087"), new Pair("gya", "\u304e\u3083"), new Pair("gyi", "\u304e\u3043"), new Pair("gyu", "\u304e\u3085"), new Pair("gye", "\u304e\u3047"), new Pair("gyo", "\u304e\u3087"), new Pair("sha", "\u3057\u3083"), new Pair("sya", "\u3057\u3083"), new Pair("shu", "\u3057\u3085"), new Pair("syu", "\u3057\u3085"), new Pair("she", "\u3057\u3047"), new Pair("sye", "\u3057\u3047"), new Pair("sho", "\u3057\u3087"), new Pair("syo", "\u3057\u3087"), new Pair("ja", "\u3058\u3083"), new Pair("jya", "\u3058\u3083"), new Pair("zya", "\u3058\u3083"), new Pair("ju", "\u3058\u3085"), new Pair("jyu", "\u3058\u3085"), new Pair("zyu", "\u3058\u3085"), new Pair("je", "\u3058\u3047"), new Pair("jye", "\u3058\u3047"), new Pair("zye", "\u3058\u3047"), new Pair("jo", "\u3058\u3087"), new Pair("jyo", "\u3058\u3087"), new Pair("zyo", "\u3058\u3087"), new Pair("cha", "\u3061\u3083"), new Pair("cya", "\u3061\u3083"), new Pair("tya", "\u3061\u3083"), new Pair("chu", "\u3061\u3085"), new Pair("cyu", "\u3061\u3085"), new Pair("tyu", "\u3061\u3085"), new Pair("che", "\u3061\u3047"), new Pair("cye", "\u3061\u3047"), new Pair("tye", "\u3061\u3047"), new Pair("cho", "\u3061\u3087"), new Pair("cyo", "\u3061\u3087"), new Pair("tyo", "\u3061\u3087"), new Pair("dya", "\u3062\u3083"), new Pair("dyu", "\u3062\u3085"), new Pair("dye", "\u3062\u3047"), new Pair("dyo", "\u3062\u3087"), new Pair("nya", "\u306b\u3083"), new Pair("nyi", "\u306b\u3043"), new Pair("nyu", "\u306b\u3085"), new Pair("nye", "\u306b\u3047"), new Pair("nyo", "\u306b\u3087"), new Pair("hya", "\u3072\u3083"), new Pair("hyi", "\u3072\u3043"), new Pair("hyu", "\u3072\u3085"), new Pair("hye", "\u3072\u3047"), new Pair("hyo", "\u3072\u3087"), new Pair("bya", "\u3073\u3083"), new Pair("byi", "\u3073\u3043"), new Pair("byu", "\u3073\u3085"), new Pair("bye", "\u3073\u3047"), new Pair("byo", "\u3073\u3087"), new Pair("pya", "\u3074\u3083"), new Pair("pyi", "\u3074\u3043"), new Pair("pyu", "\u3074\u3085"), new Pair("pye", "\u3074\u3047"), new Pair("pyo", "\u3074\u3087"), new Pair("mya", "\u307f\u3083"), new Pair("myi", "\u307f\u3043"), new Pair("myu", "\u307f\u3085"), new Pair("mye", "\u307f\u3047"), new Pair("myo", "\u307f\u3087"), new Pair("rya", "\u308a\u3083"), new Pair("ryi", "\u308a\u3043"), new Pair("ryu", "\u308a\u3085"), new Pair("rye", "\u308a\u3047"), new Pair("ryo", "\u308a\u3087"), new Pair("fa", "\u3075\u3041"), new Pair("fi", "\u3075\u3043"), new Pair("fe", "\u3075\u3047"), new Pair("fo", "\u3075\u3049"), new Pair("fyu", "\u3075\u3085"), new Pair("va", "\u3094\u3041"), new Pair("vi", "\u3094\u3043"), new Pair("vu", "\u3094"), new Pair("ve", "\u3094\u3047"), new Pair("vo", "\u3094\u3049"), new Pair("vya", "\u3094\u3083"), new Pair("vyu", "\u3094\u3085"), new Pair("vyo", "\u3094\u3087"), new Pair("tsa", "\u3064\u3041"), new Pair("tsi", "\u3064\u3043"), new Pair("tse", "\u3064\u3047"), new Pair("tso", "\u3064\u3049"), new Pair("thi", "\u3066\u3043"), new Pair("thu", "\u3066\u3085"), new Pair("the", "\u3066\u3047"), new Pair("tho", "\u3066\u3087"), new Pair("dhi", "\u3067\u3043"), new Pair("dhu", "\u3067\u3085"), new Pair("dhe", "\u3067\u3047"), new Pair("dho", "\u3067\u3087"), new Pair("twu", "\u3068\u3045"), new Pair("dwu", "\u3069\u3045"), new Pair("kwa", "\u304f\u3041"), new Pair("gwa", "\u3050\u3041"), new Pair("xa", "\u3041"), new Pair("xi", "\u3043"), new Pair("xu", "\u3045"), new Pair("xe", "\u3047"), new Pair("xo", "\u3049"), new Pair("la", "\u3041"), new Pair("li", "\u3043"), new Pair("lu", "\u3045"), new Pair("le", "\u3047"), new Pair("lo", "\u3049"), new Pair("xya", "\u3083"), new Pair("xyu", "\u3085"), new Pair("xyo", "\u3087"), new Pair("lya", "\u3083"), new Pair("lyu", "\u3085"), new Pair("lyo", "\u3087"), new Pair("xtu", "\u3063"), new Pair("xtsu", "\u3063"), new Pair("ltu", "\u3063"), new Pair("ltsu", "\u3063"), new Pair("xwa", "\u308e"), new Pair("lwa", "\u308e"));
        ROMAJI_MAP = romajiMap;
        // Scans every key for the maximum length. An empty table would throw
        // NoSuchElementException here and make the class fail to load.
        Iterator it = ((Map) romajiMap).keySet().iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }
        int length = ((String) it.next()).length();
        while (it.hasNext()) {
            int keyLength = ((String) it.next()).length();
            if (length < keyLength) {
                length = keyLength;
            }
        }
        MAX_KEY_LENGTH = length;
    }

    // Converts romaji to hiragana; unless finish is set, a trailing incomplete syllable is returned as pending.
    public static Conversion toKana(String romaji, boolean finish) {
        StringBuilder sb = new StringBuilder();
        // Locale.ROOT keeps case folding independent of the device locale, so capital letters
        // convert exactly like lowercase ones.
        String lowerCase = romaji.toLowerCase(Locale.ROOT);
        int index = 0;
        while (index < lowerCase.length()) {
            char current = lowerCase.charAt(index);
            // '{' follows 'z', so this accepts a to z and the apostrophe. Digits, spaces and all
            // other characters go to the else branch and are copied unchanged.
            if ('a' <= current && current < '{' || current == '\'') {
                if (current == 'n') {
                    Character next = StringsKt.getOrNull(lowerCase, index + 1);
                    Character afterNext = StringsKt.getOrNull(lowerCase, index + 2);
                    // n' forces a syllabic n (U+3093) and consumes both characters, so "kan'i"
                    // ends with that n and then the kana for i, rather than the syllable ni.
                    if (next != null && next.charValue() == '\'') {
                        sb.append('\u3093');
                        index += 2;
                        continue;
                    }
                    // "nn" before a vowel or 'y' consumes only one n; the other starts the next syllable
                    if (next != null && next.charValue() == 'n' && afterNext != null && (VOWELS.contains(afterNext) || afterNext.charValue() == 'y')) {
                        // Example: in "onna" the first n emits U+3093 and advances by one, and
                        // then "na" is matched from the table.
                        sb.append('\u3093');
                        index++;
                        continue;
                    }
                    // Any other nn, such as one before a consonant or at the end, becomes one
                    // syllabic n and consumes both letters.
                    if (next != null && next.charValue() == 'n') {
                        sb.append('\u3093');
                        index += 2;
                        continue;
                    }
                    // A lone trailing n is ambiguous. While composing it stays raw: "kan" gives
                    // the kana converted so far followed by "n", with pending "n". When finishing,
                    // it becomes the syllabic n.
                    if (next == null) {
                        if (!finish) {
                            return new Conversion(sb.toString() + lowerCase.substring(index), lowerCase.substring(index));
                        }
                        sb.append('\u3093');
                        index++;
                        continue;
                    }
                    // An n before a consonant other than y is syllabic, as in "kanji". An n before
                    // a vowel or y falls through, so the table can match na, nya and the like.
                    if (!VOWELS.contains(next) && next.charValue() != 'y') {
                        sb.append('\u3093');
                        index++;
                        continue;
                    }
                }
                Character following = StringsKt.getOrNull(lowerCase, index + 1);
                // Vowels and n are excluded because repeated vowels are separate syllables and nn
                // is handled above. Example: "kka" advances one position here, and then "ka" is
                // matched from the table.
                if (following != null && following.charValue() == current && !VOWELS.contains(current) && current != 'n') {
                    // a doubled consonant becomes a small tsu
                    sb.append('\u3063');
                    index++;
                    continue;
                }
                // longest matching syllable first
                int matchLength = Math.min(MAX_KEY_LENGTH, lowerCase.length() - index);
                while (matchLength > 0) {
                    String kana = (String) ((Map) ROMAJI_MAP).get(lowerCase.substring(index, index + matchLength));
                    if (kana != null) {
                        sb.append(kana);
                        break;
                    }
                    matchLength--;
                }
                // matchLength stays positive only when the inner loop broke on a hit, so zero here
                // means no key of any length matched at this position.
                if (matchLength > 0) {
                    index += matchLength;
                    continue;
                }
                // rest is the whole remaining input, so the pending check succeeds only for a
                // fragment at the end. A final "ky" is a prefix of "kya" and becomes pending "ky",
                // while "kq" is no key's prefix.
                String rest = lowerCase.substring(index);
                if (!finish) {
                    // Linear scan over all keys. The first key that extends rest returns the
                    // converted prefix plus rest, with rest also reported as pending.
                    for (String key : (Set<String>) ((Map) ROMAJI_MAP).keySet()) {
                        if (key.startsWith(rest)) {
                            return new Conversion(sb.toString() + rest, rest);
                        }
                    }
                }
                // An unconvertible letter is copied as typed, and scanning resumes at the next
                // character. With finish set, every leftover letter takes this path, so a final
                // "ky" comes out as "ky".
                sb.append(current);
                index++;
            } else {
                sb.append(current);
                index++;
            }
        }
        // Reached once the whole input is consumed, so nothing is pending. An empty input gives
        // empty text and empty pending.
        return new Conversion(sb.toString(), "");
    }
}
