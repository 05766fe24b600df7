/* Stand-in for the goolink push SDK's alarm protocol versions. */
package com.goolink.entity;

public enum CompanyVersion {
    JALDEZO_PUSH_V1, JALDEZO_PUSH_V2
}
