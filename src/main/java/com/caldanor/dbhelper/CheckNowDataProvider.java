/*
 * Plain mutable holder for four string values with matching setters and getters; the no-argument
 * constructor leaves every field null until the matching setter is called.
 */
package com.caldanor.dbhelper;

public class CheckNowDataProvider {


	String fid;
	String furl;
	String fname;


	String ftype;
	
public CheckNowDataProvider() {
	
	}


public void setFid(String fid)
{
	this.fid = fid;	
}


public void setFurl(String furl)
{
	this.furl = furl;	
}


public void setFname(String fname)
{
	this.fname = fname;	
}

public void setFtype(String ftype)
{
	this.ftype = ftype;	
}




public String getFid()
{
	return fid;
	
}

public String getFurl()
{
	return furl;
	
}

public String getFname()
{
	return fname;
	
}

public String getFtype()
{
	return ftype;
	
}




}
