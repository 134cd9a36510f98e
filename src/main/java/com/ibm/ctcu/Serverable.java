/*
 * Server callbacks naming a client's host before and after its upgrade transfer.
 */
package com.ibm.ctcu;

public interface Serverable {
          void requestUpgrade(String clientName);
          void upgradeComplete(String clientName);
}
