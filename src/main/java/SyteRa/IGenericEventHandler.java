/*
 * Untyped callback; HostListener invokes it with itself and null data.
 */
package SyteRa;

public interface IGenericEventHandler
{
    void OnEvent(Object sender, Object e);
}
