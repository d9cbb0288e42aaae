/*
 * Adds the time a displayable notification was received.
 */
package SyteRa;

public interface INotificationDisplayable extends IDisplayable
{
    DateTime getReceivedTime();
}
