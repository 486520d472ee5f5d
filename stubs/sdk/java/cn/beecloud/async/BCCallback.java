// Stand-in for the BeeCloud payment SDK: answer of a payment or a query.
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
