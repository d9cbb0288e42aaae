/*
 * Shares a link with a title and a message. Only the title is checked, so a deal verifies whenever
 * its title is not blank, whatever Url and Msg hold.
 */
package SyteRa;

public class Deal extends ShareableObject implements IDisplayable {

    public String Url;
    public String Title;
    public String Msg;
    
    
    /**
     * @return the Title
     */
    @Override
    public String getTitle() 
    {
        return Title;
       
    }
    
    @Override
    public String getDescription()
    {
        
        return "From: ";
    }
    
    @Override
    public String getLongDescription()
    {
        
        return getDescription();
    }

    @Override
    public boolean CheckVerify() {
        
        boolean verified = true;
              
        if(HelperTools.IsNullOrWhiteSpace(getTitle()))
            verified = false;        
        return verified;
    }






    
}
