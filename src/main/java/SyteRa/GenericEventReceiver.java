/*
 * An IGenericEventHandler whose OnEvent ignores both sender and arguments.
 */
package SyteRa;

public class GenericEventReceiver implements IGenericEventHandler {

    @Override
    public void OnEvent(Object sender, Object eventArgs) {

    }

}
