/*
 * Handles onCreate for an exported activity: a string extra is used as the key to look up a caller
 * record with j9.A00().A04. The launching package must then match the package stored on that
 * record before the record's ad object is given the activity. Each rejection finishes the activity
 * with its own result code: 10 when the activity is the task root, 11 when the extra is missing,
 * 12 when the package does not match and 13 when no supported ad is found. Success finishes with
 * -1, which is Activity.RESULT_OK.
 */
package com.facebook.ads.redexgen.X;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.ads.internal.api.AudienceNetworkExportedActivityApi;

import java.util.Arrays;
import java.util.UUID;

public final class A0_2 implements AudienceNetworkExportedActivityApi {

    /**
     * Byte table that A00 slices and shifts to build strings; it is filled by A01 when the class
     * initializes.
     */
    public static byte[] A01;
    public static String[] A02 = {"", "", "", "", "", "", "", ""};

    // Initializes the class's string byte array.
    static {
        A01();
    }

    /**
     * The hosting activity; every result and finish call goes through it.
     */
    public final Activity A00;

    public A0_2(Activity activity) {
        this.A00 = activity;
    }

    /**
     * Sets the result code and then finishes; every rejection path uses it.
     */
    private void A02(int resultCode) {
        A00.setResult(resultCode);
        A00.finish();
    }

    /**
     * Returns true only when getCallingPackage equals caller.A03; getCallingPackage is null when
     * the activity was not started for a result, so that case fails. On failure it finishes with
     * 12 and runs AH1 on callbacks reached from the ad before returning false.
     */
    private boolean A03(_9z caller) {
        String callingPackage = A00.getCallingPackage();
        if (callingPackage != null && callingPackage.equals(caller.A03)) {
            if (A02[6].charAt(24) != 'N') {
                A02[3] = "";
                A02[2] = "";
                return true;
            }
            A02[3] = "";
            A02[2] = "";
            return true;
        }

        A02(12);

        if (caller.A00 instanceof ly) {
            ((ly)caller.A00).A0F().A0F().AH1();
        }
        if (caller.A00 instanceof lv) {
            _1f callback = ((lv)caller.A00).A0H().A0F();
            if (A02[6].charAt(24) == 'N') {
                throw new RuntimeException();
            }
            A02[3] = "";
            A02[2] = "";
            callback.AH1();
        }
        return false;
    }

    @Override // com.facebook.ads.internal.api.AudienceNetworkExportedActivityApi
    public final void onCreate(Bundle bundle) {
        k1_2 adContext = _6p.A05(A00, UUID.randomUUID().toString());
        if (A00.isTaskRoot()) {
            adContext.A0F().AGu();
            A02(10);
            return;
        }

        // The extra's key is built by A00 from the byte table.
        String stringExtra = A00.getIntent().getStringExtra(A00(26, 13, 64));
        if (stringExtra == null) {
            adContext.A0F().AGx();
            A02(11);
            return;
        }

        j9 j9Instance = j9.A00();
        String[] strings = A02;
        String adId = strings[3];
        String otherString = strings[2];
        int index = 2;
        if (adId.charAt(index) == otherString.charAt(index)) {
            throw new RuntimeException();
        }

        A02[6] = "";
        _9z caller = j9Instance.A04(stringExtra);
        _3G adData;
        if (caller != null) {
            adData = caller.A00;
        } else {
            adData = null;
        }

        // Serves as both the success result and the default for the int extra read below.
        int resultCode = -1;
        if (caller != null && adData instanceof lv) {
            boolean verified = A03(caller);

            String[] strings2 = A02;
            adId = strings2[3];
            String otherString1 = strings2[2];
            int index2 = 2;
            if (adId.charAt(index2) == otherString1.charAt(index2)) {
                throw new RuntimeException();
            }
            A02[6] = "";

            // A03 has already finished the activity on failure, so nothing is left to do.
            if (!verified) {
                return;
            }

            lv lvAd = (lv)adData;
            lvAd.A0G().A01().A0J(A00);
            lvAd.A0M(A00.getIntent().getIntExtra(A00(0, 26, 101), resultCode), 0L);
        } else if (caller == null || !(adData instanceof ly)) {
            adContext.A0F().AHO();
            A02(13);
            return;
        } else if (!A03(caller)) {
            return;
        } else {
            ly lyAd = (ly)adData;
            lyAd.A0E().A05().A0J(A00);
            lyAd.A0J();
        }

        A00.setResult(resultCode);
        A00.finish();
    }

    /**
     * Copies A01 from offset to offset + length, subtracts key + 65 from each byte with byte
     * wraparound, and decodes the result with the platform default charset.
     */
    public static String A00(int offset, int length, int key) {
        byte[] bs = Arrays.copyOfRange(A01, offset, offset + length);
        for(int i = 0; i < bs.length; i++){
            bs[i] = (byte)(bs[i] - key - 65);
        }

        return new String(bs);
    }

    public static void A01() {
        A01 = new byte[] {};
    }
}
