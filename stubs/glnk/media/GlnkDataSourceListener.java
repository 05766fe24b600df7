/* Stand-in for the glnk P2P SDK's media data source listener: GlnkDataSource reports through it on the main thread. */
package glnk.media;

public interface GlnkDataSourceListener {
    void onConnecting();

    void onConnected(int mode, String ip, int port);

    void onAuthorized(int result);

    void onPermision(int permision);

    void onDisconnected(int errcode);

    void onDataRate(int bytesPerSecond);

    void onModeChanged(int mode, String ip, int port);

    void onReConnecting();

    void onIOCtrl(int type, byte[] data);

    void onIOCtrlByManu(byte[] data);

    void onRemoteFileResp(int version, int result, int fileDuration);

    void onRemoteFileEOF();

    void onEndOfFileCtrl(int ctrl);

    void onLocalFileOpenResp(int result, int duration);

    void onLocalFilePlayingStamp(int stamp);

    void onLocalFileEOF();

    void onOpenVideoProcess(int progress);

    void onVideoFrameRate(int frameRate);

    void onAppVideoFrameRate(int frameRate);

    void onTalkingResp(int result);
}
