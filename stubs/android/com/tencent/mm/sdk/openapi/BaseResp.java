// Stand-in for the old WeChat SDK package com.tencent.mm.sdk.openapi (served by no registry): a response from WeChat, copied from the opensdk one.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    private final int type;

    public BaseResp(int type, int errCode, String errStr, String transaction) {
        this.type = type;
        this.errCode = errCode;
        this.errStr = errStr;
        this.transaction = transaction;
    }

    public int getType() {
        return type;
    }

    public interface ErrCode extends com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode {
    }
}
