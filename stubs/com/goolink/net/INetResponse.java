/* Stand-in for the goolink push SDK's result callback (1 when the push server took the request). */
package com.goolink.net;

public interface INetResponse {
    void onResult(int result);
}
