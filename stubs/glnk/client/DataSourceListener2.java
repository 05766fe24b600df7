/*
 * Stand-in for the glnk P2P SDK's channel listener: GlnkChannel reports connection, authorisation,
 * command answers and recording searches through it (on the main thread). Every callback does
 * nothing unless overridden.
 */
package glnk.client;

public class DataSourceListener2 {
    public void onConnecting() {
    }

    public void onConnected(int mode, String ip, int port) {
    }

    public void onAuthorized(int result) {
    }

    public void onPermision(int permision) {
    }

    public void onDisconnected(int errcode) {
    }

    public void onIOCtrl(int type, byte[] data) {
    }

    public void onIOCtrlByManu(byte[] data) {
    }

    public void onRemoteFileSearchItem(String fileName, int recordType, int startYear, int startMonth, int startDay,
                                       int startHour, int startMinute, int startSecond, int startMs, int endYear,
                                       int endMonth, int endDay, int endHour, int endMinute, int endSecond, int endMs) {
    }

    public void onRemoteFileSearchResp(int result, int count) {
    }

    protected void onRemoteFileSearchItem2(int recordType, int startYear, int startMonth, int startDay,
                                           int startHour, int startMinute, int startSecond, int startMs, int endYear,
                                           int endMonth, int endDay, int endHour, int endMinute, int endSecond, int endMs) {
    }

    protected void onRemoteFileSearchResp2(int result, int count) {
    }

    protected void onRemoteFileResp2(int version, int result, int fileDuration) {
    }

    protected void onDevRecVersion(int version, int reserve) {
    }

    /** A playback control request on the channel; the media data source answers it (0 when done). */
    protected int onRemoteFileCtrl(int ctrl, int arg, int date, int time, boolean version2) {
        return -1;
    }
}
