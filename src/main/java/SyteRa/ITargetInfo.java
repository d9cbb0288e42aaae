package SyteRa;

//an interface that identifies a specific remote entity that can be associated with a sharing session
public interface ITargetInfo
{
}
