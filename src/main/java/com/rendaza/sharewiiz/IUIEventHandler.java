package com.rendaza.sharewiiz;

import SyteRa.WaitingMessage;

import java.util.ArrayList;

//Interface for handling UI events
public interface IUIEventHandler 
{
	// Called when new messages have arrived
	void OnNewMessages(ArrayList<WaitingMessage> _msgs);
	
}
