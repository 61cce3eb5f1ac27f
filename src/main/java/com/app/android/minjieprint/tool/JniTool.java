package com.app.android.minjieprint.tool;

/**
 * If the library is absent, the first use of this class throws UnsatisfiedLinkError.
 */
public class JniTool {

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public static native String sayHello(byte[] a, byte[] b);

    // Loads the 'native-lib' library when this class is first used.
    static {
        System.loadLibrary("native-lib");
    }
}
