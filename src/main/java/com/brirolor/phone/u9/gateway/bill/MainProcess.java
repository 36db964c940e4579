/*
 * Entry point for handling one received UDP packet, given as ReceiveData.
 */
package com.brirolor.phone.u9.gateway.bill;

import com.brirolor.protocol.udp.ReceiveData;

public class MainProcess 
{
	public void disposeUdpData(ReceiveData recData)
	{
	}
}
