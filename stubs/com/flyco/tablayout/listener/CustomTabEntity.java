// Stand-in for the FlycoTabLayout library (com.flyco.tablayout): one tab of CommonTabLayout.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
