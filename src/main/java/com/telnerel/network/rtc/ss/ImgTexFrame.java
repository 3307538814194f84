package com.telnerel.network.rtc.ss;

/**
 * 一帧 OES 纹理：尺寸、纹理 id、纹理变换矩阵和时间戳（毫秒）
 */
public class ImgTexFrame {

    public final Format mFormat;
    public final int mTextureId;
    public final float[] mTexMatrix;
    public final long pts;

    public ImgTexFrame(Format format, int textureId, float[] texMatrix, long pts) {
        this.mFormat = format;
        this.mTextureId = textureId;
        this.mTexMatrix = texMatrix;
        this.pts = pts;
    }

    public static class Format {
        public final int mWidth;
        public final int mHeight;

        public Format(int width, int height) {
            this.mWidth = width;
            this.mHeight = height;
        }

        @Override
        public String toString() {
            return mWidth + "x" + mHeight;
        }
    }
}
