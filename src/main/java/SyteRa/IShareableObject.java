/*
 * Empty marker interface with no members to implement.
 */
package SyteRa;

public interface IShareableObject
{
}
