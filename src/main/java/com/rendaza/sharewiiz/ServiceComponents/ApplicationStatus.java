/*
 * Two status values, Ready and Connecting, with no behavior.
 */
package com.rendaza.sharewiiz.ServiceComponents;

public enum ApplicationStatus
{
	Ready,
	Connecting
}
