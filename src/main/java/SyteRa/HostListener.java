/*
 * Polls a server for messages on a background thread and queues them, then signals a callback
 * after each poll so the caller can drain the queue with GetNextMessage. Listen loops until
 * ForceStopListener is set, fetching with the stored credentials and then sleeping on
 * ThreadSleeper; ForcePolling wakes it early. The wait doubles after each successful poll, up to a
 * cap, and ResetPollInterval restores the starting value. The queue is locked both while it is
 * filled and while messages are removed.
 */
package SyteRa;

import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public class HostListener
{
    private Thread ListenThread;
    private IGenericEventHandler OnMessageCallback;

    //milliseconds
    public int PollInterval = 3750;
    /**
     * Volatile so that the listener thread sees a stop request made from another thread.
     */
    private volatile boolean ForceStopListener = false;

    private String LoginUsername = "", LoginPassword = "", AccountID = "", DeviceID = "";

    private boolean IsBusyReceiving = false;
    private AutoResetEvent ThreadSleeper = new AutoResetEvent(false);

    private ShareWiizClient Client = new ShareWiizClient();

    //a queue that stores the new messages received during polling that have not been processed yet
    private Queue<WaitingMessage> PendingMessages = new PriorityQueue<WaitingMessage>();
    /**
     * Static, so it sums downloads across all HostListener instances.
     */
    private static long TotalDownloadMessages = 0;

    public ShareWiizClient GetClient()
    {
        return Client;
    }

    public HostListener(String username, String password, String accountId, String deviceId)
    {
        LoginUsername = username;
        LoginPassword = password;
        AccountID = accountId;
        DeviceID = deviceId;
    }

    public void AddMessageEventHandler(IGenericEventHandler onMessage)
    {
        OnMessageCallback = onMessage;
    }

    public void StartListener()
    {
        ForceStopListener = false;
        ListenThread = new Thread(new Runnable()
        {
            public void run()
            {
                Listen();
            }
        });
        ListenThread.start();
    }

    public void StopListener()
    {
        try
        {
            ForceStopListener = true;
            // The flag is set first so the loop exits on its next check even if stopping the
            // thread throws; any exception here is swallowed.
            ListenThread.stop();
        }
        catch (Exception e) {}
    }

    final void Listen()
    {
        try
        {
            while (!ForceStopListener)
            {
                try
                {
                    IsBusyReceiving = true;
                    
                    synchronized (PendingMessages)
                    {
                        List<WaitingMessage> newMessages = Client.GetServerMessages(LoginUsername, LoginPassword, AccountID, DeviceID);
                        TotalDownloadMessages += newMessages.size();
                        
                        for (WaitingMessage m : newMessages)
                        {
                            PendingMessages.add(m);
                        }
                    }

                    if (OnMessageCallback != null)
                    {
                        // Fires after every successful fetch, even when no messages arrived, and
                        // passes no event data.
                        OnMessageCallback.OnEvent(this, null);
                    }

                    IsBusyReceiving = false;
                    // Blocks for up to PollInterval milliseconds; ForcePolling's set() ends the
                    // wait early.
                    ThreadSleeper.waitOne(PollInterval);
                    
                    //double the wait time after each poll, up to two minutes
                    if (PollInterval*2 <= (2 * 60 * 1000))
                    {
                        // Starting from 3750 the interval becomes 7500, 15000, 30000, 60000 and
                        // then 120000; at 120000, doubling would exceed the limit, so it stays
                        // there.
                        PollInterval *= 2;
                    }
                }
                catch (Exception e)
                {
                	e.getMessage();
                	// A failed poll still waits its turn before the next one.
                	ThreadSleeper.waitOne(PollInterval);
                }
            }
        }
        catch (Exception e)
        {
            IsBusyReceiving = false;
        }
    }

    /// <summary>
    /// Sets the poll interval back to its initial value
    /// </summary>
    public void ResetPollInterval()
    {
        PollInterval = 3750;
    }

    public void ForcePolling()
    {
        ThreadSleeper.set();
    }

    public WaitingMessage GetNextMessage()
    {
        WaitingMessage msg = null;
        synchronized (PendingMessages)
        {
            if (PendingMessages.size() > 0)
            {
                // Removes entries in the PriorityQueue's natural ordering of WaitingMessage; if
                // the queue is empty the method returns null.
                msg = PendingMessages.remove();
            }
            return msg;
        }
    }
}
