// Stand-in for the Agora RTC SDK's io.agora.rtc.mediaio.MediaIO (buffer type and pixel format constants).
package io.agora.rtc.mediaio;

public class MediaIO {
    public enum PixelFormat {
        TEXTURE_OES(11);

        private final int value;

        PixelFormat(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum BufferType {
        BYTE_BUFFER(1), BYTE_ARRAY(2), TEXTURE(3);

        private final int value;

        BufferType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
