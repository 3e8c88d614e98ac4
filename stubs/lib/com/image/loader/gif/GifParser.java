// Stand-in for the image loader library's GifParser: checks the GIF header of the bytes and reads
// the first frame (BitmapFactory decodes a GIF's first frame). Later frames are not read.
package com.image.loader.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.nio.ByteBuffer;

public class GifParser {
    private final ByteBuffer data;
    private boolean firstFrameRead;

    public GifParser(ByteBuffer data) throws IOException {
        this.data = data;
        byte[] header = new byte[6];
        if (data.remaining() < header.length) {
            throw new IOException("Not a GIF");
        }
        data.duplicate().get(header);
        String signature = new String(header, "US-ASCII");
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
            throw new IOException("Not a GIF");
        }
    }

    /**
     * The first frame on the first call; null after it.
     */
    public GifFrame readFrame() throws IOException {
        if (firstFrameRead) {
            return null;
        }
        firstFrameRead = true;
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("GIF frame failed to decode");
        }
        return new GifFrame(bitmap);
    }
}
