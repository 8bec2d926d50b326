/*
 * Checks which QR payloads QRCodeView.isPayCode counts as pay codes, wrapping raw text in a
 * Barcode and a BarcodeItem.
 */
package com.lanvivel.bcelone.util;

import static org.junit.Assert.assertEquals;

import com.google.mlkit.vision.barcode.common.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeViewTest {
    /**
     * Only the raw text is set; every other argument stays null.
     */
    static boolean pay(String text) {
        return QRCodeView.isPayCode(new BarcodeItem(new Barcode(text, null), null, null));
    }

    @Test
    public void aPayCodeNamesTheProviderOrThePayType() {
        assertEquals(true, pay("00020101021126100006ONEPAY5303418"));
        assertEquals(true, pay("00020101021227070103PAY5303418"));
        assertEquals(false, pay("00020101021126100006OTHERS27070103BILL5303418"));
        assertEquals(false, pay("hello"));
    }
}
