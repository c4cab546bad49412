/*
 * Lifecycle contract for managers: set up with a Context, tear down, and read or write local XML.
 */
package com.rentadex.android.managers.interfaces;

import android.content.Context;

public interface IManager 
{
	public void	Initialize(Context ctx) throws Exception ;
	public void	Destruct() ;
	
	
	public void	ParseFromLocalXML() throws Exception ;
	public void	WriteToXML() throws Exception ;
	
}
