/*
 * Splits text into tokens, turning each GB2312 first-level Chinese character into uppercase
 * pinyin. The singleton parses TABLE once into parallel arrays of codes and syllables; getPinyin
 * encodes a character to GB2312 and binary-searches for the last entry whose code is not greater
 * than the character's code. get walks the input and flushes buffered Latin or unknown runs
 * through addToken whenever a space, a pinyin character or a change of run type occurs. The arrays
 * are never changed after construction.
 */
package com.zalneno.smw.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 汉字转拼音。GB2312 一级汉字按拼音排序，表中记录每个拼音在 GB2312 中的第一个编码，
 * 按编码查表即得拼音；表外的字符原样保留。
 */
public class HanziToPinyin {

    /** 每项为 4 位十六进制 GB2312 编码加拼音 */
    private static final String TABLE =
            "B0A1A B0A3AI B0B0AN B0B9ANG B0BCAO B0C5BA B0D7BAI B0DFBAN B0EEBANG B0FABAO B1ADBEI B1BCBEN "
            + "B1C0BENG B1C6BI B1DEBIAN B1EABIAO B1EEBIE B1F2BIN B1F8BING B2A3BO B2B6BU B2C1CA B2C2CAI B2CDCAN "
            + "B2D4CANG B2D9CAO B2DECE B2E3CENG B2E5CHA B2F0CHAI B2F3CHAN B2FDCHANG B3ACCHAO B3B5CHE B3BBCHEN "
            + "B3C5CHENG B3D4CHI B3E4CHONG B3E9CHOU B3F5CHU B4A7CHUAI B4A8CHUAN B4AFCHUANG B4B5CHUI B4BACHUN "
            + "B4C1CHUO B4C3CI B4CFCONG B4D5COU B4D6CU B4DACUAN B4DDCUI B4E5CUN B4E8CUO B4EEDA B4F4DAI B5A2DAN "
            + "B5B1DANG B5B6DAO B5C2DE B5C5DENG B5CCDI B5DFDIAN B5EFDIAO B5F8DIE B6A1DING B6AADIU B6ABDONG "
            + "B6B5DOU B6BDDU B6CBDUAN B6D1DUI B6D5DUN B6DEDUO B6EAE B6F7EN B6F8ER B7A2FA B7AAFAN B7BBFANG "
            + "B7C6FEI B7D2FEN B7E1FENG B7F0FO B7F1FOU B7F2FU B8C1GA B8C3GAI B8C9GAN B8D4GANG B8DDGAO B8E7GE "
            + "B8F8GEI B8F9GEN B8FBGENG B9A4GONG B9B3GOU B9BCGU B9CEGUA B9D4GUAI B9D7GUAN B9E2GUANG B9E5GUI "
            + "B9F5GUN B9F8GUO B9FEHA BAA1HAI BAA8HAN BABBHANG BABEHAO BAC7HE BAD9HEI BADBHEN BADFHENG "
            + "BAE4HONG BAEDHOU BAF4HU BBA8HUA BBB1HUAI BBB6HUAN BBC4HUANG BBD2HUI BBE7HUN BBEDHUO BBF7JI "
            + "BCCEJIA BCDFJIAN BDA9JIANG BDB6JIAO BDD2JIE BDEDJIN BEA3JING BEBCJIONG BEBEJIU BECFJU BEE8JUAN "
            + "BEEFJUE BEF9JUN BFA6KA BFAAKAI BFAFKAN BFB5KANG BFBCKAO BFC0KE BFCFKEN BFD3KENG BFD5KONG "
            + "BFD9KOU BFDDKU BFE4KUA BFE9KUAI BFEDKUAN BFEFKUANG BFF7KUI C0A4KUN C0A8KUO C0ACLA C0B3LAI "
            + "C0B6LAN C0C5LANG C0CCLAO C0D5LE C0D7LEI C0E2LENG C0E5LI C1A9LIA C1AALIAN C1B8LIANG C1C3LIAO "
            + "C1D0LIE C1D5LIN C1E1LING C1EFLIU C1FALONG C2A5LOU C2ABLU C2BFLV C2CDLUAN C2D3LVE C2D5LUN "
            + "C2DCLUO C2E8MA C2F1MAI C2F7MAN C3A2MANG C3A8MAO C3B4ME C3B5MEI C3C5MEN C3C8MENG C3D0MI C3DEMIAN "
            + "C3E7MIAO C3EFMIE C3F1MIN C3F7MING C3FDMIU C3FEMO C4B1MOU C4B4MU C4C3NA C4CANAI C4CFNAN C4D2NANG "
            + "C4D3NAO C4D8NE C4D9NEI C4DBNEN C4DCNENG C4DDNI C4E8NIAN C4EFNIANG C4F1NIAO C4F3NIE C4FANIN "
            + "C4FBNING C5A3NIU C5A7NONG C5ABNU C5AENV C5AFNUAN C5B0NVE C5B2NUO C5B6O C5B7OU C5BEPA C5C4PAI "
            + "C5CAPAN C5D2PANG C5D7PAO C5DEPEI C5E7PEN C5E9PENG C5F7PI C6AAPIAN C6AEPIAO C6B2PIE C6B4PIN "
            + "C6B9PING C6C2PO C6CBPU C6DAQI C6FEQIA C7A3QIAN C7B9QIANG C7C1QIAO C7D0QIE C7D5QIN C7E0QING "
            + "C7EDQIONG C7EFQIU C7F7QU C8A6QUAN C8B1QUE C8B9QUN C8BBRAN C8BFRANG C8C4RAO C8C7RE C8C9REN "
            + "C8D3RENG C8D5RI C8D6RONG C8E0ROU C8E3RU C8EDRUAN C8EFRUI C8F2RUN C8F4RUO C8F6SA C8F9SAI C8FDSAN "
            + "C9A3SANG C9A6SAO C9AASE C9ADSEN C9AESENG C9AFSHA C9B8SHAI C9BASHAN C9CASHANG C9D2SHAO C9DDSHE "
            + "C9E9SHEN C9F9SHENG CAA6SHI CAD5SHOU CADFSHU CBA2SHUA CBA4SHUAI CBA8SHUAN CBAASHUANG CBADSHUI "
            + "CBB1SHUN CBB5SHUO CBB9SI CBC9SONG CBD1SOU CBD5SU CBE1SUAN CBE4SUI CBEFSUN CBF2SUO CBFATA "
            + "CCA5TAI CCAETAN CCC0TANG CCCDTAO CCD8TE CCD9TENG CCDDTI CCECTIAN CCF4TIAO CCF9TIE CCFCTING "
            + "CDA8TONG CDB5TOU CDB9TU CDC4TUAN CDC6TUI CDCCTUN CDCFTUO CDDAWA CDE1WAI CDE3WAN CDF4WANG "
            + "CDFEWEI CEC1WEN CECBWENG CECEWO CED7WU CEF4XI CFB9XIA CFC6XIAN CFE0XIANG CFF4XIAO D0A8XIE "
            + "D0BDXIN D0C7XING D0D6XIONG D0DDXIU D0E6XU D0F9XUAN D1A5XUE D1ABXUN D1B9YA D1C9YAN D1EAYANG "
            + "D1FBYAO D2ACYE D2BBYI D2F0YIN D3A2YING D3B4YO D3B5YONG D3C4YOU D3D8YU D4A7YUAN D4BBYUE D4C5YUN "
            + "D4D1ZA D4D4ZAI D4DBZAN D4DFZANG D4E2ZAO D4F0ZE D4F4ZEI D4F5ZEN D4F6ZENG D4FAZHA D5AAZHAI "
            + "D5B0ZHAN D5C1ZHANG D5D0ZHAO D5DAZHE D5E4ZHEN D5F4ZHENG D6A5ZHI D6D0ZHONG D6DBZHOU D6E9ZHU "
            + "D7A5ZHUA D7A7ZHUAI D7A8ZHUAN D7AEZHUANG D7B5ZHUI D7BBZHUN D7BDZHUO D7C8ZI D7D7ZONG D7DEZOU "
            + "D7E2ZU D7EAZUAN D7ECZUI D7F0ZUN D7F2ZUO";

