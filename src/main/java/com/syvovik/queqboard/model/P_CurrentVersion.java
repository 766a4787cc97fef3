/*
 * Version-check result that adds a version info object to the fields inherited from M_Return.
 */
package com.syvovik.queqboard.model;

import java.io.Serializable;

public class P_CurrentVersion extends M_Return implements Serializable {

	/**
	 * Starts as a new object, so getVersion_info returns non-null until a setter passes null.
	 */
	private M_Version_Info version_info = new M_Version_Info();
	
	public P_CurrentVersion(){
		super();
	}

	public M_Version_Info getVersion_info() {
		return version_info;
	}

	public void setVersion_info(M_Version_Info version_info) {
		this.version_info = version_info;
	}
}
