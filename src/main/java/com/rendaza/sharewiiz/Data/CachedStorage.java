/*
 * Holds one business card; its save and load methods have empty bodies.
 */
package com.rendaza.sharewiiz.Data;

import SyteRa.BusinessCard;

public class CachedStorage 
{
	public BusinessCard businessCard;

	public void saveToServer()
	{
	}

	public void loadFromServer()
	{
	}

}
