/*
 * Exposes a pending shared object, its targets and a share password.
 */
package SyteRa;

import java.util.ArrayList;

public interface ICallbackTracker
{
    ShareableObject GetPostShareRequests();

    ArrayList<ITargetInfo> GetTargets();

    String GetSharePassword();
}
