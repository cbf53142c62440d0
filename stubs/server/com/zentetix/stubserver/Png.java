/*
 * Part of the stand-in backend (StubServer), not the real one: makes the placeholder images it
 * serves (CDN images at the requested size, the image pack) and QR codes, as PNG bytes written
 * with java.util.zip only (no AWT, so it runs headless anywhere).
 */
package com.zentetix.stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    private Png() {
    }

    /**
     * A w x h picture of one solid shape whose colour comes from the name: the same name always gives
     * the same picture. A ground is a light fill (dark or coloured text stays readable on it); an icon
     * is a mid-dark disc on a transparent ground, as app icons are (the app tints icons through their alpha).
     */
    static byte[] placeholder(String name, int w, int h) {
        int hash = name.hashCode();
        boolean icon = name.contains("ico");
        int colour = 0xff000000 | (icon ? 0x202020 | (hash & 0x9f9f9f) : 0xb0b0b0 | (hash & 0x4f4f4f));
        double r = Math.min(w, h) * 0.4;
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = x + 0.5 - w / 2.0;
                double dy = y + 0.5 - h / 2.0;
                rgb[y * w + x] = !icon || dx * dx + dy * dy <= r * r ? colour : 0;
            }
        }
        return encode(w, h, rgb, icon);
    }

    /** A QR code of the text, 4 pixels a module. */
    static byte[] qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
            int scale = 4;
            int w = m.getWidth() * scale;
            int h = m.getHeight() * scale;
            int[] rgb = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    rgb[y * w + x] = m.get(x / scale, y / scale) ? 0x000000 : 0xffffff;
                }
            }
            return encode(w, h, rgb, false);
        } catch (Exception e) {
            throw new IllegalArgumentException("QR of " + text, e);
        }
    }

    /** alpha: 8-bit RGBA from the pixels' alpha too, else 8-bit RGB. */
    private static byte[] encode(int w, int h, int[] rgb, boolean alpha) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0); // no filter
                    for (int x = 0; x < w; x++) {
                        int p = rgb[y * w + x];
                        z.write(p >> 16 & 0xff);
                        z.write(p >> 8 & 0xff);
                        z.write(p & 0xff);
                        if (alpha)
                            z.write(p >>> 24);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(header);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[] {8, (byte) (alpha ? 6 : 2), 0, 0, 0}); // 8-bit RGBA or RGB
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
