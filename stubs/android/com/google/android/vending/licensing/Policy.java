// Stand-in for the Play licensing library's Policy (licensing service): the reasons a check reports.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 1;
    int RETRY = 2;
}
