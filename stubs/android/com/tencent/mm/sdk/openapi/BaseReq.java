// Stand-in for the old WeChat SDK package com.tencent.mm.sdk.openapi (served by no registry): a request from WeChat, copied from the opensdk one.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
    public String transaction;
    private final int type;

    public BaseReq(int type, String transaction) {
        this.type = type;
        this.transaction = transaction;
    }

    public int getType() {
        return type;
    }
}
