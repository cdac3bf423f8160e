/*
 * Converts typed Latin letters into hiragana by greedy longest-match lookup in a fixed syllable
 * table, with special handling for the letter n and for doubled consonants. The table and its
 * longest key length are built once, when the class loads. toKana then scans the lowercased input
 * from left to right and appends kana to a builder. When the conversion is not final, a trailing
 * fragment that could still grow into a syllable is returned as pending, so the caller can keep
 * composing.
 */
package app.japanese;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;
import tuples.KeyValue;
import maps.ArrayMaps;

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
        Object romajiMap = ArrayMaps.of(new KeyValue("a", "\u3042"), new KeyValue("i", "\u3044"), new KeyValue("u", "\u3046"), new KeyValue("e", "\u3048"), new KeyValue("o", "\u304a"), new KeyValue("ka", "\u304b"), new KeyValue("ki", "\u304d"), new KeyValue("ku", "\u304f"), new KeyValue("ke", "\u3051"), new KeyValue("ko", "\u3053"), new KeyValue("ga", "\u304c"), new KeyValue("gi", "\u304e"), new KeyValue("gu", "\u3050"), new KeyValue("ge", "\u3052"), new KeyValue("go", "\u3054"), new KeyValue("sa", "\u3055"), new KeyValue("shi", "\u3057"), new KeyValue("si", "\u3057"), new KeyValue("su", "\u3059"), new KeyValue("se", "\u305b"), new KeyValue("so", "\u305d"), new KeyValue("za", "\u3056"), new KeyValue("ji", "\u3058"), new KeyValue("zi", "\u3058"), new KeyValue("zu", "\u305a"), new KeyValue("ze", "\u305c"), new KeyValue("zo", "\u305e"), new KeyValue("ta", "\u305f"), new KeyValue("chi", "\u3061"), new KeyValue("ti", "\u3061"), new KeyValue("tsu", "\u3064"), new KeyValue("tu", "\u3064"), new KeyValue("te", "\u3066"), new KeyValue("to", "\u3068"), new KeyValue("da", "\u3060"), new KeyValue("di", "\u3062"), new KeyValue("du", "\u3065"), new KeyValue("de", "\u3067"), new KeyValue("do", "\u3069"), new KeyValue("na", "\u306a"), new KeyValue("ni", "\u306b"), new KeyValue("nu", "\u306c"), new KeyValue("ne", "\u306d"), new KeyValue("no", "\u306e"), new KeyValue("ha", "\u306f"), new KeyValue("hi", "\u3072"), new KeyValue("fu", "\u3075"), new KeyValue("hu", "\u3075"), new KeyValue("he", "\u3078"), new KeyValue("ho", "\u307b"), new KeyValue("ba", "\u3070"), new KeyValue("bi", "\u3073"), new KeyValue("bu", "\u3076"), new KeyValue("be", "\u3079"), new KeyValue("bo", "\u307c"), new KeyValue("pa", "\u3071"), new KeyValue("pi", "\u3074"), new KeyValue("pu", "\u3077"), new KeyValue("pe", "\u307a"), new KeyValue("po", "\u307d"), new KeyValue("ma", "\u307e"), new KeyValue("mi", "\u307f"), new KeyValue("mu", "\u3080"), new KeyValue("me", "\u3081"), new KeyValue("mo", "\u3082"), new KeyValue("ya", "\u3084"), new KeyValue("yu", "\u3086"), new KeyValue("yo", "\u3088"), new KeyValue("ra", "\u3089"), new KeyValue("ri", "\u308a"), new KeyValue("ru", "\u308b"), new KeyValue("re", "\u308c"), new KeyValue("ro", "\u308d"), new KeyValue("wa", "\u308f"), new KeyValue("wi", "\u3046\u3043"), new KeyValue("we", "\u3046\u3047"), new KeyValue("wo", "\u3092"), new KeyValue("kya", "\u304d\u3083"), new KeyValue("kyi", "\u304d\u3043"), new KeyValue("kyu", "\u304d\u3085"), new KeyValue("kye", "\u304d\u3047"), new KeyValue("kyo", "\u304d\u3087"), new KeyValue("gya", "\u304e\u3083"), new KeyValue("gyi", "\u304e\u3043"), new KeyValue("gyu", "\u304e\u3085"), new KeyValue("gye", "\u304e\u3047"), new KeyValue("gyo", "\u304e\u3087"), new KeyValue("sha", "\u3057\u3083"), new KeyValue("sya", "\u3057\u3083"), new KeyValue("shu", "\u3057\u3085"), new KeyValue("syu", "\u3057\u3085"), new KeyValue("she", "\u3057\u3047"), new KeyValue("sye", "\u3057\u3047"), new KeyValue("sho", "\u3057\u3087"), new KeyValue("syo", "\u3057\u3087"), new KeyValue("ja", "\u3058\u3083"), new KeyValue("jya", "\u3058\u3083"), new KeyValue("zya", "\u3058\u3083"), new KeyValue("ju", "\u3058\u3085"), new KeyValue("jyu", "\u3058\u3085"), new KeyValue("zyu", "\u3058\u3085"), new KeyValue("je", "\u3058\u3047"), new KeyValue("jye", "\u3058\u3047"), new KeyValue("zye", "\u3058\u3047"), new KeyValue("jo", "\u3058\u3087"), new KeyValue("jyo", "\u3058\u3087"), new KeyValue("zyo", "\u3058\u3087"), new KeyValue("cha", "\u3061\u3083"), new KeyValue("cya", "\u3061\u3083"), new KeyValue("tya", "\u3061\u3083"), new KeyValue("chu", "\u3061\u3085"), new KeyValue("cyu", "\u3061\u3085"), new KeyValue("tyu", "\u3061\u3085"), new KeyValue("che", "\u3061\u3047"), new KeyValue("cye", "\u3061\u3047"), new KeyValue("tye", "\u3061\u3047"), new KeyValue("cho", "\u3061\u3087"), new KeyValue("cyo", "\u3061\u3087"), new KeyValue("tyo", "\u3061\u3087"), new KeyValue("dya", "\u3062\u3083"), new KeyValue("dyu", "\u3062\u3085"), new KeyValue("dye", "\u3062\u3047"), new KeyValue("dyo", "\u3062\u3087"), new KeyValue("nya", "\u306b\u3083"), new KeyValue("nyi", "\u306b\u3043"), new KeyValue("nyu", "\u306b\u3085"), new KeyValue("nye", "\u306b\u3047"), new KeyValue("nyo", "\u306b\u3087"), new KeyValue("hya", "\u3072\u3083"), new KeyValue("hyi", "\u3072\u3043"), new KeyValue("hyu", "\u3072\u3085"), new KeyValue("hye", "\u3072\u3047"), new KeyValue("hyo", "\u3072\u3087"), new KeyValue("bya", "\u3073\u3083"), new KeyValue("byi", "\u3073\u3043"), new KeyValue("byu", "\u3073\u3085"), new KeyValue("bye", "\u3073\u3047"), new KeyValue("byo", "\u3073\u3087"), new KeyValue("pya", "\u3074\u3083"), new KeyValue("pyi", "\u3074\u3043"), new KeyValue("pyu", "\u3074\u3085"), new KeyValue("pye", "\u3074\u3047"), new KeyValue("pyo", "\u3074\u3087"), new KeyValue("mya", "\u307f\u3083"), new KeyValue("myi", "\u307f\u3043"), new KeyValue("myu", "\u307f\u3085"), new KeyValue("mye", "\u307f\u3047"), new KeyValue("myo", "\u307f\u3087"), new KeyValue("rya", "\u308a\u3083"), new KeyValue("ryi", "\u308a\u3043"), new KeyValue("ryu", "\u308a\u3085"), new KeyValue("rye", "\u308a\u3047"), new KeyValue("ryo", "\u308a\u3087"), new KeyValue("fa", "\u3075\u3041"), new KeyValue("fi", "\u3075\u3043"), new KeyValue("fe", "\u3075\u3047"), new KeyValue("fo", "\u3075\u3049"), new KeyValue("fyu", "\u3075\u3085"), new KeyValue("va", "\u3094\u3041"), new KeyValue("vi", "\u3094\u3043"), new KeyValue("vu", "\u3094"), new KeyValue("ve", "\u3094\u3047"), new KeyValue("vo", "\u3094\u3049"), new KeyValue("vya", "\u3094\u3083"), new KeyValue("vyu", "\u3094\u3085"), new KeyValue("vyo", "\u3094\u3087"), new KeyValue("tsa", "\u3064\u3041"), new KeyValue("tsi", "\u3064\u3043"), new KeyValue("tse", "\u3064\u3047"), new KeyValue("tso", "\u3064\u3049"), new KeyValue("thi", "\u3066\u3043"), new KeyValue("thu", "\u3066\u3085"), new KeyValue("the", "\u3066\u3047"), new KeyValue("tho", "\u3066\u3087"), new KeyValue("dhi", "\u3067\u3043"), new KeyValue("dhu", "\u3067\u3085"), new KeyValue("dhe", "\u3067\u3047"), new KeyValue("dho", "\u3067\u3087"), new KeyValue("twu", "\u3068\u3045"), new KeyValue("dwu", "\u3069\u3045"), new KeyValue("kwa", "\u304f\u3041"), new KeyValue("gwa", "\u3050\u3041"), new KeyValue("xa", "\u3041"), new KeyValue("xi", "\u3043"), new KeyValue("xu", "\u3045"), new KeyValue("xe", "\u3047"), new KeyValue("xo", "\u3049"), new KeyValue("la", "\u3041"), new KeyValue("li", "\u3043"), new KeyValue("lu", "\u3045"), new KeyValue("le", "\u3047"), new KeyValue("lo", "\u3049"), new KeyValue("xya", "\u3083"), new KeyValue("xyu", "\u3085"), new KeyValue("xyo", "\u3087"), new KeyValue("lya", "\u3083"), new KeyValue("lyu", "\u3085"), new KeyValue("lyo", "\u3087"), new KeyValue("xtu", "\u3063"), new KeyValue("xtsu", "\u3063"), new KeyValue("ltu", "\u3063"), new KeyValue("ltsu", "\u3063"), new KeyValue("xwa", "\u308e"), new KeyValue("lwa", "\u308e"));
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
