package SyteRa;

//an entity that can participate in an update tracking session, such as a target or an addressable
public interface IParticipant
{

}
