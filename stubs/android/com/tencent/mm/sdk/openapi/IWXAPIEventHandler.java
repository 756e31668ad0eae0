// Stand-in for the old WeChat SDK package com.tencent.mm.sdk.openapi (served by no registry): an old-style handler that the opensdk IWXAPI.handleIntent can call (answers are copied into the old types).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler extends com.tencent.mm.opensdk.openapi.IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);

    default void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
        onReq(new BaseReq(req.getType(), req.transaction));
    }

    default void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        onResp(new BaseResp(resp.getType(), resp.errCode, resp.errStr, resp.transaction));
    }
}
