/*
 * Records one share event: the recipients, a timestamp taken at construction, and details built
 * from the shared object, if any.
 */
package SyteRa;

import java.util.ArrayList;

public class HistoryItem
{
    public ArrayList<FriendInfo> Recipients;
    public DateTime ShareTime;
    public ShareDataInfo SharedObjectInfo;

    public HistoryItem(ArrayList<FriendInfo> sending, ShareableObject shared)
    {
        Recipients = sending;
        if (Recipients == null) { Recipients = new ArrayList<FriendInfo>(); }
        ShareTime = new DateTime();
        if (shared != null) { SharedObjectInfo = new ShareDataInfo(shared); }
    }

    /**
     * The no-argument constructor leaves every field null.
     */
    public HistoryItem() { }
}
