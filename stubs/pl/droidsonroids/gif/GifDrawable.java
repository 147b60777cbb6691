// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable), whose native decoder does
// not load under Robolectric: the resource is decoded with the platform's BitmapFactory and shown
// as a still image (the first frame); the loop count is kept.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    private int loopCount;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, decode(res, id));
    }

    private static Bitmap decode(Resources res, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            throw new IOException("cannot decode resource 0x" + Integer.toHexString(id));
        }
        return bitmap;
    }

    public void setLoopCount(int loopCount) {
        if (loopCount < 0 || loopCount > 0xFFFF) {
            throw new IllegalArgumentException("Loop count of range <0, 65535>");
        }
        this.loopCount = loopCount;
    }
}
