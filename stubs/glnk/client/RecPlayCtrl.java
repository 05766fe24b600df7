/* Stand-in for the glnk P2P SDK's playback control codes, as remoteFileCtrlRequest takes them. */
package glnk.client;

public class RecPlayCtrl {
    public static final int Play_Ctrl_Plus = 1;
    public static final int Play_Ctrl_Minus = 2;
    public static final int Play_Ctrl_SeekTo = 3;
}
