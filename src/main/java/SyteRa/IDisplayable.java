/*
 * Gives an item a title plus short and long descriptions.
 */
package SyteRa;

public interface IDisplayable
{
    String getDescription();
    String getLongDescription();
    String getTitle();
}
