// Stand-in for the WeChat SDK: a request sent from WeChat to the app (none are sent here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
