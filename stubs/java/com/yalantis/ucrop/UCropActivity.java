// Stand-in for uCrop's UCropActivity: shows the image with a centred crop frame of the asked ratio and writes that crop to the output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    /**
     * These gesture values are meant for setAllowedGestures, which this stub ignores, while uCrop
     * uses them to choose which gestures each tab allows.
     */
    public static final int NONE = 0;
    public static final int SCALE = 1;
    private static final int MAX_SIDE = 2048;

    private Bitmap mBitmap;
    private Rect mCrop;
    private Uri mOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        mOutput = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        try {
            mBitmap = decode((Uri) extras.getParcelable(UCrop.EXTRA_INPUT_URI));
        } catch (IOException e) {
            Log.e("UCropActivity", "cannot read image", e);
        }
        if (mBitmap == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCrop = centreCrop(mBitmap.getWidth(), mBitmap.getHeight(),
                extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X), extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y));
        getWindow().setStatusBarColor(extras.getInt(UCrop.Options.EXTRA_STATUS_BAR_COLOR, Color.BLACK));
        int widgetColor = extras.getInt(UCrop.Options.EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, Color.WHITE);

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(extras.getInt(UCrop.Options.EXTRA_TOOL_BAR_COLOR, Color.DKGRAY));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = barText("取消", widgetColor, 0);
        TextView title = barText(extras.getString(UCrop.Options.EXTRA_TOOL_BAR_TITLE, ""), widgetColor, 1);
        TextView done = barText("完成", widgetColor, 0);
        bar.addView(cancel);
        bar.addView(title);
        bar.addView(done);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, new LinearLayout.LayoutParams(-1, dp(56)));
        root.addView(new CropView(this, extras), new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
    }

    private TextView barText(String text, int color, float weight) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), 0, dp(16), 0);
        view.setLayoutParams(new LinearLayout.LayoutParams(weight == 0 ? -2 : 0, -1, weight));
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // The sample size doubles until the longer side is at most 2048, so 5000 px with sample 4
        // gives 1250 px; the crop comes from this bitmap without EXIF rotation, while uCrop crops
        // the full image.
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * The crop is fixed at the largest centred rectangle of the ratio and cannot be moved or
     * zoomed as in uCrop; e.g. 4000×3000 at 1:1 gives left 500, top 0 and a 3000 square.
     */
    static Rect centreCrop(int width, int height, float ratioX, float ratioY) {
        if (ratioX <= 0 || ratioY <= 0) return new Rect(0, 0, width, height);
        int cropWidth = width;
        int cropHeight = Math.round(width * ratioY / ratioX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * ratioX / ratioY);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    private void cropAndFinish() {
        Bitmap cropped = Bitmap.createBitmap(mBitmap, mCrop.left, mCrop.top, mCrop.width(), mCrop.height());
        try (OutputStream out = "file".equals(mOutput.getScheme()) ? new FileOutputStream(mOutput.getPath()) : getContentResolver().openOutputStream(mOutput)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the output Uri is returned, while uCrop also adds the cropped size and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, mOutput));
        } catch (IOException e) {
            // Here, and when the image cannot be read, the activity ends with no result set, so
            // the caller sees RESULT_CANCELED, while uCrop returns UCrop.RESULT_ERROR with the
            // error.
            Log.e("UCropActivity", "cannot write crop", e);
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private class CropView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Bundle mOptions;

        CropView(Context context, Bundle options) {
            super(context);
            mOptions = options;
            setBackgroundColor(Color.BLACK);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
            float dx = (getWidth() - mBitmap.getWidth() * scale) / 2;
            float dy = (getHeight() - mBitmap.getHeight() * scale) / 2;
            RectF image = new RectF(dx, dy, dx + mBitmap.getWidth() * scale, dy + mBitmap.getHeight() * scale);
            RectF crop = new RectF(dx + mCrop.left * scale, dy + mCrop.top * scale, dx + mCrop.right * scale, dy + mCrop.bottom * scale);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(mBitmap, null, image, mPaint);
            mPaint.setColor(mOptions.getInt(UCrop.Options.EXTRA_DIMMED_LAYER_COLOR, 0x8c000000));
            canvas.drawRect(image.left, image.top, image.right, crop.top, mPaint);
            canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, mPaint);
            canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, mPaint);
            canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            if (mOptions.getBoolean(UCrop.Options.EXTRA_SHOW_CROP_GRID, true)) {
                mPaint.setColor(mOptions.getInt(UCrop.Options.EXTRA_CROP_GRID_COLOR, Color.WHITE));
                mPaint.setStrokeWidth(mOptions.getInt(UCrop.Options.EXTRA_CROP_GRID_STROKE_WIDTH, 1));
                for (int i = 1; i < 3; i++) {
                    float x = crop.left + crop.width() * i / 3;
                    float y = crop.top + crop.height() * i / 3;
                    canvas.drawLine(x, crop.top, x, crop.bottom, mPaint);
                    canvas.drawLine(crop.left, y, crop.right, y, mPaint);
                }
            }
            if (mOptions.getBoolean(UCrop.Options.EXTRA_SHOW_CROP_FRAME, true)) {
                mPaint.setColor(mOptions.getInt(UCrop.Options.EXTRA_CROP_FRAME_COLOR, Color.WHITE));
                mPaint.setStrokeWidth(mOptions.getInt(UCrop.Options.EXTRA_CROP_FRAME_STROKE_WIDTH, 1));
                canvas.drawRect(crop, mPaint);
            }
        }
    }
}
