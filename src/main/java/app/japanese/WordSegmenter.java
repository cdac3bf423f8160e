/*
 * Converts a kana reading into a short list of candidate spellings with repeats removed, in the
 * manner of an input-method conversion step. A static table maps each reading to its spellings.
 * segment first takes the spellings of the whole input as one word. It then runs a left-to-right
 * dynamic program over character positions, in which each dictionary word or single character
 * starting at a reached position extends the partial spellings held there. Each step adds a cost,
 * which is the spelling's rank in its dictionary list or 9 for a raw character, and each position
 * keeps a pruned set of scored paths. The whole-input results follow the exact matches, and the
 * input and its katakana form come last.
 */
package app.japanese;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Holds only static state and one static method, and the class is abstract, so it cannot be
 * instantiated directly.
 */
public abstract class WordSegmenter {
    /**
     * Built once in the static initializer; segment casts it to Map and expects each value to be a
     * List of String whose order sets the rank cost of each spelling.
     */
    public static final Object dictionary;

    static {
        // The array size must match the entries filled below, 0 through 94; an unfilled slot would
        // reach MapsKt.mapOf as null.
        Pair[] entries = new Pair[95];
        // The first spelling in each list is rank 1 and so the cheapest step in segment: when あい
        // is matched, 愛 costs 1 and 藍 costs 2.
        entries[0] = new Pair("あい", CollectionsKt.listOf(new String[]{"愛", "藍"}));
        entries[1] = new Pair("あう", CollectionsKt.listOf(new String[]{"会う", "合う"}));
        entries[2] = new Pair("あき", CollectionsKt.listOf(new String[]{"秋", "空き"}));
        entries[3] = new Pair("あさ", CollectionsKt.listOf("朝"));
        entries[4] = new Pair("あした", CollectionsKt.listOf("明日"));
        entries[5] = new Pair("ありがとう", CollectionsKt.listOf(new String[]{"ありがとう", "有難う"}));
        entries[6] = new Pair("いい", CollectionsKt.listOf(new String[]{"良い", "いい"}));
        entries[7] = new Pair("いえ", CollectionsKt.listOf(new String[]{"家", "いえ"}));
        entries[8] = new Pair("いく", CollectionsKt.listOf("行く"));
        entries[9] = new Pair("いただきます", CollectionsKt.listOf(new String[]{"いただきます", "頂きます"}));
        entries[10] = new Pair("いち", CollectionsKt.listOf(new String[]{"一", "位", "市"}));
        entries[11] = new Pair("いつ", CollectionsKt.listOf(new String[]{"いつ", "五つ"}));
        entries[12] = new Pair("いま", CollectionsKt.listOf(new String[]{"今", "居間"}));
        entries[13] = new Pair("いる", CollectionsKt.listOf(new String[]{"いる", "居る", "要る"}));
        entries[14] = new Pair("うえ", CollectionsKt.listOf("上"));
        entries[15] = new Pair("うみ", CollectionsKt.listOf("海"));
        entries[16] = new Pair("えき", CollectionsKt.listOf("駅"));
        entries[17] = new Pair("えいご", CollectionsKt.listOf("英語"));
        entries[18] = new Pair("おはよう", CollectionsKt.listOf(new String[]{"おはよう", "お早う"}));
        entries[19] = new Pair("おねがい", CollectionsKt.listOf("お願い"));
        entries[20] = new Pair("おもう", CollectionsKt.listOf("思う"));
        entries[21] = new Pair("おもしろい", CollectionsKt.listOf("面白い"));
        entries[22] = new Pair("かう", CollectionsKt.listOf(new String[]{"買う", "飼う"}));
        entries[23] = new Pair("かき", CollectionsKt.listOf(new String[]{"書き", "柿"}));
        entries[24] = new Pair("かく", CollectionsKt.listOf(new String[]{"書く", "各"}));
        entries[25] = new Pair("かた", CollectionsKt.listOf(new String[]{"方", "型", "肩"}));
        entries[26] = new Pair("かんじ", CollectionsKt.listOf(new String[]{"漢字", "感じ", "幹事"}));
        entries[27] = new Pair("きょう", CollectionsKt.listOf(new String[]{"今日", "京", "教"}));
        entries[28] = new Pair("きれい", CollectionsKt.listOf(new String[]{"綺麗", "きれい"}));
        entries[29] = new Pair("ください", CollectionsKt.listOf(new String[]{"ください", "下さい"}));
        entries[30] = new Pair("くる", CollectionsKt.listOf("来る"));
        entries[31] = new Pair("けん", CollectionsKt.listOf(new String[]{"件", "県", "剣"}));
        entries[32] = new Pair("ここ", CollectionsKt.listOf(new String[]{"ここ", "此処"}));
        entries[33] = new Pair("こと", CollectionsKt.listOf(new String[]{"こと", "事", "古都"}));
        entries[34] = new Pair("こんにちは", CollectionsKt.listOf(new String[]{"こんにちは", "今日は"}));
        entries[35] = new Pair("こんばんは", CollectionsKt.listOf(new String[]{"こんばんは", "今晩は"}));
        entries[36] = new Pair("さくら", CollectionsKt.listOf("桜"));
        entries[37] = new Pair("しごと", CollectionsKt.listOf("仕事"));
        entries[38] = new Pair("しつもん", CollectionsKt.listOf("質問"));
        entries[39] = new Pair("じかん", CollectionsKt.listOf("時間"));
        entries[40] = new Pair("じゃあ", CollectionsKt.listOf(new String[]{"じゃあ", "じゃあ、"}));
        entries[41] = new Pair("すき", CollectionsKt.listOf("好き"));
        entries[42] = new Pair("すごい", CollectionsKt.listOf(new String[]{"凄い", "すごい"}));
        entries[43] = new Pair("すみません", CollectionsKt.listOf(new String[]{"すみません", "済みません"}));
        entries[44] = new Pair("せんせい", CollectionsKt.listOf("先生"));
        entries[45] = new Pair("だいじょうぶ", CollectionsKt.listOf("大丈夫"));
        entries[46] = new Pair("だいすき", CollectionsKt.listOf("大好き"));
        entries[47] = new Pair("ちがう", CollectionsKt.listOf("違う"));
        entries[48] = new Pair("つかう", CollectionsKt.listOf("使う"));
        entries[49] = new Pair("でんしゃ", CollectionsKt.listOf("電車"));
        entries[50] = new Pair("でんわ", CollectionsKt.listOf("電話"));
        entries[51] = new Pair("とうきょう", CollectionsKt.listOf("東京"));
        entries[52] = new Pair("とき", CollectionsKt.listOf("時"));
        entries[53] = new Pair("ともだち", CollectionsKt.listOf("友達"));
        entries[54] = new Pair("ない", CollectionsKt.listOf(new String[]{"ない", "無い", "内"}));
        entries[55] = new Pair("なまえ", CollectionsKt.listOf("名前"));
        entries[56] = new Pair("にちようび", CollectionsKt.listOf("日曜日"));
        entries[57] = new Pair("にほん", CollectionsKt.listOf(new String[]{"日本", "二本"}));
        entries[58] = new Pair("にほんご", CollectionsKt.listOf("日本語"));
        entries[59] = new Pair("ねこ", CollectionsKt.listOf("猫"));
        entries[60] = new Pair("はい", CollectionsKt.listOf(new String[]{"はい", "灰", "肺"}));
        entries[61] = new Pair("はじめまして", CollectionsKt.listOf(new String[]{"はじめまして", "初めまして"}));
        entries[62] = new Pair("はな", CollectionsKt.listOf(new String[]{"花", "鼻", "華"}));
        entries[63] = new Pair("はなす", CollectionsKt.listOf(new String[]{"話す", "離す"}));
        entries[64] = new Pair("ひと", CollectionsKt.listOf("人"));
        entries[65] = new Pair("ひらがな", CollectionsKt.listOf(new String[]{"ひらがな", "平仮名"}));
        entries[66] = new Pair("ほん", CollectionsKt.listOf("本"));
        entries[67] = new Pair("また", CollectionsKt.listOf(new String[]{"また", "又"}));
        entries[68] = new Pair("みる", CollectionsKt.listOf(new String[]{"見る", "診る"}));
        entries[69] = new Pair("みんな", CollectionsKt.listOf(new String[]{"みんな", "皆"}));
        entries[70] = new Pair("めえる", CollectionsKt.listOf(new String[]{"メール", "メイル"}));
        entries[71] = new Pair("もの", CollectionsKt.listOf(new String[]{"物", "者"}));
        entries[72] = new Pair("もんだい", CollectionsKt.listOf("問題"));
        entries[73] = new Pair("やま", CollectionsKt.listOf("山"));
        entries[74] = new Pair("よむ", CollectionsKt.listOf("読む"));
        entries[75] = new Pair("よろしく", CollectionsKt.listOf(new String[]{"よろしく", "宜しく"}));
        entries[76] = new Pair("らいしゅう", CollectionsKt.listOf("来週"));
        entries[77] = new Pair("わかる", CollectionsKt.listOf(new String[]{"分かる", "解る"}));
        entries[78] = new Pair("わたし", CollectionsKt.listOf("私"));
        entries[79] = new Pair("わたしたち", CollectionsKt.listOf(new String[]{"私たち", "私達"}));
        // Particles and endings map to themselves, so a path can pass through them at cost 1
        // rather than paying the raw-character cost of 9.
        entries[80] = new Pair("は", CollectionsKt.listOf("は"));
        entries[81] = new Pair("が", CollectionsKt.listOf("が"));
        entries[82] = new Pair("を", CollectionsKt.listOf("を"));
        entries[83] = new Pair("に", CollectionsKt.listOf("に"));
        entries[84] = new Pair("で", CollectionsKt.listOf("で"));
        entries[85] = new Pair("と", CollectionsKt.listOf("と"));
        entries[86] = new Pair("も", CollectionsKt.listOf("も"));
        entries[87] = new Pair("の", CollectionsKt.listOf("の"));
        entries[88] = new Pair("か", CollectionsKt.listOf("か"));
        entries[89] = new Pair("です", CollectionsKt.listOf("です"));
        entries[90] = new Pair("ます", CollectionsKt.listOf("ます"));
        entries[91] = new Pair("ました", CollectionsKt.listOf("ました"));
        entries[92] = new Pair("する", CollectionsKt.listOf("する"));
        entries[93] = new Pair("します", CollectionsKt.listOf("します"));
        entries[94] = new Pair("べんきょう", CollectionsKt.listOf("勉強"));
        dictionary = MapsKt.mapOf(entries);
    }

