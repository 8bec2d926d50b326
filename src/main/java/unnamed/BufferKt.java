/*
 * Byte-level helpers for a segmented buffer: a lowercase hex digit table, a decimal digit counter,
 * a line reader that drops an LF or CRLF ending, and a trie matcher. The matcher walks the
 * circular list of segments from head, reading each segment's data between pos and limit. It never
 * skips bytes, so the caller removes whatever a match covers.
 */
package unnamed;

public abstract class BufferKt {
    /**
     * Indexed by nibble value, so HEX_DIGITS[0xa] is the byte for a.
     */
    public static final byte[] HEX_DIGITS = PlatformText.asUtf8ToByteArray("0123456789abcdef");
    // decimalDigitCount's estimate (bit length * 10 / 32) counts decimal digits, so entry n is the largest n-digit value
    public static final long[] LARGEST_N_DIGIT_VALUES = new long[]{-1L, 9L, 99L, 999L, 9999L, 99999L, 999999L, 9999999L, 99999999L,
            999999999L, 9999999999L, 99999999999L, 999999999999L, 9999999999999L, 99999999999999L, 999999999999999L,
            9999999999999999L, 99999999999999999L, 999999999999999999L, Long.MAX_VALUE};

    public static final int digitCount(long l) {
        return BufferKt.decimalDigitCount(l);
    }

    public static final int decimalDigitCount(long l) {
        int n = (64 - Long.numberOfLeadingZeros(l)) * 10 >>> 5;
        // Adds one when l exceeds the largest n-digit value: 1000 has 10 bits, giving 100 >>> 5 =
        // 3, and 1000 > 999 makes it 4, while 999 stays 3; zero has bit length 0 and passes entry
        // -1, giving 1.
        n += l > LARGEST_N_DIGIT_VALUES[n] ? 1 : 0;
        return n;
    }

    public static final byte[] getHEX_DIGITS() {
        return HEX_DIGITS;
    }

    /**
     * l is the offset of the line feed, and a carriage return just before it is dropped as well:
     * for ab followed by CR LF with l = 3, it reads ab and skips both bytes.
     */
    public static final String readUtf8Line(SegmentedBuffer buffer, long l) {
        NullChecks.checkNotNullParameter(buffer, "<this>");
        if (l > 0L) {
            long end = l - 1L;
            if (buffer.getByte(end) == 13) {
                String line = buffer.readUtf8(end);
                buffer.skip(2L);
                return line;
            }
        }
        String line = buffer.readUtf8(l);
        buffer.skip(1L);
        return line;
    }

    // Walks the options trie over the buffer's segments; returns the selected index,
    // -1 when nothing matches, or -2 when truncated input is selected.
    public static final int selectPrefix(SegmentedBuffer buffer, SelectOptions options, boolean selectTruncated) {
        NullChecks.checkNotNullParameter(buffer, "<this>");
        NullChecks.checkNotNullParameter(options, "options");
        Segment head = buffer.head;
        if (head == null) {
            return selectTruncated ? -2 : -1;
        }
        byte[] data = head.data;
        int pos = head.pos;
        int limit = head.limit;
        int[] trie = options.trie();
        Segment segment = head;
        int prefixIndex = -1;
        int trieIndex = 0;
        navigate:
        while (true) {
            // Each trie node starts with two ints: either -n for a run of n bytes that must all
            // match or a positive count k of alternative bytes, then the option index completed at
            // this node or -1.
            int scanOrSelect = trie[trieIndex];
            int possiblePrefixIndex = trie[trieIndex + 1];
            trieIndex += 2;
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex;
            }
            // A null segment means the previous step used the last buffered byte, so input ran out
            // inside the trie.
            if (segment == null) {
                break;
            }
            int nextStep;
            int nextPos;
            if (scanOrSelect < 0) {
                int trieLimit = trieIndex + scanOrSelect * -1;
                while (true) {
                    nextPos = pos + 1;
                    int value = data[pos] & 0xff;
                    int nextTrieIndex = trieIndex + 1;
                    if (value != trie[trieIndex]) {
                        return prefixIndex;
                    }
                    boolean scanComplete = nextTrieIndex == trieLimit;
                    if (nextPos == limit) {
                        NullChecks.checkNotNull(segment);
                        segment = segment.next;
                        NullChecks.checkNotNull(segment);
                        nextPos = segment.pos;
                        data = segment.data;
                        limit = segment.limit;
                        // Coming back round to head means every buffered byte has been read, and a
                        // run still unmatched at that point is truncated input.
                        if (segment == head) {
                            if (!scanComplete) {
                                break navigate;
                            }
                            // The run ended exactly with the buffer, so this node's next step is
                            // still taken, and null marks exhaustion for the following node.
                            segment = null;
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[nextTrieIndex];
                        break;
                    }
                    pos = nextPos;
                    trieIndex = nextTrieIndex;
                }
            } else {
                nextPos = pos + 1;
                int value = data[pos] & 0xff;
                int selectLimit = trieIndex + scanOrSelect;
                while (true) {
                    if (trieIndex == selectLimit) {
                        return prefixIndex;
                    }
                    if (value == trie[trieIndex]) {
                        // Next steps sit k slots after the alternatives, parallel to them: the
                        // alternative at trieIndex pairs with trie[trieIndex + k].
                        nextStep = trie[trieIndex + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.next;
                            NullChecks.checkNotNull(segment);
                            nextPos = segment.pos;
                            data = segment.data;
                            limit = segment.limit;
                            if (segment == head) {
                                segment = null;
                            }
                        }
                        break;
                    }
                    trieIndex++;
                }
            }
            // A non-negative step is a finished option index; a negative one is minus the position
            // of the next node, so -40 continues at trie[40].
            if (nextStep >= 0) {
                return nextStep;
            }
            trieIndex = -nextStep;
            pos = nextPos;
        }
        // Input ended inside the trie: -2 tells the caller more bytes could still match; otherwise
        // the best complete prefix, or -1, is returned.
        if (selectTruncated) {
            return -2;
        }
        return prefixIndex;
    }

    /**
     * Bit 2 of mask means selectTruncated was omitted, so it falls back to false.
     */
    public static int selectPrefix$default(SegmentedBuffer buffer, SelectOptions options, boolean selectTruncated, int mask, Object marker) {
        return BufferKt.selectPrefix(buffer, options, (mask & 2) != 0 ? false : selectTruncated);
    }
}
