/*
 * Holds the name of the custom JPush message permission as a constant.
 */
package com.welvolix.yunchebao;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.welvolix.yunchebao.permission.JPUSH_MESSAGE";
  }
}
