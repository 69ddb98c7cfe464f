/*
 * Runs one ad request for the B9 loader when A05 is called. It stamps the loader with the current
 * time, then either fails at once with a network error when Cs.A00 reports Cr.A07, or builds
 * request parameters from _9D and the B6 config, adds a package entry and sends them through Jj.
 * Each failure path reports through A3M and then hands an Ag error to B9.A0H.
 */
package com.facebook.ads.redexgen.X;

import android.content.pm.PackageManager;
import android.util.Base64;

import com.facebook.ads.internal.protocol.AdErrorType;

import java.util.Arrays;
import java.util.Map;

public final class iW extends BY {
    public static byte[] A02;
    public static String[] A03 = {"", "", "", "", "", "", "", ""};
    public final B9 A01;
    public final B6 A00;

    static {
        A04_2();
    }

    public iW(B9 nativeAdLoader, B6 adConfig) {
        this.A01 = nativeAdLoader;
        this.A00 = adConfig;
    }

    // Decodes an obfuscated string stored in A02.
    public static String A01(int i, int i2, int i3) {
        // Takes the i2 bytes starting at i and XORs each with both i3 and 98 before building the
        // String with the platform charset.
        byte[] copyOfRange = Arrays.copyOfRange(A02, i, i + i2);
        for (int i4 = 0; i4 < copyOfRange.length; i4++) {
            copyOfRange[i4] = (byte) (i3 ^ (copyOfRange[i4] ^ 98));
        }
        return new String(copyOfRange);
    }

    public static void A04_2() {
        A02 = new byte[]{};
    }

    @Override
    public final void A05() {
        B9.A01(this.A01, System.currentTimeMillis());
        if (Cs.A00(B9.A02(this.A01)) == Cr.A07) {
            B9.A0F(this.A01);
            AdErrorType adErrorTypeWebviewBackground = AdErrorType.NETWORK_ERROR;
            String adErrorMessageWebviewBackground = A01(13, 21, 62);
            B9.A02(this.A01).A0F().A3M(Cu.A01(B9.A00(this.A01)), adErrorTypeWebviewBackground.getErrorCode(), adErrorMessageWebviewBackground, adErrorTypeWebviewBackground.isPublicError());
            B9.A0H(this.A01, new Ag(adErrorTypeWebviewBackground, adErrorMessageWebviewBackground));
            return;
        }
        _8k.A08(B9.A02(this.A01));
        _7V.A07(B9.A02(this.A01));
        Map<String, String> urlParams = _9D.A00().A01(B9.A02(this.A01), true).A7o(this.A00.A05());
        // A0A turns the URL parameters into the request map, and this same map gets the package
        // entry below.
        Map<String, String> requestParams = this.A00.A0A(urlParams);
        B9.A09(this.A01, requestParams);
        try {
            PackageManager packageManager = B9.A02(this.A01).getPackageManager();
            if (packageManager != null) {
                // Package name and installer package name, Base64-encoded into the request parameters
                String key = A01(1, 12, 92);
                // Flag 2 is Base64.NO_WRAP, so the value has no line breaks; a null installer name
                // concatenates as the text null.
                byte[] encoded = Base64.encode((B9.A02(this.A01).getPackageName() + A01(0, 1, 59) + packageManager.getInstallerPackageName(B9.A02(this.A01).getPackageName())).getBytes(), 2);
                requestParams.put(key, new String(encoded));
            }
        } catch (Exception e) {
        }
        try {
            boolean z;
            // z is true for Al.A04, Al.A06, Al.A05 or a null value and false for any other Al; it
            // goes to Jj.A02 with the context.
            if (this.A00.A07() == Al.A04 || this.A00.A07() == Al.A06 || this.A00.A07() == Al.A05) {
                z = true;
            } else if (this.A00.A07() == null) {
                z = true;
            } else {
                z = false;
            }
            Jj.A02(z, B9.A02(this.A01)).AG6(B9.A07(this.A01), new Jf().A05(B9.A08(this.A01)).A08(), B9.A05(this.A01, Cu.A00(), this.A00));
        } catch (Exception e2) {
            AdErrorType adErrorTypeWebviewBackground = AdErrorType.AD_REQUEST_FAILED;
            // getMessage can return null, so the reported message may be null.
            String adErrorMessageWebviewBackground = e2.getMessage();
            B9.A02(this.A01).A0F().A3M(Cu.A01(B9.A00(this.A01)), adErrorTypeWebviewBackground.getErrorCode(), adErrorMessageWebviewBackground, adErrorTypeWebviewBackground.isPublicError());
            B9 adLoader = this.A01;
            Ag adError2Webviewbackground = Ag.A01(adErrorTypeWebviewBackground, adErrorMessageWebviewBackground);
            // Integrity check on the obfuscated string table
            if (A03[3].length() != 29) {
                throw new RuntimeException();
            }
            A03[3] = "";
            B9.A0H(adLoader, adError2Webviewbackground);
        }
    }
}
