/*
 * Empty subclass of WaitingMessage that adds no fields or behaviour of its own.
 */
package com.rendaza.sharewiiz.Data;

import SyteRa.WaitingMessage;

public class AdWaitingMessage extends WaitingMessage 
{
}
