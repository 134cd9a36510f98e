/*
 * Client callbacks reporting the version check, download percent, errors, and the received file to
 * install.
 */
package com.ibm.ctcu;

public interface Upgradable {
         public void install(String version);
         public void setFileName(String name);
         public void percentReceived(long percentage);
         public void noNeedToUpgrade(String serverVersion);
         public void ctcuError(String msg, int errorno);
}
