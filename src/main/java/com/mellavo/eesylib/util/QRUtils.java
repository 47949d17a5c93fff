/*
 * Builds and checks the text payload of a profile QR code, and renders text as a QR bitmap.
 * buildQRString writes CRLF-separated fields between BEGIN and END markers, and isQRStringValid
 * later recognises a scanned payload by its opening marker. buildQRImage encodes text with ZXing
 * into a square bitmap, optionally with a translucent image drawn over the centre. buildQRURL
 * instead builds a chart-service request URI for the same kind of data. The public colour fields
 * are read at render time, so changing them affects every bitmap built afterwards.
 */
package com.mellavo.eesylib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRUtils
{

    public static final String SCAN_RESULT = "SCAN_RESULT";

    public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    public static final String SCANNER_TYPE_QR = "QRCODE";

    private static final String NEW_LINE = "\r\n";

    /**
     * This is the width and height requested from the encoder, and it is also passed as the row
     * stride when the pixels are copied into the bitmap.
     */
    private static final int DIMENSION = 250;

    /**
     * These are the dark and light module colours used by both buildQRImage overloads. They are
     * public and non-final, so any caller can change them for all later renders.
     */
    public static int white = Color.WHITE;
    public static int black = Color.BLACK;
    public static int blue = 0xFF4949FF;

    /**
     * type must be non-null because equals is called on it. Only the opening marker of data is
     * checked, not the fields or the END line.
     */
    public static boolean isQRStringValid(String type, String data)
    {
        return type.equals(SCANNER_TYPE_QR)
                && !TextUtils.isEmpty(data)
                && data.startsWith("BEGIN:EESY_PROFILE");
    }


    /**
     * Only charData is URI-encoded. correction, charYValue and size are inserted as given, so they
     * must already be URL-safe.
     */
    public static Uri buildQRURL(String correction, String charYValue, String charData, String size)
    {
        String url = "http://zxing.org/w/chart?cht=qr&";
        String QR_IMAGE_SIZE = "chs=" + size + "&";
        String QR_IMAGE_ERROR_CORRECTION = "chld=" + correction + "&";
        String QR_IMAGE_CHAR_Y_VALUE = "choe=" + charYValue + "&";
        String QR_IMAGE_DATA = "chl=" + Uri.encode(charData);

        url = url + QR_IMAGE_SIZE + QR_IMAGE_ERROR_CORRECTION + QR_IMAGE_CHAR_Y_VALUE + QR_IMAGE_DATA;

        return Uri.parse(url);
    }


    public static String buildQRString(String firstName, String lastName,
                                       String email, String phone, String company,
                                       String position, String projectID,
                                       String userID, String eventCode)
    {
        // Passes no stub label and a quantity of 0, so the STUB lines are left out.
        return buildQRString(firstName, lastName, email, phone, company, position, projectID,
                userID, eventCode, null, 0);
    }


    public static String buildQRString(String firstName, String lastName,
                                       String email, String phone, String company,
                                       String position, String projectID,
                                       String userID, String eventCode, String stubLabel,
                                       int stubQuantity)
    {
        // Fields are written in a fixed order, each only when non-empty and each ending with CRLF,
        // and the END marker has no trailing newline. For example, firstName "Ann" and phone "123"
        // with everything else empty give the BEGIN line, FN:Ann, TEL:123 and then END.
        String qrString = "BEGIN:EESY_PROFILE" + NEW_LINE;

        if (!TextUtils.isEmpty(firstName))
        {
            qrString += "FN:" + firstName + NEW_LINE;
        }

        if (!TextUtils.isEmpty(lastName))
        {
            qrString += "LN:" + lastName + NEW_LINE;
        }

        if (!TextUtils.isEmpty(email))
        {
            qrString += "EMAIL:" + email + NEW_LINE;
        }

        if (!TextUtils.isEmpty(phone))
        {
            qrString += "TEL:" + phone + NEW_LINE;
        }

        if (!TextUtils.isEmpty(company))
        {
            qrString += "COMPANY:" + company + NEW_LINE;
        }

        if (!TextUtils.isEmpty(position))
        {
            qrString += "POSITION:" + position + NEW_LINE;
        }

        if (!TextUtils.isEmpty(projectID))
        {
            qrString += "PROJECTID:" + projectID + NEW_LINE;
        }

        if (!TextUtils.isEmpty(userID))
        {
            qrString += "USERID:" + userID + NEW_LINE;
        }

        if (!TextUtils.isEmpty(eventCode))
        {
            qrString += "EVENTCODE:" + eventCode + NEW_LINE;
        }

        // The stub lines appear only as a pair, and only when the label is non-empty and the
        // quantity is positive. A quantity of 0 or less drops the label too.
        if (!TextUtils.isEmpty(stubLabel) && stubQuantity > 0)
        {
            qrString += "STUBLABEL:" + stubLabel + NEW_LINE;
            qrString += "STUBVALUE:" + stubQuantity + NEW_LINE;
        }

        qrString += "END:EESY_PROFILE";

        return qrString;
    }


    public static Bitmap buildQRImage(String qrString, Bitmap centralObject)
    {
        Bitmap bitmapQRcode;
        Bitmap bitmapQRcodeMerged = null;

        try
        {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // Level H error correction lets the code still decode with part of its area covered by
            // the centre image.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix result = new MultiFormatWriter().encode(qrString, BarcodeFormat.QR_CODE, DIMENSION, DIMENSION, hints);

            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];

            // Row-major fill: module (x, y) goes to index y*w + x and is black where the matrix
            // bit is set.
            for (int y = 0; y < h; y++)
            {
                int offset = y * w;
                for (int x = 0; x < w; x++)
                {
                    pixels[offset + x] = result.get(x, y) ? black : white;
                }
            }

            bitmapQRcode = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (pixels.length > 0)
            {
                bitmapQRcode.setPixels(pixels, 0, DIMENSION, 0, 0, w, h);
            }

            /**Bitmap Merge*/
            bitmapQRcodeMerged = Bitmap.createBitmap(w, h, bitmapQRcode.getConfig());
            Canvas canvas = new Canvas(bitmapQRcodeMerged);
            canvas.drawBitmap(bitmapQRcode, new Matrix(), null);
            // Centres the overlay. If it is larger than the code, the offsets go negative and the
            // overlay is clipped at the edges.
            int centreX = (canvas.getWidth() - centralObject.getWidth()) / 2;
            int centreY = (canvas.getHeight() - centralObject.getHeight()) / 2;
            Paint paint = new Paint();
            // An alpha of 180 out of 255 draws the centre image partly transparent, so the modules
            // beneath it stay visible.
            paint.setAlpha(180);
            canvas.drawBitmap(centralObject, centreX, centreY, paint);
        }
        catch (IllegalArgumentException | WriterException e)
        {
            // Encoding failures and bad arguments give null instead of throwing, so callers must
            // check the result.
            e.printStackTrace();
            return null;
        }

        return bitmapQRcodeMerged;
    }


    /**
     * Variant with no overlay: it does the same matrix-to-pixel copy and returns the plain code
     * bitmap, or null on failure.
     */
    public static Bitmap buildQRImage(String code)
    {
        Bitmap bitmapQRcode = null;

        try
        {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.ERROR_CORRECTION, null);
            BitMatrix result = new MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, DIMENSION, DIMENSION, hints);

            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];

            for (int y = 0; y < h; y++)
            {
                int offset = y * w;
                for (int x = 0; x < w; x++)
                {
                    pixels[offset + x] = result.get(x, y) ? black : white;
                }
            }

            bitmapQRcode = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (pixels.length > 0)
            {
                bitmapQRcode.setPixels(pixels, 0, DIMENSION, 0, 0, w, h);
            }
        }
        catch (IllegalArgumentException | WriterException e)
        {
            e.printStackTrace();
            return null;
        }

        return bitmapQRcode;
    }

}
