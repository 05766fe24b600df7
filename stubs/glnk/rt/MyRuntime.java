/* Stand-in for the glnk P2P SDK's runtime check: the simulated SDK runs on every phone. */
package glnk.rt;

public class MyRuntime {
    public static boolean supported() {
        return true;
    }
}
