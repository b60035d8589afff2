/*
 * Builder collects the contents, colour and side length, and build freezes them into an immutable
 * QREncode. encodeQR has zxing produce a bit matrix, maps each set module to the colour and each
 * clear one to white, then copies the pixel array into an ARGB_8888 bitmap.
 */
package com.ke51.displayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code bitmap with zxing: dark modules in the chosen colour on white.
 */
public class QREncode {

    private final String mContents;
    private final int mColor;
    private final int mSize;

    private QREncode(Builder builder) {
        mContents = builder.contents;
        mColor = builder.color;
        mSize = builder.size;
    }

    /**
     * Returns null when the contents cannot be encoded.
     */
    public static Bitmap encodeQR(QREncode qr) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets Chinese and other non-ASCII contents be encoded; a margin of 1 keeps a
        // one-module quiet zone, narrower than zxing's default of four.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // zxing scales the code to fill the requested square but never below the code's own
            // module count, so width and height are read back from the matrix instead of assuming
            // mSize.
            BitMatrix matrix = new QRCodeWriter().encode(qr.mContents, BarcodeFormat.QR_CODE, qr.mSize, qr.mSize, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major layout: with width 400, the module at x 3, y 2 lands at index 2 ×
                    // 400 + 3 = 803.
                    pixels[y * width + x] = matrix.get(x, y) ? qr.mColor : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class Builder {
        private String contents = "";
        private int color = Color.BLACK;
        private int size;

        /**
         * The side of the code is 200 dp on the context's screen.
         */
        public Builder(Context context) {
            // At density 2.0 the side is 400 pixels; the cast truncates instead of rounding,
            // unlike DensityUtils.dp2px.
            size = (int) (200 * context.getResources().getDisplayMetrics().density);
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setContents(String contents) {
            this.contents = contents;
            return this;
        }

        public QREncode build() {
            return new QREncode(this);
        }
    }
}
