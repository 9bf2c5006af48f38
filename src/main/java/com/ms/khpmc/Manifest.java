package com.ms.khpmc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
	  public static final class permission {
		    /**
		     * Generated constant holding the custom JPush message permission name.
		     */
		    public static final java.lang.String JPUSH_MESSAGE="com.ms.khpmc.permission.JPUSH_MESSAGE";
  }
}
