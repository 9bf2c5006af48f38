/*
 * Holds one stored message: its sn id, its text and its time. The fields default to 0 and empty
 * strings until the setters fill them in.
 */
package com.ms.khpmc.server;

public class msgobj {

	private int sn = 0;
    private String msg = "";
    private String time = "";
	
	public void setsn(int psn){
		sn = psn;
	}
	
	public void setmsg(String str){
		msg = str;
	}

    public void settime(String str){
        time = str;
    }
	
	public int getsn(){
		return sn;
	}
	
	public String getmsg(){
		return msg;
	}

    public String gettime(){
        return time;
    }
}
