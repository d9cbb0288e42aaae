/*
 * Acts as a gate that one set() opens and the next waiter to pass closes again, so each signal
 * releases at most one waiting thread.
 */
package SyteRa;

/// <summary>
/// This class implements the logic of a EventWaitHandle that resets after a WaitOne is performed
/// </summary>
public class AutoResetEvent 
{
	private final Object _monitor = new Object();
	private volatile boolean _isOpen = false;
	public Object Tag = null;
	
	public AutoResetEvent(boolean open)
	{
		_isOpen = open;
	}
	
	public void waitOne() throws InterruptedException
	{
		synchronized(_monitor)
		{
			// The loop rechecks the flag because wait can return without a notify.
			while(_isOpen == false)
			{
				_monitor.wait();
			}
			_isOpen = false;
		}
	}
	
	public void waitOne(long milis) throws InterruptedException
	{
		synchronized (_monitor)
		{
			long startTime = System.currentTimeMillis();
			while(_isOpen == false)
			{
				// A milis of 0 makes wait block until notified, with no time limit.
				_monitor.wait(milis);
				if ((System.currentTimeMillis() - startTime) >= milis)
					break;
			}
			
			_isOpen = false;
		}
	}

	public void set()
	{
		synchronized(_monitor)
		{
			_isOpen = true;
			_monitor.notify();
		}
	}
	
	public void reset()
	{
		_isOpen = false;
	}
	
}
