/*
 * Loads the image named by the cutPicPath extra, hands it to CropView, and on confirm writes the
 * cropped bitmap to app-private storage and returns its path. CropView fits the bitmap into
 * `shown`, keeps the square frame inside it while dragging, and crop maps the frame back to bitmap
 * pixels. onSizeChanged must run before drawing or cropping because it fills `shown` and `frame`.
 * For that reason the bitmap and shape are set right after inflation in onCreate, before the first
 * layout. Cancel and a failed save both finish without RESULT_OK.
 */
package com.jd.lib.unification.image.cut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jd.lib.unification.R;
import com.jingdong.common.BaseActivity;
import com.jingdong.jdsdk.widget.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// 图片裁剪页：拖动正方形（或圆形）裁剪框，确认后保存裁剪结果
public class ImageCropActivity extends BaseActivity implements View.OnClickListener {
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("cutPicPath");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(path, options);
        // 超大图片采样解码，避免内存溢出
        while (options.outWidth / options.inSampleSize > 4096 || options.outHeight / options.inSampleSize > 4096) {
            // Doubles until each side fits 4096: for 9000x6000, 2 still gives 4500, so 4 is
            // chosen, giving about 2250x1500.
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file gives null; fail shows a toast and closes before any
        // layout is set.
        if (bitmap == null) {
            fail();
            return;
        }
        setContentView(R.layout.lib_uni_crop_activity);
        cropView = findViewById(R.id.lib_uni_crop_view);
        cropView.bitmap = bitmap;
        // Any non-zero cut_shape means circle; 0 or a missing extra means square.
        cropView.circle = getIntent().getIntExtra("cut_shape", 0) != 0;
        findViewById(R.id.lib_uni_crop_cancel).setOnClickListener(this);
        findViewById(R.id.lib_uni_crop_confirm).setOnClickListener(this);
    }

    private void fail() {
        ToastUtils.shortToast(getString(R.string.uni_crop_fail));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lib_uni_crop_confirm) {
            // Circle crops need transparency outside the circle, which JPEG cannot store, so they
            // are written as PNG; squares use JPEG at quality 90.
            boolean png = cropView.circle;
            // The millisecond timestamp gives each crop its own name in the app's files directory.
            File file = new File(getFilesDir(), "crop_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                cropView.crop().compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                fail();
                return;
            }
            // back_finish and the new file path go back to the caller; cancel reaches finish below
            // with no result set.
            setResult(RESULT_OK, new Intent().putExtra("back_finish", true).putExtra("cutPicPath", file.getPath()));
        }
        finish();
    }

    public static class CropView extends View {
        Bitmap bitmap;
        boolean circle;
        /**
         * `shown` is where the scaled bitmap is drawn in view coordinates; `frame` is the crop
         * square in the same coordinates, kept within `shown`.
         */
        private final RectF shown = new RectF();
        private final RectF frame = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private float lastX;
        private float lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // With even-odd fill, the outer rect plus the frame shape form a dimming mask with a
            // hole where the frame is.
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        // 图片居中等比缩放显示，裁剪框边长为显示图片的短边，居中
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Example: a 1080x1920 view with a 4000x3000 bitmap gives scale = min(0.27, 0.64) =
            // 0.27. The bitmap is shown at 1080x810 from top 555, and the frame is 810x810 in the
            // middle.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float bw = bitmap.getWidth() * scale;
            float bh = bitmap.getHeight() * scale;
            shown.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            // `side` is half the edge length, used as a radius from the centre.
            float side = Math.min(bw, bh) / 2;
            frame.set(shown.centerX() - side, shown.centerY() - side, shown.centerX() + side, shown.centerY() + side);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The move is clamped so the frame cannot leave `shown`: dx lies between
                // shown.left-frame.left (at most 0) and shown.right-frame.right (at least 0). In
                // the example the frame fills the full 810 height, so dy is always 0 and the frame
                // slides at most 135 px either way.
                float dx = Math.max(shown.left - frame.left, Math.min(shown.right - frame.right, event.getX() - lastX));
                float dy = Math.max(shown.top - frame.top, Math.min(shown.bottom - frame.bottom, event.getY() - lastY));
                frame.offset(dx, dy);
                invalidate();
            }
            // The last position is updated on every event, DOWN included, so each move is measured
            // from the previous event rather than from the start of the gesture.
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A null source rect draws the whole bitmap scaled into `shown`.
            canvas.drawBitmap(bitmap, null, shown, null);
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (circle) {
                path.addCircle(frame.centerX(), frame.centerY(), frame.width() / 2, Path.Direction.CW);
            } else {
                path.addRect(frame, Path.Direction.CW);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3);
            if (circle) {
                canvas.drawCircle(frame.centerX(), frame.centerY(), frame.width() / 2, paint);
            } else {
                canvas.drawRect(frame, paint);
            }
        }

        // 裁剪框映射到原图像素
        Bitmap crop() {
            // scale converts view pixels back to bitmap pixels. In the example, 4000/1080 is about
            // 3.70, so the 810 px frame becomes 3000 px.
            float scale = bitmap.getWidth() / shown.width();
            // The side and both offsets are clamped so rounding cannot push the region past the
            // bitmap edge, which createBitmap would reject.
            int side = Math.min(Math.round(frame.width() * scale), Math.min(bitmap.getWidth(), bitmap.getHeight()));
            int x = Math.min(Math.round((frame.left - shown.left) * scale), bitmap.getWidth() - side);
            int y = Math.min(Math.round((frame.top - shown.top) * scale), bitmap.getHeight() - side);
            Bitmap square = Bitmap.createBitmap(bitmap, x, y, side, side);
            if (!circle) {
                return square;
            }
            // 圆形：圆外透明
            Bitmap round = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Paint shader = new Paint(Paint.ANTI_ALIAS_FLAG);
            shader.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(round).drawCircle(side / 2f, side / 2f, side / 2f, shader);
            return round;
        }
    }
}