    /**
     * Builds candidates in this order: exact spellings of the whole input, spellings from
     * segmentation, the input, then its katakana form; a null text throws NullPointerException at
     * the first length call.
     */
    public static List segment(String text) {
        int length = text.length();
        List empty = CollectionsKt.emptyList();
        // Empty input returns the shared empty list before the dictionary is consulted.
        if (length == 0) {
            return empty;
        }
        ArrayList candidates = new ArrayList<>();
        Object words = WordSegmenter.dictionary;
        // Looks up the whole input as one key; for にほん this yields 日本 and 二本 ahead of anything the
        // segmentation produces.
        List exact = (List) ((Map) words).get(text);
        // A reading not in the dictionary adds nothing, because the empty list is added in place
        // of null.
        candidates.addAll(exact != null ? exact : empty);
        // paths[i] holds the best partial conversions covering the first i characters
        int pathCount = text.length() + 1;
        List[] paths = new List[pathCount];
        for (int i = 0; i < pathCount; i++) {
            paths[i] = new ArrayList<>();
        }
        // The empty path with score 0 is the only seed, and every path that reaches a later
        // position is built from it.
        paths[0].add(new ScoredPath("", 0));
        int textLength = text.length();
        for (int start = 0; start < textLength; start++) {
            // Positions with no surviving path are skipped; the one-character fallback from each
            // reached position reaches the next one.
            if (!paths[start].isEmpty()) {
                ArrayList matches = new ArrayList<>();
                // dictionary words are looked up up to 12 characters long
                int maxEnd = Math.min(text.length(), start + 12);
                int next = start + 1;
                // Because start is below the text length, next never exceeds maxEnd, so at least
                // the one-character substring is looked up.
                if (next <= maxEnd) {
                    int end = next;
                    while (true) {
                        // Tries each substring from start to end, shortest first, and collects
                        // every spelling together with its end position.
                        Iterable conversions = (List) ((Map) words).get(text.substring(start, end));
                        if (conversions != null) {
                            int index = 0;
                            for (Object conversion : conversions) {
                                // The rank is the 1-based position of the spelling in its list,
                                // and it is used directly as the step cost.
                                int rank = index + 1;
                                if (index < 0) {
                                    throw new ArithmeticException("Index overflow has happened.");
                                }
                                // The first, second and third fields hold the end position, the
                                // spelling and the cost, and are read back below.
                                matches.add(new Triple(Integer.valueOf(end), (String) conversion, Integer.valueOf(rank)));
                                index = rank;
                            }
                        }
                        if (end == maxEnd) {
                            break;
                        }
                        end++;
                    }
                }
                // the single character itself is always a fallback, at a high cost
                matches.add(new Triple(Integer.valueOf(next), text.substring(start, next), Integer.valueOf(9)));
                Iterator it = matches.iterator();
                while (it.hasNext()) {
                    Triple matchEntry = (Triple) it.next();
                    int matchEnd = ((Integer) matchEntry.getFirst()).intValue();
                    String str = (String) matchEntry.getSecond();
                    int cost = ((Integer) matchEntry.getThird()).intValue();
                    // matchEnd is always greater than start, so paths[start] is read while only a
                    // later position's list is appended to.
                    for (Iterator pathIterator = paths[start].iterator(); pathIterator.hasNext();) {
                        ScoredPath scoredPath = (ScoredPath) pathIterator.next();
                        // The score is the running sum of step costs. For にほんご, 日本 (1) plus ご by
                        // fallback (9) gives 日本ご with score 10, while the whole reading matched at
                        // once gives 日本語 with score 1.
                        paths[matchEnd].add(new ScoredPath(scoredPath.text + str, scoredPath.cost + cost));
                    }
                    // keep the first path per text, then the best 8
                    Iterable reached = paths[matchEnd];
                    HashSet seen = new HashSet<>();
                    ArrayList unique = new ArrayList<>();
                    for (Object path : reached) {
                        // Repeats are found by text before any ordering, so when two paths spell
                        // the same text, the one that entered paths[matchEnd] earlier is kept,
                        // whatever its score.
                        if (seen.add(((ScoredPath) path).text)) {
                            unique.add(path);
                        }
                    }
                    // Pruning runs once per match rather than once per position, so
                    // paths[matchEnd] is rebuilt several times while a single start is processed.
                    List best = CollectionsKt.take(CollectionsKt.sortedWith(unique, new SortComparator(2)), 8);
                    paths[matchEnd].clear();
                    paths[matchEnd].addAll(best);
                }
            }
        }
        // Only paths that cover the whole input are read here; the lists at intermediate positions
        // are not used again.
        Iterable sorted = CollectionsKt.sortedWith(paths[text.length()], new SortComparator(1));
        ArrayList texts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
        for (ScoredPath scoredPath : (Iterable<ScoredPath>) sorted) {
            texts.add(scoredPath.text);
        }
        ArrayList converted = new ArrayList<>();
        int textCount = texts.size();
        int index = 0;
        while (index < textCount) {
            Object candidate = texts.get(index);
            index++;
            // Segmentations that reproduce the input unchanged, such as a chain of fallbacks, are
            // dropped because the input itself is added separately below.
            if (!Intrinsics.areEqual((String) candidate, text)) {
                converted.add(candidate);
            }
        }
        candidates.addAll(CollectionsKt.take(converted, 6));
        // The raw input is added after every dictionary-derived spelling.
        candidates.add(text);
        // hiragana to katakana
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            int charAt = text.charAt(i);
            // Code points 12353 to 12438 are the Unicode hiragana letters U+3041 to U+3096. Adding
            // 96 (0x60) moves each one to its katakana counterpart, so あ (12354) becomes ア
            // (12450). Kanji, punctuation and existing katakana pass through unchanged.
            if (12353 <= charAt && charAt < 12439) {
                charAt += 96;
                builder.append((char) charAt);
            } else {
                builder.append((char) charAt);
            }
        }
        // For input with no hiragana, this form equals the input, and the set below collapses the
        // two.
        candidates.add(builder.toString());
        // LinkedHashSet drops repeats while keeping first-seen order, so ありがとう, which is both an
        // exact dictionary spelling and the input, stays at its earlier dictionary position.
        return CollectionsKt.take(CollectionsKt.toList(new LinkedHashSet<>(candidates)), 12);
    }
}
