package com.rendaza.sharewiiz.ServiceComponents;

/**
 * Long version of RInt, for values that may exceed the int range.
 */
public class ServiceProvider$RLong {
    final ServiceProvider owner;
    public long Value;
    public ServiceProvider$RLong (ServiceProvider provider) {
        owner = provider;
        Value = 0;
    }
}
