/*
 * Permission name constants, one string per custom permission, grouped in the nested permission
 * class.
 */
package cc.zalvania.ellavan;

/**
  * Automatically generated file. DO NOT MODIFY
  */
public final class Manifest {
  public static final class permission {
    public static final String FOR_MI = "cc.zalvania.ellavan.FOR_MI";
    public static final String MIPUSH_RECEIVE = "cc.zalvania.ellavan.permission.MIPUSH_RECEIVE";
    public static final String app = "getui.permission.GetuiService.cc.ellavan.app";
  }
}
