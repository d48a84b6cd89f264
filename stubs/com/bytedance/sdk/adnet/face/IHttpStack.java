// Stands in for the ByteDance ad SDK's IHttpStack: the HTTP stack an app may hand the SDK. No ad is fetched
// here, so the stand-in calls nothing on it.
package com.bytedance.sdk.adnet.face;

public interface IHttpStack {
}