    /**
     * Codes above this, or below mCodes[0], give no pinyin, so only codes in this range reach the
     * binary search.
     */
    private static final int FIRST_LEVEL_END = 0xD7F9;

    private static HanziToPinyin sInstance;

    /**
     * Must be in ascending order for the binary search in getPinyin, so TABLE has to list its
     * entries by increasing code.
     */
    private final int[] mCodes;
    private final String[] mPinyins;
    private final Charset mCharset = Charset.forName("GB2312");

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        /** LATIN、PINYIN 或 UNKNOWN */
        public int type;
        /** 原文 */
        public String source;
        /** 拼音（大写），其他类型同原文 */
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        // Items must be separated by exactly one space; two spaces in a row would produce an empty
        // item and the substring calls below would throw.
        String[] items = TABLE.trim().split(" ");
        mCodes = new int[items.length];
        mPinyins = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            // The first four characters are hexadecimal and the rest is the syllable: "B0A3AI"
            // gives code 0xB0A3 and pinyin "AI".
            mCodes[i] = Integer.parseInt(items[i].substring(0, 4), 16);
            mPinyins[i] = items[i].substring(4);
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /**
     * 把输入切分为记号：每个汉字一个拼音记号，连续的拉丁字符或其他字符各成一个记号，空白分隔记号
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder buffer = new StringBuilder();
        // The starting type matters only once a character is buffered, since addToken ignores an
        // empty buffer.
        int bufferType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Only the ASCII space separates tokens; a tab, being below 256, is buffered as LATIN
            // text.
            if (c == ' ') {
                addToken(buffer, tokens, bufferType);
                continue;
            }
            // Characters below 256 skip the lookup and always go into LATIN runs, including digits
            // and punctuation.
            String pinyin = c < 256 ? null : getPinyin(c);
            if (pinyin != null) {
                addToken(buffer, tokens, bufferType);
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
            } else {
                // Characters at 256 or above with no pinyin, such as symbols or Chinese characters
                // outside the table, gather into UNKNOWN runs. For example, "ab c" gives LATIN
                // "ab" and LATIN "c", while a pinyin character between two Latin letters splits
                // them into separate tokens.
                int type = c < 256 ? Token.LATIN : Token.UNKNOWN;
                if (type != bufferType) {
                    addToken(buffer, tokens, bufferType);
                }
                bufferType = type;
                buffer.append(c);
            }
        }
        // Flushes the run still buffered when the input ends.
        addToken(buffer, tokens, bufferType);
        return tokens;
    }

    private void addToken(StringBuilder buffer, ArrayList<Token> tokens, int type) {
        if (buffer.length() > 0) {
            String text = buffer.toString();
            // For non-pinyin tokens the target is the same text as the source.
            tokens.add(new Token(type, text, text));
            buffer.setLength(0);
        }
    }

    /** 单个汉字的拼音，非 GB2312 一级汉字返回 null */
    private String getPinyin(char c) {
        byte[] bytes = String.valueOf(c).getBytes(mCharset);
        // ASCII characters and characters GB2312 cannot encode do not come out as two bytes and
        // give null here.
        if (bytes.length != 2) {
            return null;
        }
        // Masking with 0xff undoes byte sign extension before joining the two bytes big-endian:
        // 0xB0 and 0xA1 give 0xB0A1.
        int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
        if (code < mCodes[0] || code > FIRST_LEVEL_END) {
            return null;
        }
        int low = 0;
        int high = mCodes.length - 1;
        // Finds the largest index whose code is at most the given code; mid rounds up so that low
        // = mid always makes progress. A code of 0xB0A2 ends at index 0, "A", since the next entry
        // is 0xB0A3; a code of 0xB0A3 ends at index 1, "AI".
        while (low < high) {
            int mid = (low + high + 1) / 2;
            if (mCodes[mid] <= code) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return mPinyins[low];
    }
}
