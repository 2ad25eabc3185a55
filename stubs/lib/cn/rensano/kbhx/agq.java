package cn.rensano.kbhx;

/**
 * Stand-in for the security SDK's native loader. The SDK's native library is not available here
 * and cannot run on this host, so nothing is loaded: mmMisc's native methods stay unlinked and a
 * call to one throws UnsatisfiedLinkError.
 */
public class agq {
    public static void O000000o() {
    }
}
