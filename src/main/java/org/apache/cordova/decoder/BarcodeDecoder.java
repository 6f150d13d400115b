/*
 * Reads a QR code from an image file and hands its text to the system as a VIEW intent so another
 * app can open it. readQRWithPay runs decode and reports through DecodeListener.onDecoded. It
 * reports false when nothing is decoded or no activity accepts the URI, and true once
 * startActivity returns. decode loads the whole file as a bitmap, copies its pixels and runs ZXing
 * limited to QR codes.
 */
package org.apache.cordova.decoder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.listener.DecodeListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 识别图片中的二维码（应用自己的实现，非Cordova类）
 */
public class BarcodeDecoder {

    private static final String TAG = "BarcodeDecoder";

    private Activity activity;
    private DecodeListener listener;

    public BarcodeDecoder(Activity activity, DecodeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * 识别图片中的支付二维码，并交给能处理该地址的应用（如支付应用）打开
     *
     * @param picturePath 图片路径
     */
    public void readQRWithPay(String picturePath) {
        String text = decode(picturePath);
        // Null or empty text counts as failure, and nothing is started.
        if (TextUtils.isEmpty(text)) {
            listener.onDecoded(false);
            return;
        }
        try {
            // Uri.parse accepts any text, so non-URL content still reaches startActivity and fails
            // only if no activity matches it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
            activity.startActivity(intent);
            listener.onDecoded(true);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + text);
            listener.onDecoded(false);
        }
    }

    /**
     * 读取图片并识别二维码，识别失败返回null
     */
    private String decode(String picturePath) {
        // decodeFile returns null when the file is missing or is not a decodable image.
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The copy holds one ARGB int per pixel, so a 3000x4000 photo needs 12 million ints (48
        // MB).
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Only the copied pixel array is used after this, so the bitmap's memory is released
        // early.
        bitmap.recycle();

        // The hints limit decoding to QR codes, read byte content as UTF-8, and trade speed for a
        // more thorough search.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (ReaderException e) {
            // ReaderException covers no code found as well as checksum and format failures; all of
            // them yield null.
            Log.e(TAG, "decode failed: " + e);
            return null;
        }
    }
}
