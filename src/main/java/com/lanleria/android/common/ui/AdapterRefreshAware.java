/*
 * Contract for a component that can be told to reload its adapter.
 */
package com.lanleria.android.common.ui;

public interface AdapterRefreshAware
{
    public void refreshAdapter();
}
