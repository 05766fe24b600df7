/**
 * Stands in for the Mob SMS SDK's EventHandler (cn.smssdk): the callback SMSSDK calls when a
 * request finishes. event: SMSSDK.EVENT_*, result: SMSSDK.RESULT_COMPLETE (-1) or RESULT_ERROR (0),
 * data: the result, or a Throwable whose text ends with {"status":..,"detail":".."} on error.
 */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
