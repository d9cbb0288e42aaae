package SyteRa;

//an interface that can be used to update application data in response to other operations
public interface IUpdatable
{
    String getIdentifier();
    /**
     * The update is itself an IUpdatable, so senders and receivers share one type.
     */
    void PostUpdate(IUpdatable update);
}
