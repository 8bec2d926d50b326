/*
 * Checks that OneIDCodeProcessor.decodeSymbols rebuilds one wrong block per ring, but throws
 * IllegalStateException once a ring holds two.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lanvivel.bcelone.QRScannerActivityTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OneIDCodeProcessorTest {
    /**
     * Flattens rings of '0'/'1' strings into ints 0 and 1, ring by ring and block by block, in
     * array order.
     */
    static List<Integer> bits(String[][] blocks) {
        List<Integer> data = new ArrayList<>();
        for (String[] ring : blocks) {
            for (String block : ring) {
                block.chars().forEach(c -> data.add(c - '0'));
            }
        }
        return data;
    }

    static String flip(String block, int bit) {
        return block.substring(0, bit) + (block.charAt(bit) == '0' ? '1' : '0') + block.substring(bit + 1);
    }

    @Test
    public void aWrongBlockIsRebuiltFromItsRingButTwoInOneRingAreNot() {
        String[][] blocks = QRScannerActivityTest.oneIdBlocks("123456789012");
        // One flipped bit in ring 0 and one in ring 3, so each ring has a single bad block.
        blocks[0][1] = flip(blocks[0][1], 3);
        blocks[3][2] = flip(blocks[3][2], 0);
        assertEquals("123456789012", OneIDCodeProcessor.decodeSymbols(bits(blocks)));
        blocks[0][2] = flip(blocks[0][2], 5);
        assertThrows(IllegalStateException.class, () -> OneIDCodeProcessor.decodeSymbols(bits(blocks)));
    }
}
