// Stand-in for the IM SDK's global switches.
package com.alibaba.mobileim;

public class YWSDKGlobalConfig {

    /** No one else writes in a tribe here, so there are no @-mentions to show. */
    public boolean enableTheTribeAtRelatedCharacteristic() {
        return false;
    }
}
