/*
 * Check always returns true, so a timed HelperTools.Sleep given this condition never stops early.
 */
package SyteRa;

public class HelperCondition {
    public boolean Check() {
        return true;
    }
}
