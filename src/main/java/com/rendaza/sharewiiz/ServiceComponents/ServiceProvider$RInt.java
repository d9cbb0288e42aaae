package com.rendaza.sharewiiz.ServiceComponents;

// Pour avoir une reference sur une value dans une classe interne
public class ServiceProvider$RInt {
    final ServiceProvider owner;
    /**
     * Left mutable so every holder of this instance sees each change.
     */
    public int Value;
    public ServiceProvider$RInt (ServiceProvider provider) {
        owner = provider;
        Value = 0;
    }
}
